/*
 * Turns the state of a file transfer into TRANSFER frames sent through a Connection, and passes
 * progress reports from peers on to registered observers. sendComplete and sendStatus differ only
 * in the final complete field. The observer list is guarded by this object's lock, which received
 * holds only while copying the list.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the status of file transfers over a connection (TRANSFER frames:
 * id, index, flags, length, complete) and tells the observers of the
 * progress the peers report.
 */
public class Codec
{
    public static final int TRANSFER = 28;

    private final Connection connection;
    private final List observers = new ArrayList();

    public Codec(Connection connection)
    {
        this.connection = connection;
    }

    public synchronized void addObserver(Observer observer)
    {
        observers.add(observer);
    }

    public synchronized void removeObserver(Observer observer)
    {
        observers.remove(observer);
    }

    public void sendComplete(int id, Attribute attribute, long length) throws IOException
    {
        send(id, attribute, length, true);
    }

    public void sendStatus(int id, Attribute attribute, long length) throws IOException
    {
        send(id, attribute, length, false);
    }

    private void send(int id, Attribute attribute, long length, boolean complete) throws IOException
    {
        // Every value travels as a decimal string: id 7, index 2, flags 0, length 4096, not
        // complete becomes {"7","2","0","4096","false"}.
        connection.send(TRANSFER, new String[] { String.valueOf(id), String.valueOf(attribute.getIndex()),
                String.valueOf(attribute.getFlags()), String.valueOf(length), String.valueOf(complete) });
    }

    /** Progress reported by a peer. */
    void received(int id, long count, boolean done)
    {
        Observer[] all;
        synchronized (this)
        {
            // Copying under the lock lets observers add or remove themselves during update without
            // changing the array being walked.
            all = (Observer[]) observers.toArray(new Observer[observers.size()]);
        }
        for (int i = 0; i < all.length; i++)
        {
            all[i].update(id, count, done);
        }
    }
}
