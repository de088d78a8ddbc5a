/*
 * Shows a yes/no question dialog over the main frame, with text and title from the skin, and
 * returns true only for Yes; closing the dialog counts as no.
 */
package qnext.client.prompt;

import javax.swing.JOptionPane;

import qnext.client.server.QNextServer;

/**
 * Asks whether the client may restart now.
 */
public class RestartPrompt
{
	public static boolean confirmRestart(QNextServer context)
	{
		String message = context.skin.findStringTableEntry("restart.confirm");
		String title = context.skin.findStringTableEntry("restart.title");
		return JOptionPane.showConfirmDialog(context.getMainFrame(), message, title,
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
}
