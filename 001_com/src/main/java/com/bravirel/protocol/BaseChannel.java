/*
 * Base of a channel on a ConnectionBase: it sends frames of its family through the connection and
 * receives frames back. handleFrame routes each received frame: one whose Attributes hold KEY_OP
 * goes to handleCommand and then has its attributes released, and any other goes to handleMessage,
 * which by default passes it to handleResponse. Subclasses override these empty hooks.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A channel of a ConnectionBase: a family of frames with its version and the
 * tool id and version it announces. Subclasses handle the frames received.
 */
public abstract class BaseChannel
{
    private final ConnectionBase connection;
    private final int family;
    private final int version;
    private final int toolId;
    private final int toolVersion;

    protected BaseChannel(ConnectionBase connection, int family, int version, int toolId, int toolVersion)
    {
        this.connection = connection;
        this.family = family;
        this.version = version;
        this.toolId = toolId;
        this.toolVersion = toolVersion;
        // Registration runs at the end of this constructor, before any subclass constructor body,
        // so subclass fields are still unset when the connection first holds the channel.
        connection.register(this);
    }

    public ConnectionBase getConnection()
    {
        return connection;
    }

    public int getFamily()
    {
        return family;
    }

    public int getVersion()
    {
        return version;
    }

    public int getToolId()
    {
        return toolId;
    }

    public int getToolVersion()
    {
        return toolVersion;
    }

    protected void send(int type)
    {
        connection.send(this, type, new byte[0], null);
    }

    protected void send(int type, ValueBlock payload)
    {
        connection.send(this, type, payload.toByteArray(), null);
    }

    protected void send(int type, byte[] payload, Attributes info)
    {
        connection.send(this, type, payload, info);
    }

    protected void send(int type, TypedValue payload, Attributes info)
    {
        // Wraps the single value in a ValueBlock so it is encoded like any block payload.
        ValueBlock block = new ValueBlock();
        block.add(payload);
        connection.send(this, type, block.toByteArray(), info);
    }

    /** A frame received: replies to commands go to handleCommand, the rest to handleMessage. */
    void handleFrame(Frame frame, Attributes info) throws IOException
    {
        // With null attributes the frame always goes to handleMessage.
        if (info != null && info.contains(Attributes.KEY_OP))
        {
            handleCommand(new Context(connection, info.getRequestId()), new ValueBlock(frame.getStream()),
                    frame.getType(), info);
            // Reached only when handleCommand returns normally, so the attributes are kept until
            // the command has been handled.
            connection.release(info);
            return;
        }
        handleMessage(frame, info);
    }

    /** A reply to a command the channel sent. */
    void handleCommand(Context context, ValueBlock message, int type, Attributes info) throws IOException
    {
    }

    /** A frame received; by default, the reply to a request. */
    void handleMessage(Frame frame, Attributes info) throws IOException
    {
        handleResponse(frame, info);
    }

    void handleResponse(Frame frame, Attributes info) throws IOException
    {
    }
}
