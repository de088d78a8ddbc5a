/*
 * Holds one parsed chat command: its type code, the message text, an optional target list and the
 * raw text. The type constants HELP to CLEAR also index COMMANDS, so COMMANDS[NICK] is "/nick",
 * while UNKNOWN is -1 and has no entry. ChatRoom dispatches on getType and treats a null target
 * list as everyone.
 */
package qnext.external.services.gtc.format;

import java.util.Collections;
import java.util.List;

import qnext.external.services.gtc.client.gui.ChatMessage;
import qnext.external.services.gtc.common.chat.ChatUser;

public final class ChatCommand {

	public static final int UNKNOWN = -1;

	public static final int HELP = 0;

	public static final int SEND = 1;

	public static final int WHISPER = 2;

	public static final int ME = 3;

	public static final int NICK = 4;

	public static final int CLEAR = 5;

	private static final String COMMAND_PREFIX = "/";

	/**
	 * getCommands returns this array itself, not a copy.
	 */
	static final String[] COMMANDS = {COMMAND_PREFIX + "help",
			COMMAND_PREFIX + "send", COMMAND_PREFIX + "msg",
			COMMAND_PREFIX + "me", COMMAND_PREFIX + "nick",
			COMMAND_PREFIX + "clear"};

	private final int type;

	private final ChatMessage text;

	private final List targets;

	private final String rawText;
	
	private static final char TARGET_SEPARATOR = ',';

	ChatCommand(int type, String text, boolean isFormatted, List targets, String rawText) {
		this.type = type;
		this.text = new ChatMessage(text, isFormatted);
		// Targets are exposed through a read-only view; null stays null and means no targets.
		this.targets = (null != targets) ? Collections.unmodifiableList(targets) : null;
		this.rawText = rawText;
	}

	public int getType() {
		return this.type;
	}

	public List getTargets() {
		return this.targets;
	}

	public ChatMessage getText() {
		return this.text;
	}

	public String getRawText() {
		return this.rawText;
	}

	public static String[] getCommands() {
		return COMMANDS;
	}

	/**
	 * Joins with commas: each target except the last adds its description and the last adds its
	 * name, so three targets give "d1,d2,name3". A null list gives an empty string.
	 */
	static String joinTargets(List targets) {
		if (targets == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		final int size = targets.size();
		for (int i = 0; i < size - 1; ++i) {
			sb.append(((ChatUser)targets.get(i)).getDescription());
			sb.append(TARGET_SEPARATOR);
		}
		if (size > 0) {
			sb.append(((ChatUser)targets.get(size - 1)).getName());
		}		
		return sb.toString();
	}
	
	public String toString() {
		return new StringBuffer()
				.append("action: ")
				.append(COMMANDS[type])
				.append("; text: ")
				.append(text)
				.append("; formatted_text: ")
				.append(text)
				.append("; to: ")
				.append(joinTargets(targets))
				.toString();
	}
}
