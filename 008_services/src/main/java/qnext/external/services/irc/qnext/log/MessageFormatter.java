package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.TextFormatter;

/**
 * Passes every call straight to the session's text formatter without changing it.
 */
public class MessageFormatter implements TextFormatter
{
    private TextFormatter delegate;

    public MessageFormatter(final TextFormatter delegate) {
        this.delegate = delegate;
    }

    public String formatArgs(final int id, final String[] args) {
        return this.delegate.formatArgs(id, args);
    }

    public String getText(final int id) {
        return this.delegate.getText(id);
    }

    public String getTextFormatted1(final int id, final String arg1) {
        return this.delegate.getTextFormatted1(id, arg1);
    }

    public String getTextFormatted2(final int id, final String arg1, final String arg2) {
        return this.delegate.getTextFormatted2(id, arg1, arg2);
    }

    public String getTextFormatted3(final int id, final String arg1, final String arg2, final String arg3) {
        return this.delegate.getTextFormatted3(id, arg1, arg2, arg3);
    }
}
