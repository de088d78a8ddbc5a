/*
 * Names IRC client commands as uppercase string constants, each value equal to its field name, and
 * collects them all in COMMAND_NAMES for callers that need the full set. The class has only static
 * members and is abstract, so it cannot be instantiated directly and is used through its
 * constants.
 */
package qnext.external.services.irc.qnext.support;

/**
 * IRC Commands.
 */
public abstract class Commands
{
    public static final String ALIAS = "ALIAS";

    public static final String JOIN = "JOIN";

    public static final String EXECUTE = "EXECUTE";

    public static final String HELP = "HELP";

    public static final String SERVER = "SERVER";

    public static final String NICK = "NICK";

    public static final String LIST = "LIST";

    public static final String NAMES = "NAMES";

    public static final String WHO = "WHO";

    public static final String WHOWAS = "WHOWAS";

    public static final String WHOIS = "WHOIS";

    public static final String USERHOST = "USERHOST";

    public static final String AWAY = "AWAY";

    public static final String QUIT = "QUIT";
    
    public static final String LEAVE = "LEAVE";

    public static final String ME = "ME";

    public static final String MSG = "MSG";

    public static final String PRIVMSG = "PRIVMSG";

    public static final String NOTICE = "NOTICE";

    public static final String QUERY = "QUERY";

    public static final String CTCP = "CTCP";

    public static final String DCC = "DCC";

    // DCC subcommands
    public static final String CHAT = "CHAT";

    public static final String SEND = "SEND";

    public static final String TOPIC = "TOPIC";

    public static final String MODE = "MODE";

    public static final String KICK = "KICK";

    public static final String INVITE = "INVITE";

    public static final String LINKS = "LINKS";

    public static final String ADMIN = "ADMIN";

    public static final String MOTD = "MOTD";

    public static final String USERIP = "USERIP";

    public static final String STATS = "STATS";

    public static final String TRACE = "TRACE";

    public static final String SILENCE = "SILENCE";

    public static final String PART = "PART";

    public static final String CNOTICE = "CNOTICE";

    public static final String CPRIVMSG = "CPRIVMSG";

    public static final String LUSERS = "LUSERS";

    public static final String MAP = "MAP";

    public static final String TIME = "TIME";

    public static final String INFO = "INFO";

    public static final String VERSION = "VERSION";

    public static final String RAW = "RAW";

    public static final String ISON = "ISON";

    public static final String PING = "PING";

    public static final String PONG = "PONG";

    /**
     * Lists every constant declared above in declaration order, 47 names, including CHAT and SEND;
     * a command added as a constant must also be added here to appear in the list.
     */
    public static final String[] COMMAND_NAMES =
    {ALIAS, JOIN, EXECUTE, HELP, SERVER, NICK, LIST, NAMES, WHO, WHOWAS, WHOIS,
            USERHOST, AWAY, QUIT, LEAVE, ME, MSG, PRIVMSG, NOTICE, QUERY, CTCP, DCC, CHAT,
            SEND, TOPIC, MODE, KICK, INVITE, LINKS, ADMIN, MOTD, USERIP, STATS, TRACE,
            SILENCE, PART, CNOTICE, CPRIVMSG, LUSERS, MAP, TIME, INFO, VERSION, RAW,
            ISON, PING, PONG};;

    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * the list every later caller sees.
     */
    public static final String[] getCommandNames()
    {
        return COMMAND_NAMES;
    }
}
