/*
 * Modal dialog that shows an update message in a read-only scrolling text area. One button hides
 * the dialog and opens the given URL in a browser; the other only hides it.
 */
package music.cpp.client;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SoftwareUpdatesDialog extends JDialog {
	static final String iDownload = MusicClient.STRINGS.get("IDSTR_DOWNLOAD");
	static final String iAvailable = MusicClient.STRINGS.get("IDSTR_UPDATES_AVAILABLE");

	public SoftwareUpdatesDialog(final MusicClient client, final String url, String message) {
		// The true argument makes the dialog modal, which the show-then-dispose sequence at the
		// end relies on.
		super(client, MusicClient.STRINGS.get("IDSTR_J_SOFTWARE_UPDATES"), true);

		JTextArea updatesArea = new JTextArea(message){
			// Fixes the scroll viewport at 500 by 250 pixels whatever the message length, so pack
			// sizes the dialog around that area.
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(500, 250);
			}
		};
		updatesArea.setEditable(false);
		JPanel buttonsPanel = new JPanel();
		JButton download = new JButton(iDownload);
		download.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					setVisible(false);
					// The dialog is hidden before browsing; if WebBrowser.browse returns false, a
					// message built from the URL is shown instead.
					if(!WebBrowser.browse(url))
						client.showMessage(MusicClient.cannotBrowse(url));
				}
			});
		buttonsPanel.add(download);
		JButton cancel = new JButton(MusicClient.iCancel);
		cancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					setVisible(false);
				}
			});
		buttonsPanel.add(cancel);

		getContentPane().add("North", new JLabel(iAvailable));
		getContentPane().add("Center", new JScrollPane(updatesArea));
		getContentPane().add("South", buttonsPanel);

		pack();
		setLocationRelativeTo(client);
		// Because the dialog is modal, setVisible(true) blocks until the dialog is hidden, then
		// dispose releases the window, so the constructor returns only after the user answers.
		setVisible(true);
		dispose();
	}

}
