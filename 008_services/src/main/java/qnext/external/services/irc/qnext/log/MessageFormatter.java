/*
 * Passes every message lookup unchanged to the MessageLookup given at construction. LoggerPlugin
 * builds one around the session formatter and hands it out through getFormatter.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.MessageLookup;

public class MessageFormatter implements MessageLookup
{
    /**
     * Set once in the constructor. Each of the five methods forwards its id and arguments here and
     * returns the result.
     */
    private MessageLookup delegate;

    public MessageFormatter(final MessageLookup delegate) {
        this.delegate = delegate;
    }

    public String getMessage(final int id, final String[] args) {
        return this.delegate.getMessage(id, args);
    }

    public String getMessageById(final int id) {
        return this.delegate.getMessageById(id);
    }

    public String getMessageWithArg(final int id, final String arg1) {
        return this.delegate.getMessageWithArg(id, arg1);
    }

    public String getMessageWithTwoArgs(final int id, final String arg1, final String arg2) {
        return this.delegate.getMessageWithTwoArgs(id, arg1, arg2);
    }

    public String getMessageWithThreeArgs(final int id, final String arg1, final String arg2, final String arg3) {
        return this.delegate.getMessageWithThreeArgs(id, arg1, arg2, arg3);
    }
}
