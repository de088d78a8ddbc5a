package com.bravirel.jbuddy;

/**
 * A session of a service: the account's name and the network it is on.
 */
public interface BaseSession extends ServiceSession
{
}
