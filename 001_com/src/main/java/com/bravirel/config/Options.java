package com.bravirel.config;

/**
 * Settings of the library: where it keeps its own files.
 */
public class Options
{
    public static String getDataDir()
    {
        return System.getProperty("user.home");
    }
}
