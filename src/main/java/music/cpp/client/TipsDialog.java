/*
 * Modal "tip of the day" dialog that starts at the client's current tip and lets the user step
 * forward or back through TIPS tips with wrap-around. The tip index lives in the client, so the
 * next opening continues from where this one left off. Close stores the "show at startup" checkbox
 * in the client and hides the dialog. Since the dialog is modal, the constructor blocks at
 * setVisible(true) until then and disposes of the dialog afterwards.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The 'Tip of the day' dialog
 */
public class TipsDialog extends JDialog {
    static final String iNext = MusicClient.STRINGS.get ("IDSTR_NEXT");
    static final String iPrevious = MusicClient.STRINGS.get ("IDSTR_PREVIOUS");
    static final String iClose = MusicClient.STRINGS.get ("IDSTR_CLOSE");
    static final String iShowTips = MusicClient.STRINGS.get ("IDSTR_SHOW_TIPS");
    /**
     * Number of tips cycled through; valid indices are 0 to 14.
     */
    final int TIPS = 15;
    StringResource sr = null;

    public TipsDialog(final MusicClient client) {
        super(client,MusicClient.STRINGS.get ("IDSTR_J_TIP_OF_THE_DAY"),true);
        JPanel panel = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                return new Dimension(600,200);
            }
        };
        final JPanel p1 = new JPanel(new GridBagLayout());
        final JTextArea text = new JTextArea(getTip(client.currentTip));
        text.setEditable(false);
        text.setBackground(panel.getBackground());
        p1.add(text);
        panel.add("Center",p1);
        JPanel panel2 = new JPanel();
        final JCheckBox cb = new JCheckBox(iShowTips,client.showTipsAtStartup);
        panel2.add(cb);
        panel.add("South",panel2);
        JPanel panel3 = new JPanel();
        JButton nextButton = new JButton(iNext);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new tip can be longer or shorter, so the panel is invalidated and laid out
                // again to resize the text area before repainting.
                p1.invalidate();
                ++ client.currentTip;
                // Wraps forward: from tip 14 the increment gives 15, which resets to 0.
                if (client.currentTip == TIPS) client.currentTip = 0;
                text.setText(getTip(client.currentTip));
                p1.revalidate();
                p1.repaint();
            }
        });
        panel3.add(nextButton);
        JButton previousButton = new JButton(iPrevious);
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                p1.invalidate();
                -- client.currentTip;
                // Wraps backward: from tip 0 the decrement gives -1, which becomes 14.
                if (client.currentTip < 0) client.currentTip = TIPS - 1;
                text.setText(getTip(client.currentTip));
                p1.revalidate();
                p1.repaint();
            }
        });
        panel3.add(previousButton);
        JButton closeButton = new JButton(iClose);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The checkbox value reaches the client only on this button.
                client.showTipsAtStartup = cb.isSelected();
                setVisible(false);
            }
        });
        panel3.add(closeButton);
        getContentPane().add("Center",panel);
        getContentPane().add("South",panel3);
        pack();
        setLocationRelativeTo(client);
        // For a modal dialog this call returns only after the dialog is hidden, so dispose runs
        // once the user has closed it.
        setVisible(true);
        dispose();
    }

    /**
     * Looks up the string resource whose key is the fixed prefix followed by the tip number.
     */
    String getTip(int t) {
        return MusicClient.STRINGS.get ("IDSTR_TIPS + " + t);
    }
}
