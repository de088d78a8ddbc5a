/*
 * Runs an automatic connection test in a skinned dialog. showAndAnalyze starts a worker thread
 * that runs six checks in order: web access, alternate web port, UPnP, ports 443 and 80, per-host
 * high ports, and listening. Each check updates the dialog's two labels. The checks share the
 * failed and cancelled flags and one ConnectionResults. When the worker ends without a cancel, the
 * results are saved through ClientSettings, and the finished flag then lets the dialog hide.
 */
package qnext.client.wizard;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.NetworkHosts;
import com.zalrelix.utility.Toolbox;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFrame;

import qnext.client.PropertiesFile;
import qnext.client.settings.ClientSettings;
import qnext.client.settings.ConnectionResults;
import qnext.client.server.QNextServer;

public class AutomaticConnectionDialog implements ApplicationCallback
{
	/**
	 * Connect and read timeout for each URL probe, in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private QNextServer server;
	private SkinDialog dialog = null;
	private InstanceLabel statusLabel = null;
	private InstanceLabel detailLabel = null;
	
	/**
	 * Latches true at the first step recorded as failed. Later port and listening checks then skip
	 * their probes and count as unsuccessful.
	 */
	private boolean failed = false;
	/**
	 * Set only by cancel, after the first web check fails. Each later check then returns at once,
	 * and nothing is saved.
	 */
	private boolean cancelled = false;
	
	private ConnectionResults results = new ConnectionResults();
	private PortVerifier portMapper;
	private boolean listening = false;
	private boolean upnpEnabled = false;
	/**
	 * The frame listener answers windowHide with this flag, so it reports false until the worker
	 * has finished.
	 */
	private boolean finished = false;
	
	public AutomaticConnectionDialog(QNextServer server, JFrame parent)
	{
		this.server = server;
		portMapper = new PortVerifier(server);
		
		try
		{
			createDialog(parent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		dialog.addSkinFrameListener(new SkinFrameAdapter()
		{
			@Override
			public boolean windowHide()
			{
				return finished;
			}
		});
	}
	
	public boolean isCancelled() { return cancelled; }
	public boolean isUpnpEnabled() { return upnpEnabled; }
	public boolean isListening() { return listening; }
	public ConnectionResults getResults() { return results; }
	
	public void showAndAnalyze()
	{
		if (dialog != null)
		{
			// The worker starts before setVisible, so the checks run while the dialog is shown;
			// dispose runs once setVisible returns.
			new ConnectionAnalysisThread().start();

			dialog.setVisible(true);
			dialog.dispose();
		}
	}
	
	public void createDialog(JFrame parent) throws Exception
	{
		dialog = new SkinDialog(server.skin, this, parent, "AUTOMATIC", true, null);
		
		// label.1 names the running check (setItemText), and label.2 shows the current probe's
		// detail (setDetailText).
		statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("label.1", InstanceLabel.class, true);
		detailLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("label.2", InstanceLabel.class, true);
	}

	@Override
	public void parseAction(InstanceQuery ownerName, String[] args, int id)
	{
	}
	
	private void setLabelText(final InstanceLabel label, final String text)
	{
		// The checks run on the worker thread, so each label update is handed to
		// Toolbox.invokeAndWait, and the window is resized to fit the new text.
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				label.setText(text);
				SkinWindow.updateSizedWindow(dialog, true, true);
			}
		});
	}

	private void setDetailText(String text)
	{
		setLabelText(detailLabel, text);
	}
	
	private void setItemText(int check)
	{
		// The check number picks the string entry, e.g. 3 looks up connection.automatic.item.3.
		setLabelText(statusLabel, server.skin.findStringTableEntry("connection.automatic.item." + check));
	}
	
	private void cancel(int id)
	{
		// Setting cancelled before hiding makes every later check return at once and keeps the
		// worker's finally block from saving results.
		cancelled = true;
		dialog.setVisible(false);
	}
	
	private void recordStep(int num, boolean result)
	{
		// Once a false result is recorded, failed stays true for the rest of the run, e.g. results
		// true, false, true leave failed true.
		if (!failed)
		{
			failed = !result;
		}
	}
	
	private boolean probeUrl(String urlLocation)
	{
		try
		{
			URL url = new URL(urlLocation);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(CONNECT_TIMEOUT);
            
            // Success means the whole body was read to end of stream; any exception, including a
            // timeout or an HTTP error status thrown from getInputStream, gives false.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while(in.readLine() != null) {}
            in.close();

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private boolean checkUrl(String urlLocation)
	{
		setDetailText(Toolbox.replaceAll(server.skin.findStringTableEntry("connection.automatic.connecting"), "%1", urlLocation));
		
		return probeUrl(urlLocation);
	}
	
	private boolean testPort(int num, boolean tcp)
	{
		// The mapping message gets the port number for %1 and the TCP or UDP string entry for %2.
		setDetailText(Toolbox.replaceAll(Toolbox.replaceAll(server.skin.findStringTableEntry("connection.automatic.mapping"), "%1", "" + num), "%2",
																												tcp ? server.skin.findStringTableEntry("TCP") :
																													server.skin.findStringTableEntry("UDP")));
		return portMapper.probePort(num, tcp, true);
	}
	
	private void checkWebAccess()
	{
		if (!isCancelled())
		{
			setItemText(1);
			// If this request fails the whole run is cancelled; otherwise step 1 is recorded as
			// passed.
			if (!checkUrl("http://" + PropertiesFile.getProperty("probe_host", "probe.portal.example") + "/contest/"))
				cancel(1);
			else
				recordStep(1, true);
		}
	}
	
	private void checkAlternateWeb()
	{
		if (!isCancelled())
		{
			setItemText(2);
			// probe_host is HOST or HOST:PORT: a probe host on a port of its own answers there for
			// its peer port too.
			String[] probe = PropertiesFile.getProperty("probe_host", "probe.portal.example").split(":");
			// Example: a probe_host of example.host:8080 gives port 8080, and a bare host gives
			// 5235.
			String port = (probe.length > 1) ? probe[1] : "5235";
			String location = "http://" + probe[0] + ":" + port + "/contest/";
			try
			{
				InetAddress address = InetAddress.getByName(probe[0]);
				// When the name resolves, its numeric address replaces it; this form drops the
				// slash after contest.
				location = "http://" + address.getHostAddress() + ":" + port + "/contest";
			}
			catch (Exception e) {} // keep the host name if it can't be resolved
			
			boolean success = checkUrl(location);
			
			// Outgoing is 0 on success and 2 on failure; the step is recorded as passed either
			// way, so this check never sets failed.
			results.setOutgoing(success ? 0 : 2);
			
			recordStep(2, true);
		}
	}
	
	private void checkUpnp()
	{
		if (!isCancelled())
		{
			setItemText(3);
			setDetailText(server.skin.findStringTableEntry("connection.automatic.upnp"));
			upnpEnabled = portMapper.waitForReady();
			// upnpEnabled always holds the wait result; a false result here sets failed and so
			// skips every later probe.
			recordStep(3, failed ? false : upnpEnabled);
		}
	}

	private void checkStandardPorts()
	{
		if (!isCancelled())
		{
			setItemText(4);
			boolean success1 = failed ? false : testPort(443, true);
			boolean success2 = failed ? false : testPort(80, true);
			// Standard ports count only if both 443 and 80 answer; the step passes either way.
			results.setStandardPorts(success1 && success2);
			
			recordStep(4, true);
		}
	}
	
	private void checkHighPorts()
	{
		if (!isCancelled())
		{
			setItemText(5);
			
			int lock;
			int alternate;

			try
			{
				String ip = QNextServer.networkHosts.localHost().getHostAddress();
				// The TCP port is 5235 plus the fourth number from ipStringToInts, and the UDP
				// port is 256 higher; a fourth number of 20 gives TCP 5255 and UDP 5511.
				lock = 5235 + NetworkHosts.ipStringToInts(ip)[3];
				alternate = lock + 256;
			}
			catch (Throwable e)
			{
				// If the local address can't be read or parsed, the step fails, which also makes
				// the listening check skip its probe.
				recordStep(5, false);
				return;
			}
			boolean success1 = failed ? false : testPort(lock, true);
			boolean success2 = failed ? false : testPort(alternate, false);
			if (success1 && success2)
			{
				results.setTcpPort(lock);
				results.setUdpPort(alternate);
				// Ports and connection mode 2 are stored only when both probes succeed.
				results.setConnectionMode(2);
			}
			
			recordStep(5, success1 && success2);
		}
	}
	
	private void checkListening()
	{
		if (!isCancelled())
		{
			setItemText(6);
			
			// Uses 443 when standard ports passed, otherwise whatever TCP port ConnectionResults
			// holds, which the high-port step sets only on success.
			int num = results.isStandardPorts() ? 443 : results.getTcpPort();
			setDetailText(Toolbox.replaceAll(server.skin.findStringTableEntry("connection.automatic.listening"), "%1", "" + num));
			listening = failed ? false : portMapper.checkPort(num);
			recordStep(6, listening);
		}
	}
	
	private class ConnectionAnalysisThread extends Thread
	{
		public ConnectionAnalysisThread()
		{
			setName("Connection analysis worker thread");
		}
		
		public void run()
		{
			try
			{
				// Order matters: a cancel in the first check and a failure set by earlier steps
				// decide whether later checks probe at all.
				checkWebAccess();
				checkAlternateWeb();
				checkUpnp();
				checkStandardPorts();
				checkHighPorts();
				checkListening();
			}
			finally
			{
				if (!isCancelled())
				{
					// standardPorts is overwritten here and ends true only when the high-port step
					// set mode 2, whatever the 443 and 80 probes found.
					results.setStandardPorts(results.getConnectionMode() == 2);
					ClientSettings.getInstance().setConfigure(false);

					ClientSettings.getInstance().saveProxyConfig(server, results);
				}
				
				// This runs even if a check throws, and finished is set before the hide so that
				// windowHide lets the dialog close.
				finished = true;
				dialog.setVisible(false);
			}
		}
	}
}
