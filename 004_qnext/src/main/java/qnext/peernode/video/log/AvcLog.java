package qnext.peernode.video.log;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.LoggerBase;

/**
 * The logger with AVC specific categories 
 */
public final class AvcLog {

	private static final String LOG_NAME =	"AVC";
	
	public static final boolean showRegistry;

	public static final boolean logProtocolCmd;

	public static final boolean logGui;
	
	public static final boolean logStreamIn;
	
	public static final boolean logMeasurer;

	public static final boolean logManipulator;
	
	public static final boolean videoResizable;

	public static final boolean smallEntrySize;

	/**
	 * The index of each name must equal the matching category constant below; the array order is
	 * not alphabetical.
	 */
	private static final String [] CATEGORIES = new String[] {
			"Conference", "Conference Participant", "Subscriber", "Subscriber Participant",
			"Video Listener", "Video Controller Listener", "Processor", "Media Wrapper", "Protocol",
			"Response To Conference", "Transmitter", "Capture", "Gui", "Manager", "Configuration", "Node",
			"Input stream", "Output stream"};

	public static final int CONFERENCE = 0;
	public static final int CONFERENCE_PARTICIPANT = 1;
	public static final int SUBSCRIBER = 2;
	public static final int SUBSCRIBER_PARTICIPANT = 3;
	/**
	 * Listed out of order; the value 5 must stay in step with the "Video Controller Listener"
	 * entry.
	 */
	public static final int VIDEO_CONTROLLER_LISTENER = 5;
	public static final int VIDEO_LISTENER = 4;
	public static final int PROCESSOR = 6;
	public static final int MEDIA_WRAPPER = 7;
	public static final int PROTOCOL = 8;
	public static final int CONFERENCE_RESPONSE = 9;
	public static final int TRANSMITTER = 10;
	public static final int CAPTURE = 11;
	public static final int GUI = 12;
	public static final int MANAGER = 13;
	public static final int CONFIGURATION = 14;
	public static final int NODE = 15;
	public static final int INPUT_STREAM = 16;
	public static final int OUTPUT_STREAM = 17;

	// Alias categories sharing the values of the subscriber categories.
	public static final int SUBSCRIBER_PARTICIPANT_ALIAS = 3;
	/**
	 * These aliases repeat the values of SUBSCRIBER and SUBSCRIBER_PARTICIPANT, so their messages
	 * land in those categories.
	 */
	public static final int SUBSCRIBER_ALIAS = 2;

	/**
	 * The logger is created on first need.
	 * Statics initialization order is important, so the flags below are read after it is declared.
	 */
    private static AvcLogImpl logger = null;

    static {
		// The flags are final and read once when the class loads; later settings changes do not
		// reach them.
		showRegistry = getLogger().getBoolean("ShowRegistry", false);
		logProtocolCmd = getLogger().getBoolean("LogProtocolCmd", false);
		logGui = getLogger().getBoolean("LogGui", false);
		logStreamIn = getLogger().getBoolean("LogStreamIn", false);
		logMeasurer = getLogger().getBoolean("LogMeasurer", false);
		logManipulator = getLogger().getBoolean("LogManipulator", false);
		videoResizable = getLogger().getBoolean("VideoResizable", false);
		smallEntrySize = getLogger().getBoolean("SmallEntrySize", false);
    }
    
    /**
     * Synchronized on the class, so at most one logger is ever created even if it is first needed
     * from several threads.
     */
    private static final synchronized LoggerBase getLogger() {
    	if (null == logger) {
    		logger = new AvcLogImpl(LOG_NAME, CATEGORIES, true);
    	}
    	return logger;
    }
    
    /**
     * The LoggerBase subclass used by the AvcLog facade.
     */
	private static class AvcLogImpl extends LoggerBase {
		
		public AvcLogImpl(final String logName, final String [] categories, final boolean setWatcher) {
			super(logName, categories, setWatcher);
		}
		
		/**  sets the log level */
		@Override
		public void setLogLevel(final DebugLog.Level2 logLevel) {
			super.setLogLevel(logLevel);
		}
	}

	/**  sets the log level */
	public static void log(final DebugLog.Level2 logLevel)
	{
		// This uses the field directly, relying on the static block having already created the
		// logger.
		logger.setLogLevel(logLevel);
	}

	/**
	* Logs an info message of the given category.
	* @param  category		category of the event
	* @param  message			the actual message to print
	* @param  throwable		optional throwable to attach
	*/
	public static void logThrowable(final int category, final String message, final Throwable throwable)
	{
		getLogger().logInfoWithThrowable(category, message, throwable);
	}

	public static void logMessage(final int category, final String message)
	{
		getLogger().logInfoWithThrowable(category, message, null);
	}

	public static void logWithStackTrace(final int category, final String message)
	{
		getLogger().logInfoWithThrowable(category, message,
			new DebugLog.StackProbeException());
	}    

	/**
	* Logs a warning message of the given category.
	* @param  category		category of the event
	* @param  message			the actual message to print
	* @param  throwable		optional throwable to attach
	*/
	public static void logThrowableDirect(final int category, final String message, final Throwable throwable)
	{
		getLogger().logWarningWithThrowable(category, message, throwable);
	}

	public static void logDirect(final int category, final String message)
	{
		getLogger().logWarningWithThrowable(category, message, null);
	}

	public static void logDirectWithStackTrace(final int category, final String message)
	{
		getLogger().logWarningWithThrowable(
				category, message, new DebugLog.StackProbeException());
	}    

	public static void logMessageDirect(final int category, final String message)
	{
		// Trace output goes through a separate path from the info and warning methods above.
		getLogger().logTrace(category, message);
	}

}
