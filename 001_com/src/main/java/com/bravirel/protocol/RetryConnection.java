/*
 * Manages one account's session. connect retries failed opens and notifies listeners between
 * attempts; opened sends the login at once; received interprets the login reply, the stored list
 * and the account's own presence before passing frames on. The account's nickname, warning level
 * and login flag are updated only from server frames. Status text, flags, away message and status
 * code live here, and changing any of them resends all four at once. The inner Services, Presence
 * and Location classes read and write these shared fields of the connection.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.io.IOException;

/**
 * The connection of one account to the message server: it logs in once open
 * (and tries to open it again a few times when that fails), and carries the
 * account's requests. Listeners hear <code>onConnect</code> once the server
 * accepts the login, <code>onReply</code> with ERROR when it refuses it,
 * <code>onRetry</code> before each new attempt, and every other frame as
 * <code>onMessage</code>.
 */
public class RetryConnection extends Connection
{
    private final String name;
    private final String password;
    /**
     * At least 1; setRetries clamps lower values, so 0 still means one attempt.
     */
    private int retries = 1;
    /**
     * Volatile so other threads see login and close updates without locking.
     */
    private volatile boolean loggedIn;
    private String nickname;
    private float warningLevel;
    private int privacyMode;
    /**
     * The last status parts given; sendStatus always sends all of them together.
     */
    private int statusCode = 1;
    private AwayMessage awayMessage = new AwayMessage("");
    private KeyPair statusText = new KeyPair("");
    private Identity statusFlags = new Identity(0);
    private final StoredList serverList = new StoredList(this);
    private final Services services = new Services();
    private final Location location = new Location();

    public RetryConnection(String name, String password)
    {
        this.name = name;
        this.password = password;
    }

    /** How many times connect() tries to open the connection. */
    public void setRetries(int retries)
    {
        this.retries = Math.max(1, retries);
    }

    public void connect(String host, int port) throws IOException
    {
        // Cleared first, so a new connection is not seen as logged in before the server accepts
        // the login.
        loggedIn = false;
        for (int attempt = 1; ; attempt++)
        {
            try
            {
                super.connect(host, port);
                return;
            }
            catch (IOException e)
            {
                // With three retries, attempts one and two notify listeners and loop again at
                // once; a third failure rethrows that attempt's exception.
                if (attempt >= retries)
                {
                    throw e;
                }
                fire(7, new Element(this));
            }
        }
    }

    protected void opened() throws IOException
    {
        // Capability names are joined with commas and no trailing separator: three channels give
        // A,B,C, and none gives an empty string.
        StringBuffer caps = new StringBuffer();
        Channel[] channels = getCapabilities();
        for (int i = 0; i < channels.length; i++)
        {
            caps.append(i == 0 ? "" : ",").append(channels[i].toString());
        }
        send(LOGIN, new String[] { name, password, caps.toString() });
    }

    protected void received(int command, String[] fields)
    {
        switch (command)
        {
        case LOGIN_OK:
            // fields[1] must parse as a float, or parseFloat throws before loggedIn is set and
            // listeners are told.
            nickname = fields[0];
            warningLevel = Float.parseFloat(fields[1]);
            loggedIn = true;
            fire(2, new Element(this));
            break;
        case LOGIN_FAILED:
            Element event = new Element(this);
            // A refusal without fields still carries a message, the empty string.
            event.put(ERROR, new ProtocolException(fields.length > 0 ? fields[0] : ""));
            fire(5, event);
            // The connection is dropped only after listeners have heard the refusal.
            disconnect();
            break;
        case LIST:
            // The list is loaded before the frame is passed on, so its handlers already see the
            // new contents.
            serverList.load(fields);
            super.received(command, fields);
            break;
        case PRESENCE:
            // Only an exact, case-sensitive match of the account name updates the nickname and
            // warning level, read from fields 1 and 6. The frame is passed on either way.
            if (fields[0].equals(name))
            {
                nickname = fields[1];
                warningLevel = Float.parseFloat(fields[6]);
            }
            super.received(command, fields);
            break;
        default:
            super.received(command, fields);
        }
    }

    protected void closed(IOException error)
    {
        // Reset before super.closed, so anything that call triggers already sees the account as
        // logged out.
        loggedIn = false;
        super.closed(error);
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public String getName()
    {
        return name;
    }

    public String getNickname()
    {
        return nickname;
    }

    public float getWarningLevel()
    {
        return warningLevel;
    }

    public StoredList getServerList()
    {
        return serverList;
    }

    public Services getServices()
    {
        return services;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setPrivacyMode(int mode) throws IOException
    {
        // Stored before sending, so it keeps the new value even if send throws.
        privacyMode = mode;
        send(PRIVACY, new String[] { String.valueOf(mode) });
    }

    public int getPrivacyMode()
    {
        return privacyMode;
    }

    public void setNickname(String nick) throws IOException
    {
        // Not stored here; getNickname changes only when a login reply or the account's own
        // presence report arrives.
        send(NICK, new String[] { nick });
    }

    public void setStatusText(KeyPair text) throws IOException
    {
        statusText = text;
        sendStatus();
    }

    public void setStatusFlags(Identity flags) throws IOException
    {
        statusFlags = flags;
        sendStatus();
    }

    public void requestAwayMessage(String user) throws IOException
    {
        send(AWAY_REQUEST, new String[] { user });
    }

    public void requestUserInfo(String user) throws IOException
    {
        send(INFO_REQUEST, new String[] { user });
    }

    public void requestServiceConnection() throws IOException
    {
        send(SERVICE_REQUEST, new String[0]);
    }

    /** Asks the server for the stored lists, which answers with them. */
    public void sendConfiguration() throws ProtocolException
    {
        // An IOException is rethrown as a ProtocolException carrying only its message.
        try
        {
            send(LIST_REQUEST, new String[0]);
        }
        catch (IOException e)
        {
            throw new ProtocolException(e.getMessage());
        }
    }

    public void warnUser(String user, boolean anonymously) throws IOException
    {
        // The flag goes out as the text true or false.
        send(WARN, new String[] { user, String.valueOf(anonymously) });
    }

    /** Sends a message of the given type to a user. */
    public void sendMessage(String to, int type, String text) throws IOException
    {
        send(SEND, new String[] { to, String.valueOf(type), text });
    }

    /** Starts a request to a user on a channel, such as a file transfer. */
    public TransferRequest createRequest(String user, Channel channel)
    {
        return new TransferRequest(this, user, channel);
    }

    private void sendStatus() throws IOException
    {
        // Field order: status code, away text, status text name, then flags as a decimal number.
        send(STATUS, new String[] { String.valueOf(statusCode), awayMessage.getText(),
                statusText.getName(), String.valueOf(statusFlags.getFlags()) });
    }

    /** The services of the account on the server. */
    public class Services
    {
        private final Presence presence = new Presence();

        public Presence getPresence()
        {
            return presence;
        }
    }

    /** The account's presence on the server. */
    public class Presence
    {
        public void setStatusCode(int code) throws ProtocolException
        {
            // Writes the outer connection's field before sending, so a failed send still keeps the
            // new code locally.
            statusCode = code;
            try
            {
                sendStatus();
            }
            catch (IOException e)
            {
                throw new ProtocolException(e.getMessage());
            }
        }

        public int getStatusCode()
        {
            return statusCode;
        }
    }

    /** What the server tells others about the account. */
    public class Location
    {
        public void setAwayMessage(AwayMessage message) throws IOException
        {
            // Stored before sending, like the other status setters; every later status send
            // includes it.
            awayMessage = message;
            sendStatus();
        }

        public AwayMessage getAwayMessage()
        {
            return awayMessage;
        }
    }
}
