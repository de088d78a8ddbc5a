package qnext.client;

///////////////////////////////////////////////////////////////////////////
/**
* Globally used static constants and initialized data
*/
public class PeerConstants
{
    // Beta Mode : Enables debug features and beta warning
    public static final boolean BETA = true;

    // MAJOR Security holes.. must run in debugging mode
    public static final boolean SECURITY_DISABLED = false;

    // Set this when signatures are required
    public static final boolean FORCE_SIGNATURE = false;

    // Set this when sys-err and sys-out are to be echoed
    public static final boolean ECHO_SYS_DEBUG = true;
    /**
     * Echo of the error stream is controlled separately from the standard output echo above.
     */
    public static final boolean ECHO_ERR_DEBUG = true;

    // Turn this on to support a very fault tolerant socket layer
    public static final boolean FAULT_TOLERANT_SOCKETS = false;

    // Enables source code encryption
    public static final boolean ENCRYPT_STREAM = false;

    // Special thread priorities
    public static final int REALTIME_AUDIO_PRIORITY = 7;
    public static final int REALTIME_VIDEO_PRIORITY = 6;

    // Set this to use UDP-TCP bridges internally
    public static final boolean USE_UDP_TCP_BRIDGE = false;

    // Server Addresses
    public static final String REDIRECT_SERVER
        = "https://redirect.vendor.example/service/redirect";
    public static final String STAGING_SERVER
        = "https://redirect.staging.example/service/redirect";
    public static final String REDIRECT_DNS_SERVER = "vendor.example";
    public static final String STAGING_DNS_SERVER = "staging.example";

    // Used for the initial join group name
    public static final String GROUP_GENERAL = "contacts.general";

    // Special QNLive Symbols
    public static final String HTTP_WRAPPER = "QNLIVE.HTTP_WRAPPER";
    public static final String HTTP_JAVA_WRAPPER = "QNLIVE.JAVA_HTTP_WRAPPER";
    public static final String LIVE_WELCOME = "QNLIVE.WELCOME";
    public static final String LIVE_CONTENT = "QNLIVE.CONTENT";
    public static final String LIVE_README = "QNLIVE.README";

    // Special node names
    public static final String PEERNODE_VIDEO = "Video Conference";
    public static final String PEERNODE_TRANSFER = "File Transfer";
    public static final String PEERNODE_MESSAGE = "Instant Message";

    // Common Dialog
    public static final String COMMON_DIALOG_JAR = "services/commondialogs.jar";
    public static final String COMMON_DIALOG_RESOURCE = "com/zalrelix/common/dialog";

    // Enable Garbage Collects on low memory
    public static final boolean COMPACT_MEMORY_ACTIVE = false;

    // Config file version
    public static final int CONFIG_VERSION = 1001;

    // Maximum amount of missed pulses
    public static final int PULSE_FAIL_COUNT = 20;

    // The generic OEM id
    public static final int DEFAULT_OEM = 1000;

    // Backlog for queue of connections
    public static final int BACKLOG = 100;

    // Defaults
    public static final String DEFAULT_SKIN = "brockton";
    public static final String MAIN_JAR = "qnext.jar";
    public static final String EMOTICON_JAR = "emoticon.jar";

    // Cache Settings
    public static final long CACHE_LIMIT = 400 * 1024 * 1024; // maximum of 400 Megs in the cache
    /**
     * Multiplying before the int literals overflow is avoided by the 1000L factor, so 30 days come
     * to 2,592,000,000 ms, which is larger than Integer.MAX_VALUE.
     */
    public static final long CACHE_EXPIRE = 30 * (1000L * 60L * 60L * 24L); // expire every 30 days

    // MIME keys
    public static final String UTF_8 = "utf-8";
    public static final String UTF_16 = "utf-16";
    public static final String ISO_8859_1 = "iso-8859-1";

    // Default encoding type for external Strings
    public static final String BASE_ENCODING = "UTF-16";

    // Configuration tags
    public static final String ACCOUNT_SET_FRIENDS = "Account.Friends";
    public static final String ACCOUNT_SET_BANS = "Account.Bans";

    // File names for configuration and data independant of account
    public static final String CONFIG_FILE = "config.xml";
    /**
     * Backup and temporary names are derived from the main config name, so a rename should keep
     * all three in step.
     */
    public static final String CONFIG_BACKUP = "config.xml.bak";
    public static final String CONFIG_TEMP = "config.xml.new";
    public static final String SECURITY_FILE = "security.xml";
    public static final String PROXY_FILE = "proxy.xml";
    public static final String REDETECT_FILE = "redetect";

    // Jar Manifest Tags
    public static final String JAR_VERSION = "Jar-Version";
    public static final String JAR_UNPACK = "Unpack-Directory";
    public static final String JAR_UPDATE = "Update-Modified";
    public static final String JAR_REDETECT = "Redetect";
    public static final String JAR_UPDATE_ONLY = "Update-Only";
    public static final String JAR_MAIN_CLASS = "Main-Class";
    public static final String JAR_ENCODE_CONTROL = "Encode-Control";
    public static final String JAR_IGNORE_SIZE = "Ignore-Size";
    public static final String JAR_PACKAGE_INCLUDE = "Package-Include";

    // Reported index in external IP array
    public static final int REPORTED_IP_INDEX = 0;

    // Detected index in external IP array
    public static final int DETECTED_IP_INDEX = 1;

    // Debug Options
    public static final String VIDEO_DEBUG_TOKEN = "video";
    public static final String CONFERENCE_DEBUG_TOKEN = "conference";
    public static final String VERSION_DEBUG_TOKEN = "version";
    public static final String INITIATOR_DEBUG_TOKEN = "initiator";
    public static final String SKINACTION_DEBUG_TOKEN = "skinaction";
    public static final String SKINEVAL_DEBUG_TOKEN = "skineval";
    public static final String CONFIG_DEBUG_TOKEN = "config";
    public static final String ZONE_DEBUG_TOKEN = "zone";
    public static final String ACCOUNT_DEBUG_TOKEN = "account";
    public static final String SPELL_DEBUG_TOKEN = "spell";
    public static final String UDP_DEBUG_TOKEN = "udp";
    public static final String CONNECT_DEBUG_TOKEN = "connect";
    public static final String BROADCAST_DEBUG_TOKEN = "broadcast";
    public static final String SEARCH_DEBUG_TOKEN = "search";
    public static final String AUDIO_DEBUG_TOKEN = "audio";
    public static final String SERVER_LOG_TOKEN = "log";
    public static final String HTTP_DEBUG_TOKEN = "http";
    public static final String PROXY_DEBUG_TOKEN = "proxy";
    public static final String CACHE_DEBUG_TOKEN = "cache";
    public static final String PEER_CONNECT_DEBUG_TOKEN = "peer";
    public static final String THREADPOOL_DEBUG_TOKEN = "threadpool";
    public static final String PORT_DEBUG_TOKEN = "port";
    public static final String MEMORY_DEBUG_TOKEN = "memory";
    public static final String FTAPI_DEBUG_TOKEN = "ftapi";
    public static final String SECURITY_DEBUG_TOKEN = "security";
    public static final String URL_DEBUG_TOKEN = "url";
    public static final String PROTOCOL_DEBUG_TOKEN = "protocol";
    public static final String UPNP_DEBUG_TOKEN = "upnp";
    public static final String SERVICE_DEBUG_TOKEN = "service";
    public static final String STREAMING_DEBUG_TOKEN = "streaming";
    public static final String CRC_DEBUG_TOKEN = "crc";
    public static final String CODEBASE_DEBUG_TOKEN = "codebase";
    public static final String CODESTREAM_DEBUG_TOKEN = "codestream";
    /**
     * Only names listed here are in this array; a new debug token must be added here as well as
     * declared above.
     */
    public static final String[] DEBUG_TOKEN_LIST =
    {
        VIDEO_DEBUG_TOKEN,
        CONFERENCE_DEBUG_TOKEN,
        VERSION_DEBUG_TOKEN,
        INITIATOR_DEBUG_TOKEN,
        SKINACTION_DEBUG_TOKEN,
        SKINEVAL_DEBUG_TOKEN,
        CONFIG_DEBUG_TOKEN,
        ZONE_DEBUG_TOKEN,
        ACCOUNT_DEBUG_TOKEN,
        SPELL_DEBUG_TOKEN,
        UDP_DEBUG_TOKEN,
        CONNECT_DEBUG_TOKEN,
        BROADCAST_DEBUG_TOKEN,
        SEARCH_DEBUG_TOKEN,
        AUDIO_DEBUG_TOKEN,
        SERVER_LOG_TOKEN,
        HTTP_DEBUG_TOKEN,
        PROXY_DEBUG_TOKEN,
        CACHE_DEBUG_TOKEN,
        PEER_CONNECT_DEBUG_TOKEN,
        THREADPOOL_DEBUG_TOKEN,
        PORT_DEBUG_TOKEN,
        MEMORY_DEBUG_TOKEN,
        SERVICE_DEBUG_TOKEN,
        STREAMING_DEBUG_TOKEN,
        CRC_DEBUG_TOKEN,
        FTAPI_DEBUG_TOKEN,
        CODEBASE_DEBUG_TOKEN,
        CODESTREAM_DEBUG_TOKEN,
        SECURITY_DEBUG_TOKEN,
        URL_DEBUG_TOKEN,
        PROTOCOL_DEBUG_TOKEN,
        UPNP_DEBUG_TOKEN,
    };

    // Preload frames for faster and more memory-intensive skins
    public static final boolean SKINFRAME_PRELOAD = false;

    // Time slice for listeners
    public static final int LISTENER_SLICE = 600;

    // Root UID
    public static final int UID_WORLD = -100;

    // Browser list of protocols
    public static final int UID_BROWSER_ALL = -101;

    // Browser Filtered list of peer list types
    public static final int UID_PEER_ALL = -102;
    /**
     * These reserved uids are negative and start at -100 so they cannot collide with ordinary
     * non-negative user ids.
     */
    public static final int UID_PEER_GROUP = -103;
    public static final int UID_PEER_ONLINE = -104;
    public static final int UID_PEER_ANONYMOUS = -105;
    public static final int UID_PEER_KNOWN = -106;

    // List of supported protocols
    public static final int UID_PROTOCOLS = -107;

    // List of valid proxies
    public static final int UID_PROXIES = -108;

    // Limbo
    public static final int UID_LIMBO = -109;

    // Version of the user list
    public static final int USERLIST_VERSION = 100;

    // versions of all folder except group folder
    public static final int USERLIST_FIRSTGROUP_VERSION = 100;

    // First uid for userbase
    public static final int UID_PROTOCOL_BASE = -200;

    // First user uid for universal userbase
    public static final int UID_PROTOCOL_USERBASE = -1000;

    // First user uid for E-Mail
    public static final int UID_PROTOCOL_EMAIL = -100000;

    // ZoneID numbers of internal zones
    public static final int ZONEID_LIMBO = 0;
    /**
     * Internal zone ids sit below ZONEID_USER (100), which matches USER_ZONE_ID_START.
     */
    public static final int ZONEID_KNOWNPEERS = 1;
    public static final int ZONEID_UNKNOWNPEERS = 2;
    public static final int ZONEID_USER = 100;

    // Port used by web requests
    public static final int WEB_PORT_CLEAR = 80;
    public static final int WEB_PORT_SSL = 443;

    // Port used for peer-to-peer connects
    public static final int PEERLINK_PORT = 5235;
    public static final int PEERLINK_UDPPORT = 5237;

    // Timeout periods
    public static final int UDP_RECEIVE_TIMEOUT = 3500;
    public static final int TRIGGER_TIMEOUT = 7000;
    public static final int INITIATE_TIMEOUT = 12000;

    // Use HUD layout
    public static final boolean USER_LAYOUT_GRID = false;

    // User Lightweight JMF or TPK JMF
    public static final boolean LIGHTWEIGHT_JMF = false;

    // Number of ports to reserve and test for calls
    public static final int VIDEO_PORTBLOCK = 4;

    // Controls how often information travels through the backbone web
    public static final int PING_RESOLUTION = 5000;     // milli update cycles
    /**
     * At PING_RESOLUTION of 5000 ms, 12 iterations give roughly 60 s before destruction.
     */
    public static final int PING_ITERATE = 12;          // iterations before destruction
    public static final int PONG_ITERATE = 120;         // bounce delay
    public static final int INITIATE_RESOLUTION = 300;  // milli wait timer delay
    /**
     * 60 iterations at 300 ms give roughly 18 s of initiate waiting.
     */
    public static final int INITIATE_ITERATE = 60;      // iterations before giving up
    public static final int REFRESH_IP_RESOLUTION = 5400; // refresh IP response delay

    // Maximum system data received from link - 2048
    public static final int MAX_SYSTEM_DATA_LENGTH = 2048;

    // Maximum number of external zones
    public static final int MAX_EXTERNAL_ZONES = 64;

    // Number of times to try connecting to a primary server
    public static final int CONNECT_ATTEMPTS = 3;
    public static final int DUPCONNECT_ATTEMPTS = 4;

    // Accessible events
    public static final int ACCESSIBLE_VERSION = 1;
    /**
     * Each accessible event is a distinct power of two so several can be combined in one int and
     * tested separately.
     */
    public static final int ACCESSIBLE_CONNECTION = 2;
    public static final int ACCESSIBLE_LOGON = 4;
    public static final int ACCESSIBLE_GENERAL = 8;
    public static final int ACCESSIBLE_CONNECTING = 16;
    public static final int ACCESSIBLE_VERSION_DONE = 32;
    /**
     * All bits set (-1), so a test against any single accessible flag above always succeeds.
     */
    public static final int ACCESSIBLE_ALL = ~0;

    // Start of zone IDs used for user-made remote and local zones
    public static final int USER_ZONE_ID_START = 100;

    // Error zone IDs
    public static final int ERROR_ZONE_ID_START = 10000;

    // Maximum data units used by the search functions
    public static final int MAX_SEARCH_HITS = 30;
    /**
     * 225 total equals three times MAX_PROPOGATE_SEARCH (75).
     */
    public static final int MAX_PROPOGATE_SEARCH = 75;
    public static final int MAX_TOTAL_SEARCH = 225;
    public static final long SEARCH_TIMEOUT_MAX = 60000L; // 60 seconds
    public static final long SEARCH_TIMEOUT_MIN = 20000L; // 20 seconds
    /**
     * Stepping 6 s down from the 60 s maximum reaches the 20 s minimum after about seven steps.
     */
    public static final long SEARCH_TIMEOUT_DEC = 6000L;  // 6 seconds
    public static final int SEARCH_MAX_DEPTH = 5;

    // Strength of the encryption
    public static final int ENCRYPT_STRENGTH = 192;

    // Raw IP of localhost used for local connections
    public static final String RAW_LOCAL_HOST = "127.0.0.1";

    // Maximum number of non persistant connections to maintain per session
    public static final int MAX_NONPERSIST_CONNECTS = 4;

    // Maximum zone name length
    public static final int MAX_ZONENAME_LENGTH = 32;

    public static final int PEER_WRAP_VERSION = 1001;

    // Versions of the communication (BCS = Backbone Connection String)
    public static final String BCS_INITIATOR = "QN-I:UTF-16";
    public static final String BCS_RESPONDER = "QN-R:UTF-16";

    /***********************************************************************/
    /**************************** BCI Definitions **************************/
    /***********************************************************************/

    // BCI Protocol numbers
    public static final int BCI_LOW = 0;

    // These SHOULD NOT CHANGE
    public static final int BCI_INITIATOR = 0;
    /**
     * Protocol numbers are exchanged between peers, so renumbering breaks interoperability with
     * peers built from other numberings.
     */
    public static final int BCI_RESPONDER = 1;
    public static final int BCI_PING = 2;
    public static final int BCI_PONG = 3;
    public static final int BCI_IDENTIFY = 4;
    public static final int BCI_REQUEST_NAME = 5;
    public static final int BCI_NAME = 6;
    public static final int BCI_ZONES = 7;
    public static final int BCI_PROXY_REQUEST = 8;
    public static final int BCI_PROXY_RESPONSE = 9;
    public static final int BCI_PROXY_CONNECT = 10;
    public static final int BCI_CONNECT_REQUEST = 11;
    public static final int BCI_CONNECT_RESPONSE = 12;
    public static final int BCI_PROXY_SERVER = 13;
    public static final int BCI_PROXY_CLIENT = 14;
    public static final int BCI_ZONE_TRANSFER = 15;
    public static final int BCI_SERVICE_TRANSFER = 16;
    public static final int BCI_RESYNC = 17;
    public static final int BCI_CONNECT_FAILURE = 18;
    public static final int BCI_UDP_TRANSFER = 19;
    public static final int BCI_HTTP_TRANSFER = 20;
    public static final int BCI_KEY_INITIATE = 21;
    public static final int BCI_KEY_EXCHANGE = 22;
    public static final int BCI_PROXY_DENIED = 23;
    public static final int BCI_NEW_PEER = 24;
    public static final int BCI_NEW_PEER_PROXY = 25;
    public static final int BCI_ZONE_SYNOPSIS = 26;
    public static final int BCI_ZONE_SYNOPSIS_DATA = 27;
    public static final int BCI_ZONE_LIST_CHANGE = 28;
    public static final int BCI_USER_STATE = 29;
    public static final int BCI_LOCAL_PROXY = 30;
    public static final int BCI_ECHO_IN_VISITORS = 31;
    public static final int BCI_USER_SYNOPSIS = 32;
    public static final int BCI_USER_SYNOPSIS_DATA = 33;
    public static final int BCI_ZONE_POPULATION = 34;
    public static final int BCI_PROXY_MESSAGE = 35;
    public static final int BCI_PROXY_MESSAGE_FAILED = 36;
    public static final int BCI_PROXY_MESSAGE_DISPATCHED = 37;
    public static final int BCI_PROXY_MESSAGE_REQUEST = 38;
    public static final int BCI_PROXY_REFRESH_IP = 39;
    public static final int BCI_PROXY_MESSAGE_REVERSE = 40;
    public static final int BCI_PROXY_IPSET = 41;
    public static final int BCI_CLIENT_ORDERED_CLOSE = 42;
    public static final int BCI_THREAD_IDENTIFICATION = 43;
    public static final int BCI_FAULT_NOTIFICATION = 44;
    public static final int BCI_CLIENT_CLOSING = 45;

    // Limit
    public static final int BCI_HIGH = 99;

    /***********************************************************************/
    /**************************** BZI Definitions **************************/
    /***********************************************************************/

    public static final int BZI_ZONE_PROFILE = 101;
    /**
     * The BZI numbers start above BCI_HIGH (99), so a range check against BCI_LOW..BCI_HIGH keeps
     * the two families apart.
     */
    public static final int BZI_ZONE_DESCRIPTION = 102;
    public static final int BZI_CLIENT_TRANSFER = 103;
    public static final int BZI_CLIENT_CLASS = 104;
    public static final int BZI_LOAD_CLASS = 105;
    public static final int BZI_LOAD_RESOURCE = 106;

    /***********************************************************************/
    /**************************** Sound and Drag Definitions ***************/
    /***********************************************************************/

    // Sounds
    public static final String SOUND_NOTIFY = "notify";
    public static final String SOUND_ERROR = "error";
    public static final String SOUND_QUESTION = "question";

    // Drag Definitions
    public static final String DNDFILE = "file:";
    ///////////////////////////////////////////////////////////////////////////

    /***********************************************************************/
    /*************************** Client State Definitions ******************/
    /***********************************************************************/

    // Settings handling
    public static final boolean SORT_MASTER_NODES = true;
    public static final boolean ALTERNATE_OFFLINE_BACKGROUND = true;
    public static final boolean ALTERNATE_BANNED_BACKGROUND = false;

    // Actions for openURL
    public static final String PERFORM = "perform";
    public static final String PROPERTIES = "properties";

    // Null IP addresses
    public static final String EMPTY_IP = "0.0.0.0";
    public static final String NULL_IP = "0.0.0.0-0";
    public static final String OFFLINE_IP = NULL_IP+":"+NULL_IP;
    public static final String PROXY_OFFLINE_IP = ":"+NULL_IP+":"+NULL_IP;

    /***********************************************************************/
    /*************************** QNURL Definitions *************************/
    /***********************************************************************/

    public static final String URL_SKIN_CHOOSER = "URLSC";
    public static final String URL_DICTIONARY = "URLDC";
    public static final String URL_SERVER_NEWS = "URLSU";
    public static final String URL_CONTENTS = "URLQC";
    public static final String URL_README = "URLRM";
    public static final String URL_QNEXT = "URLQN";
    public static final String URL_AD = "URLSA";
    public static final String URL_UNKNOWN = "URLUK";
    public static final String URL_UPDATE = "URLUP";
    public static final String URL_FIREWALL = "URLFW";
    public static final String URL_WELCOME = "URLWL";
    public static final String URL_PUBLIC = "URLPB";
    public static final String URL_PASSWORD = "URLPW";
    public static final String URL_PRIVACY = "URLPR";
    public static final String URL_QUICKSTART = "URLQS";

    /** External IP Address **/
    public static final int CONNECT_PROXY_REQUIRED = 1;
    /**
     * Mask covering the two outgoing-connection bits, 2 | 4 = 6; masking a value with it yields
     * CONNECT_OUT_FULL, CONNECT_OUT_RESTRICTED or CONNECT_OUT_NONE.
     */
    public static final int CONNECT_OUT_CAPABILITIES = 2 | 4;
    /**
     * Full outbound access is the absence of both capability bits, so it must stay zero to be
     * detectable through the mask.
     */
    public static final int CONNECT_OUT_FULL = 0;
    public static final int CONNECT_OUT_RESTRICTED = 2;
    public static final int CONNECT_OUT_NONE = 4;
}
