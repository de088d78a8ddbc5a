/*
 * Holds process-wide debug settings as static fields. Most trace and debug switches are literal
 * constants, while a few flags and numbers are read once through DebugLog when the class
 * initializes. Every path field and debug stream name is null, and the string and int constants
 * give keys and type codes for file entries. Calling touch runs that initialization, so the
 * DebugLog reads happen at a chosen moment rather than on first access to a non-constant field.
 */
package qnext.external.services.file.common.debug;

import qnext.external.services.debuglog.DebugLog;

public class DebugFlags {

    private static final boolean debugDefault = false ;
    /**
     * Read once from the FSSDebugEx setting, with debugDefault (false) passed as the fallback;
     * debugAlias and traceDebug copy this value, so all three always agree.
     */
    public static final boolean debugEx = DebugLog.getBoolean("FSSDebugEx",debugDefault);
    private static final String debugPrefix = "./services/KDbg_FS_";
    public static final boolean debugAlias = debugEx;
    public static final boolean traceDebug = debugAlias;

    /**
     * Every directory and path field in this block is a null constant.
     */
    public static final String logDir = null;
    public static final String logPath = null;
    public static final String debugPath = null;
    public static final String configDir = null;
    public static final String dataDir = null;
    public static final String tempDir = null;
    public static final String cacheDir = null;

    /**
     * Literal false switches: code guarded by these trace flags never runs unless the literal is
     * edited.
     */
    public static final boolean traceStandardChannel = false;
    public static final boolean traceConfig = false;
    public static final boolean traceSocketAgents = false;
    public static final boolean traceFileTransfers = false;
    public static final boolean traceSocketConnections = false;
    public static final boolean traceShutdown = false;

    public static final boolean traceFileConnections = false;
    public static final boolean traceListeners = false;
    public static final boolean traceTransmitters = false;
    public static final boolean traceWorkQueues = false;
    public static final boolean traceTerminals = false;
    public static final boolean traceSockets = false;
    public static final boolean traceCaches = false;
    public static final boolean traceLocks = false;
    public static final boolean traceShortChannel = false;

    public static final boolean traceRemoteClientAdaptors = false;
    public static final boolean traceEventProxies = false;
    public static final boolean traceCommandFlags = false;

    public static final boolean traceThreads = false;
    public static final boolean traceWaitFlags = false;

    public static final boolean traceFileObjects = false;
    public static final boolean traceStaticCache = false;
    public static final boolean traceCachePaths = false;
    public static final boolean traceLogPaths = false;

    public static final boolean traceRendezvous = false;
    public static final boolean traceOperationGeneration = false;

    public static final boolean tracePrivateFiles = false;
    public static final boolean traceSecurity = false;
    public static final boolean traceManagerOperations = false;
    public static final boolean traceSync = false;
    public static final boolean traceSyncOperations = false;
    /**
     * The only literal true switch in this group; traceRemoteChild copies it, so turning this off
     * also silences remote child tracing.
     */
    public static final boolean traceSupervisor = true;
    public static final boolean traceDirectory = false;
    public static final boolean traceRemoteChild = traceSupervisor;
    public static final boolean traceMultiSocketListener = false;
    public static final boolean traceMultiSocketAdapter = false;
    public static final boolean traceVelocity = false;

    /**
     * Unlike the literal flags above, this and the other DebugLog-backed values below are fixed
     * when the class initializes, so changing the setting later does not change them in the
     * running class.
     */
    public static final boolean traceQueueStates = DebugLog.getBoolean("FSSTraceQueueStates", false );

    /**
     * Integer settings read the same way, with 30000 for FSSTimeoutResponse and 3600000 for
     * FSTimeUpdate passed to DebugLog as fallbacks.
     */
    public static final int timeoutResponse = DebugLog.getInt("FSSTimeoutResponse", 30000);
    public static final int timeUpdate = DebugLog.getInt("FSTimeUpdate", 3600000 );

    public static final boolean traceCache = DebugLog.getBoolean("FSSTraceCache", false );

    /**
     * coreScanner and memoryCache pass true as their fallback, unlike traceCache and
     * traceQueueStates, which pass false.
     */
    public static final boolean coreScanner = DebugLog.getBoolean("FSSCoreScanner", true );

    public static final boolean memoryCache = DebugLog.getBoolean("FSSMemoryCache", true );

    /**
     * Fixed string keys; each constant's value is the part of its name before Key.
     */
    public static final String nameKey = "name";
    public static final String dateKey = "date";
    public static final String sizeKey = "size";
    public static final String isDirKey = "isDir";
    public static final String permKey = "perm";

    /**
     * Entry type codes, 1 for typeFile and 2 for typeDir; being distinct, a single int tells the
     * two apart.
     */
    public static final int typeFile = 1;
    public static final int typeDir = 2;

    /**
     * Debug switches read by the service code; all off.
     */
    public static final boolean CHECK_PATHS = false;
    /**
     * Like CHECK_PATHS, every switch from here to warnInvalidObjects is a literal false, so
     * flipping one means editing and rebuilding this class.
     */
    public static final boolean VERBOSE_BROWSE = false;
    public static final boolean VERBOSE_PATHS = false;
    public static final boolean assertDebug = false;
    public static final boolean cacheDebug = false;
    public static final boolean checkDebug = false;
    public static final boolean checkSearchLists = false;
    public static final boolean checkTypes = false;
    public static final boolean clientLogEnabled = false;
    public static final boolean clientTrace = false;
    public static final boolean configDebug = false;
    public static final boolean configTrace = false;
    public static final boolean debugBrowse = false;
    public static final boolean debugChecks = false;
    public static final boolean debugDataStore = false;
    public static final boolean debugDownload = false;
    public static final boolean debugDragDrop = false;
    public static final boolean debugDuplicates = false;
    public static final boolean debugEnabled = false;
    public static final boolean debugErrors = false;
    public static final boolean debugFileSystem = false;
    public static final boolean debugInit = false;
    public static final boolean debugOutgoing = false;
    public static final boolean debugPermissions = false;
    public static final boolean debugProtocol = false;
    public static final boolean debugRename = false;
    public static final boolean debugSearch = false;
    public static final boolean debugState = false;
    public static final boolean debugTable = false;
    public static final boolean debugTimeout = false;
    public static final boolean debugTiming = false;
    public static final boolean debugUpload = false;
    public static final boolean debugWarnings = false;
    public static final boolean dumpContents = false;
    public static final boolean dumpEnabled = false;
    public static final boolean featureD = false;
    public static final boolean featureJ = false;
    public static final boolean featureK2 = false;
    public static final boolean featureL2 = false;
    public static final boolean featureO2 = false;
    public static final boolean logBrowse = false;
    public static final boolean logFailures = false;
    public static final boolean logFso = false;
    public static final boolean logLocalBrowse = false;
    public static final boolean logLocalPathErrors = false;
    public static final boolean logSearch = false;
    public static final boolean operationDebug = false;
    public static final boolean queueDebug = false;
    public static final boolean searchDataTrace = false;
    public static final boolean searchDebug = false;
    public static final boolean searchLogEnabled = false;
    public static final boolean searchTrace = false;
    public static final boolean serviceTrace = false;
    public static final boolean showDataStorage = false;
    public static final boolean stateDebug = false;
    public static final boolean storageDebug = false;
    public static final boolean strictChecks = false;
    public static final boolean timingEnabled = false;
    public static final boolean traceAdd = false;
    public static final boolean traceBrowse = false;
    public static final boolean traceGui = false;
    public static final boolean traceInit = false;
    public static final boolean traceOperations = false;
    public static final boolean tracePermissions = false;
    public static final boolean traceStatus = false;
    public static final boolean traceTranslation = false;
    public static final boolean validatePaths = false;
    public static final boolean verbose = false;
    public static final boolean verboseDebug = false;
    public static final boolean verboseLog = false;
    public static final boolean warnInvalidObjects = false;

    /**
     * Debug stream names; null means the stream is off.
     */
    public static final String KFS_AUX_LOG_FILENAME = null;
    public static final String STATUS_TRACE = null;
    public static final String configLog = null;
    public static final String configLogTag = null;
    public static final String stateLogTag = null;
    public static final String parseLog = null;
    public static final String queueLog = null;
    public static final String timingLog = null;

    /**
     * Being volatile, a write to this flag from one thread is visible to reads in other threads.
     */
    private static volatile boolean initialized = false;

    /**
     * Empty body: calling it makes the JVM run this class's static initializer first if it has not
     * run yet, which performs the DebugLog reads above; later calls do nothing.
     */
    public static final void touch() {
    }
}
