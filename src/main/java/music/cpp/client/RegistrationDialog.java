/*
 * Presents a modal dialog where the user enters, verifies and stores a registration key, or asks
 * for a trial key instead. Each edit runs checkReady, which allows OK only for an empty or
 * 24-character entry. OK starts a worker thread that checks a changed key with
 * NativeEngine.checkKey and shows any result message, then calls apply and flushKey so the client
 * holds and saves the new key. The field orig keeps the key from opening time and is used by the
 * OK path, the trial button and flushKey. Closing, Cancel and a successful OK each re-enable the
 * client's menus.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RegistrationDialog extends JDialog
{
	static final String iTrial = MusicClient.STRINGS.get("IDSTR_TRIAL");
	/**
	 * The loaded text holds literal backslash-n pairs, and turning them into real line breaks lets
	 * the text area show the message on several lines.
	 */
	static final String iMsg1 = StringUtil.replace(MusicClient.STRINGS.get("IDSTR_REG_MSG1"), "\\n", "\n");
	static final String iMsg2 = StringUtil.replace(MusicClient.STRINGS.get("IDSTR_REG_MSG2"), "\\n", "\n");
	static final String iSignup = MusicClient.STRINGS.get("IDSTR_REG_SIGNUP");
	static final String iRegKey = MusicClient.STRINGS.get("IDSTR_REG_KEY");
	static final String iCannotVerify = MusicClient.STRINGS.get("IDSTR_MSG_CANNOT_VERIFY");
	static final String iInvalidKey = MusicClient.STRINGS.get("IDSTR_MSG_INVALID_KEY");
	static final String iExpiredKey = MusicClient.STRINGS.get("IDSTR_MSG_EXPIRED_KEY");
	static final String iMsgCannotReachServer = MusicClient.STRINGS.get("IDSTR_MSG_CANNOT_REACH_SERVER");
	static final String iMailbox = MusicClient.STRINGS.get("IDSTR_MAILBOX");
	static final String iConnecting = MusicClient.STRINGS.get("IDSTR_CONNECTING");
	static final String iInvalidEmail = MusicClient.STRINGS.get("IDSTR_INVALID_EMAIL");
	static final String iEmail = MusicClient.STRINGS.get("IDSTR_EMAIL");
	static final String iEnterEmail = MusicClient.STRINGS.get("IDSTR_ENTER_EMAIL");

	JButton ok;
	JButton trial;
	JButton cancel;
	JTextField key;
	/**
	 * Key the client held when the dialog opened, or null; an unchanged entry skips verification,
	 * and flushKey saves only when the stored key differs from it.
	 */
	String orig;
	MusicClient client;
	boolean cleanExit = false;

	RegistrationDialog(MusicClient client)
	{
		// The third argument makes the dialog modal, so the final setVisible(true) in this
		// constructor blocks until the dialog is hidden.
		super(client, MusicClient.STRINGS.get("IDSTR_J_REGISTRATION"), true);

		this.client = client;

		// Closing with the window control re-enables menus as Cancel does, without applying the
		// key.
		addWindowListener(new WindowAdapter()
						{
							@Override
							public void windowClosing(WindowEvent evt) { client.enableMenus(true); }
						});

		JPanel root = new JPanel(new BorderLayout(10,0));
		root.setOpaque(false);

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.setOpaque(false);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagLayout gridBag = (GridBagLayout)panel.getLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = constraints.gridy = 0;

		panel.setOpaque(false);

		JTextArea tArea;

		tArea = new JTextArea();
		tArea.setBackground(infoPanel.getBackground());
		tArea.setEditable(false);
		tArea.setFont(new JLabel().getFont());
		tArea.setText(iMsg2);
		infoPanel.add(tArea);

		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(new Label2(iRegKey), constraints);

		++constraints.gridx;

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;

		orig = client.getKey();

		key = new JTextField();
		ClipboardUtil.addMenu(key);
		if (orig != null)
			key.setText(orig);
		key.getDocument().addDocumentListener
			(new DocumentListener()
			 {
				 public void changedUpdate(DocumentEvent e) { checkReady(); }
				 public void insertUpdate(DocumentEvent e) { checkReady(); }
				 public void removeUpdate(DocumentEvent e) { checkReady(); }
			 });
		key.requestFocus();
		panel.add(key, constraints);

		infoPanel.add(panel);

		JPanel buttons = new JPanel();
		
		buttons.setOpaque(false);
		ok = new JButton(MusicClient.iOK);
		ok.addActionListener
			(new ActionListener()
			 {
				 public void actionPerformed(ActionEvent evt)
				 {
					 // Verification runs on its own thread so the native check does not block the
					 // event thread.
					 new Thread()
					 {
						 public void run()
						 {
							 // Ensure string is valid...
							 boolean valid = true;
							 String txt = key.getText().trim();
							 // An entry equal to orig skips the native check and goes straight to
							 // apply.
							 if (orig == null || !orig.equals(txt))
							 {
								 ok.setEnabled(false);

								 long inKey = NativeEngine.checkKey(txt);

								 // An empty entry is still passed to checkKey, but its result is
								 // ignored and valid stays true, so OK stores an empty key.
								 // Results 0 and 2 show a message yet let the key through, 1 stops
								 // it, and any other value proceeds silently.
								 if(txt.length() != 0){
									 if(inKey == 0){
										 client.showMessage(iCannotVerify);
									 }else if(inKey == 1){
										 client.showMessage(iInvalidKey);
										 valid = false;
									 }else if(inKey == 2){
										 client.showMessage(iExpiredKey);
									 }
								 }
							 }

							 if (valid)
							 {
								 if (apply())
								 {
									 cleanExit = true;

									 setVisible(false);

									 // apply has already stored the trimmed text, so flushKey
									 // compares that new key with orig to decide whether to save.
									 flushKey();
									 client.enableMenus(true);
								 }
							 }
							 else ok.setEnabled(true);
						 }
					 }.start();
				 }
			 });
		getRootPane().setDefaultButton(ok);
		buttons.add(ok);

		trial = new JButton(iTrial);
		trial.addActionListener(new RegistrationDialogTrialAction(this));
		buttons.add(trial);
		
		if (orig != null && orig.length() > 0)
			trial.setEnabled(false);

		cancel = new JButton(MusicClient.iCancel);
		cancel.addActionListener
			(new ActionListener()
			 {
				 public void actionPerformed(ActionEvent evt)
				 {
					 // Cancel hides the dialog without calling apply, leaving the client's key
					 // unchanged.
					 setVisible(false);
					 client.enableMenus(true);
				 }
			 });
		buttons.add(cancel);

		root.add(BorderLayout.CENTER, infoPanel);
		root.add(BorderLayout.SOUTH, buttons);

		getContentPane().add(root);
		root.setBorder(new EmptyBorder(Skin.getSkin().infoInsets));

		pack();
		DialogUtil.centerDialog(client, this);
		setResizable(false);
		setVisible(true);
	}

	/**
	 * Wraps a Label2 in a left-aligned panel whose preferred width is the pixel width of the text
	 * in its font, keeping the height Label2 reports.
	 */
	JPanel createLabel(String name)
	{
		JPanel label = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
		label.setOpaque(false);
		label.add(new Label2(name) {
				public Dimension getPreferredSize()
				{
					Dimension d = super.getPreferredSize();

					d.width = getFontMetrics(getFont()).stringWidth(name);

					return d;
				}
		});
		return label;
	}

	boolean apply()
	{
		client.setKey(key.getText().trim());
		return true;
	}

	/**
	 * Example: a trimmed entry of 23 characters disables OK, while 24 characters or an empty field
	 * enables it and makes it the default button for Enter.
	 */
	void checkReady()
	{
		boolean ready = false;

		String txt = key.getText().trim();
		if (txt.length() == 24 || txt.length() == 0)
			ready = true;

		ok.setEnabled(ready);
		if (ready)
			getRootPane().setDefaultButton(ok);
	}

	/**
	 * Example: orig null with a newly set key triggers a save, while re-confirming the same key
	 * does not.
	 */
	void flushKey()
	{
		if (client.getKey() != null && !StringUtil.equals(orig, client.getKey()))
			client.saveKey();
	}
}
