/*
 * Returns the current system time as a new Date on each call.
 */
package com.bravirel.jbuddy.support;

import java.util.Date;

/**
 * The time stamps of messages.
 */
public class Clock
{
    public static Date now()
    {
        return new Date();
    }
}
