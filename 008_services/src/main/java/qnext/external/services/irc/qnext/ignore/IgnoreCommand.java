/*
 * Handles the /ignore and /unignore commands for one connection by passing them to a shared
 * IgnoreManager, which holds the ignore set. Each command adds or removes one nick, only while
 * ignoring is enabled, and reports success to the source. Every other command goes to the base
 * handler, and argument errors come back to the source as a command error message.
 */
package qnext.external.services.irc.qnext.ignore;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.command.CommandException;
import qnext.external.services.irc.core.command.CommandHandler;
import qnext.external.services.irc.core.command.CommandTarget;

public class IgnoreCommand extends CommandHandler
{
    private final IgnoreManager ignores;

    public IgnoreCommand(IrcConnection src, CommandTarget target, IgnoreManager ignoreManager)
    {
        super(src, target);
        ignores = ignoreManager;
    }

    @Override
    protected void handleCommand(IrcSource source, String command, String[] arguments, String[] parameters)
    {
        try
        {
            // The nick is arguments[1] and an optional reason is arguments[2]; any further
            // arguments are dropped. If the nick is already ignored (compared case-insensitively)
            // or ignoring is disabled, nothing changes and nothing is reported.
            if ("ignore".equals(command))
            {
                checkArgumentCount(command, arguments, 1);

                if (ignores.isEnabled())
                {
                    if (!ignores.isIgnored(arguments[1]))
                    {
                        if (arguments.length > 2)
                            ignores.addIgnoreWithReason(arguments[1], arguments[2]);
                        else
                            ignores.addIgnore(arguments[1]);
                        source.report(formatMessage(IrcCoreIds.USER_IGNORED, arguments[1]));
                    }
                }
            }
            else if ("unignore".equals(command))
            {
                checkArgumentCount(command, arguments, 1);

                if (ignores.isEnabled())
                {
                    if (ignores.isIgnored(arguments[1]))
                    {
                        ignores.removeIgnore(arguments[1]);
                        source.report(formatMessage(IrcCoreIds.USER_UNIGNORED, arguments[1]));
                    }
                }
            }
            else
            {
                super.handleCommand(source, command, arguments, parameters);
            }
        }
        catch (CommandException be)
        {
            source.report(formatMessage(IrcCoreIds.COMMAND_ERROR, be.getMessage()));
        }
    }
}
