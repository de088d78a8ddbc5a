/*
 * Thin layer over the ClientSettings singleton and the server. Most getters read the stored
 * settings on every call, so they see changes without caching anything. mode is the only state
 * held here. Loading and saving go through ClientSettings with this server.
 */
package qnext.client.settings;

import java.net.InetAddress;

import qnext.client.server.QNextServer;
import qnext.client.server.TcpPortListener;

/**
 * The connection settings the client runs with, on top of the stored proxy.xml
 * (ClientSettings): the peer port, HTTP mode, whether peers can reach this client directly, and
 * the mode of the start (1 while starting, 2 once the plug-in list was checked).
 */
public class UserSettings
{
	private QNextServer server;
	/**
	 * Starts at 0. Only setMode changes it, and nothing here checks the value.
	 */
	private int mode = 0;

	public UserSettings(QNextServer server)
	{
		this.server = server;
	}

	/**
	 * Reads proxy.xml.
	 */
	public void initialize()
	{
		ClientSettings.getInstance().loadProxyConfig(server);
	}

	public void load()
	{
		ClientSettings.getInstance().loadProxyConfig(server);
	}

	public void save()
	{
		ClientSettings.getInstance().saveProxyConfig(server, null);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public boolean isHttpMode()
	{
		// Asked of ClientSettings on each call, so getPort and getNetworkMode follow changes at
		// once.
		return ClientSettings.getInstance().getResultsCopy().isHttpMode();
	}

	/**
	 * The peer port this client listens on: 443 in HTTP mode, else the stored TCP port.
	 */
	public int getPort()
	{
		return isHttpMode() ? 443 : ClientSettings.getInstance().getTcpPort();
	}

	public int getUdpPort()
	{
		return ClientSettings.getInstance().getUdpPort();
	}

	/**
	 * The port whose listener decides on reconnecting after a link drops.
	 */
	public int getReconnectMode()
	{
		return getPort();
	}

	/**
	 * Peers cannot reach this client directly: its outgoing setting says connections go out only.
	 */
	public boolean isProxyRequired()
	{
		// Any nonzero outgoing value counts, such as the 2 that the proxy wizard step stores.
		return ClientSettings.getInstance().getOutgoing() != 0;
	}

	/**
	 * Bit 2: HTTP mode (web port only).
	 */
	public int getNetworkMode()
	{
		// Returns 2 in HTTP mode and 0 otherwise; no other bit is ever set.
		return isHttpMode() ? 2 : 0;
	}

	/**
	 * True when the listener of that port is up.
	 */
	public boolean isPortOpen(int port)
	{
		// The listener is looked up by the port number. A missing listener and a stopped one both
		// give false.
		TcpPortListener listener = server.connectionManager.findPeerById(port);
		return listener != null && !listener.isStopped();
	}

	/**
	 * The name of this computer.
	 */
	public String getDeviceName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			// Any failure to resolve the local host name falls back to this fixed name.
			return "localhost";
		}
	}

	/**
	 * After the user dealt with a missing plug-in list: reads the settings again and retries the
	 * list.
	 */
	public void resolvePluginList()
	{
		// Reloads proxy.xml and then the general settings before loading the plug-ins again, so
		// the retry runs with the reloaded values.
		load();
		ClientSettings.getInstance().load();
		server.getLoader().loadPlugins();
	}
}
