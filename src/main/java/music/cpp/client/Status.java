/*
 * Holds a fixed snapshot of song counts by state plus a needs-work flag, all set in the
 * constructor. getTotal sums only dead, pending and done, so hasData and toVerify are not added
 * into it.
 */
package music.cpp.client;

public class Status {
    private int dead, pending, done, hasData, toVerify;
    private boolean needsWork;

    public Status(int dead, int pending, int done, int hasData, int toVerify, boolean needsWork) {
        this.dead = dead;
        this.pending = pending;
        this.done = done;
        this.hasData = hasData;
        this.toVerify = toVerify;
        this.needsWork = needsWork;
    }

    int getTotal()     { return dead+pending+done; }
    int getDead()      { return dead; }
    int getPending()   { return pending; }
    int getDone()      { return done; }
    int getHasData()   { return hasData; }
    int getVerify()    { return toVerify; }
    boolean getNeedsWork() { return needsWork; }
}
