/*
 * Runs one reachability test on a background thread. It opens a listener on the port first, then
 * fires a separate daemon request to the probe host. It counts success only if a TCP connection or
 * any UDP datagram arrives within ten seconds. failed starts true and is volatile, so hasFailed
 * sees what run wrote; any error, a timeout or a port already in use leaves it true.
 */
package qnext.client.settings;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import qnext.client.PropertiesFile;
import qnext.client.server.QNextServer;

/**
 * Tests whether a port of this computer can be reached from outside: listens on it and asks the
 * probe host (http://probe host/contest/?port=N&type=tcp|udp) to connect to it; the port is open
 * when the probe's connection or datagram arrives. hasFailed waits for the test to end.
 */
public class PortProbeThread extends Thread
{
	private static final int TIMEOUT_MS = 10000;

	private QNextServer client;
	private int port;
	private boolean tcp;
	private volatile boolean failed = true;

	public PortProbeThread(QNextServer client, int port, boolean tcp)
	{
		super(client.utilityThreads, "Port probe: " + port);
		setDaemon(true);
		this.client = client;
		this.port = port;
		this.tcp = tcp;
	}

	public boolean hasFailed()
	{
		try
		{
			// Waits up to 20 s, twice the socket timeout, so a probe that times out normally
			// finishes first. An unstarted thread or an interrupt returns the current value, which
			// stays true unless run succeeded.
			join(TIMEOUT_MS * 2);
		}
		catch (InterruptedException e)
		{
		}
		return failed;
	}

	public void run()
	{
		try
		{
			if (tcp)
			{
				// Bound before the request is sent, so the probe cannot connect before the port is
				// listening.
				ServerSocket server = new ServerSocket(port);
				try
				{
					server.setSoTimeout(TIMEOUT_MS);
					requestProbe("tcp");
					// With no connection this throws SocketTimeoutException after 10 s, and the
					// catch below turns that into failure.
					Socket socket = server.accept();
					socket.close();
					failed = false;
				}
				finally
				{
					server.close();
				}
			}
			else
			{
				DatagramSocket socket = new DatagramSocket(port);
				try
				{
					socket.setSoTimeout(TIMEOUT_MS);
					requestProbe("udp");
					// Any datagram counts; its content is not checked, and bytes past 512 are
					// dropped.
					socket.receive(new DatagramPacket(new byte[512], 512));
					failed = false;
				}
				finally
				{
					socket.close();
				}
			}
		}
		catch (Exception e)
		{
			// Whatever the cause, failed ends true; the cause is printed only when proxy debugging
			// is on.
			if (client.isDebugEnabled("proxy"))
				System.out.println("Port probe " + port + (tcp ? "/tcp" : "/udp") + " failed: " + e.getMessage());
			failed = true;
		}
	}

	private void requestProbe(final String type)
	{
		// The request runs beside the listener, which waits for the probe's connection
		Thread request = new Thread("Port probe request: " + port)
		{
			public void run()
			{
				try
				{
					String host = PropertiesFile.getProperty("probe_host", "probe.portal.example");
					// Errors here are swallowed. If the request never reaches the probe host, no
					// connection comes, and the listener's timeout reports the failure.
					URLConnection conn = new URL("http://" + host + "/contest/?port=" + port + "&type=" + type).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					InputStream in = conn.getInputStream();
					// The response body is read to the end and discarded; only the incoming
					// connection matters.
					in.readAllBytes();
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		};
		request.setDaemon(true);
		request.start();
	}
}
