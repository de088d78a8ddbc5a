/*
 * Logs a private query. The logger registers as a listener on its query when built, and
 * unregisters in close before the shared close runs. The nick and whois change callbacks write
 * nothing.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.QuerySource;
import qnext.external.services.irc.core.QueryListener;

public class QueryLog extends AbstractChatLogger implements QueryListener
{
    public QueryLog(final LoggerPlugin settings, final QuerySource source) {
        super(settings, source);
        source.addListener(this);
    }

    @Override
    public void close() {
        ((QuerySource)this.source).removeListener(this);
        super.close();
    }

    public void nickChanged(final String oldNick, final QuerySource query) {
    }

    public void whoisChanged(final String whois, final QuerySource query) {
    }
}
