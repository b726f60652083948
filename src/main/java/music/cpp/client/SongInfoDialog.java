/*
 * Builds and shows a modal window that lists a song's title, artist, album and absolute file path,
 * and disposes of it once it closes. Each line of text comes from the localized string table with
 * the song's value substituted. Both ways of closing turn the client's menus back on.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A dialog showing a song's title, artist, album and file.
 */
public class SongInfoDialog extends JDialog {

    /**
     * Shows a dialog for the given song.
     * @param client The owner control.
     * @param song The song.
     */
    public SongInfoDialog(MusicClient client, Song song) {
        
        // The dialog is modal and uses the song's name as its window title, so setVisible below
        // blocks this constructor until the window closes.
        super(client, song.name(), true);
        
        JPanel p1 = new JPanel(new BorderLayout());
        p1.setOpaque(false);
        
        // Closing through the window frame must re-enable the client's menus, just as the close
        // button does.
        addWindowListener(new WindowAdapter() { 
            public void windowClosing(WindowEvent e) { 
                client.enableMenus(true);
            } 
        });
        
        JTextArea ta = new JTextArea() {

            // The hints are set on each paint before the default painting, so the text is drawn
            // anti-aliased and at quality settings.
            protected void paintComponent(Graphics g) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                                RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
                                                RenderingHints.VALUE_RENDER_QUALITY);
                super.paintComponent(g);
            }
        };
        // Takes its font from a fresh Label2 so the text matches that label's style.
        ta.setFont(new Label2().getFont());
        // Transparent and not editable, so the text area reads as a label rather than an input.
        ta.setOpaque(false);
        ta.setEditable(false);
        ta.setText(  
            MusicClient.STRINGS.expand("IDSTR_SI_TITLE", new String[]{song.name()}) + "\n" +
            MusicClient.STRINGS.expand("IDSTR_SI_ARTIST", new String[]{song.artist().name()}) + "\n" +
            MusicClient.STRINGS.expand("IDSTR_SI_ALBUM", new String[]{song.album().name()}) + "\n" +
            MusicClient.STRINGS.expand("IDSTR_SI_FILE", new String[]{song.mp3().getAbsolutePath()}));
        p1.add("Center", ta);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        JButton close = new JButton(MusicClient.iOK);
        close.addActionListener(new ActionListener() {
    
            public void actionPerformed(ActionEvent e) {
                dispose();
                client.enableMenus(true);
            }
        });
        buttonPanel.add(close);
        // Pressing Enter triggers the close button.
        getRootPane().setDefaultButton(close);
        
        p1.add("South", buttonPanel);
        this.getContentPane().add(p1);
        p1.setBorder(new EmptyBorder(Skin.getSkin().infoInsets));
        pack();
        DialogUtil.centerDialog(client, this);
        setResizable(false);
        // Execution waits here while the modal dialog is open; the dispose afterwards frees the
        // window however it was closed.
        setVisible(true);
        dispose();
    }
}
