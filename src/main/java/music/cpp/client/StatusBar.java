/*
 * Shows one line of song counts in a label on the left side of a panel, and update rebuilds that
 * line from the client's status, current filter and worker state. Counts pass through
 * StringUtil.l2ac and are placed into localized templates that ready, toAnalyze, toVerify and
 * toAnalyzeVerify fill from the shared MusicClient string table. The two prefix strings are read
 * once, when the class loads.
 */
package music.cpp.client;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

    final static String iSongs = music.cpp.client.MusicClient.STRINGS.get("IDSTR_STATUS_SONGS");
    final static String iAnalysis = music.cpp.client.MusicClient.STRINGS.get("IDSTR_STATUS_ANALYSIS");

    MusicClient client;
    JLabel label;

    public StatusBar(MusicClient client) {
        super(new BorderLayout());
        this.client = client;
        label = new Label2("");
        add("West", label);
    }

    // Examines the current status and updates the status bar.
    void update() {
        Status status = client.getStatus();
        SongFilter f = client.getFilter();
        String fname = (f == null ? null: f.getName());
        StringBuffer sb = new StringBuffer();
        String all = StringUtil.l2ac(status.getTotal());
        // The "ready" figure is the hasData count, not getDone.
        String done = StringUtil.l2ac(status.getHasData());
        String pending = StringUtil.l2ac(status.getPending());
        // (<all>): Songs (Dance): (173,788)
        String head = iSongs + (fname == null ? ": " : " (" + fname + "): ");
        // While workers run, the pending count is left out, and the worker's own message is
        // appended after the analysis label if it is non-empty.
        if (client.areWorkersRunning()) {
            sb.append(head + all + " (" + ready(done) + ")");
            // -- Analysis: Checking local music files (10.3K/s)
            String msg = client.getWorkerStatus();
            if (msg != null && msg.length() > 0) {
                sb.append(" -- " + iAnalysis + " " + msg);
            }
        } else {
            // (<all>): Songs (Dance): (<full,partial,none>)
            if (status.getPending() == 0) {
                sb.append(head + all + " (" + ready(done) + ")");
            // --, <pending>)
            } else if (status.getVerify() == 0) {
                // Some songs are pending, so the template depends on how many of them need
                // verifying: none means analyze, all means verify, and some means both.
                sb.append(head + all + " (" + ready(done) + 
                    ", " + toAnalyze(pending) + ")");
            } else if (status.getVerify() == status.getPending()) {
                sb.append(head + all + " (" + ready(done) + 
                    ", " + toVerify(pending) + ")");
            } else {
                sb.append(head + all + " (" + ready(done) + 
                    ", " + toAnalyzeVerify(pending) + ")");
            }
        }
        String text = sb.toString();
        if (label.getText().equals(text)) {
        } else {
        }
        label.setText(text);
    }

    /**
     * Each helper fills the first %s of its template through expand; a missing id yields an empty
     * string.
     */
    String ready(String s) {
        return music.cpp.client.MusicClient.STRINGS.expand("IDSTR_STATUS_READY", new String[] {s});
    }

    String toAnalyze(String s) {
        return music.cpp.client.MusicClient.STRINGS.expand("IDSTR_STATUS_ANALYZE", new String[] {s});
    }

    String toVerify(String s) {
        return music.cpp.client.MusicClient.STRINGS.expand("IDSTR_STATUS_VERIFY", new String[] {s});
    }

    String toAnalyzeVerify(String s) {
        return music.cpp.client.MusicClient.STRINGS.expand("IDSTR_STATUS_ANALYZE_VERIFY", new String[] {s});
    }
}
