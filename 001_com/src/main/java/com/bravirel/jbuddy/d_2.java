/*
 * A RelaySession that passes its gateway, account and protocol code up unchanged, and adds one
 * call asking the session's connection to send its configuration.
 */
package com.bravirel.jbuddy;

import com.bravirel.messaging.UserAccount;
import com.bravirel.protocol.ProtocolException;

/**
 * The session for the networks that keep an account's lists on the server
 * (the AIM and ICQ codes, 10 and 20).
 */
public class d_2 extends RelaySession implements z
{
    public d_2(final IGateway gateway, final UserAccount account, final int protocol)
    {
        super(gateway, account, protocol);
    }

    /** Has the server send the stored lists again, to bring them in line. */
    public void sendConfigToServer()
    {
        try
        {
            getConnection().sendConfiguration();
        }
        catch (final ProtocolException e)
        {
        }
    }
}
