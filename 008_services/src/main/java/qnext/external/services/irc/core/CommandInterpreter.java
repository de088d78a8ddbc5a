package qnext.external.services.irc.core;

import qnext.external.services.irc.core.command.CommandTarget;
import qnext.external.services.irc.core.dcc.DccChat;

/**
 * The end of a connection's command chain: the commands every connection knows. A command it does
 * not know is sent to the server as it stands ("/who #chat" sends "WHO #chat").
 */
final class CommandInterpreter extends CommandTarget {
	private static final String PLACEHOLDER = "\r";

	private final IrcConnection connection;

	CommandInterpreter(IrcConnection connection) {
		this.connection = connection;
	}

	@Override
	protected void handleCommand(IrcSource context, String command, String[] words, String[] args) {
		switch (command) {
		case "join":
			join(context, words);
			break;
		case "part":
		case "leave":
			part(context, words, args);
			break;
		case "quit":
			connection.quit(words.length > 1 ? args[1] : connection.getProperty("quitmessage"));
			break;
		case "nick":
			if (enough(context, words, 1)) {
				connection.sendOrReport(context, "NICK " + words[1]);
			}
			break;
		case "msg":
		case "privmsg":
			if (enough(context, words, 2)) {
				message(context, words[1], args[2]);
			}
			break;
		case "query":
			if (enough(context, words, 1)) {
				QuerySource query = connection.openQuery(words[1], true);
				if (words.length > 2) {
					query.sendText(args[2]);
				}
			}
			break;
		case "notice":
			if (enough(context, words, 2)) {
				if (connection.sendLine("NOTICE " + words[1] + " :" + args[2])) {
					context.report("-" + words[1] + "- " + args[2]);
				}
				else {
					notConnected(context);
				}
			}
			break;
		case "say":
			if (enough(context, words, 1)) {
				context.sendText(args[1]);
			}
			break;
		case "me":
		case "action":
			if (enough(context, words, 1)) {
				context.sendAction(args[1]);
			}
			break;
		case "ctcp":
			if (words.length > 1 && "dcc".equalsIgnoreCase(words[1])) {
				String[][] rest = IrcConnection.splitCommand(args[1]);
				dcc(context, rest[0], rest[1]);
			}
			else if (enough(context, words, 2)) {
				ctcp(context, words[1], args[2]);
			}
			break;
		case "ping":
			if (enough(context, words, 1)) {
				ctcp(context, words[1], "PING");
			}
			break;
		case "topic":
			topic(context, words, args);
			break;
		case "mode":
			mode(context, words, args);
			break;
		case "op":
			nickModes(context, words, "+o");
			break;
		case "deop":
			nickModes(context, words, "-o");
			break;
		case "voice":
			nickModes(context, words, "+v");
			break;
		case "devoice":
			nickModes(context, words, "-v");
			break;
		case "kick":
			kick(context, words, args);
			break;
		case "invite":
			if (enough(context, words, 1)) {
				String channel = words.length > 2 ? words[2] : channelOf(context);
				if (channel == null) {
					notOnChannel(context);
				}
				else {
					connection.sendOrReport(context, "INVITE " + words[1] + ' ' + channel);
				}
			}
			break;
		case "list":
			connection.createChannelList();
			connection.sendOrReport(context, words.length > 1 ? "LIST " + args[1] : "LIST");
			break;
		case "raw":
		case "quote":
			if (enough(context, words, 1)) {
				connection.sendOrReport(context, args[1]);
			}
			break;
		case "clear":
			context.clear();
			break;
		case "ignore":
			ignore(context, words, true);
			break;
		case "unignore":
			ignore(context, words, false);
			break;
		case "server":
			if (enough(context, words, 1)) {
				connection.changeServer(server(words));
			}
			break;
		case "newserver":
			if (enough(context, words, 1)) {
				connection.newServer(server(words));
			}
			break;
		case "dcc":
			dcc(context, words, args);
			break;
		default:
			connection.sendOrReport(context, words.length > 1 ? command.toUpperCase() + ' ' + args[1]
					: command.toUpperCase());
		}
	}

	private boolean enough(IrcSource context, String[] words, int count) {
		if (words.length > count) {
			return true;
		}
		context.report(connection.text(IrcCoreIds.INTERPRETOR_INSUFFICIENT_PARAMETERS, words[0]));
		return false;
	}

	private void notConnected(IrcSource context) {
		context.report(connection.text(IrcCoreIds.SERVER_NOT_CONNECTED, connection.getHost()));
	}

	private void notOnChannel(IrcSource context) {
		context.report(connection.text(IrcCoreIds.INTERPRETOR_NOT_ON_CHANNEL));
	}

	/**
	 * The channel of the source the command was given in, or null.
	 */
	private static String channelOf(IrcSource context) {
		return context instanceof ChannelInfo ? context.getName() : null;
	}

	private void join(IrcSource context, String[] words) {
		if (!enough(context, words, 1)) {
			return;
		}
		String[] names = words[1].split(",");
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name.length() == 0) {
				continue;
			}
			if (!connection.support().isChannel(name) && !"0".equals(name)) {
				name = '#' + name;
			}
			if (list.length() > 0) {
				list.append(',');
			}
			list.append(name);
		}
		connection.sendOrReport(context, "JOIN " + list + (words.length > 2 ? " " + words[2] : ""));
	}

	private void part(IrcSource context, String[] words, String[] args) {
		String channel;
		String message;
		if (words.length > 1 && connection.support().isChannel(words[1])) {
			channel = words[1];
			message = words.length > 2 ? args[2] : "";
		}
		else {
			channel = channelOf(context);
			message = words.length > 1 ? args[1] : "";
		}
		if (channel == null) {
			notOnChannel(context);
			return;
		}
		connection.sendOrReport(context, "PART " + channel + (message.length() > 0 ? " :" + message : ""));
	}

	private void message(IrcSource context, String target, String text) {
		ChannelInfo channel = connection.findChannel(target);
		QuerySource query = connection.findQuery(target);
		IrcSource shown = channel != null ? channel : query;
		if (shown != null) {
			connection.say(shown, target, text, false);
		}
		else if (connection.sendLine("PRIVMSG " + target + " :" + text)) {
			context.report("-> *" + target + "* " + text);
		}
		else {
			notConnected(context);
		}
	}

	private void ctcp(IrcSource context, String target, String request) {
		if (context instanceof DccChat) {
			context.report(connection.text(IrcCoreIds.INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT));
			return;
		}
		String command = IrcLine.Ctcp.command(request);
		String argument = IrcLine.Ctcp.argument(request);
		if ("PING".equals(command) && argument.length() == 0) {
			argument = Long.toString(System.currentTimeMillis());
		}
		String sent = argument.length() > 0 ? command + ' ' + argument : command;
		if (connection.sendLine("PRIVMSG " + target + " :" + '\u0001' + sent + '\u0001')) {
			context.report("-> [" + target + "] " + command);
		}
		else {
			notConnected(context);
		}
	}

	private void topic(IrcSource context, String[] words, String[] args) {
		String channel;
		String text;
		if (words.length > 1 && connection.support().isChannel(words[1])) {
			channel = words[1];
			text = words.length > 2 ? args[2] : null;
		}
		else {
			channel = channelOf(context);
			text = words.length > 1 ? args[1] : null;
		}
		if (channel == null) {
			notOnChannel(context);
			return;
		}
		connection.sendOrReport(context, text == null ? "TOPIC " + channel : "TOPIC " + channel + " :" + text);
	}

	private void mode(IrcSource context, String[] words, String[] args) {
		String channel = channelOf(context);
		if (words.length == 1) {
			if (channel == null) {
				notOnChannel(context);
			}
			else {
				connection.sendOrReport(context, "MODE " + channel);
			}
		}
		else if ((words[1].charAt(0) == '+' || words[1].charAt(0) == '-') && channel != null) {
			connection.sendOrReport(context, "MODE " + channel + ' ' + args[1]);
		}
		else {
			connection.sendOrReport(context, "MODE " + args[1]);
		}
	}

	private void nickModes(IrcSource context, String[] words, String mode) {
		String channel = channelOf(context);
		if (channel == null) {
			notOnChannel(context);
			return;
		}
		if (!enough(context, words, 1)) {
			return;
		}
		StringBuilder letters = new StringBuilder().append(mode.charAt(0));
		StringBuilder nicks = new StringBuilder();
		for (int i = 1; i < words.length; i++) {
			letters.append(mode.charAt(1));
			nicks.append(' ').append(words[i]);
		}
		connection.sendOrReport(context, "MODE " + channel + ' ' + letters + nicks);
	}

	private void kick(IrcSource context, String[] words, String[] args) {
		String channel;
		int at;
		if (words.length > 1 && connection.support().isChannel(words[1])) {
			channel = words[1];
			at = 2;
		}
		else {
			channel = channelOf(context);
			at = 1;
		}
		if (channel == null) {
			notOnChannel(context);
			return;
		}
		if (!enough(context, words, at)) {
			return;
		}
		String reason = words.length > at + 1 ? " :" + args[at + 1] : "";
		connection.sendOrReport(context, "KICK " + channel + ' ' + words[at] + reason);
	}

	/**
	 * "/ignore" tells whether ignoring is on, "/ignore on|off" turns it on or off, "/ignore nick"
	 * and "/unignore nick" ignore a nick or stop ignoring it.
	 */
	private void ignore(IrcSource context, String[] words, boolean on) {
		if (words.length == 1) {
			context.report(connection.text(connection.isIgnoreEnabled() ? IrcCoreIds.INTERPRETOR_IGNORE_ON
					: IrcCoreIds.INTERPRETOR_IGNORE_OFF));
		}
		else if (on && ("on".equalsIgnoreCase(words[1]) || "off".equalsIgnoreCase(words[1]))) {
			connection.setIgnoreEnabled("on".equalsIgnoreCase(words[1]));
			context.report(connection.text(connection.isIgnoreEnabled() ? IrcCoreIds.INTERPRETOR_IGNORE_ON
					: IrcCoreIds.INTERPRETOR_IGNORE_OFF));
		}
		else if (on) {
			connection.addIgnoredNick(words[1]);
			context.report(connection.text(IrcCoreIds.USER_IGNORED, words[1]));
		}
		else {
			connection.removeIgnoredNick(words[1]);
			context.report(connection.text(IrcCoreIds.USER_UNIGNORED, words[1]));
		}
	}

	/**
	 * The fields of a /server or /newserver command: { host, port, nick, user, real name,
	 * password, channels }. The program's form gives all seven, "host nick user realname port
	 * password channels" with spaces written as CR; the user's form is "host [port] [password]".
	 */
	private static String[] server(String[] words) {
		String[] server = { words[1], "", "", "", "", "", "" };
		if (words.length >= 8) {
			server[0] = unplace(words[1]);
			server[2] = unplace(words[2]);
			server[3] = unplace(words[3]);
			server[4] = unplace(words[4]);
			server[1] = unplace(words[5]);
			server[5] = unplace(words[6]);
			server[6] = unplace(words[7]);
		}
		else {
			if (words.length > 2) {
				server[1] = words[2];
			}
			if (words.length > 3) {
				server[5] = words[3];
			}
		}
		return server;
	}

	private static String unplace(String field) {
		return PLACEHOLDER.equals(field) ? "" : field.replace('\r', ' ');
	}

	/**
	 * "/dcc chat nick" and "/dcc send nick [file]" go to the request handlers (startChat, sendFile).
	 */
	private void dcc(IrcSource context, String[] words, String[] args) {
		if (!enough(context, words, 2)) {
			return;
		}
		String type = words[1].toLowerCase();
		boolean handled;
		if ("chat".equals(type)) {
			handled = connection.toHandlers("startChat", connection, words[2]);
		}
		else if ("send".equals(type)) {
			handled = connection.toHandlers("sendFile", connection, words[2], words.length > 3 ? args[3] : "");
		}
		else {
			context.report(connection.text(IrcCoreIds.INTERPRETOR_UNKNOWN_DCC, words[1]));
			return;
		}
		if (!handled) {
			context.report(connection.text(IrcCoreIds.DCC_BAD_CONTEXT, words[1]));
		}
	}
}
