/*
 * Captures the local host name, the user.name system property and the millisecond clock once, in
 * current(), and keeps all three unchanged after that.
 */
package com.bravirel.jbuddy.util;

/**
 * Where an invitation was received: the host and the user of this machine,
 * and the time.
 */
public class Environment
{
    private final String host;
    private final String user;
    private final long time;

    private Environment(String host, String user, long time)
    {
        this.host = host;
        this.user = user;
        this.time = time;
    }

    public static Environment current()
    {
        String host;
        try
        {
            // When the name cannot be resolved, getLocalHost throws UnknownHostException, which is
            // an IOException; host then becomes empty.
            host = java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (java.io.IOException e)
        {
            host = "";
        }
        // user is null when the user.name property is unset; time is milliseconds since the epoch.
        return new Environment(host, System.getProperty("user.name"), System.currentTimeMillis());
    }

    public String getHost()
    {
        return host;
    }

    public String getUser()
    {
        return user;
    }

    public long getTime()
    {
        return time;
    }
}
