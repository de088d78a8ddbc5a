package qnext.external.services.irc.qnext.gui;

import java.text.MessageFormat;

/**
 * Templates for various IRC commands
 */
abstract public class CommandTemplates
{
    /** Nothing */
    static final public String[] NO_COMMANDS = {};

    /** Request the WHOIS info about the selected user */
    static final public String[] WHOIS = { "/WHOIS {0}" };

    /** Open a query window to the selected user */
    static final public String[] QUERY = { "/QUERY {0}" };

    /** Kick the selected user from the channel */
    static final public String[] KICK = { "/KICK {1} {0}" };

    /** Ban the selected user from the channel */
    static final public String[] BAN = { "/MODE {1} +b {0}" };

    /** De-OP the selected user, ban the user from the channel and kick the user */
    static final public String[] DEOP_BAN_KICK = { "/MODE {1} -o {0}",
                                                   "/MODE {1} +b {0}",
                                                   "/KICK {1} {0}" };

    /** OP the selected user */
    static final public String[] OP = { "/MODE {1} +o {0}" };

    /** DE-OP the selected user */
    static final public String[] DEOP = { "/MODE {1} -o {0}" };

    /** Voice the selected user */
    static final public String[] VOICE = { "/MODE {1} +v {0}" };

    /** De-Voice the selected user */
    static final public String[] DEVOICE = { "/MODE {1} -v {0}" };

    /** Send a CTCP PING request to the selected user */
    static final public String[] CTCP_PING = { "/CTCP PING {0}" };

    /** Send a CTCP VERSION request to the selected user */
    static final public String[] CTCP_VERSION = { "/CTCP VERSION {0}" };

    /** Send a CTCP TIME request to the selected user */
    static final public String[] CTCP_TIME = { "/CTCP TIME {0}" };

    /** Send a CTCP FINGER request to the selected user */
    static final public String[] CTCP_FINGER = { "/CTCP FINGER {0}" };

    /** Start a DCC CHAT session with the selected user */
    static final public String[] DCC_CHAT = { "/CTCP DCC CHAT {0}" };

    /** Start a DCC SEND session with the selected user */
    static final public String[] DCC_SEND = { "/CTCP DCC SEND {0}" };

    /** Ignore the selected user */
    static final public String[] IGNORE = { "/IGNORE {0}" };

    /** Remove the selected user from the ignore list */
    static final public String[] UNIGNORE = { "/UNIGNORE {0}" };

    //
    //  Methods
    //

    /**
     * Populates the format string with the arguments.  This will
     * substitute {0} for the target argument, {1} if present for
     * the channel argument, etc.  Use it for formatting commands
     * based on their template in this class.
     *
     * @param template the template
     * @param args the array of arguments used to format the message
     * @returns if successful, the string with the arguments put in place
     */
    static String format(String template, String[] args)
    {
        // MessageFormat treats a single quote as an escape, so a template holding an apostrophe
        // loses it unless the quote is doubled.
        return MessageFormat.format(template, args);
    }

    /**
     * Populates the format string with the arguments.  This will
     * substitute {0} for the target argument of the string passed along.
     *
     * @param template the template
     * @param arg the string argument used to format the message
     * @returns if successful, the string with the arguments put in place
     */
    static String format(String template, String arg)
    {
        // Only {0} can be filled in; a {1} in the template is left as literal text.
        return format(template, new String[] { arg });
    }
}
