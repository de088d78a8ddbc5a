package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import qnext.client.server.QNextServer;
import qnext.client.wizard.ConnectionWizard;

public class NoConnectDialog implements ApplicationCallback
	{
	private static final int RETRY_INTERVAL_MS = 30000;
	
	private QNextServer context = null;
	private SkinDialog dialog = null;
	private Timer retryTimer = null;
	private InstanceLabel statusLabel = null;
	private StatusControl statusControl = null;
	private boolean connected = false;
	private boolean testRunning = false;
	private boolean configuring = false;
		
	/**
	 * constructor
	 */
	public NoConnectDialog(QNextServer context)
		{
		this.context = context;
		
		try
			{
			initComponents();
			}
			
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * get connected status
	 */
	public boolean isConnected()
		{
		return connected;
		}
		
	/**
	 * show the dialog
	 */
	public void show()
		{
		if (dialog != null)
			{
			startRetryTimer();		/* start the retry timer */
			dialog.setVisible(true);
			// The dialog is modal, so setVisible blocks until hide() is called; disposing
			// afterwards releases it once closed.
			dialog.dispose();
			}
		}
			
	/**
	 * hide the dialog
	 */
	public synchronized void hide()
		{
		if (retryTimer != null)
			{
			retryTimer.stop();
			retryTimer = null;
			}
		
		if (dialog != null)
			dialog.setVisible(false);
		}
			
	/**
	 * dispose the dialog
	 */
	public void dispose()
		{
		if (dialog != null)
			dialog.dispose();
		}

	/**
	 * start the retry timer
	 */
	private synchronized void startRetryTimer()
		{
		AbstractAction test = new AbstractAction()
			{
			public void actionPerformed(ActionEvent e)
				{
				startConnectionTest();
				}
			};
			
		/* create timer */
		retryTimer = new Timer(RETRY_INTERVAL_MS, test);
		// One-shot timer: each failed check schedules the next retry itself, giving one attempt
		// every 30 seconds.
		retryTimer.setRepeats(false);
		retryTimer.start();
		}
		
	/**
	 * start the connection test
	 */
	private synchronized void startConnectionTest()
		{
		/* run the connection test if the dialog is visible */
		if (dialog.isVisible() && !configuring)
			{
			testRunning = true;
			new ConnectionTestThread().start();
			}
		}
		
	/**
	 * check connection
	 */
	private synchronized void checkConnection()
		{
		/* hide the dialog if the connection has been established */
		if (dialog.isVisible() && !configuring)
			{
			// connect() has already run in the test thread; this only reads its result.
			if (context.getLoader().hasPlugins())
				{
				connected = true;
				hide();
				}

			else
				startRetryTimer();		/* no connection -- start the retry timer */
			}
		}
		
	/**
	 * initialize dialog components
	 */
	private void initComponents() throws Exception
		{
		dialog = new SkinDialog(context.skin, this, context.getMainFrame(), "NO_CONNECT", true, null);
			
		statusLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class);
		
		if (statusLabel != null)
			{
			statusControl = new StatusControl(statusLabel);
			
			Color color = context.skin.resolveColor("Status.Error.Color", new Color(128, 0, 0));
			statusControl.registerIdentity(2, "error", color);
			statusControl.setStatus(context.skin.findStringTableEntry("noconnect.monitoring"));
			}
		}

	/**
	 * intercept and parse skin actions for given query
	 * @param query originating query component
	 * @param tokens action string broken into tokens
	 * @param tokenCount number of tokens in string
	 */
	public synchronized void parseAction(InstanceQuery query, String[] tokens, int tokenCount)
		{
		/* return immediately if the dialog isn't visible */
		if (!dialog.isVisible())
			return;
			
		/* get the second-level command from the tokens */	
		if (tokenCount > 2)
			{
			// Configuring is refused while a test is running so the wizard and a connection
			// attempt never overlap.
			if (tokens[2].equalsIgnoreCase("configure") && !testRunning)
				{
				// The pending retry is cancelled so it cannot fire while the wizard is open; a
				// test is restarted if the wizard finishes, otherwise the retry timer resumes.
				if (retryTimer != null)
					{
					retryTimer.stop();
					retryTimer = null;
					}
				configuring = true;
				ConnectionWizard wizard = new ConnectionWizard(context, context.getMainFrame());
				// Assumed to block until the wizard closes, since configuring is cleared straight
				// after.
				wizard.show();
				configuring = false;
				
				/* re-start the connection check after the wizard closes if the user hasn't aborted it */
				if (wizard.isFinished())
					startConnectionTest();
				else
					startRetryTimer();		/* wizard cancelled -- resume the retry timer */
				}
			}
		}

	/**
	 * thread to do connection testing
	 */
	private class ConnectionTestThread extends Thread
		{
		private ConnectionTestThread()
			{
			setName("Connection test worker thread");
			}
		
		public void run()
			{
			try
				{
				statusControl.setStatus(context.skin.findStringTableEntry("noconnect.connecting"));
				context.getLoader().loadPlugins();
				checkConnection();
				}
				
			finally
				{
				statusControl.setStatus(context.skin.findStringTableEntry("noconnect.monitoring"));
				testRunning = false;
				}
			}
		}
	}
