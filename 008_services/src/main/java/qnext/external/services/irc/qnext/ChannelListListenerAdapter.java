/*
 * Turns IRC session events into ChannelListCallback calls. When the session announces a
 * channel-list or status source, the adapter subscribes to that source. It then passes list begin,
 * entry and end events on as start, onChannel and onEnd, and forwards prefixed status reports to
 * onReport. Message, notice, action and clear events are ignored.
 */
package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.ChanListListener;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.core.ChannelListSource;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.SourceListener;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.core.plugin.IrcPlugin;

public class ChannelListListenerAdapter extends IrcPlugin implements SourceListener, ChanListListener {
    private ChannelListSource channelListSource = null;
    private StatusSource statusSource = null;
    private ChannelListCallback callback; 

    public ChannelListListenerAdapter(ChannelListCallback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void dispose() {
        callback = null;
        super.dispose();
    }

    @Override
    public void sourceAdded(IrcSource channel, Boolean activeTarget) {
        // The two checks are independent, so a source implementing both interfaces is subscribed
        // through both fields.
        if (channel instanceof ChannelListSource) {
            channelListSource = (ChannelListSource) channel;
            channelListSource.addListener(this);
        }
        if (channel instanceof StatusSource) {
            statusSource = (StatusSource) channel;
            statusSource.addListener(this);
        }
    }

    @Override
    public void sourceRemoved(IrcSource channel) {
        // Removal expects the matching field to have been set by an earlier sourceAdded for the
        // same kind of source.
        if (channel instanceof ChannelListSource) {
            channelListSource.removeListener(this);
            channelListSource = null;
        }
        if (channel instanceof StatusSource) {
            statusSource.removeListener(this);
            statusSource = null;
        }
    }

    public void channelAdded(ChannelEntry entry, ChannelListSource sender) {
        callback.onChannel(entry);
    }

    public void channelBegin(ChannelListSource sender) {
        callback.start();
    }

    public void channelEnd(ChannelListSource sender) {
        callback.onEnd();
    }

    public void messageReceived(String s, String s2, IrcSource sender) {
    }

    public void noticeReceived(String s, String s2, IrcSource sender) {
    }

    public void action(String s, String s2, IrcSource sender) {
    }

    public void clear(IrcSource sender) {
    }

    public void reportReceived(String s, IrcSource sender) {
        // Only lines starting with this exact prefix reach the callback, and the prefix is
        // stripped; for example "QNEXT REPORT:42 channels" arrives as "42 channels".
        if (s.startsWith("QNEXT REPORT:")) {
            String report = s.substring("QNEXT REPORT:".length());
            callback.onReport(report);
        }
    }
}
