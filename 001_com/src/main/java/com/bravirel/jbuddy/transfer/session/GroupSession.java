/*
 * A one-to-one conference carried over a direct connection from a TransferRequest. Sending a file
 * or accepting the invitation calls begin, which opens a writer and a reader on the handle,
 * registers the session in the static open list and starts a daemon thread that turns each
 * non-empty incoming line into a chat message until the stream ends. Outgoing messages and
 * keep-alive empty lines both pass through write, which is locked so lines never interleave. When
 * the reader stops, the session leaves the open list and listeners hear it closed.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.Message;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.protocol.FileHandle;
import com.bravirel.protocol.TransferRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with the user who invited, over a direct connection: each line
 * is a message; an empty line keeps the connection alive.
 */
public class GroupSession extends AbstractConference
{
    /** A shared switch; it stays false. */
    static boolean runOnce;

    /**
     * Sessions whose reader is running; guarded by its own monitor and copied by sendKeepAlive.
     */
    private static final List open = new ArrayList();

    private final FileHandle handle;
    private final TransferRequest request;
    /**
     * Null until begin runs; write throws while it is null.
     */
    private Writer out;

    public GroupSession(GroupSessionManager manager, FileHandle handle, TransferRequest request)
    {
        super(manager);
        this.handle = handle;
        this.request = request;
    }

    /** Keeps the connections of the open sessions alive. */
    static void sendKeepAlive()
    {
        // Copies the list so writes and leave run without holding the open lock.
        GroupSession[] all;
        synchronized (open)
        {
            all = (GroupSession[]) open.toArray(new GroupSession[open.size()]);
        }
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                // An empty string goes out as a bare newline, which the reading side skips as a
                // keep-alive.
                all[i].write("");
            }
            catch (IOException e)
            {
                // A failed write makes that session leave the conference; the others still get
                // their keep-alive.
                all[i].leave();
            }
        }
    }

    public String getName()
    {
        return request.getSender();
    }

    public String getDisplayName()
    {
        return request.getDescription();
    }

    public boolean isOnline()
    {
        return handle.isOpen();
    }

    private synchronized void write(String line) throws IOException
    {
        if (out == null)
        {
            // The message is the sender's name; this happens when the session is written to before
            // begin.
            throw new IOException(getName());
        }
        out.write(line + "\n");
        out.flush();
    }

    private void begin() throws IOException
    {
        synchronized (this)
        {
            // out is set under the lock so write sees it; open is called once for each stream.
            out = new OutputStreamWriter(handle.open().getOutputStream(), "UTF-8");
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(handle.open().getInputStream(), "UTF-8"));
        synchronized (open)
        {
            // Registered before the reader starts, so keep-alives reach the session from the
            // moment it joins.
            open.add(this);
        }
        // The other party joins as a member before listeners hear the join.
        addMember(getName());
        fireJoined();
        Thread reader = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    String line;
                    while ((line = in.readLine()) != null)
                    {
                        // Empty lines are keep-alives and produce no message.
                        if (line.length() > 0)
                        {
                            fireMessage(ChatMessage.create(GroupSession.this, 0, getName(), null, line));
                        }
                    }
                }
                catch (IOException e)
                {
                }
                // Reached alike at end of stream or on a read error: the session is dropped from
                // keep-alives and listeners hear it closed.
                synchronized (open)
                {
                    open.remove(GroupSession.this);
                }
                fireClosed(getName());
            }
        }, "Group session " + getName());
        // Daemon, so an open session does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    protected void sendFile(String name) throws IOException
    {
        begin();
    }

    protected void acceptInvitation() throws IOException
    {
        // The request is accepted before the streams open.
        request.accept();
        begin();
    }

    protected void leaveConference()
    {
        handle.close();
    }

    protected void processMessage(Message message) throws IOException
    {
        // The text goes out as one line, so a newline inside it arrives as separate messages.
        write(message.getText());
    }

    public void decline(String reason) throws IOException
    {
        request.decline();
    }

    /** A session is with one user: others cannot be invited. */
    public void invite(String[] names, String message) throws IOException
    {
        // Always fails, with the other party's name as message.
        throw new IOException(getName());
    }
}
