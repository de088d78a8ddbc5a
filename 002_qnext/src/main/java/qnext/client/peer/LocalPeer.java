/*
 * Builds this machine's peer address from the local host address, a dash and the port peers
 * connect to, with loopback used when the lookup throws.
 */
package qnext.client.peer;

import qnext.client.server.QNextServer;
import qnext.client.settings.ClientSettings;

/**
 * This computer as a peer: its address in the peer form "host-port", with the port peers reach
 * it on.
 */
public class LocalPeer
{
	public static String getAddress()
	{
		// In HTTP mode the port is always 443, whatever TCP port is configured.
		int port = ClientSettings.getInstance().getResultsCopy().isHttpMode() ? 443 : ClientSettings.getInstance().getTcpPort();
		try
		{
			return QNextServer.networkHosts.localHost().getHostAddress() + "-" + port;
		}
		catch (Exception e)
		{
			return "127.0.0.1-" + port;
		}
	}
}
