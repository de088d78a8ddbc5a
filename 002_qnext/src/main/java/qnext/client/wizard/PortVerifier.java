/*
 * Checks whether a port is reachable by creating a port mapping through the mapping console,
 * probing the port, and releasing the mapping. The constructor registers as a listener and starts
 * the console. waitForReady then polls until onNotify(0) marks it ready or the timeout passes.
 * probePort looks up or adds a mapping for the port, and decides by where that mapping points and
 * by the client's record of open ports.
 */
package qnext.client.wizard;

import com.zalrelix.upnp.Console;
import com.zalrelix.upnp.MappingListener;
import com.zalrelix.upnp.PortMapper;
import com.zalrelix.upnp.PortMappingEntry;

import java.net.InetSocketAddress;
import java.net.Socket;

import qnext.client.settings.PortProbeThread;
import qnext.client.server.QNextServer;

public class PortVerifier implements MappingListener	{
	private PortMapper portRegistry;
	private QNextServer client;
	private String localAddress = "127.0.0.1";
	/**
	 * Taken in the constructor, so the ready timeout counts from construction, not from the call
	 * to waitForReady.
	 */
	private long startTime;
	private static final int TIMEOUT_MILLIS = 9000;

	private boolean ready = false;

	public PortVerifier(QNextServer client)	{
		this.client = client;
		this.startTime = System.currentTimeMillis();
		try	{
			this.localAddress = client.networkHosts.localHost().getHostAddress();
		} catch (Throwable err)	{
			//swallow
		}
		Console.getInstance().addListener(this);
		Console.getInstance().start();
		this.portRegistry = Console.getInstance().getPortMapper();
	}

	public boolean waitForReady()	{
		try	{
			// Polls every 100 ms. After 9000 ms from construction without a notification, it
			// returns false.
			while (!ready)	{
				if (System.currentTimeMillis() - startTime > TIMEOUT_MILLIS) {
					return false;
				}
				try	{
					Thread.currentThread().sleep(100);
				} catch (InterruptedException ex)	{
					// swallow
				}
			}
			return true;
		} catch (Throwable e) {
			return true;
		}
	}

	private void markReady()	{
		ready = true;
	}

	public boolean checkPort(int i) {
		boolean result = true;
		// flush the connection
		client.flushConnections();
		// Makes sure a mapping exists before the probe thread runs. The answer comes from the
		// probe thread, and the TCP mapping is released afterwards.
		probePort(i, true, false);
		PortProbeThread portProbeThread = new PortProbeThread(client, i,
				true);
		portProbeThread.start();
		result = !portProbeThread.hasFailed();
		releasePort(i, true);
		return result;
	}

	private void releasePort(int i, boolean tcp)	{
		portRegistry.unregisterMapping(i, tcp);
	}

	protected boolean probePort(int port, boolean tcp, boolean bMappedSuccess) {
		int attempts = 0;
		boolean firstCall = true;
		while (true) {
			PortMappingEntry portMappingEntry = portRegistry.findMapping(port,
					tcp);
			if (portMappingEntry == null) {
				// register mapping using given port and
				// "Qnext" as a description
				portRegistry.addMapping(port, tcp, true, "Qnext");
				// try finding the mapping again
				portMappingEntry = portRegistry.findMapping(port, tcp);
			}
			if (portMappingEntry != null) {
				// A mapping to this machine decides the result: for TCP, whether the settings
				// report the port open; for UDP, always true.
				if (portMappingEntry.getInternalHost().equals(
						localAddress)) {
					boolean existingMapping;
					if (tcp)
						existingMapping = client.getSettings().isPortOpen(port);
					else
						existingMapping = true;
					// release the mapping when asked to or when the port test failed
					if (bMappedSuccess || !existingMapping) {
						releasePort(port, tcp);
					}
					return existingMapping;
				}
				// A mapping to another host gets one retry. For TCP, if that host accepts a
				// connection on the port, the result is false. Otherwise the mapping is dropped
				// and the loop starts again with firstCall false.
				if (firstCall) {
					if (tcp) {
						try	{
							InetSocketAddress saBinding = new InetSocketAddress(
									portMappingEntry.getInternalHost(), port);
							Socket testSocket = new Socket();
							testSocket.setSoTimeout(6000);
							testSocket.connect(saBinding);
							testSocket.close();
							return false;
						} catch (Exception exc) {
							// failed probing UPnP mapping to
							// another host
						}
					}
					releasePort(port, true);
					firstCall = false;
					continue;
				}
				return false;
			}
			// give up after four attempts without a mapping
			if (++attempts == 4)	{
				return false;
			}
			synchronized (this) {
				try	{
					// wait on this object for 250ms
					this.wait(250);
				} catch (InterruptedException ignore)	{
				}
			}
		}
	}

	public void onNotify(int i) {
		// Only notification code 0 has an effect.
		switch (i) {
		case 0:
			markReady();
			break;
		default:
			break;
		}
	}
}
