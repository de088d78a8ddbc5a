/*
 * Receives a channel listing as start, one onChannel per entry, onEnd, and separate report texts.
 */
package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.ChannelEntry;

public interface ChannelListCallback {
    public void start();
    public void onChannel(ChannelEntry e);
    public void onEnd();
    public void onReport(String report);
}
