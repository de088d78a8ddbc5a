/*
 * Base for links of the command chain: it remembers the connection and the next target, forwards
 * commands it does not know to that target, and offers helpers that check argument counts and
 * fetch texts from the connection.
 */
package qnext.external.services.irc.core.command;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.IrcSource;

/**
 * A link of a connection's command chain. Subclasses run the commands they know in handleCommand
 * and pass the others to super.handleCommand, which hands them to the next target. Once created,
 * a handler is put at the head of the chain with IrcConnection.addCommandHandler.
 */
public abstract class CommandHandler extends CommandTarget {
	protected final IrcConnection host;
	private final CommandTarget next;

	/**
	 * A handler in front of the connection's present chain.
	 */
	protected CommandHandler(IrcConnection host) {
		// The next target is the connection's chain at construction time; targets put in later are
		// not seen by this handler.
		this(host, host.getCommandTarget());
	}

	protected CommandHandler(IrcConnection host, CommandTarget next) {
		this.host = host;
		this.next = next;
	}

	@Override
	protected void handleCommand(IrcSource context, String command, String[] words, String[] args) {
		// With no next target the command is dropped quietly.
		if (next != null) {
			next.handleCommand(context, command, words, args);
		}
	}

	/**
	 * Throws when the command has fewer than count arguments after its name.
	 */
	protected void checkArgumentCount(String command, String[] words, int count) throws CommandException {
		// words[0] is the command, so count arguments need count+1 words: with count 1, /join
		// alone has length 1 and throws.
		if (words.length <= count) {
			throw new CommandException(host.text(IrcCoreIds.INTERPRETOR_INSUFFICIENT_PARAMETERS, command));
		}
	}

	protected String message(int id) {
		return host.text(id);
	}

	protected String formatMessage(int id, String arg) {
		return host.text(id, arg);
	}
}
