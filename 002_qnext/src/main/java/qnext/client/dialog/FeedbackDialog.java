/*
 * Collects user feedback in a skinned dialog and sends it to the server on a background thread, so
 * the interface stays responsive while the request runs. A "submit" action from the skin starts
 * one SubmitWorker, guarded by the submitting flag. The worker reads the text and the selected
 * type, adds a string of JVM and OS properties built by systemInfo, and reports the outcome
 * through the shared StatusControl.
 */
package qnext.client.dialog;

import com.zalrelix.sax.Utility;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;

/**
 * Implementation of the feedback dialog.
 */
public class FeedbackDialog  implements ApplicationCallback
{
private QNextServer			server = null;
private SkinDialog			dialog = null;
private InstanceTextPane	feedbackText  = null;
private InstanceComboBox	typeCombo  = null;
private InstanceButton		submitButton  = null;
private InstanceLabel		statusLabel = null;
private StatusControl		statusControl = null;
/**
 * Set when a submission starts and cleared in the worker's finally block, so repeated submit
 * actions during a request start no second worker.
 */
private boolean				submitting = false;

/**
 * Initializes the feedback dialog.
 */
public FeedbackDialog(QNextServer _server)
{
	server = _server;

	try { initComponents(); }
	catch (Exception e) { e.printStackTrace(); }
}

public void showFeedback()
{
	// Runs on the toolkit thread and waits; dispose is called as soon as setVisible(true) returns.
	Toolbox.invokeAndWait
		(
		new Runnable()
		{
		public void run()
			{
			if (dialog != null)
				{ dialog.setVisible(true); dialog.dispose(); }
			}
		}
		);
}

private void initComponents() throws Exception
{
	dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "FEEDBACK", true, null);

	feedbackText = (InstanceTextPane)dialog.getSkinContentPane
		().findComponent("FEEDBACK.text", InstanceTextPane.class);
	feedbackText.requestFocusInWindow();

	typeCombo = (InstanceComboBox)dialog.getSkinContentPane
		().findComponent("FEEDBACK.type", InstanceComboBox.class);
	// Preselects the combo entry at index 2 so a feedback type is always set before submit.
	typeCombo.setFrameItemSelected(2);

	submitButton = (InstanceButton)dialog.getSkinContentPane
		().findComponent("FEEDBACK.submit", InstanceButton.class);

	statusLabel = (InstanceLabel)dialog.getSkinContentPane
		().findComponent("Status", InstanceLabel.class);
	statusControl = new StatusControl(statusLabel);
	// The dark red is passed as the fallback when the skin gives no value for Status.Error.Color.
	Color statusErrorColor = server.skin.
		resolveColor("Status.Error.Color", new Color(128, 0, 0));
	// identity 2 is the error status
	statusControl.registerIdentity(2, "error", statusErrorColor);
}

public void parseAction(InstanceQuery instance, String[] tokenList, int totalTokens)
{
	// Only the third token is checked, so any action path whose third token is "submit" triggers
	// sending; the button is disabled before the thread starts.
	if (totalTokens > 2 && tokenList[2].equalsIgnoreCase("submit") && !submitting)
		{ submitting = true; submitButton.setEnabled(false); (new SubmitWorker()).start(); }
}

private class SubmitWorker  extends Thread
{
private SubmitWorker()
	{
	super();
	setName("Feedback worker thread");
	}

public void run()
	{
	try
		{
		String feedbackTextStr = feedbackText.getText().trim();
		// Text made only of whitespace trims to empty and counts as missing, so nothing is sent.
		if (feedbackTextStr.length() == 0)
			{
			String emptyFeedbackStr = server.skin.
				findStringTableEntry("feedback.No_feedback_has_been");
			showStatus(emptyFeedbackStr, true);
			return;
			}

		// The value stored on the selected FrameItem, not its position in the list, is what gets
		// sent.
		int type = ((FrameItem)typeCombo.getSelectedItem()).getValue();
		String submittingStr = server.skin.
			findStringTableEntry("feedback.Submitting_feedback_");
		showStatus(submittingStr, false);

		UserAccount userAccount = server.getUserAccounts().getSelectedSession();
		QNextServerLayer.ServerResponse response = server.redirectLayer.submitFeedback
			(userAccount.getUid(), userAccount.getLastStatus(),
			userAccount.getPriority(), Utility.xmlEncode(systemInfo()),
			Utility.xmlEncode(feedbackTextStr), type);
		// Only error code 1 counts as success; any other code shows the server's error string as a
		// timed error.
		boolean success = response.getErrorCode() == 1;
		if (success)
			{
			dialog.setVisible(false);
			}

		else
			showStatus(response.getErrorString(), true);
		}

	finally
		{
		// Runs on every path, including the early return for empty text, so the dialog can always
		// be submitted again.
		submitButton.setEnabled(true);
		submitting = false;
		}
	}
}//end class SubmitWorker

private String appendProperty(String string, String propName)
{
	try
	{
		// A missing property adds nothing and an exception is swallowed, so the caller always gets
		// the input string back; for example, os.name "Linux" appends "os.name@Linux|".
		String value = System.getProperty(propName);
		if (value != null)
			string += propName + "@" + value + "|";
	}
	catch (Exception e)
	{}

	return string;
}

private String systemInfo()
{
	// The result is a run of name@value| pairs in this fixed order, skipping properties that are
	// not set.
	String info = "";
	info = appendProperty(info, "os.name");
	info = appendProperty(info, "os.version");
	info = appendProperty(info, "os.arch");
	info = appendProperty(info, "java.version");
	info = appendProperty(info, "java.vendor");
	info = appendProperty(info, "java.vm.name");
	info = appendProperty(info, "java.vm.vendor");
	info = appendProperty(info, "java.vm.version");
	info = appendProperty(info, "java.class.version");
	return info;
}

protected void showStatus(String message, boolean timeout)
{
	// Timed messages use identity 2, registered with the error colour; the plain status is cleared
	// first so the two messages do not overlap.
	if (timeout)
		{ statusControl.setStatus(""); statusControl.setTimedStatus(2, message); }
	else
		statusControl.setStatus(message);
}

}
