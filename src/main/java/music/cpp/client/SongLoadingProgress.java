package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Shows the progress of scanning songs.
 */
class SongLoadingProgress extends JDialog {
    
    /**
     * Selects the message add() shows. TYPE_OTHER only counts.
     */
    final static int
        TYPE_OTHER = 0,
        TYPE_ADD = 1,
        TYPE_REFRESH = 2, 
        TYPE_DUPS = 3;
    
    final static String 
    
        iFound1Song = MusicClient.STRINGS.get("IDSTR_FOUND_SONG"),
        iFoundNSongs = MusicClient.STRINGS.get("IDSTR_FOUND_SONGS"),
        iRefreshingOf = MusicClient.STRINGS.get("IDSTR_REFRESHING_OF"),
        iScanningOf = MusicClient.STRINGS.get("IDSTR_SCANNING_OF");
    
    MusicClient client;
    String text;
    int type = TYPE_OTHER;
    JLabel label;
    JButton cancel;
    int internalCount = 0;
    /**
     * -1 means the total is unknown, so update leaves the total's %s in place.
     */
    int internalTotal = -1;
    
    /**
     * Whether the user cancelled or closed the dialog.
     */
    public boolean interrupted;
    /**
     * Set by close() so that a later windowClosing does not count as an interruption.
     */
    boolean cleanExit = false;
    
    /**
     * Creates the progress dialog, but does not display it.
     * @param text The displayed text, such as "Adding songs..."
     * @param type One of the TYPE_* enum values.
     */
    public SongLoadingProgress(MusicClient client, String text, int type) {
        super(client, text, true);
        this.client = client;
        this.text = text;
        this.type = type;
        interrupted = false;
        
        // Closing from the frame counts as interrupted unless close() ran first. Menus are
        // re-enabled either way.
        addWindowListener(new WindowAdapter() { 
            public void windowClosing(WindowEvent e) { 
                if (!cleanExit) {
                    interrupted = true;
                    client.progressInterrupted = true;
                }
                client.enableMenus(true);
            } 
        });

        JPanel p1 = new JPanel(new BorderLayout());
        p1.setOpaque(false);
        label = new JLabel(this.text) {
            public Dimension getPreferredSize() {
            
                Dimension sz = super.getPreferredSize();
                // The width never drops below 250 pixels, so pack gives a steady minimum size.
                if (sz.width < 250) {
                    sz.width = 250;
                }
                return sz;
            }
        };
        label.setHorizontalAlignment(SwingConstants.CENTER);
        p1.add("Center", label);

        JPanel p2 = new JPanel();
        p2.setOpaque(false);
        cancel = new JButton(MusicClient.iCancel);
        cancel.addActionListener(new ActionListener() {
    
            public void actionPerformed(ActionEvent e) {
                
                // Cancel sets both interrupted flags, disposes the dialog and clears
                // client.progress.
                client.progressInterrupted = true;
                interrupted = true;
                setVisible(false);
                dispose();
                client.progress = null;
                client.enableMenus(true);
            }
        });
        p2.add(cancel);

        JPanel result = new JPanel(new BorderLayout());
        result.add("Center", p1);
        result.add("South", p2);
        this.getContentPane().add(result);
        pack();

        setLocationRelativeTo(client);
        setResizable(false);
    }
    
    /**
     * Notifies the dialog that the value text can or should be updated.
     * @param text The message; the first %s is replaced by count, further ones by total.
     * @param count The current count.
     * @param total The total, or a negative value if unknown.
     */
    public void update(String text, final int count, final int total) {
        // After an interruption all updates are ignored.
        if (interrupted) {
            return;
        }
        String txt;
        // Only the first %s takes count. With total >= 0 every remaining %s takes total, otherwise
        // they stay literal. Both numbers are formatted by StringUtil.l2ac.
        int i = text.indexOf("%s");
        if (i >= 0) {
            txt = text.substring(0, i) 
                  + StringUtil.l2ac(count)
                  + text.substring(i + 2);
        } else {
            txt = text;
        }
        if (total >= 0) {
            txt = StringUtil.replace(txt, "%s", StringUtil.l2ac(total));
        }
        final String message = txt;
        // The label is changed on the event thread, so update can be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                label.setText(message);
            }
        });
    }

    /**
     * A convenience method to increment a TYPE_* enum internal counter 
     * and update the display.
     */
    public void add() {
        if (interrupted) {
            return;
        }
        internalCount++;
        switch (type) {
            case TYPE_ADD:
                // The first song uses the singular message.
                if (internalCount == 1) {
                    update(iFound1Song, internalCount, -1);
                    
                } else {
                    update(iFoundNSongs, internalCount, -1);
                }
                break;
            case TYPE_REFRESH:
                update(iRefreshingOf, internalCount, internalTotal);
                break;
            case TYPE_DUPS:
                update(iScanningOf, internalCount, internalTotal);
                break;
            case TYPE_OTHER:
                break;
        }
    }

    /**
     * Closes the dialog and indicates that it exited nicely.
     */
    public void close() {
        // After an interruption close does nothing, and cleanExit stays false.
        if (interrupted) {
            return;
        }
        cleanExit = true;   
        setVisible(false);
        dispose();
    }
}
