/*
 * Receives a cached channel list from CacheItem's reader thread: start, entries, then onEnd.
 */
package qnext.external.services.irc.qnext.cache;

import qnext.external.services.irc.core.ChannelEntry;

public interface ChannelCacheListener {
    public void start();
    public void onChannel(ChannelEntry e);
    public void onEnd();
}
