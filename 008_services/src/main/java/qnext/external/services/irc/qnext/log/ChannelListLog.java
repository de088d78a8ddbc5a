/*
 * Writes a server's channel listing to a list cache instead of a text log. The plugin creates this
 * logger without starting it. channelBegin opens a cache item for the connection host,
 * channelAdded appends each entry, and channelEnd saves the item and marks the listing finished.
 * The open flag and the state field decide whether close still has to save the listing: state is 1
 * while a listing runs and 3 once it has ended.
 */
package qnext.external.services.irc.qnext.log;

import java.io.IOException;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.core.ChannelListSource;
import qnext.external.services.irc.core.ChanListListener;
import qnext.external.services.irc.qnext.cache.CacheItem;
import qnext.external.services.irc.qnext.config.server.IrcServerList;

public class ChannelListLog extends AbstractChatLogger implements ChanListListener
{
    private static final boolean ENABLED = true;
    private CacheItem listWriter;

    public ChannelListLog(final LoggerPlugin settings, final ChannelListSource source) {
        super(settings, source);
        source.addListener(this);
    }

    /**
     * The base name uses the server's group when logStore lists the host with a non-empty group,
     * and uses the host otherwise. For example, host H in group G gives G_channels, and an
     * unlisted host gives H_channels. logStore must already be set through
     * LoggerPlugin.setContext.
     */
    @Override
    protected String getFileBaseName() {
        final String host = this.source.getConnection().getHost();
        final IrcServerList.IrcServer server = this.settings.logStore.findByHost(host);
        String prefix = host;
        if (server != null) {
            final String group = server.getGroup();
            if (group != null && group.length() > 0) {
                prefix = group;
            }
        }
        return prefix + '_' + "channels";
    }

    @Override
    protected boolean isAppend() {
        return false;
    }

    /**
     * Each call asks listFactory for a fresh cache item for the host and replaces listWriter, so
     * each listing gets its own item.
     */
    @Override
    protected void openLog() {
        final String host = this.source.getConnection().getHost();
        (this.listWriter = this.settings.listFactory.create(host)).open();
        this.open = true;
    }

    @Override
    public void close() {
        ((ChannelListSource)this.source).removeListener(this);
        this.source.removeListener(this);
        // Saves only a listing that was opened and has not ended, so a close after channelEnd does
        // not save again.
        if (this.open && this.state != 3) {
            this.flushList();
        }
    }

    @Override
    protected void writeHeader() {
    }

    @Override
    protected void writeFooter() {
    }

    private void addChannel(final ChannelEntry chan) {
        this.listWriter.appendChannel(chan);
    }

    private void flushList() {
        this.listWriter.save();
    }

    public void channelBegin(final ChannelListSource src) {
        if (false == this.settings.isEnabled()) {
            return;
        }
        // The cache item is opened on the first listing, and opened again after channelEnd has
        // cleared open.
        if (!this.open) {
            this.openLog();
        }
        if (this.open) {
            this.state = 1;
        }
    }

    public void channelEnd(final ChannelListSource src) {
        if (false == this.settings.isEnabled()) {
            return;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            // The save comes before open is cleared and state becomes 3, which is what keeps close
            // from saving the same listing twice.
            if (this.state != 3 && this.open) {
                this.flushList();
            }
            this.open = false;
            this.state = 3;
        }
        catch (IOException exc) {
        	DebugLog.log(exc, DebugLog.LogLevel.ERROR);
        }
    }

    public void channelAdded(final ChannelEntry chan, final ChannelListSource src) {
        if (false == this.settings.isEnabled()) {
            return;
        }
        // listWriter exists only after channelBegin has run at least once.
        this.addChannel(chan);
    }
}
