/*
 * Builds an outgoing message through MessageFactory with no source and, when the result is a
 * BasicMessage, sets its client name to the recipient.
 */
package com.bravirel.jbuddy;

/**
 * Makes the messages a gateway sends through a session.
 */
public class p
{
    /** A message of the given type from the session's account to a user. */
    public static k a(final int type, final g_2 session, final String to, final String text) throws Exception
    {
        final Message message = MessageFactory.createMessage(type, session, text, null);
        // Other message types come back without a recipient set.
        if (message instanceof BasicMessage)
        {
            ((BasicMessage) message).setClientName(to);
        }
        return message;
    }
}
