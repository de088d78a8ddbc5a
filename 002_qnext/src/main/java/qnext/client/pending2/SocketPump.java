/*
 * Relays bytes in one direction between two sockets on its own daemon thread. It reads into an 8
 * KB buffer and writes each chunk out at once. When the source reaches end of stream, or any read
 * or write throws, both sockets are closed and, with debug set, the byte total is printed.
 */
package qnext.client.pending2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Copies everything that arrives on one socket to another until the first one's stream ends or
 * either fails; then both are closed.
 */
public class SocketPump extends Thread
{
	private Socket source;
	private Socket target;
	private boolean debug;

	public SocketPump(Socket source, Socket target, boolean debug)
	{
		super("Socket pump");
		setDaemon(true);
		this.source = source;
		this.target = target;
		this.debug = debug;
	}

	public void run()
	{
		long total = 0;
		try
		{
			InputStream in = source.getInputStream();
			OutputStream out = target.getOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, count);
				// Flushing each chunk sends data on as it arrives instead of holding it in the
				// output stream.
				out.flush();
				total += count;
			}
		}
		catch (Exception e)
		{
			if (debug) System.out.println("Socket pump ended: " + e.getMessage());
		}
		finally
		{
			if (debug) System.out.println("Socket pump closing after " + total + " bytes");
			try { source.close(); } catch (Exception e) { }
			try { target.close(); } catch (Exception e) { }
		}
	}
}
