package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.IrcLink;
import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.qnext.support.TextUtil;

/**
 * Provides methods for modifying IRC properties.
 */
public abstract class ConfigListener {

	/**
	 * Gets the IRC connection (must be provided by implementors).
	 */
	public abstract IrcSource getConnection();

	/**
	 * Sends a command to change nick to the server.
	 */
	public synchronized void changeNick(String nick) {
		sendCommand(getConnection(), "/nick " + nick);
	}
	
	/**
	 * Gets the current nickname.
	 */
	public synchronized String getNick() {
		return getConnection().getUser().getNick();
	}

	/**
	 * Sets the invisibility of the current nick.
	 */
	public synchronized void setInvisible(boolean flag) {
		// The nick is read at call time, so a pending nick change may not be reflected yet.
		String nick = getNick();
		int sign = (flag) ? '+' : '-';
		// Builds a user mode command such as "/mode nick +i".
		sendCommand(getConnection(), "/mode " + nick + ' ' + (char) sign+ 'i');
	}


	/**
	 * Adds a new server connection with the given properties.
	 */
	public synchronized void addServer(String name, String hostname, String port,
									String password, String nickname, String username,
									String realname, String channels) {
		// all these fields will be delimited by a space, so these must be
		// encoded before transmission
		hostname = TextUtil.spacesToPlaceholders(hostname);
		port = TextUtil.spacesToPlaceholders(port);
		password = TextUtil.spacesToPlaceholders(password);
		nickname = TextUtil.spacesToPlaceholders(nickname);
		username = TextUtil.spacesToPlaceholders(username);
		realname = TextUtil.spacesToPlaceholders(realname);
		channels = TextUtil.spacesToPlaceholders(channels);

		// The receiving side reads these fields by position, so the order hostname, nickname,
		// username, realname, port, password, channels must match it; name is not sent.
		String cmd = "/newserver " + hostname + ' '
						+  nickname + ' '
						+ username + ' '
						+ realname + ' '
						+ port + ' '
						+ password + ' '
						+ channels;
		
		sendCommand(getConnection(), cmd);
	}
	

	/**
	 * Connects to a server given the provided settings.
	 */
	public synchronized void connectServer(String name, String hostname, String port,
									String password, String nickname, String username,
									String realname, String channels) {
		IrcSource connection = getConnection();
		
		// for a DccChat, use the IrcLink's IrcSource if there is one
		if (connection instanceof DccChat) {
			// A DCC connection has no server of its own, so the command goes to the linked server
			// connection when one exists, otherwise to the DCC connection itself.
			IrcLink link = ((DccChat) connection).getOwner().getLink();
			if (link != null) connection = link.getConnection();
		}
		// Without a connection there is nowhere to send the command, so the call does nothing.
		if (connection == null) return;

		// all these fields will be delimited by a space, so these must be
		// encoded before transmission
		hostname = TextUtil.spacesToPlaceholders(hostname);
		port = TextUtil.spacesToPlaceholders(port);
		password = TextUtil.spacesToPlaceholders(password);
		nickname = TextUtil.spacesToPlaceholders(nickname);
		username = TextUtil.spacesToPlaceholders(username);
		realname = TextUtil.spacesToPlaceholders(realname);
		channels = TextUtil.spacesToPlaceholders(channels);
		
		String cmd = "/server " + hostname + ' '
				+  nickname + ' '
				+ username + ' '
				+ realname + ' '
				+ port + ' '
				+ password + ' '
				+ channels;

		sendCommand(connection, cmd);
		
	}
	
	/**
	 * Sends a command to the given connection.
	 */
	private static void sendCommand(IrcSource c, String command) {
		// When direct invocation is not allowed the call is made through IrcCommands by method
		// name instead of calling sendString here.
		if (IrcCommands.isEventThread()) c.sendString(command);
		else IrcCommands.invokeLater(c, "sendString", new Object[] { command });
	}
	
}
