/*
 * Writes timestamped connection events to standard output, only while the server's log debug token
 * is set.
 */
package qnext.client.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs the client's connection events to the standard output (debug/system.out.txt), when the
 * "log" debug token is set.
 */
public class EventLogger
{
	private QNextServer server;
	/**
	 * SimpleDateFormat is not thread-safe, which is why logEvent is synchronized.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public EventLogger(QNextServer server)
	{
		this.server = server;
	}

	public synchronized void logEvent(String text)
	{
		if (server.isDebugEnabled("log"))
			System.out.println(format.format(new Date()) + " " + text);
	}

	public void logConnectSignal(int uid, String ipList, int port)
	{
		// The IP list is written exactly as received, with no parsing.
		logEvent("Connect signal from UID " + uid + " at " + ipList + " (port " + port + ")");
	}
}
