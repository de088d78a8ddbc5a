/*
 * Server status window whose title shows the server's name, or the host while no name is known,
 * and which prints StatusListener events as formatted lines.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.StatusListener;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.qnext.resources.ModeFlags;

/**
 * The window of a server connection: its status text (server messages, reports, your nick and
 * mode changes, invitations) and the input line for commands.
 */
public final class ServerItem extends AbstractSourcePanel implements StatusListener {

	ServerItem(IrcSettings settings, StatusSource status) {
		super(settings, status);
		// Called now and again on registration; until then an empty server name falls back to the
		// host.
		updateTitle();
	}

	@Override
	protected int getTitleMessageId() {
		return ModeFlags.STATUS_TITLE;
	}

	/**
	 * The connection got registered: the title shows the server's name.
	 */
	void onConnected() {
		updateTitle();
	}

	private void updateTitle() {
		String server = connection.getConnection().getServerName();
		if (null == server || server.length() == 0)
			server = connection.getConnection().getHost();
		setTitleText(server, new String[] { server });
	}

	/* StatusListener */

	public void nickChanged(String newNick, StatusSource status) {
		printLine(formatMessage(ModeFlags.ownNickChanged, newNick));
	}

	public void modeChanged(String mode, StatusSource status) {
		// A non-empty mode prints as a user mode change; an empty one prints only when the
		// connection is an operator.
		if (mode.length() > 0)
			printLine(formatMessage(ModeFlags.userModeChanged, mode));
		else if (status.getConnection().isOperator())
			printLine(formatMessage(ModeFlags.operatorModeChanged, mode));
	}

	public void invited(String nick, String channel, StatusSource status) {
		// The message takes the channel first, then the inviter.
		printLine(formatMessage(ModeFlags.invitedToChannel, channel, nick));
	}
}
