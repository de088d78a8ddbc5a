/*
 * Runs the sending side of one file transfer. start opens a server socket on a free port, hands it
 * to a connection callback, offers the host and port to the user through the client, and schedules
 * a refresh every second. Each refresh moves the state from waiting to sending once bytes have
 * gone out, and to done once the storage reports the end, then passes the progress to the
 * observer. abort and release stop the timer, close the storage and close the server socket. The
 * static accessors let other classes of the package read the fields.
 */
package com.bravirel.protocol;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A file a client sends to a user: it waits on a port for the user to
 * connect (the offer travels as a message of type OFFER), then sends the
 * file. Its state (0 waiting, 1 sending, 2 done, 3 stopped) is reported to
 * the connector's listeners now and then.
 */
public class SessionContext extends AbstractConnector
{
    /**
     * Both the first delay and the interval of the refresh task, so the first report comes one
     * second after start.
     */
    private static final long REFRESH_MS = 1000;

    final TransferConnection client;
    EventListener events = new NoopListener();
    private final String name;
    private final String profileName;
    private final String key;
    private final File file;
    private final int id;
    private final Storage storage;
    private ServerSocket server;
    private Observer observer;
    private int state;

    public SessionContext(TransferConnection client, String name, String profileName, String key, File file, int id)
    {
        super(client);
        this.client = client;
        this.name = name;
        this.profileName = profileName;
        this.key = key;
        this.file = file;
        this.id = id;
        // The storage is built in sending mode for the file and carries the same id the offer
        // uses.
        this.storage = new Storage(file);
        storage.setId(id);
    }

    static Storage connectionOf(SessionContext session)
    {
        return session.storage;
    }

    static Object currentState(SessionContext session)
    {
        synchronized (session)
        {
            return Integer.valueOf(session.state);
        }
    }

    static String keyOf(SessionContext session)
    {
        return session.key;
    }

    static String nameOf(SessionContext session)
    {
        return session.name;
    }

    static String profileNameOf(SessionContext session)
    {
        return session.profileName;
    }

    /** Brings the state in line with the transfer and reports its progress. */
    static void refresh(SessionContext session)
    {
        synchronized (session)
        {
            // Both checks run in one call, so a transfer that finished between two refreshes goes
            // from 0 through 1 to 2 at once; a stopped state 3 is never changed here.
            if (session.state == 0 && session.storage.getProgress() > 0)
            {
                session.state = 1;
            }
            if (session.state == 1 && session.storage.isDone())
            {
                session.state = 2;
            }
        }
        // Read into a local so a concurrent setObserver cannot change it between the null check
        // and the call; the report runs outside the lock.
        Observer o = session.observer;
        if (o != null)
        {
            o.update(session.id, session.storage.getProgress(), session.storage.isDone());
        }
    }

    public void setEvents(EventListener events)
    {
        this.events = events;
    }

    public void setObserver(Observer observer)
    {
        // The observer is attached with the transfer's id before any refresh can report to it.
        observer.attach(id);
        this.observer = observer;
    }

    public int getId()
    {
        return id;
    }

    public File getFile()
    {
        return file;
    }

    public long getProgress()
    {
        return storage.getProgress();
    }

    public synchronized boolean isConnected()
    {
        return state == 1;
    }

    /** Offers the file to the user and waits for it. */
    public void start() throws IOException
    {
        synchronized (this)
        {
            // Port 0 lets the system pick a free port, which the offer then reports.
            server = new ServerSocket(0);
        }
        new ConnectionCallback(this).accept(server);
        // The offer text is three lines (id, local host address and port), the order in which
        // TransferConnection.received splits it; for id 5 on port 40000 the lines are "5", the
        // address and "40000".
        client.sendMessage(name, TransferConnection.OFFER, id + "\n" + InetAddress.getLocalHost().getHostAddress()
                + "\n" + server.getLocalPort());
        timer.schedule(new RefreshTask(this), REFRESH_MS, REFRESH_MS);
    }

    public void abort()
    {
        synchronized (this)
        {
            // Set before release, so isConnected returns false from here on and refresh never
            // moves the state again.
            state = 3;
        }
        release();
    }

    public void release()
    {
        timer.cancel();
        storage.close();
        synchronized (this)
        {
            if (server != null)
            {
                try
                {
                    server.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
