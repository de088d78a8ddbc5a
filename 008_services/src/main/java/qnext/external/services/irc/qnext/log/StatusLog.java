/*
 * Logs a connection's status window to a file named after the host, registering as a listener on
 * creation and unregistering on close.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.StatusListener;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.qnext.resources.ModeFlags;

public class StatusLog extends AbstractChatLogger implements StatusListener
{
    public StatusLog(final LoggerPlugin settings, final StatusSource source) {
        super(settings, source);
        source.addListener(this);
    }

    /**
     * For example, host H gives the base name H_status.
     */
    @Override
    public String getFileBaseName() {
        final String host = this.source.getConnection().getHost();
        return host + '_' + "status";
    }

    @Override
    public void close() {
        ((StatusSource)this.source).removeListener(this);
        super.close();
    }

    public void nickChanged(final String newNick, final StatusSource src) {
        // Own nick changes are written with type 4 and without the *** prefix.
        this.writeTyped(this.getMessageWithArg(ModeFlags.ownNickChanged, newNick), 4);
    }

    public void modeChanged(final String newMode, final StatusSource src) {
        // A non-empty mode string is logged as a user mode change. An empty one is logged as an
        // operator mode change only when the connection reports operator status; otherwise nothing
        // is written.
        if (newMode.length() > 0) {
            this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.userModeChanged, newMode), 3);
        }
        else if (src.getConnection().isOperator()) {
            this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.operatorModeChanged, newMode), 3);
        }
    }

    public void invited(final String nick, final String channel, final StatusSource src) {
        // The channel is passed first and the inviting nick second.
        this.writeTyped(this.getMessageWithTwoArgs(ModeFlags.invitedToChannel, channel, nick), 3);
    }
}
