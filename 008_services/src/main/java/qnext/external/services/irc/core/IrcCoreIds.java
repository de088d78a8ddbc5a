/*
 * Gives each of the engine's texts its own int id, counting up in declaration order from the
 * static counter nextId. The ids are only keys for text lookup, so what matters is that they are
 * distinct and stay in their range, not what each number is.
 */
package qnext.external.services.irc.core;

/**
 * The ids of the engine's texts, looked up through MessageLookup. They start at 1 << 11, below the
 * part's own ids, so that one table can hold them all.
 */
public final class IrcCoreIds {
	/**
	 * Static initializers run in the order they are written, so each constant takes the counter's
	 * current value and then increments it. Adding, removing or reordering a constant shifts the
	 * value of every constant after it, so any stored number would then point at a different text.
	 */
	private static int nextId = 1 << 11;

	/* Server messages: {0} is the host, {1} the port where they have them. */
	public static final int SERVER_CONNECTING = nextId++;
	public static final int SERVER_LOGIN = nextId++;
	public static final int SERVER_DISCONNECTING = nextId++;
	public static final int SERVER_DISCONNECTED = nextId++;
	public static final int SERVER_NOT_CONNECTED = nextId++;
	public static final int SERVER_UNABLE_TO_CONNECT = nextId++;
	public static final int SERVER_UNABLE_TO_CONNECT_STILL = nextId++;
	public static final int SERVER_HOST_NAME_EMPTY = nextId++;
	public static final int SERVER_ERROR = nextId++;
	/* Command interpreter messages. */
	public static final int INTERPRETOR_NOT_ON_CHANNEL = nextId++;
	public static final int INTERPRETOR_UNKNOWN_DCC = nextId++;
	public static final int INTERPRETOR_INSUFFICIENT_PARAMETERS = nextId++;
	public static final int INTERPRETOR_BAD_CONTEXT = nextId++;
	public static final int INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT = nextId++;
	public static final int INTERPRETOR_IGNORE_ON = nextId++;
	public static final int INTERPRETOR_IGNORE_OFF = nextId++;
	public static final int INTERPRETOR_MULTISERVER_DISABLED = nextId++;
	/* DCC messages. */
	public static final int DCC_WAITING_INCOMING = nextId++;
	public static final int DCC_UNABLE_TO_OPEN_CONNECTION = nextId++;
	public static final int DCC_CONNECTION_ESTABLISHED = nextId++;
	public static final int DCC_CONNECTION_CLOSED = nextId++;
	public static final int DCC_ERROR = nextId++;
	public static final int DCC_UNABLE_TO_SEND_TO = nextId++;
	public static final int DCC_BAD_CONTEXT = nextId++;
	public static final int DCC_NOT_CONNECTED = nextId++;
	public static final int DCC_UNABLE_PASSIVE_MODE = nextId++;
	public static final int DCC_STREAM_CLOSED = nextId++;
	public static final int DCC_CHAT_REQUEST = nextId++;
	public static final int DCC_CHAT_REQUEST_SECURITY_WARNING = nextId++;
	public static final int DCC_CHAT_REQUEST_TITLE = nextId++;
	public static final int DCC_GET_REQUEST = nextId++;
	public static final int DCC_GET_REQUEST_SECURITY_WARNING = nextId++;
	public static final int DCC_CONNECTION_FAILED = nextId++;
	/**
	 * This id belongs to the DCC group only by its position: it takes 2081, right after
	 * DCC_CONNECTION_FAILED at 2080.
	 */
	public static final int NO_LOCAL_ADDRESS = nextId++;
	/* CTCP messages. */
	public static final int NOTICE_REPLY = nextId++;
	public static final int CLIENTINFO_REPLY = nextId++;
	public static final int CTCP_PING_REPLY = nextId++;
	public static final int CTCP_PING = nextId++;
	public static final int VERSION_PREFIX = nextId++;
	/* Ident server messages. */
	public static final int IDENT_FAILED_LAUNCH = nextId++;
	public static final int IDENT_REQUEST = nextId++;
	public static final int IDENT_ERROR = nextId++;
	public static final int IDENT_REPLIED = nextId++;
	public static final int IDENT_DEFAULT_USER = nextId++;
	public static final int IDENT_NO_USER = nextId++;
	public static final int IDENT_RUNNING_ON_PORT = nextId++;
	public static final int IDENT_LEAVING = nextId++;
	public static final int IDENT_NONE = nextId++;
	public static final int IDENT_UNKNOWN = nextId++;
	public static final int IDENT_UNDEFINED = nextId++;
	/* User information. */
	public static final int ASL_MALE = nextId++;
	public static final int ASL_FEMALE = nextId++;
	public static final int ASL_UNKNOWN = nextId++;
	public static final int REPLY_IDLE = nextId++;
	public static final int REPLY_SIGNON = nextId++;
	/* Command handler messages. */
	public static final int COMMAND_ERROR = nextId++;
	public static final int USER_IGNORED = nextId++;
	/**
	 * This is the last id, 2105, which makes 58 ids in all; the counter is left at 2106.
	 */
	public static final int USER_UNIGNORED = nextId++;

	/**
	 * The class only holds constants, and the private constructor keeps it from being
	 * instantiated.
	 */
	private IrcCoreIds() {
	}
}
