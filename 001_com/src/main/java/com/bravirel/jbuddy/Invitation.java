/*
 * Holds what is known of a received invitation, all fixed at creation through create. Only the
 * environment is attached afterwards, and it is null until setEnvironment runs. The mode is kept
 * as given and is read only through isSecure.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.chat.impl.ChatClient;
import com.bravirel.jbuddy.util.Environment;

/**
 * An invitation a chat client received: from which user on which host, how
 * (mode 2: secure), with which message.
 */
public class Invitation
{
    private final ChatClient client;
    private final int mode;
    private final String user;
    private final String host;
    private final String message;
    private Environment environment;

    /**
     * Private, so create is the single way to build an invitation.
     */
    private Invitation(final ChatClient client, final int mode, final String user, final String host,
            final String message)
    {
        this.client = client;
        this.mode = mode;
        this.user = user;
        this.host = host;
        this.message = message;
    }

    public static Invitation create(final ChatClient client, final int mode, final String user,
            final String host, final String message)
    {
        return new Invitation(client, mode, user, host, message);
    }

    public void setEnvironment(final Environment environment)
    {
        this.environment = environment;
    }

    public Environment getEnvironment()
    {
        return environment;
    }

    public ChatClient getClient()
    {
        return client;
    }

    /**
     * Only mode 2 counts as secure; every other value, including unknown ones, reads as not
     * secure.
     */
    public boolean isSecure()
    {
        return mode == 2;
    }

    public String getUser()
    {
        return user;
    }

    public String getHost()
    {
        return host;
    }

    public String getMessage()
    {
        return message;
    }
}
