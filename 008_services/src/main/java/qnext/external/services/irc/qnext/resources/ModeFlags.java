/*
 * Gives each public int constant a distinct value by post-incrementing one private counter while
 * the class initializes, so values run one apart in declaration order. The last two constants
 * reuse values already assigned rather than drawing new ones, giving 89 public constants over 87
 * values.
 */
package qnext.external.services.irc.qnext.resources;

/**
 * Sequentially numbered integer constants, starting at 4096.
 */
public abstract class ModeFlags {

    /**
     * Starts at 1 << 12 = 4096, so AWAY_REPLY is 4096, invitedToChannel is 4097 and modeFlag86 is 4182.
     */
    private static int nextFlagValue = 1 << 12;

    /**
     * Static fields initialize in textual order, so the counter must stay declared above this
     * line. Each nextFlagValue++ yields the current value and then raises it by one.
     */
    public static final int AWAY_REPLY = nextFlagValue++;
    public static final int invitedToChannel = nextFlagValue++;
    public static final int modeFlag2 = nextFlagValue++;
    public static final int modeFlag3 = nextFlagValue++;
    public static final int modeFlag4 = nextFlagValue++;
    /**
     * Inserting, removing or reordering any constant shifts every value below it. CHANNELS_TITLE
     * is 4096 + 5 = 4101 here, and one new constant above it would make it 4102.
     */
    public static final int CHANNELS_TITLE = nextFlagValue++;
    public static final int CHANNEL_LIST_LABEL = nextFlagValue++;
    public static final int CHANNEL_LIST_LOADING = nextFlagValue++;
    public static final int nickJoined = nextFlagValue++;
    public static final int nickPart = nextFlagValue++;
    public static final int nickKicked = nextFlagValue++;
    public static final int nickQuit = nextFlagValue++;
    public static final int topicChanged = nextFlagValue++;
    public static final int topicChangedBy = nextFlagValue++;
    public static final int modeAppliedBy = nextFlagValue++;
    public static final int modeApplied = nextFlagValue++;
    public static final int nickModeApplied = nextFlagValue++;
    public static final int nickChanged = nextFlagValue++;
    public static final int userModeChanged = nextFlagValue++;
    public static final int operatorModeChanged = nextFlagValue++;
    public static final int ownNickChanged = nextFlagValue++;
    public static final int youJoined = nextFlagValue++;
    /**
     * CONFIGURATION_TITLE sits 22 places after AWAY_REPLY, so it holds 4118, the value
     * PROPERTIES_TITLE copies below.
     */
    public static final int CONFIGURATION_TITLE = nextFlagValue++;
    public static final int invalidPort = nextFlagValue++;
    public static final int invalidAddress = nextFlagValue++;
    /**
     * serverNameRequired is 4096 + 25 = 4121, which MSG_SERVER_REQUIRED shares.
     */
    public static final int serverNameRequired = nextFlagValue++;
    public static final int networkNameRequired = nextFlagValue++;
    public static final int networkRequired = nextFlagValue++;
    public static final int modeFlag28 = nextFlagValue++;
    public static final int duplicateAddress = nextFlagValue++;
    public static final int serverErrorTitle = nextFlagValue++;
    public static final int networkErrorTitle = nextFlagValue++;
    public static final int MSG_NAME_REQUIRED = nextFlagValue++;
    public static final int MSG_NICK_REQUIRED = nextFlagValue++;
    public static final int retrieving = nextFlagValue++;
    public static final int modeFlag35 = nextFlagValue++;
    public static final int listStarted = nextFlagValue++;
    public static final int listReceived = nextFlagValue++;
    public static final int retrieveFailed = nextFlagValue++;
    /**
     * CONNECTION_NODE through DCC_NODE are five consecutive values, 4135 to 4139.
     */
    public static final int CONNECTION_NODE = nextFlagValue++;
    public static final int CHANNELS_NODE = nextFlagValue++;
    public static final int MESSAGES_NODE = nextFlagValue++;
    public static final int DISPLAY_NODE = nextFlagValue++;
    public static final int DCC_NODE = nextFlagValue++;
    public static final int NETWORKS_DIALOG_TITLE = nextFlagValue++;
    public static final int NETWORKS_DIALOG_MESSAGE = nextFlagValue++;
    public static final int modeFlag46 = nextFlagValue++;
    public static final int modeFlag47 = nextFlagValue++;
    public static final int FILE_TYPES_ERROR_CAPTION = nextFlagValue++;
    public static final int FILE_TYPES_ERROR_MESSAGE = nextFlagValue++;
    public static final int DCC_PORT_ERROR = nextFlagValue++;
    public static final int DCC_CONNECTION_ERROR = nextFlagValue++;
    public static final int dccBehaviorFirst = nextFlagValue++;
    public static final int dccBehaviorSecond = nextFlagValue++;
    public static final int dccBehaviorThird = nextFlagValue++;
    public static final int fileTypesColumn = nextFlagValue++;
    public static final int destinationPathColumn = nextFlagValue++;
    public static final int behaviourColumn = nextFlagValue++;
    public static final int NICK_LABEL = nextFlagValue++;
    public static final int NOTE_LABEL = nextFlagValue++;
    public static final int NICK_HEADER = nextFlagValue++;
    public static final int NOTE_HEADER = nextFlagValue++;
    /**
     * NOTIFY_ONLINE and NOTIFY_OFFLINE are 4158 and 4159.
     */
    public static final int NOTIFY_ONLINE = nextFlagValue++;
    public static final int NOTIFY_OFFLINE = nextFlagValue++;
    public static final int SAVE_DIALOG_TITLE = nextFlagValue++;
    public static final int SAVE_DIALOG_MESSAGE = nextFlagValue++;
    public static final int SAVE_DIALOG_APPLY = nextFlagValue++;
    public static final int SAVE_DIALOG_SAVE_ONLY = nextFlagValue++;
    public static final int SAVE_DIALOG_DISCARD = nextFlagValue++;
    public static final int SAVE_DIALOG_CANCEL = nextFlagValue++;
    public static final int nameColumnTitle = nextFlagValue++;
    public static final int countColumnTitle = nextFlagValue++;
    public static final int topicColumnTitle = nextFlagValue++;
    public static final int STATUS_TITLE = nextFlagValue++;
    /**
     * CHANNEL_TITLE is 4170, apart from CHANNELS_TITLE at 4101 and CHANNEL_LIST_TITLE at 4171, so
     * the similar names map to separate values.
     */
    public static final int CHANNEL_TITLE = nextFlagValue++;
    public static final int CHANNEL_LIST_TITLE = nextFlagValue++;
    public static final int DIALOG_TITLE = nextFlagValue++;
    public static final int DCC_TITLE = nextFlagValue++;
    public static final int dccTitle = nextFlagValue++;
    public static final int sendStatus = nextFlagValue++;
    public static final int saveStatus = nextFlagValue++;
    public static final int acceptStatus = nextFlagValue++;
    public static final int NICK_DIALOG_TITLE = nextFlagValue++;
    public static final int NICK_DIALOG_TEXT = nextFlagValue++;
    public static final int modeFlag84 = nextFlagValue++;
    public static final int NICK_DIALOG_OK = nextFlagValue++;
    /**
     * After this line the counter holds 4183. It is private and read nowhere else in the class, so
     * no further values are drawn.
     */
    public static final int modeFlag86 = nextFlagValue++;

    /**
     * Texts that two callers share.
     */
    public static final int MSG_SERVER_REQUIRED = serverNameRequired;
    /**
     * These values come from a runtime counter rather than constant expressions, so none of these
     * fields is a compile-time constant. They cannot serve as switch case labels, and other
     * classes read them at class initialization instead of inlining them. PROPERTIES_TITLE equals
     * CONFIGURATION_TITLE at 4118, so the two cannot be told apart by value.
     */
    public static final int PROPERTIES_TITLE = CONFIGURATION_TITLE;

}
