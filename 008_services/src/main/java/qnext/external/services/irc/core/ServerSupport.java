/*
 * Keeps the channel rules a server announced in its 005 lines, starting from common defaults, and
 * answers questions about channel names, nick prefixes and which modes take parameters. read
 * overwrites only the keys it finds, so several 005 lines build up the state in turn.
 */
package qnext.external.services.irc.core;

/**
 * What a server said it supports (RPL_ISUPPORT, 005) about channels: the channel types, the
 * modes that give a nick a prefix, and the kinds of the other channel modes.
 */
final class ServerSupport {
	/** Modes that give a nick a prefix, highest first, and the prefix of each. */
	String prefixModes = "ov";
	String prefixChars = "@+";
	/** Channel modes: A list modes, B always with a parameter, C with one when set, D flags. */
	String listModes = "beI";
	String paramModes = "k";
	String setParamModes = "l";
	String channelTypes = "#&";

	/**
	 * Reads the "KEY=value" tokens of a 005 line (the first parameter is the nick, the last the
	 * text after the tokens).
	 */
	void read(String[] params) {
		// Starts at 1 and stops before the last parameter, which skips the nick and the trailing
		// text.
		for (int i = 1; i < params.length - 1; i++) {
			String token = params[i];
			int eq = token.indexOf('=');
			String key = eq < 0 ? token : token.substring(0, eq);
			String value = eq < 0 ? "" : token.substring(eq + 1);
			if ("PREFIX".equals(key)) {
				int close = value.indexOf(')');
				// For PREFIX=(ov)@+ close is 3, giving modes ov and chars @+; a value not in that
				// form keeps the old ones.
				if (value.startsWith("(") && close > 0) {
					prefixModes = value.substring(1, close);
					prefixChars = value.substring(close + 1);
				}
			}
			else if ("CHANMODES".equals(key)) {
				// The limit -1 keeps empty kinds, so CHANMODES=b,k,, yields four entries and sets
				// C to empty; the fourth kind, the flags, is not stored.
				String[] kinds = value.split(",", -1);
				if (kinds.length >= 3) {
					listModes = kinds[0];
					paramModes = kinds[1];
					setParamModes = kinds[2];
				}
			}
			else if ("CHANTYPES".equals(key) && value.length() > 0) {
				channelTypes = value;
			}
		}
	}

	boolean isChannel(String name) {
		return name.length() > 0 && channelTypes.indexOf(name.charAt(0)) >= 0;
	}

	/**
	 * The prefix character of a prefix mode, or 0 when the mode gives none.
	 */
	char prefixOf(char mode) {
		int i = prefixModes.indexOf(mode);
		// Yields 0 also when the server listed more prefix modes than prefix characters.
		return (i < 0 || i >= prefixChars.length()) ? 0 : prefixChars.charAt(i);
	}

	boolean isPrefix(char c) {
		return prefixChars.indexOf(c) >= 0;
	}

	/**
	 * Whether a mode takes a parameter when set (+) or unset (-).
	 */
	boolean takesParameter(char mode, boolean set) {
		if (prefixModes.indexOf(mode) >= 0 || listModes.indexOf(mode) >= 0
				|| paramModes.indexOf(mode) >= 0) {
			return true;
		}
		// A mode of kind C, such as the default l, takes a parameter only when set.
		return set && setParamModes.indexOf(mode) >= 0;
	}

	/**
	 * Puts a prefix character into a nick's prefixes, keeping them in rank order.
	 */
	String addPrefix(String prefixes, char prefix) {
		if (prefixes.indexOf(prefix) >= 0) {
			return prefixes;
		}
		StringBuilder out = new StringBuilder();
		// Rebuilds the string in the server's rank order: with @+ ranked, adding @ to + gives @+.
		for (int i = 0; i < prefixChars.length(); i++) {
			char c = prefixChars.charAt(i);
			if (c == prefix || prefixes.indexOf(c) >= 0) {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Whether the prefixes rank at least as high as the prefix of mode o (an operator).
	 */
	boolean isOperator(String prefixes) {
		int op = prefixModes.indexOf('o');
		if (op < 0) {
			return prefixes.length() > 0;
		}
		// With modes qaohv and chars ~&@%+, op is 2, so ~, & or @ counts and % or + does not.
		for (int i = 0; i <= op && i < prefixChars.length(); i++) {
			if (prefixes.indexOf(prefixChars.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
