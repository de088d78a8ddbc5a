/*
 * Builds an account from the user and password, then picks the session class by code: 10 and 20
 * give a d_2, and every other code, unknown ones included, gives a RelaySession. The code itself
 * goes to both constructors.
 */
package com.bravirel.jbuddy;

import com.bravirel.messaging.UserAccount;

/**
 * Makes the session of an account on a network: 10 (AIM), 20 (ICQ), 30 (MSN)
 * or 40 (Yahoo).
 */
public class c_2
{
    public static g_2 if__3(final IGateway gateway, final int protocol, final String user, final String password)
    {
        final UserAccount account = new UserAccount(user, password);
        switch (protocol)
        {
        case 10:
        case 20:
            return new d_2(gateway, account, protocol);
        default:
            return new RelaySession(gateway, account, protocol);
        }
    }
}
