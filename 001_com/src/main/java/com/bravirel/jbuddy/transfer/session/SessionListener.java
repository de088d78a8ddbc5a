/*
 * On connect, sends the session's current status again with its custom away message through
 * setStatus, except when the status is 1.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.logging.Element;
import com.bravirel.protocol.NoopListener;

import java.io.IOException;

/**
 * Follows the login of a messenger session: once the server accepts it, the
 * status the session had is set again.
 */
class SessionListener extends NoopListener
{
    private final MessengerSession session;

    SessionListener(MessengerSession session)
    {
        this.session = session;
    }

    public void onConnect(Element event)
    {
        int status = session.getStatus();
        if (status != 1)
        {
            try
            {
                // An IOException here leaves the status unsent and is not reported; the connect
                // handling goes on.
                session.setStatus(status, session.getCustomAwayMessage());
            }
            catch (IOException e)
            {
            }
        }
    }
}
