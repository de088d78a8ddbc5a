/*
 * Reads the library's settings from system properties on every call and caches nothing, so a
 * property changed at run time takes effect on the next call.
 */
package com.bravirel.config;

import java.net.InetSocketAddress;

/**
 * Settings of the library: where it keeps its own files, and the message
 * server sessions connect to when the system property
 * <code>com.bravirel.server</code> ("host:port") names one.
 */
public class Options
{
    public static final String SERVER_PROPERTY = "com.bravirel.server";

    public static String getDataDir()
    {
        return System.getProperty("user.home");
    }

    /** The server named by the setting, else <code>defaultServer</code>. */
    public static InetSocketAddress getServer(InetSocketAddress defaultServer)
    {
        String value = System.getProperty(SERVER_PROPERTY);
        // A missing or blank property means no override, and the caller's default is returned
        // unchanged.
        if (value == null || value.trim().length() == 0)
        {
            return defaultServer;
        }
        value = value.trim();
        // The last colon splits host from port, so "srv:6000" gives host srv and port 6000. An
        // empty or non-numeric port makes parseInt throw NumberFormatException.
        int colon = value.lastIndexOf(':');
        if (colon < 0)
        {
            // Without a colon the port comes from defaultServer, or is 0 when there is no default.
            // The address stays unresolved, so no name lookup happens here.
            return InetSocketAddress.createUnresolved(value,
                    defaultServer == null ? 0 : defaultServer.getPort());
        }
        return InetSocketAddress.createUnresolved(value.substring(0, colon),
                Integer.parseInt(value.substring(colon + 1)));
    }
}
