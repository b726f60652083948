/*
 * A modal properties dialog for one device, or for the user's library when no device is given.
 * When the device resolves to a disk device it lets the user edit the song and playlist export
 * patterns, and when a status is available it shows the total, has-data and dead counts with a
 * verification note. OK writes any edited patterns back to the device and hides the dialog; Cancel
 * only hides it. The constructor builds, packs and shows the dialog itself, so for a modal dialog
 * it returns only after the user closes it.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Music engine-specific dialog that presents information to the user.
 */
public class PropertiesDialog extends JDialog {

    /** Name of our library */
    static final String iLibraryName = MusicClient.STRINGS.get("IDSTR_LIBRARY_NAME");
    
    /** Text: Song export directory pattern */
    static final String iPDSongPattern = MusicClient.STRINGS.get("IDSTR_PD_SONG_PATTERN");
    
    /** Text: Playlist export directory pattern */
    static final String iPDPlaylistPattern = MusicClient.STRINGS.get("IDSTR_PD_PLAYLIST_PATTERN");

    /** Total amount of disk space on this disk */
    static final String iPDTotalSpace = MusicClient.STRINGS.get("IDSTR_PD_TOTAL_SPACE");
    
    /** Amount of disk space currently available */
    static final String iPDFreeSpace = MusicClient.STRINGS.get("IDSTR_PD_FREE_SPACE");

    /** Pattern used when exporting songs to this device */
    String songPublishPattern = null;

    /** Song export directory text field */
    JTextField spp;    
    
    /** Pattern used when exporting playlists to this device */
    String playlistPublishPattern = null;

    /** Playlist export directory text field */
    JTextField ppp;    
    
    /** True if song and playlist exports should be configured by the user */
    boolean showPatterns = false;
    
    /** Curent properties we are editing */
    DeviceThunk thunk = null;
    
    /**
     * A null thunk titles the dialog with the library name instead of a device name.
     */
    public PropertiesDialog(MusicClient client, DeviceThunk thunk) {
        super(client, (thunk == null ? iLibraryName : thunk.getName()) + " " + MusicClient.iProperties, true);
        this.thunk = thunk;
        // Status is fetched for the thunk as passed, possibly null, before a null thunk is swapped
        // for the user's disk thunk below, so the two may refer to different targets.
        Status status = client.getStatus(this.thunk);
        if (this.thunk == null) {
            this.thunk = NativeEngine.getDiskThunk(client.getUserEngineID());
        }
        
        this.showPatterns = false;
        // Patterns are read and shown only for a disk device manager, so spp and ppp stay null for
        // every other device.
        if (this.thunk != null && this.thunk.getDeviceManagerID() == DeviceThunk.DM_DISK) {
            this.songPublishPattern = this.thunk.getSongPublishPattern();
            this.playlistPublishPattern = this.thunk.getPlaylistPublishPattern();
            this.showPatterns = true;
        }
        
        // Take standard panel components, and arrange vertically
        JPanel panel = new JPanel(new BorderLayout()) {
            // Keeps the dialog at least 500 by 200 pixels even when it holds few rows, for example
            // when neither the patterns nor the status are shown.
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.height = Math.max(dim.height, 200);
                dim.width  = Math.max(dim.width, 500);
                return dim;
                
            }
        };
        
        // Arrange labels/textfields
        JPanel currentPanel = new JPanel(new GridBagLayout());
        // A single constraints object is reused for every row, and each field changed for one cell
        // must be set back before the next.
        GridBagLayout gridbag = (GridBagLayout) currentPanel.getLayout();        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridx = 0;
        c.gridy = 0;        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        c.weighty = 0;

        // Each pattern row puts a fixed-width label in column 0 and a text field in column 1 that
        // takes all the extra width through weightx 1.
        if (showPatterns) {
            // Song export pattern
            JLabel label = new JLabel(iPDSongPattern);
            gridbag.setConstraints(label, c);
            currentPanel.add(label);
            
            c.gridx++;
            c.weightx = 1;
            spp = new JTextField(songPublishPattern);
            gridbag.setConstraints(spp, c);
            currentPanel.add(spp);
            
            // Adds a 20 pixel gap under the playlist row only; the matching subtraction below
            // restores the inset so the status rows keep the normal 2 pixel spacing.
            c.insets.bottom = c.insets.bottom + 20;
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;            
            label = new JLabel(iPDPlaylistPattern);
            gridbag.setConstraints(label, c);
            currentPanel.add(label);
            
            c.gridx++;
            c.weightx = 1;
            ppp = new JTextField(playlistPublishPattern);
            gridbag.setConstraints(ppp, c);            
            currentPanel.add(ppp);
            
            c.insets.bottom = c.insets.bottom - 20;
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
        }
        
        // Disk statistics
        if (status != null) {                        
            // Status lines span both columns and are centered at their natural width rather than
            // stretched.
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.NONE;
            JLabel label = new JLabel(AboutDialog.iAbout5 + StringUtil.l2ac(status.getTotal()));
            gridbag.setConstraints(label, c);            
            currentPanel.add(label);
            
            c.gridy++;
            int verify = status.getVerify();
            // A verify count of 0 adds nothing, 1 adds the fixed needs-verification text, and any
            // other count, say 7, is formatted into the expanded message.
            label = new JLabel(AboutDialog.iAbout6 + StringUtil.l2ac(status.getHasData()) +
                               (verify == 0 ? "" :
                                (verify == 1 ? AboutDialog.iNeedsVerification :
                                 MusicClient.STRINGS.expand("IDSTR_NEED_VERIFICATION", new String[] { StringUtil.l2ac(verify)}))));
            gridbag.setConstraints(label, c);            
            currentPanel.add(label);
            
            c.gridy++;
            label = new JLabel(AboutDialog.iAbout7 + StringUtil.l2ac(status.getDead()));
            gridbag.setConstraints(label, c);            
            currentPanel.add(label);            
        }
                
        // Add this to the panel and add an OK/Cancel button
        panel.add(BorderLayout.CENTER, currentPanel);
        JPanel gbPanel = new JPanel();
        JButton b = new JButton(MusicClient.iOK);
        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The showPatterns check keeps the null spp and ppp fields of a non-disk
                    // device from being read.
                    if (showPatterns && PropertiesDialog.this.thunk != null) {
                        PropertiesDialog.this.thunk.setSongPublishPattern(spp.getText());
                        PropertiesDialog.this.thunk.setPlaylistPublishPattern(ppp.getText());
                    }
                    setVisible(false);
                }
            }
        );
        gbPanel.add(b);
        // Cancel discards any text typed into the pattern fields by simply hiding the dialog.
        b = new JButton(MusicClient.iCancel);
        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            }
        );
        gbPanel.add(b);
        panel.add(BorderLayout.SOUTH, gbPanel);
        
        // Show the dialog
        getContentPane().add(panel);
        pack();
        // Packing must come before centering on the client so the dialog is placed using its final
        // size.
        setLocationRelativeTo(client);
        setResizable(false);        
        // Because the dialog was built as modal, this call blocks until OK or Cancel hides it.
        setVisible(true);        
    }

}
