/*
 * Turns channel events into lines in that channel's log. The constructor registers the logger on
 * its channel, and close removes it before the shared close runs. Each handled event is written
 * only when its window setting, such as showchannelnickjoin, is on. Each line is prefixed with
 * "*** " and formatted through a ModeFlags message id. Join, part, kick, topic, mode and
 * nick-change lines use type 3, and quit lines use type 2. The whois, invite and nick-list
 * callbacks write nothing.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.support.TextUtil;

public class ChannelLog extends AbstractChatLogger implements ChannelListener
{
    public ChannelLog(final LoggerPlugin settings, final ChannelInfo source) {
        super(settings, source);
        source.addListener(this);
    }

    @Override
    public void close() {
        ((ChannelInfo)this.source).removeListener(this);
        super.close();
    }

    /**
     * LoggerPlugin.openChannelLog calls this right after creating the logger, whether or not it
     * started the logger.
     */
    @Override
    protected void onOpen() {
        // The property value must be a Boolean, because the cast unboxes it. A missing value fails
        // with a NullPointerException, and a value of another type fails with a
        // ClassCastException.
        if ((boolean) this.settings.getGlobalSetting("showchannelyoujoin")) {
            this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.youJoined, this.source.getName(), this.source.getConnection().getServerName()), 3);
        }
    }

    public void nickJoin(final String nick, final String hostmask, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickjoin")) {
            this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickJoined, nick, this.source.getName()), 3);
        }
    }

    public void nickPart(final String nick, final String msg, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickpart")) {
            // A non-empty part message is appended after a space, wrapped by TextUtil.wrapParens.
            // An empty message leaves only the formatted line. msg must not be null.
            if (msg.length() > 0) {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickPart, nick, this.source.getName()) + ' ' + TextUtil.wrapParens(msg), 3);
            }
            else {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickPart, nick, this.source.getName()), 3);
            }
        }
    }

    public void nickQuit(final String nick, final String msg, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickquit")) {
            // Unlike the other events, quit lines use type 2 and a message whose only argument is
            // the nick.
            if (msg.length() > 0) {
                this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.nickQuit, nick) + ' ' + TextUtil.wrapParens(msg), 2);
            }
            else {
                this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.nickQuit, nick), 2);
            }
        }
    }

    public void nickKick(final String nick, final String target, final String reason, final ChannelInfo source) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickkick")) {
            if (reason.length() > 0) {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickKicked, nick, target) + ' ' + TextUtil.wrapParens(reason), 3);
            }
            else {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickKicked, nick, target), 3);
            }
        }
    }

    public void nickWhoisUpdated(final String nick, final String reason, final ChannelInfo chan) {
    }

    public void nickInvited(final String nick, final String target, final ChannelInfo chan) {
    }

    public void nickSet(final String[] nicks, final String[] modes, final ChannelInfo chan) {
    }

    public void topicChanged(final String topic, final String msg, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchanneltopicchanged")) {
            // An empty msg selects the plain topic message. Otherwise msg goes first and the topic
            // second into the topicChangedBy message.
            if (msg.length() == 0) {
                this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.topicChanged, topic), 3);
            }
            else {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.topicChangedBy, msg, topic), 3);
            }
        }
    }

    public void modeApply(final String mode, final String msg, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelmodeapply")) {
            // Same split as topicChanged: a non-empty msg goes before the mode into modeAppliedBy.
            if (msg.length() > 0) {
                this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.modeAppliedBy, msg, mode), 3);
            }
            else {
                this.writeTyped("*** " + this.getMessageWithArg(ModeFlags.modeApplied, mode), 3);
            }
        }
    }

    public void nickModeApply(final String mode, final String target, final String msg, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickmodeapply")) {
            // Arguments reach nickModeApplied in the order msg, target, mode, and msg is passed
            // even when it is empty.
            this.writeTyped("*** " + this.getMessageWithThreeArgs(ModeFlags.nickModeApplied, msg, target, mode), 3);
        }
    }

    public void nickChanged(final String oldnick, final String newnick, final ChannelInfo chan) {
        if ((boolean) this.settings.getGlobalSetting("showchannelnickchanged")) {
            this.writeTyped("*** " + this.getMessageWithTwoArgs(ModeFlags.nickChanged, oldnick, newnick), 3);
        }
    }
}
