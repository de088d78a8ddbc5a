/*
 * Holds what the server says of one user, parsed from a PRESENCE frame or built directly. A frame
 * carries eight int-length strings in this order: screen name, nickname, status, away message,
 * idle time, flags, warning level, and capabilities as comma-separated Channel hex strings. The
 * String[] constructor converts each field, throwing NumberFormatException on a bad number and
 * ArrayIndexOutOfBoundsException on fewer than eight fields.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * What the server tells about a user: name, nickname, status code, away
 * message, idle minutes, flags (0x20: away), warning level, capabilities.
 */
public class Address
{
    /**
     * Bit to test against getFlags to tell that a user is away.
     */
    public static final int FLAG_AWAY = 0x20;

    private final String screenName;
    private final String nickname;
    private final int status;
    private final AwayMessage awayMessage;
    private final long idleTime;
    private final int flags;
    private final float warningLevel;
    private final Channel[] capabilities;

    public Address(String screenName, String nickname, int status, String awayMessage,
            long idleTime, int flags, float warningLevel, Channel[] capabilities)
    {
        this.screenName = screenName;
        this.nickname = nickname;
        this.status = status;
        // A null away message becomes an empty one through AwayMessage.
        this.awayMessage = new AwayMessage(awayMessage);
        this.idleTime = idleTime;
        this.flags = flags;
        this.warningLevel = warningLevel;
        this.capabilities = capabilities;
    }

    /** A user known by name only. */
    public Address(String screenName)
    {
        // The nickname equals the screen name; every number is 0 and there are no capabilities.
        this(screenName, screenName, 0, "", 0, 0, 0, new Channel[0]);
    }

    /** From the fields of a PRESENCE frame. */
    public Address(String[] fields)
    {
        this(fields[0], fields[1], Integer.parseInt(fields[2]), fields[3], Long.parseLong(fields[4]),
                Integer.parseInt(fields[5]), Float.parseFloat(fields[6]), parseChannels(fields[7]));
    }

    /** Reads the fields of a PRESENCE frame. */
    public Address(EndianInputStream in) throws IOException
    {
        this(readFields(in));
    }

    private static String[] readFields(EndianInputStream in) throws IOException
    {
        String[] fields = new String[8];
        for (int i = 0; i < fields.length; i++)
        {
            // All eight fields are read the same way, so every value arrives as text and is
            // converted by the String[] constructor.
            fields[i] = in.readIntCString(false);
        }
        return fields;
    }

    private static Channel[] parseChannels(String text)
    {
        // StringTokenizer skips empty tokens, so "" gives no channels and "a,,b" gives two.
        StringTokenizer tok = new StringTokenizer(text, ",");
        Channel[] channels = new Channel[tok.countTokens()];
        for (int i = 0; i < channels.length; i++)
        {
            channels[i] = Channel.parse(tok.nextToken());
        }
        return channels;
    }

    public String getScreenName()
    {
        return screenName;
    }

    /** The name before the '@', for names that carry a domain. */
    public String getUser()
    {
        // Splits at the first '@': "x@y" gives "x", "x@y@z" gives "x", and a name without '@' is
        // returned whole.
        int at = screenName.indexOf('@');
        return at < 0 ? screenName : screenName.substring(0, at);
    }

    /** The domain after the '@', or "". */
    public String getDomain()
    {
        // Splits at the same first '@' as getUser, so "x@y@z" gives "y@z".
        int at = screenName.indexOf('@');
        return at < 0 ? "" : screenName.substring(at + 1);
    }

    public String getNickname()
    {
        return nickname;
    }

    public int getStatus()
    {
        return status;
    }

    public AwayMessage getAwayMessage()
    {
        return awayMessage;
    }

    /** Idle minutes; 0 when not idle. */
    public long getIdleTime()
    {
        return idleTime;
    }

    public int getFlags()
    {
        return flags;
    }

    public float getWarningLevel()
    {
        return warningLevel;
    }

    public Channel[] getCapabilities()
    {
        return capabilities;
    }
}
