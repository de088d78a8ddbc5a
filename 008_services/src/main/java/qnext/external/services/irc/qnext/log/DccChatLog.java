/*
 * Logs a DCC chat through the shared chat logger, using a file base name of dcc_chat_ followed by
 * the source name.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.dcc.DccChat;

public class DccChatLog extends AbstractChatLogger
{
    public DccChatLog(final LoggerPlugin settings, final DccChat source) {
        super(settings, source);
    }

    @Override
    public String getFileBaseName() {
        return "dcc_chat_" + this.source.getName();
    }
}
