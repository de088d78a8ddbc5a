/*
 * Every callback receives the session as its first argument, so one gateway object can tell
 * several sessions apart.
 */
package com.bravirel.jbuddy;

/**
 * The listener of a session: receives its messages, buddies and notices.
 */
public interface IGateway
{
    public void incomingMessage(g_2 session, k message);

    public void incomingBuddy(g_2 session, y buddy);

    public void adminMessage(g_2 session, k message);

    public void connectionLost(g_2 session, String reason);
}
