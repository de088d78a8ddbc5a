/*
 * Abstract step of the command chain; execute is the fixed public entry point and handleCommand is
 * the step subclasses fill in.
 */
package qnext.external.services.irc.core.command;

import qnext.external.services.irc.core.IrcSource;

/**
 * Something that runs commands. The commands of a connection go through a chain of them: each
 * handler runs the commands it knows and hands the others on.
 * <p>
 * command is the command name in lower case without its '/'; words are the words of the line,
 * words[0] being the command; args[i] is the rest of the line from words[i] on.
 */
public abstract class CommandTarget {
	protected abstract void handleCommand(IrcSource context, String command, String[] words,
			String[] args);

	/**
	 * Runs a command in the context of a source.
	 */
	public final void execute(IrcSource context, String command, String[] words, String[] args) {
		// Being final, execute always runs this target's handleCommand, which is where a chain
		// forwards to its next link.
		handleCommand(context, command, words, args);
	}
}
