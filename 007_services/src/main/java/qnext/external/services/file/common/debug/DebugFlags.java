package qnext.external.services.file.common.debug;

import qnext.external.services.debuglog.DebugLog;

public class DebugFlags {

    private static final boolean debugDefault = false ;
    /**
     * Read once at class load; every alias below follows this value and cannot change later.
     */
    public static final boolean debugEx = DebugLog.getBoolean("FSSDebugEx",debugDefault);
    private static final String debugPrefix = "./services/KDbg_FS_";
    /**
     * Both aliases take their value from debugEx at load time.
     */
    public static final boolean debugAlias = debugEx;
    public static final boolean traceDebug = debugAlias;

    /**
     * These paths are constant nulls, so any use must handle null.
     */
    public static final String logDir = null;
    public static final String logPath = null;
    public static final String debugPath = null;
    public static final String configDir = null;
    public static final String dataDir = null;
    public static final String tempDir = null;
    public static final String cacheDir = null;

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
    public static final boolean traceSupervisor = true;
    public static final boolean traceDirectory = false;
    /**
     * Tied to traceSupervisor at compile time, so it is true as well.
     */
    public static final boolean traceRemoteChild = traceSupervisor;
    public static final boolean traceMultiSocketListener = false;
    public static final boolean traceMultiSocketAdapter = false;
    public static final boolean traceVelocity = false;

    /**
     * Fixed once at class load; a setting changed later has no effect.
     */
    public static final boolean traceQueueStates = DebugLog.getBoolean("FSSTraceQueueStates", false );

    /**
     * In milliseconds; the default of 30000 is 30 seconds.
     */
    public static final int timeoutResponse = DebugLog.getInt("FSSTimeoutResponse", 30000);
    /**
     * Note the key is "FSTimeUpdate", not "FSS"; the default of 3600000 milliseconds is one hour.
     */
    public static final int timeUpdate = DebugLog.getInt("FSTimeUpdate", 3600000 );

    public static final boolean traceCache = DebugLog.getBoolean("FSSTraceCache", false );

    /**
     * Unlike most flags here, this one and memoryCache default to true.
     */
    public static final boolean coreScanner = DebugLog.getBoolean("FSSCoreScanner", true );

    public static final boolean memoryCache = DebugLog.getBoolean("FSSMemoryCache", true );

    public static final String nameKey = "name";
    public static final String dateKey = "date";
    public static final String sizeKey = "size";
    public static final String isDirKey = "isDir";
    public static final String permKey = "perm";

    public static final int typeFile = 1;
    public static final int typeDir = 2;

    private static volatile boolean initialized = false;

    /**
     * Calling this forces class loading, which runs all the setting lookups above.
     */
    public static final void touch() {
    }
}
