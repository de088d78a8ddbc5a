/*
 * Dispatches the connection events of a MessengerSession by command. RECEIVE becomes a fired
 * message, AWAY updates every matching buddy and fires a change for each, and other commands are
 * ignored.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.Contact;
import com.bravirel.logging.Element;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;

/**
 * Takes the messages a messenger session receives, and the away messages it
 * asked for.
 */
class MessageListener extends NoopListener
{
    private final MessengerSession session;

    MessageListener(MessengerSession session)
    {
        this.session = session;
    }

    public void onMessage(Element event)
    {
        int command = ((Integer) event.get(Connection.COMMAND)).intValue();
        String[] fields = (String[]) event.get(Connection.FIELDS);
        switch (command)
        {
        case Connection.RECEIVE:
            // fields[1] is parsed as the message type and passed before the sender, fields[0], and
            // the text, fields[2]; a non-numeric type throws NumberFormatException.
            session.fireMessage(Integer.parseInt(fields[1]), fields[0], fields[2]);
            break;
        case Connection.AWAY:
            Contact[] buddies = session.findBuddies(fields[0]);
            for (int i = 0; i < buddies.length; i++)
            {
                buddies[i].setStatusMessage(fields[1]);
                // An empty away text is stored but leaves the status as it was; any other text
                // also sets status code 2.
                if (fields[1].length() > 0)
                {
                    buddies[i].updateStatus(2);
                }
                // Fired for each matching entry, even when only the message changed; an unknown
                // user matches none, so nothing fires.
                session.fireBuddy(buddies[i]);
            }
            break;
        default:
        }
    }
}
