package imserver;

import com.bravirel.protocol.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the external instant-message networks' servers (AIM, ICQ, MSN,
 * Yahoo codes in the plug-in): a small message server on 127.0.0.1 that the
 * IM library's sessions (com.bravirel.protocol.RetryConnection) log in to.
 * It speaks the library's own frames (Connection.writeFrame/readFrame),
 * keeps each account (its password is the one given at its first login),
 * its buddy, permit and deny lists and its presence, relays messages
 * (instant messages, typing, authorization requests and answers, file
 * invitations) between accounts, keeping those for an account that is
 * offline until it logs in, asks a user added to a list to authorize the
 * one who added it, and tells each account of the presence of the buddies
 * on its list that have authorized it (an answer of 5 authorizes, 6
 * withdraws it). A second login of an account boots the first.
 *
 * Run: java -cp qnext.jar imserver.ImServer [port]   (default 5190)
 */
public class ImServer
{
    private final ServerSocket server;
    /**
     * Accounts live only in this map, so every account, list and queued message is lost when the
     * process ends, whereas the networks' own servers keep registered accounts between runs.
     */
    private final Map accounts = new LinkedHashMap();
    private volatile boolean running = true;

    public ImServer(int port) throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable()
        {
            public void run()
            {
                accept();
            }
        }, "IM server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5190;
        new ImServer(port);
        System.out.println("IM server on 127.0.0.1:" + port);
        synchronized (ImServer.class)
        {
            try
            {
                ImServer.class.wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public void close()
    {
        running = false;
        try
        {
            server.close();
        }
        catch (IOException e)
        {
        }
        synchronized (this)
        {
            for (Iterator i = accounts.values().iterator(); i.hasNext();)
            {
                Account a = (Account) i.next();
                if (a.client != null)
                {
                    a.client.close();
                }
            }
        }
    }

    private void accept()
    {
        while (running)
        {
            try
            {
                final Client client = new Client(server.accept());
                Thread t = new Thread(new Runnable()
                {
                    public void run()
                    {
                        client.serve();
                    }
                }, "IM server client");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** An account and what the server keeps for it. */
    private static class Account
    {
        final String name;
        String password;
        String nick;
        Client client;
        int status;
        String away = "";
        String text = "";
        int flags;
        int privacy;
        int warning;
        String capabilities = "";
        int version;
        final List buddies = new ArrayList(); // { group, user, alias }
        final Set permit = new LinkedHashSet();
        final Set deny = new LinkedHashSet();
        final Set authorized = new LinkedHashSet(); // who may see the account's presence
        final List pending = new ArrayList(); // { from, type, text, time, address }

        Account(String name, String password)
        {
            this.name = name;
            this.password = password;
            this.nick = name;
        }

        /** Whether the watcher lists the account and may see its presence. */
        boolean shows(Account watcher)
        {
            return watcher.lists(name) && authorized.contains(watcher.name) && !deny.contains(watcher.name);
        }

        boolean lists(String user)
        {
            for (Iterator i = buddies.iterator(); i.hasNext();)
            {
                if (((String[]) i.next())[1].equals(user))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private synchronized String[] presence(Account a)
    {
        boolean online = a.client != null;
        return new String[] { a.name, a.nick, String.valueOf(online ? a.status : 0), online ? a.away : "",
                "0", String.valueOf(online ? a.flags : 0), String.valueOf(a.warning), online ? a.capabilities : "" };
    }

    private synchronized String[] list(Account a)
    {
        List f = new ArrayList();
        f.add(String.valueOf(a.version));
        f.add(String.valueOf(a.buddies.size()));
        for (Iterator i = a.buddies.iterator(); i.hasNext();)
        {
            String[] b = (String[]) i.next();
            f.add(b[0]);
            f.add(b[1]);
            f.add(b[2]);
        }
        f.add(String.valueOf(a.permit.size()));
        f.addAll(a.permit);
        f.add(String.valueOf(a.deny.size()));
        f.addAll(a.deny);
        return (String[]) f.toArray(new String[f.size()]);
    }

    /** Tells everyone online who lists the account of its presence. */
    private void announce(Account a)
    {
        String[] p = presence(a);
        List watchers = new ArrayList();
        synchronized (this)
        {
            for (Iterator i = accounts.values().iterator(); i.hasNext();)
            {
                Account w = (Account) i.next();
                if (w != a && w.client != null && a.shows(w))
                {
                    watchers.add(w.client);
                }
            }
        }
        for (Iterator i = watchers.iterator(); i.hasNext();)
        {
            ((Client) i.next()).send(Connection.PRESENCE, p);
        }
        Client own = a.client;
        if (own != null)
        {
            own.send(Connection.PRESENCE, p);
        }
    }

    /** One connection of a client. */
    private class Client
    {
        private final Socket socket;
        private OutputStream out;
        private Account account;

        Client(Socket socket)
        {
            this.socket = socket;
        }

        synchronized void send(int command, String[] fields)
        {
            try
            {
                Connection.writeFrame(out, command, fields);
            }
            catch (IOException e)
            {
                close();
            }
        }

        void close()
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }

        void serve()
        {
            try
            {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                Object[] frame;
                while ((frame = Connection.readFrame(in)) != null)
                {
                    if (!handle(((Integer) frame[0]).intValue(), (String[]) frame[1]))
                    {
                        break;
                    }
                }
            }
            catch (IOException e)
            {
            }
            close();
            Account a = account;
            if (a != null)
            {
                boolean gone;
                synchronized (ImServer.this)
                {
                    gone = a.client == this;
                    if (gone)
                    {
                        a.client = null;
                    }
                }
                if (gone)
                {
                    announce(a);
                }
            }
        }

        private boolean handle(int command, String[] f)
        {
            if (account == null)
            {
                return command == Connection.LOGIN && login(f[0], f[1], f.length > 2 ? f[2] : "");
            }
            Account a = account;
            switch (command)
            {
            case Connection.LIST_ADD:
                boolean added = false;
                synchronized (ImServer.this)
                {
                    if (!a.lists(f[1]))
                    {
                        a.buddies.add(new String[] { f[0], f[1], f[2] });
                        a.version++;
                        added = true;
                    }
                }
                if (added)
                {
                    // the added user is asked to authorize the one who added it
                    relay(a, f[1], "7", f[2]);
                }
                Account buddy = find(f[1]);
                if (buddy != null && buddy.shows(a))
                {
                    send(Connection.PRESENCE, presence(buddy));
                }
                break;
            case Connection.LIST_REMOVE:
                synchronized (ImServer.this)
                {
                    for (Iterator i = a.buddies.iterator(); i.hasNext();)
                    {
                        String[] b = (String[]) i.next();
                        if (b[0].equals(f[0]) && b[1].equals(f[1]))
                        {
                            i.remove();
                            a.version++;
                        }
                    }
                }
                break;
            case Connection.PERMIT_ADD:
            case Connection.PERMIT_REMOVE:
            case Connection.DENY_ADD:
            case Connection.DENY_REMOVE:
                synchronized (ImServer.this)
                {
                    Set set = command <= Connection.PERMIT_REMOVE ? a.permit : a.deny;
                    if (command == Connection.PERMIT_ADD || command == Connection.DENY_ADD)
                    {
                        set.add(f[0]);
                    }
                    else
                    {
                        set.remove(f[0]);
                    }
                    a.version++;
                }
                break;
            case Connection.STATUS:
                synchronized (ImServer.this)
                {
                    a.status = Integer.parseInt(f[0]);
                    a.away = f[1];
                    a.text = f[2];
                    a.flags = Integer.parseInt(f[3]) | (a.away.length() > 0 ? 0x20 : 0);
                }
                announce(a);
                break;
            case Connection.SEND:
                if (f[1].equals("5") || f[1].equals("6"))
                {
                    // the answer to an authorization request
                    synchronized (ImServer.this)
                    {
                        if (f[1].equals("5"))
                        {
                            a.authorized.add(f[0]);
                        }
                        else
                        {
                            a.authorized.remove(f[0]);
                        }
                    }
                    announce(a);
                }
                relay(a, f[0], f[1], f[2]);
                break;
            case Connection.AWAY_REQUEST:
                Account other = find(f[0]);
                send(Connection.AWAY, new String[] { f[0], other == null || other.client == null ? "" : other.away });
                break;
            case Connection.INFO_REQUEST:
                Account user = find(f[0]);
                if (user != null)
                {
                    send(Connection.INFO, presence(user));
                }
                break;
            case Connection.WARN:
                Account warned = find(f[0]);
                if (warned != null)
                {
                    synchronized (ImServer.this)
                    {
                        warned.warning = Math.min(100, warned.warning + 10);
                    }
                    announce(warned);
                }
                break;
            case Connection.LIST_REQUEST:
                send(Connection.LIST, list(a));
                break;
            case Connection.PRIVACY:
                synchronized (ImServer.this)
                {
                    a.privacy = Integer.parseInt(f[0]);
                }
                break;
            case Connection.NICK:
                synchronized (ImServer.this)
                {
                    a.nick = f[0];
                }
                announce(a);
                break;
            case Connection.SERVICE_REQUEST:
                send(Connection.SERVICE, new String[] { "127.0.0.1", String.valueOf(getPort()) });
                break;
            case Connection.LOGOUT:
                return false;
            default:
            }
            return true;
        }

        private boolean login(String name, String password, String capabilities)
        {
            Account a;
            Client previous;
            synchronized (ImServer.this)
            {
                a = (Account) accounts.get(name);
                if (a == null)
                {
                    // Any unknown name is accepted here and becomes an account whose password is
                    // the one given now, whereas the networks' own servers only let registered
                    // accounts log in.
                    a = new Account(name, password);
                    accounts.put(name, a);
                }
                if (a.password == null)
                {
                    a.password = password;
                }
                if (!a.password.equals(password))
                {
                    send(Connection.LOGIN_FAILED, new String[] { "Incorrect password" });
                    return false;
                }
                previous = a.client;
                a.client = this;
                a.status = 1;
                a.away = "";
                a.flags = 0;
                a.capabilities = capabilities;
                account = a;
            }
            if (previous != null)
            {
                previous.send(Connection.RECEIVE, new String[] { "", "99", "Signed on at another location",
                        String.valueOf(System.currentTimeMillis()), "" });
                previous.close();
            }
            send(Connection.LOGIN_OK, new String[] { a.nick, String.valueOf(a.warning) });
            send(Connection.LIST, list(a));
            List buddies = new ArrayList();
            List pending;
            synchronized (ImServer.this)
            {
                for (Iterator i = a.buddies.iterator(); i.hasNext();)
                {
                    Account b = (Account) accounts.get(((String[]) i.next())[1]);
                    if (b != null && b.client != null && b.shows(a))
                    {
                        buddies.add(b);
                    }
                }
                pending = new ArrayList(a.pending);
                a.pending.clear();
            }
            for (Iterator i = buddies.iterator(); i.hasNext();)
            {
                send(Connection.PRESENCE, presence((Account) i.next()));
            }
            announce(a);
            for (Iterator i = pending.iterator(); i.hasNext();)
            {
                send(Connection.RECEIVE, (String[]) i.next());
            }
            return true;
        }

        private void relay(Account from, String to, String type, String text)
        {
            String[] frame = { from.name, type, text, String.valueOf(System.currentTimeMillis()),
                    socket.getInetAddress().getHostAddress() };
            Client target = null;
            synchronized (ImServer.this)
            {
                Account recipient = (Account) accounts.get(to);
                if (recipient == null)
                {
                    // A message to a name nobody has used yet creates that account with no
                    // password, so whoever logs in first under that name sets it.
                    recipient = new Account(to, null);
                    accounts.put(to, recipient);
                }
                if (recipient.deny.contains(from.name))
                {
                    return;
                }
                if (recipient.client == null)
                {
                    int t = Integer.parseInt(type);
                    if (t != 10 && t != 11)
                    {
                        recipient.pending.add(frame);
                    }
                    return;
                }
                target = recipient.client;
            }
            target.send(Connection.RECEIVE, frame);
        }

        private Account find(String name)
        {
            synchronized (ImServer.this)
            {
                return (Account) accounts.get(name);
            }
        }
    }
}
