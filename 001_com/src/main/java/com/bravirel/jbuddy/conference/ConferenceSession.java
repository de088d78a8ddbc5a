package com.bravirel.jbuddy.conference;

/**
 * A conference in a chat room of a chat client.
 */
public interface ConferenceSession extends Conference
{
}
