/*
 * Contract for a network account as the gateway uses it: connecting, presence status, privacy
 * mode, editing the contact list and sending messages, with a running count of those sent.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * A session on an instant-message network, as the gateway sees it.
 */
public interface g_2 extends ServiceSession
{
    public boolean connect() throws IOException;

    public void disconnect();

    public boolean isOnline();

    public String getNickName();

    /** The status set for the account. */
    public int getStatus();

    public boolean setStatus(int status, String message) throws IOException;

    public boolean setPermitMode(int mode);

    public a_2 getBuddyList();

    public boolean addBuddy(String user, String alias, String group) throws IOException;

    public boolean removeBuddy(String user, String group) throws IOException;

    public boolean sendIM(String to, String text) throws IOException;

    /**
     * Takes a k, such as one built by p.a for a given type and recipient.
     */
    public boolean sendMessage(k message) throws IOException;

    public int numberOfMessagesSent();
}
