/*
 * Looks up display texts by numeric id; the variants differ only in how many arguments they take,
 * and each argument fills the next numbered place of the text.
 */
package qnext.external.services.irc.core;

/**
 * The table of texts the engine shows, looked up by the ids of IrcCoreIds (and the part's own
 * ids). Arguments fill the {0}, {1}... places of the text.
 */
public interface MessageLookup {
	public String getMessage(int id, String[] args);

	public String getMessageById(int id);

	public String getMessageWithArg(int id, String arg);

	public String getMessageWithTwoArgs(int id, String arg1, String arg2);

	public String getMessageWithThreeArgs(int id, String arg1, String arg2, String arg3);
}
