/*
 * Hides the registration dialog and asks for an e-mail address until one passes a rough format
 * check. It then requests a trial key on a RegistrationDialogTrialThread.
 */
package music.cpp.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RegistrationDialogTrialAction implements ActionListener
{
	final RegistrationDialog dialog;

	RegistrationDialogTrialAction(RegistrationDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent evt)
	{
		dialog.setVisible(false);

		String email = null;

		// Ask until the entry looks like an e-mail address or the user cancels
		for (;;)
		{
			String rawEmail = JOptionPane.showInputDialog
				(dialog.client, RegistrationDialog.iEnterEmail, RegistrationDialog.iEmail, -1);
			// Cancelling the input returns at once and leaves the dialog hidden.
			if (rawEmail == null)
				return;

			email = rawEmail;
			if (email.length() >= 5 && email.indexOf("@") > 0 && email.indexOf(".") > 0)
				break;
		}

		Thread thread = new RegistrationDialogTrialThread(this, email);

		thread.start();
	}
}
