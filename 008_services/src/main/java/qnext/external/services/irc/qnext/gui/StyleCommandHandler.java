/*
 * Handles the style commands color, bold, underline and options for the panel that belongs to the
 * command's source, and passes any other command on to CommandHandler. The styling commands find
 * their panel through the owning IrcMainWindow and do nothing when no panel matches. options opens
 * the options window on the UI queue. A CommandException raised inside the handler is reported
 * back to the source as a formatted COMMAND_ERROR message.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.command.CommandException;
import qnext.external.services.irc.core.command.CommandHandler;

/**
 * Handler for style commands.
 */
public final class StyleCommandHandler extends CommandHandler {

    private final IrcMainWindow owner;

    StyleCommandHandler(IrcMainWindow owner) {
        super(owner.getIrcCore());
        this.owner = owner;
    }

    @Override
    protected void handleCommand(IrcSource context, String command,
            String parms[], String userInput[]) {
        try {
            if ("color".equals(command)) {
                // checkArgumentCount is given 1, and the argument is then read at index 1 of
                // parms.
                checkArgumentCount(command, parms, 1);
                AbstractSourcePanel item = owner.findPanel(context);
                if (item != null) {
                    String fg = parms[1];
                    String bg = "";
                    // A comma splits the foreground from the background; for example, "4,1" gives
                    // fg "4" and bg "1". Without a comma, bg stays empty.
                    int indexFg = fg.indexOf(",");
                    if (indexFg >= 0) {
                        bg = fg.substring(indexFg + 1);
                        fg = fg.substring(0, indexFg);
                    }
                    // Each part is parsed on its own, so a bad or empty value skips only that
                    // color. For "4" alone, the empty background fails to parse and only the
                    // foreground is set.
                    try {
                        item.setForegroundColor(Integer.parseInt(fg));
                    } catch (Exception pe) {
                        // nothing
                    }
                    try {
                        item.setBackgroundColor(Integer.parseInt(bg));
                    } catch (Exception pe) {
                        // nothing
                    }
                }
            } else if ("bold".equals(command)) {
                checkArgumentCount(command, parms, 1);
                AbstractSourcePanel item = owner.findPanel(context);
                if (item != null) {
                    // Only "1" and "0" change bold; any other value leaves the panel unchanged.
                    if ("1".equals(parms[1])) {
                        item.setBold(true);
                    } else if ("0".equals(parms[1])) {
                        item.setBold(false);
                    }
                }
            } else if ("underline".equals(command)) {
                checkArgumentCount(command, parms, 1);
                AbstractSourcePanel item = owner.findPanel(context);
                if (item != null) {
                    // Same rule as bold: only "1" and "0" have an effect.
                    if ("1".equals(parms[1])) {
                        item.setUnderline(true);
                    } else if ("0".equals(parms[1])) {
                        item.setUnderline(false);
                    }
                }
            } else if ("options".equals(command)) {
                try {
                    ComponentLayout.invokeLater(new Runnable() {

                        public void run() {
                            owner.showOptions();
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.log(ex, LogLevel.ERROR);
                }
            } else {
                // Other commands go to the base handler inside the same try, so any
                // CommandException it throws is reported in the same way.
                super.handleCommand(context, command,
                        parms, userInput);
            }
        } catch (CommandException cEe) {
            context.report(formatMessage(
                    IrcCoreIds.COMMAND_ERROR,
                    cEe.getMessage()));
        }
    }
}
