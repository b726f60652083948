/*
 * Fetches a trial key through NativeEngine off the event thread, then queues a
 * RegistrationDialogTrialResult with the reply on the event thread.
 */
package music.cpp.client;

import javax.swing.SwingUtilities;

class RegistrationDialogTrialThread extends Thread
{
	private final String email;
	final RegistrationDialogTrialAction action;

	RegistrationDialogTrialThread(RegistrationDialogTrialAction action, String email)
	{
		this.action = action;
		this.email = email;
	}

	public void run()
	{
		final String newKey = NativeEngine.getTrialKey(email, false);

		SwingUtilities.invokeLater(new RegistrationDialogTrialResult(this, newKey));
	}
}
