/*
 * Turns resource-string keys and arguments into styled HTML chat text. Each formatting method
 * chooses a message key and a style id. formatMessage looks up the text through
 * ServerChatResources, turns &#x0A; markers into <br> and applies the style, and formatHtml also
 * wraps the result in the original span. The int constants select the branch of format, and the
 * help text walks COMMAND_DESCRIPTIONS in step with ChatCommand.COMMANDS.
 */
package qnext.external.services.gtc.format;

import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.chat.ServerChatResources;
import qnext.external.services.gtc.common.html.HtmlFormatter;

final class CommandFormatter {

	private static final String[] ERROR_LABELS = {"Error", "Error", "Error", "Error"};

	private static final String[] ERROR_MESSAGE_KEYS = {"IDS_GTC_CLNT_ERROR_GOODBYE", "IDS_GTC_CLNT_ERROR_PARSER"};

	/**
	 * Type codes for format(); HELP is also the index of "/help" in ChatCommand.getCommands(),
	 * which the welcome text uses.
	 */
	static final int HELP = 0;

	static final int ME = 1;

	static final int NICK = 2;

	static final int NICK_YOU = 3;

	static final int WHISPER = 4;

	static final int WHISPER_YOU = 5;

	// Indexed like ChatCommand.COMMANDS; null entries are left out of the help text
	private static final String[][] COMMAND_DESCRIPTIONS = {
			// HELP
			{"IDS_GTC_CLNT_CMD_DESC_HELP", "Cmd.Help"},	null,
			// WHISPER
			{"IDS_GTC_CLNT_CMD_DESC_WHISPER", "Cmd.Whisper"},
			// ME
			{"IDS_GTC_CLNT_CMD_DESC_ME", "Cmd.Me"},
			// NICK
			{"IDS_GTC_CLNT_CMD_DESC_NICK", "Cmd.Nick"},
            // CLEAR
            {"IDS_GTC_CLNT_CMD_DESC_CLEAR", "Default"}};

	private final ServerChatResources messages;

	public CommandFormatter(ServerChatResources messages) {
		this.messages = messages;
	}

	/**
	 * type picks the style label and id picks the message key, so formatError(0, 1, args) formats
	 * IDS_GTC_CLNT_ERROR_PARSER with style Error; an id above 1 or a type above 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String formatError(int type, int id, Object[] args) {
		return formatHtml(ERROR_MESSAGE_KEYS[id], args, ERROR_LABELS[type]);
	}

	/**
	 * The welcome template receives the account name, the buffer size and the help command string,
	 * in that order.
	 */
	public String formatWelcome(int bufferSize, int chatVersion, int nUsers) {
		final Object[] welcomeArgs = new Object[]{this.messages.getAccountName(), new Integer(bufferSize),
				ChatCommand.getCommands()[HELP]};
		return formatHtml("IDS_GTC_CLNT_MSG_WELCOME", welcomeArgs, "Init");
	}

	public String formatUserConnect(String name) {
		return formatHtml("IDS_GTC_CLNT_MSG_USER_CONNECT", new Object[]{name}, "User.Connect");
	}

	public String formatUserDisconnect(String name) {
		return formatHtml("IDS_GTC_CLNT_MSG_USER_DISCONNECT", new Object[]{name}, "User.Disconnect");
	}

	/**
	 * Any code outside HELP to WHISPER_YOU raises IllegalArgumentException.
	 */
	public String format(int type, String a_token, String a_data) {
		String res = null;

		switch (type) {
			case HELP : {
				res = formatHelp();
				break;
			}
			case ME : {
				res = formatMe(a_token, a_data);
				break;
			}
			case NICK : {
				res = formatNick(a_token, a_data);
				break;
			}
			case NICK_YOU : {
				res = formatNickYou(a_token, a_data);
				break;
			}
			case WHISPER : {
				res = formatWhisper(a_token, a_data);
				break;
			}
			case WHISPER_YOU : {
				res = formatWhisperYou(a_token, a_data);
				break;
			}
			default : {
				throw new IllegalArgumentException("Unknown formatting reguest");
			}
		}

		return res;
	}

	private String formatHelp() {
		String res;
		Object[] descArgs = new Object[1];
		StringBuilder sb = new StringBuilder(128);

		// Entry i describes ChatCommand.getCommands()[i]. Index 1 is null, so "/send" gets no help
		// line, and every other command adds one styled line followed by <br>.
		for (int cmd = 0; cmd < COMMAND_DESCRIPTIONS.length; ++cmd) {
            final String[] descriptions = COMMAND_DESCRIPTIONS[cmd];
            if (null == descriptions) {
				continue;
			}

			descArgs[0] = ChatCommand.getCommands()[cmd];
			final String descHtml = formatHtml(descriptions[0], descArgs,
							descriptions[1]);
			sb.append(descHtml);
			sb.append("<br>");
		}
		res = sb.toString();

		return res;
	}

	private String formatWhisper(String a_token, String a_data) {
		// data comes first and token last, so formatStyled fills the template with data and
		// inserts the token already styled.
		final Object[] args = new Object[]{a_data, a_token};
		return formatStyled("IDS_GTC_CLNT_CMD_WHISPER", args, 
						"Cmd.Whisper");
	}

	private String formatWhisperYou(String a_token, String a_data) {
		final Object[] args = new Object[]{a_data, a_token};
		return formatStyled("IDS_GTC_CLNT_CMD_WHISPER_YOU", args, 
						"Cmd.Whisper");
	}

	private String formatMe(String a_token, String a_data) {
		final Object[] args = new Object[]{a_data, a_token};
		// formatMe and the nick methods style the whole message at once through formatHtml, not
		// formatStyled.
		return formatHtml("IDS_GTC_CLNT_CMD_ME", args, "Cmd.Me");
	}

	private String formatNick(String a_token, String a_data) {
		final Object[] args = new Object[]{a_data, a_token};
		return formatHtml("IDS_GTC_CLNT_CMD_NICK", args, 
						"Cmd.Nick");
	}

	private String formatNickYou(String a_token, String a_data) {
		final Object[] args = new Object[]{a_data, a_token};
		return formatHtml("IDS_GTC_CLNT_CMD_NICK_YOU", args, 
						"Cmd.Nick");
	}
	
	/**
	 * Matches the escaped line feed that message texts use for line breaks.
	 */
	private static final Pattern NEWLINE_PATTERN = Pattern.compile("(&#x0A;)");

	private String formatMessage(String id, Object[] args, String styleId, 
					boolean porouslySeparated) {
		final String notFormatted = this.messages.getString(id, args);
		String result = NEWLINE_PATTERN.matcher(notFormatted).replaceAll("<br>");
		final AttributeSet style = this.messages.getStyle2(styleId);
		result = HtmlFormatter.wrapWithStyle(result, style);
		// formatStyled passes false and applies the span itself after inserting the styled
		// argument.
		if (porouslySeparated) {
			result = HtmlFormatter.wrapInOriginalSpan(result);
		}
		return result; 
	}
	
	private String formatHtml(String a_id, Object[] a_args, String a_styleId) {
		return formatMessage(a_id, a_args, a_styleId, true);
	}

	// The last argument is inserted already styled, the others are formatted as text
	private String formatStyled(String id, Object[] args, String styleId) {
		// An empty argument array falls back to plain formatHtml, since there is no last argument
		// to style.
		if (args.length < 1) {
			return formatHtml(id, args, styleId);
		}
		// With args {data, token}, the template is formatted with {data} only. The array is then
		// nulled to {null, token}, so formatWithStyle receives just the last argument, and the
		// caller's array is changed in place.
		final Object[] msgArgs = new Object[args.length - 1];
		System.arraycopy(args, 0, msgArgs, 0, args.length - 1);
		String result = formatMessage(id, msgArgs, styleId, false);
		final AttributeSet styleToSet = this.messages.getStyle2(styleId);
		Arrays.fill(args, 0, args.length - 1, null); 
		result = HtmlFormatter.formatWithStyle(result, styleToSet, args);
		result = HtmlFormatter.wrapInOriginalSpan(result); 
		return result; 
	}


}
