/*
 * A Runnable, so the request can run off the caller's thread: it asks the session's connection for
 * user info on the session's own name.
 */
package com.bravirel.jbuddy.transfer.session;

import java.io.IOException;

/**
 * Asks the server for what it tells others about the session's own account.
 */
class OwnInfoRequest implements Runnable
{
    private final MessengerSession session;

    OwnInfoRequest(MessengerSession session)
    {
        this.session = session;
    }

    public void run()
    {
        try
        {
            // An IOException ends the run without any report and without a retry.
            session.getConnection().requestUserInfo(session.getName());
        }
        catch (IOException e)
        {
        }
    }
}
