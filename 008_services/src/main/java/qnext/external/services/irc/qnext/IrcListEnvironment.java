/*
 * Adds the callback that ChannelListService hands to its listener adapter.
 */
package qnext.external.services.irc.qnext;

public interface IrcListEnvironment extends IrcEnvironment {
    public ChannelListCallback getChannelListCallback();
}
