/*
 * Immutable holder that pairs a conference connection with the inviting user and the invitation
 * text. Nothing here checks the three values, so any of them may be null.
 */
package com.bravirel.protocol.client;

/**
 * An invitation to a conference: the conference, who invites, and why.
 */
public class ConferenceInvitation
{
    private final ConferenceConnection connection;
    private final String sender;
    private final String message;

    public ConferenceInvitation(ConferenceConnection connection, String sender, String message)
    {
        this.connection = connection;
        this.sender = sender;
        this.message = message;
    }

    public ConferenceConnection getConnection()
    {
        return connection;
    }

    public String getSender()
    {
        return sender;
    }

    public String getMessage()
    {
        return message;
    }
}
