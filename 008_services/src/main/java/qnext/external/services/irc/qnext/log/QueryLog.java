package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.QueryInfo;
import qnext.external.services.irc.core.QueryListener;

public class QueryLog extends AbstractChatLogger implements QueryListener
{
    /**
     * Registers as a listener on the query until close removes it.
     */
    public QueryLog(final LoggerPlugin settings, final QueryInfo source) {
        super(settings, source);
        source.addListener(this);
    }

    @Override
    public void close() {
        ((QueryInfo)this.source).removeListener(this);
        super.close();
    }

    /**
     * Nick and whois changes are deliberately left out of the query log.
     */
    public void nickChanged(final String oldNick, final QueryInfo query) {
    }

    public void whoisChanged(final String whois, final QueryInfo query) {
    }
}
