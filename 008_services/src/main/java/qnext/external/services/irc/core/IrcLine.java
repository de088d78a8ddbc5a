package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One protocol line (RFC 1459/2812): an optional ":prefix", a command (a word or three digits)
 * and up to 15 parameters, the last of which may follow a ':' and hold spaces.
 */
final class IrcLine {
	final String prefix;
	final String command;
	final String[] params;

	private IrcLine(String prefix, String command, String[] params) {
		this.prefix = prefix;
		this.command = command;
		this.params = params;
	}

	/**
	 * Parses a line without its CR LF; message tags ("@a=b ") in front are passed over. Gives null
	 * for a line without a command.
	 */
	static IrcLine parse(String line) {
		int pos = 0;
		int length = line.length();
		if (pos < length && line.charAt(pos) == '@') {
			pos = nextWord(line, line.indexOf(' ', pos));
		}
		String prefix = null;
		if (pos >= 0 && pos < length && line.charAt(pos) == ':') {
			int end = line.indexOf(' ', pos);
			if (end < 0) {
				return null;
			}
			prefix = line.substring(pos + 1, end);
			pos = nextWord(line, end);
		}
		if (pos < 0 || pos >= length) {
			return null;
		}
		int end = line.indexOf(' ', pos);
		String command = (end < 0 ? line.substring(pos) : line.substring(pos, end)).toUpperCase();
		List<String> params = new ArrayList<String>();
		pos = (end < 0) ? -1 : nextWord(line, end);
		while (pos >= 0 && pos < length) {
			if (line.charAt(pos) == ':' || params.size() == 14) {
				params.add(line.charAt(pos) == ':' ? line.substring(pos + 1) : line.substring(pos));
				break;
			}
			end = line.indexOf(' ', pos);
			params.add(end < 0 ? line.substring(pos) : line.substring(pos, end));
			pos = (end < 0) ? -1 : nextWord(line, end);
		}
		return new IrcLine(prefix, command, params.toArray(new String[params.size()]));
	}

	private static int nextWord(String line, int space) {
		if (space < 0) {
			return -1;
		}
		int pos = space;
		while (pos < line.length() && line.charAt(pos) == ' ') {
			pos++;
		}
		return pos;
	}

	/**
	 * The parameter at that index, or "" when the line has fewer.
	 */
	String param(int index) {
		return index < params.length ? params[index] : "";
	}

	/**
	 * The last parameter, or "" when there is none.
	 */
	String last() {
		return params.length == 0 ? "" : params[params.length - 1];
	}

	/**
	 * The nick of a "nick!user@host" prefix; a server's prefix is returned whole.
	 */
	String nick() {
		return nickOf(prefix);
	}

	/**
	 * The "user@host" part of the prefix, or "" when it has none.
	 */
	String mask() {
		if (prefix == null) {
			return "";
		}
		int bang = prefix.indexOf('!');
		if (bang >= 0) {
			return prefix.substring(bang + 1);
		}
		int at = prefix.indexOf('@');
		return at >= 0 ? prefix.substring(at + 1) : "";
	}

	/**
	 * Whether the prefix names a user (has '!' or '@') rather than a server.
	 */
	boolean fromUser() {
		return prefix != null && (prefix.indexOf('!') >= 0 || prefix.indexOf('@') >= 0);
	}

	boolean isNumeric() {
		return command.length() == 3 && Character.isDigit(command.charAt(0))
				&& Character.isDigit(command.charAt(1)) && Character.isDigit(command.charAt(2));
	}

	static String nickOf(String prefix) {
		if (prefix == null) {
			return "";
		}
		int end = prefix.indexOf('!');
		if (end < 0) {
			end = prefix.indexOf('@');
		}
		return end < 0 ? prefix : prefix.substring(0, end);
	}

	/**
	 * Splits a message text into its plain text and its CTCP requests (the parts between \u0001
	 * marks). An unclosed request runs to the end of the text.
	 */
	static Ctcp splitCtcp(String text) {
		Ctcp result = new Ctcp();
		StringBuilder plain = new StringBuilder();
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf('\u0001', pos);
			if (start < 0) {
				plain.append(text.substring(pos));
				break;
			}
			plain.append(text, pos, start);
			int end = text.indexOf('\u0001', start + 1);
			String body = (end < 0) ? text.substring(start + 1) : text.substring(start + 1, end);
			if (body.length() > 0) {
				result.requests.add(body);
			}
			pos = (end < 0) ? text.length() : end + 1;
		}
		result.plain = plain.toString();
		return result;
	}

	/**
	 * A message split by splitCtcp.
	 */
	static final class Ctcp {
		String plain;
		final List<String> requests = new ArrayList<String>();

		/**
		 * The command word of a request, upper case.
		 */
		static String command(String request) {
			int space = request.indexOf(' ');
			return (space < 0 ? request : request.substring(0, space)).toUpperCase();
		}

		/**
		 * What follows the command word of a request, or "".
		 */
		static String argument(String request) {
			int space = request.indexOf(' ');
			return space < 0 ? "" : request.substring(space + 1);
		}
	}
}
