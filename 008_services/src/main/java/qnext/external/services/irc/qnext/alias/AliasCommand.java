/*
 * Handles the say and alias commands and runs stored aliases, passing any other command to the
 * parent handler. A definition updates the shared AliasTable, while a call looks the alias up,
 * expands it with the rest of the line and sends each resulting message. Command, syntax and
 * missing-argument failures are reported back to the source as messages rather than thrown.
 */
package qnext.external.services.irc.qnext.alias;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.command.CommandException;
import qnext.external.services.irc.core.command.CommandHandler;

public final class AliasCommand extends CommandHandler {
	private final AliasTable aliases;

	public AliasCommand(final IrcConnection host, final AliasTable aliases) {
		super(host);
		this.aliases = aliases;
	}

	@Override
	protected void handleCommand(final IrcSource context, final String command,
			final String[] words, final String[] args) {
		try {
			if("say".equals(command)) {
				checkArgumentCount(command, words, 1);
				context.sendUserString(args[1]);
			} else if("alias".equals(command)) {
				checkArgumentCount(command, words, 1);
				// Alias names must begin with a slash; otherwise the definition is rejected as
				// invalid.
				if(words[1].charAt(0) != '/')
					throw new AliasSyntaxException(command);
				// Giving only the name removes the alias.
				if(words.length == 2) {
					aliases.remove(words[1]);
					context.report(formatMessage(MessageCodes.ALIAS_REMOVED, words[1]));
				} else {
					// Text that is not itself a command is stored behind /say, so it is sent as
					// plain text when expanded.
					if(words[2].charAt(0) != '/') {
						aliases.put(words[1], "/say " + args[2]);
					} else
						aliases.put(words[1], args[2]);
					context.report(formatMessage(MessageCodes.ALIAS_SET, words[1]));
				}
			} else {
				if(aliases
						.find(command) != null) {
					final Alias alias = aliases
							.find(command);
					// With no arguments the alias expands against an empty parameter string.
					final String input = args.length > 1 ? args[1] : "";
					final String[] outputs = aliases.expand(context,
							alias, input);
					for(int i = 0; i < outputs.length; i++)
						context.sendUserString(outputs[i]);
				} else
					super.handleCommand(context, command, words, args);
			}
		} catch(final CommandException e) {
			context.report(formatMessage(IrcCoreIds.COMMAND_ERROR,
					e.getMessage()));
		} catch(final AliasSyntaxException e) {
			context.report(message(MessageCodes.INVALID_ALIAS));
		} catch(final MissingArgumentException e) {
			context.report(formatMessage(MessageCodes.TOO_FEW_ARGS,
					e.getMessage()));
		}
	}
}
