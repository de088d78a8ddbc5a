/*
 * A mutable holder for the values of one direct-connection request. Every field stays null, or
 * false, until it is set, and Manager.send writes each null as an empty line.
 */
package com.bravirel.jbuddy.connection;

import com.bravirel.socket.Uuid;

/**
 * What a direct connection tells its peer through the message server: why,
 * the token, the endpoint and nonce to connect with, the kind of connection
 * and whether it is encrypted.
 */
public class Packet
{
    /**
     * Written on the first value line after the command in the text Manager.send builds.
     */
    private String reason;
    private String token;
    private Endpoint endpoint;
    private String nonce;
    /**
     * Written by Manager.send through its toString.
     */
    private Uuid type;
    private String description;
    /**
     * Sent as the text "true" or "false" on the last line of the request.
     */
    private boolean encrypted;

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint)
    {
        this.endpoint = endpoint;
    }

    public String getNonce()
    {
        return nonce;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public Uuid getType()
    {
        return type;
    }

    public void setType(Uuid type)
    {
        this.type = type;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }
}
