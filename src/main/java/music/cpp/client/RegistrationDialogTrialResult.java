/*
 * Runs on the event thread and turns the trial-key reply into a message. Null means the server was
 * not reached, a leading '-' marks text shown without that character, and anything else shows the
 * mailbox notice.
 */
package music.cpp.client;

class RegistrationDialogTrialResult implements Runnable
{
	private final String newKey;
	private final RegistrationDialogTrialThread thread;

	RegistrationDialogTrialResult(RegistrationDialogTrialThread thread, String newKey)
	{
		this.thread = thread;
		this.newKey = newKey;
	}

	public void run()
	{
		if (newKey == null)
		{
			thread.action.dialog.client.showMessage(RegistrationDialog.iMsgCannotReachServer);
		}
		else if (newKey.charAt(0) == '-')
		{
			thread.action.dialog.client.showMessage(newKey.substring(1));
		}
		else
		{
			thread.action.dialog.client.showMessage(RegistrationDialog.iMailbox);
		}
	}
}
