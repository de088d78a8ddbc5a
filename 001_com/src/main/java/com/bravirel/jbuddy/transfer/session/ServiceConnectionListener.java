/*
 * Ignores every event except INFO. For INFO, fields[0] names the user and fields[1] gives the
 * nickname. The nickname is set on each entry the session finds for that user, and each entry is
 * then fired as a buddy change.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.Contact;
import com.bravirel.logging.Element;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;

/**
 * Takes what the service connection of a messenger session tells about users
 * (name, nickname): the buddies' nicknames are updated.
 */
class ServiceConnectionListener extends NoopListener
{
    private final MessengerSession session;

    ServiceConnectionListener(MessengerSession session)
    {
        this.session = session;
    }

    public void onMessage(Element event)
    {
        int command = ((Integer) event.get(Connection.COMMAND)).intValue();
        if (command != Connection.INFO)
        {
            return;
        }
        String[] fields = (String[]) event.get(Connection.FIELDS);
        // A user listed in several groups yields several entries, each updated and fired; an
        // unknown user yields none, so nothing fires.
        Contact[] buddies = session.findBuddies(fields[0]);
        for (int i = 0; i < buddies.length; i++)
        {
            buddies[i].setNickname(fields[1]);
            session.fireBuddy(buddies[i]);
        }
    }
}
