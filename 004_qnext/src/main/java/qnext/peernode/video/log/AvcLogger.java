package qnext.peernode.video.log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import qnext.external.services.debuglog.DebugLog;

/**
 * 
 * The logger that writes to file sequence of AVC events 
 */
public final class AvcLogger {
    
	/**
	 * Both the logger and every attached handler let all levels through.
	 */
	private static final Level level = Level.ALL;
    
	/**
	 * The formatter defines a record format. 
	 */
    private final Formatter formatter;
    
    /**
     * The logger defines handlers and levels. 
     */
    private final Logger logger;

	/**
	 * The AVC record provides message and parameters to form a log record. 
	 */
    public static abstract class AvcRecord extends LogRecord {
    	
    	/**
    	 * Every AVC record is created at INFO level.
    	 */
    	private static final Level level = Level.INFO;
    	
    	public AvcRecord(final String message) {
    		super(level, message);
    	}
    	
    	public abstract void appendTo(StringBuffer buffer);
    }
    
    /**
     * Private constructor; instances are made by the factory methods.
     * @param loggerName - appended to the "qnext.conference." logger name.
     * @param formatter - the formatter to convert log records to output content.
     */
    private AvcLogger(final String loggerName, final Formatter formatter) {
    	this.logger = Logger.getLogger("qnext.conference." + loggerName);
    	logger.setLevel(level);
    	// Parent handlers are turned off so AVC records go only to the handlers attached here.
    	logger.setUseParentHandlers(false);
		this.formatter = formatter; 
    }
    
    /**
     * Add a console handler if requested, add a file handler when file name is settled.
     * @param loggerName - appended to the "qnext.conference." logger name.
     * @param console - will the logger to attach a console handler
     * @param fileName - file name to attach a handler (null can be given not to attach)
     */
    private static AvcLogger create(final String loggerName, final boolean console,
    		final String fileName) {
    	
    	final AvcLogger result = new AvcLogger(loggerName, new RecordFormatter());
    	if (console) {
    		result.attachHandler(new ConsoleHandler());
    	}
    	// An empty file name means no file handler; the factories pass one when file logging is
    	// off.
    	if ((fileName != null) && (fileName.length() > 0)) {
    		try {
    			result.attachHandler(new FileLogHandler(fileName));
    		} catch (final Exception e) {
    			// A file that cannot be opened is only logged, and the logger keeps working with
    			// any console handler.
    			AvcLog.logDirect(3,
                        "Could not add a file handler to the avc logger - " + result);     						
    		}
    	}
    	return result;
    }
    
    public static AvcLogger controlLogger(final boolean console, final boolean file) {

    	final String loggerName = "control";
    	
    	// Example: clid 7 on the conference plane, uplink, gives "avc.measure.7.cp.ul.log".
    	final StringBuffer fileName = new StringBuffer();
    	
    	if (file) {
    		fileName.append("avc.control.log");
    	}

        
    	return create(loggerName, console,  fileName.toString());
    }
    
    public static AvcLogger measureLogger(
    		final int clid, final boolean conferencePlane, final boolean uplink,
    		final boolean console, final boolean file) {
    	// Logger names include every parameter, so each combination gets its own logger instance
    	// from the logging manager.
    	final String loggerName =
    		new StringBuffer().append("measure.").append(clid).append('.')
    			.append(conferencePlane).append('.').append(uplink).toString(); 

		StringBuffer fileName = new StringBuffer();
		
    	if (file) {
    		fileName.append("avc.measure.").append(clid)
    			.append('.').append(conferencePlane ? "cp" : "sp")
    			.append('.').append(uplink ? "ul" : "dl")
    			.append(".log");
    	}

    	return create(loggerName, console,  fileName.toString());
    }
    
    /**
     * Provide a message which does not affect the avc model but may help
     * to understand the meaning of records.
     * @param message
     * @return
     */
    public static AvcRecord message(final String message) {
    	return new MessageRecord(message);    	
    }

    /**
     * Provide a message which describes the avc model and accompanied by a value.
     * @param streamingMode
     * @return
     */
    public static AvcRecord controlMessage(final int streamingMode) {
    	return new ParamRecord(ParamRecord.CONTROL_PREFIX, streamingMode);    	
    }

    /**
     * Provide a messages about the measurement time and coverage.  
     * @param clientLocalTime
     * @param sampleNumber
     * @return
     */
    public static AvcRecord momentMessage(
    		final long clientLocalTime, final int sampleNumber) {
    	return new ParamRecord(
    		ParamRecord.MOMENT_PREFIX, clientLocalTime, sampleNumber);    	
    }

    /**
     * Provide a messages about the measurement time and coverage.  
     * @param clientLocalTime
     * @param subtype
     * @return
     */
    public static AvcRecord analysisMessage(
    		final long clientLocalTime, final int subtype) {
    	return new ParamRecord(
    		ParamRecord.ANALYSIS_PREFIX, clientLocalTime, subtype);    	
    }
    
    /**
     * The message with simple string, no parameters
     */
    private static class MessageRecord extends AvcRecord {
        private static final String MESSAGE_PREFIX = "message: ";
    	
    	public MessageRecord(final String message) {
    		super(message);
    	}
        
    	public void appendTo(final StringBuffer buffer) {
    		buffer.append(MESSAGE_PREFIX).append(getMessage());
        }
    }
    
    private static class ParamRecord extends AvcRecord {

    	public static final String MOMENT_PREFIX = "moment: ";
    	public static final String ANALYSIS_PREFIX = "analysis: ";
        public static final String CONTROL_PREFIX = "control: ";

	    /**
	     * Argument 0 is the record's creation date; arguments 1 and 2 are the two numbers, grouped
	     * with spaces by the formatter set up below.
	     */
	    private static final String PATTERN = "{0,date,yyyy.MM.dd}, {0,time,HH:mm:ss}, {1}, {2}";
	    private static final MessageFormat FORMAT = new MessageFormat(PATTERN);

	    static {
	    	final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	    	symbols.setDecimalSeparator('.');
	    	symbols.setGroupingSeparator(' ');
	    	// The empty pattern with these symbols gives integers a '.' decimal point and ' '
	    	// grouping no matter the default locale.
	    	final DecimalFormat intFormat = new DecimalFormat("", symbols);
	    	FORMAT.setFormatByArgumentIndex(1, intFormat);
	    	FORMAT.setFormatByArgumentIndex(2, intFormat);
	    }
    	    	
    	/**
    	 * A generic record with message and attached parameters.
    	 * @param prefix - message
    	 * @param parameters
    	 */
        private ParamRecord(final String prefix, final Object[] parameters) {
            super(prefix);
            setParameters(parameters);
        }
        
        /**
         * The measured value removed from the time when the message was fixed.
         * @param prefix
         * @param localTime
         * @param sampleNumber
         */
        public ParamRecord(final String prefix, final long localTime, final int sampleNumber) {
        	this(prefix, new Object[] {new Date(), Long.valueOf(localTime), Integer.valueOf(sampleNumber)});
        }

        /**
         * A record with a zero time and the given value.
         * @param prefix
         * @param value
         */
        public ParamRecord(final String prefix, final int value) {
        	// The time argument is 0, so control records print 0 in the time column.
        	this(prefix, 0, value);
        }
        
        /**
         * Append log information to a buffer
         */
        public void appendTo(final StringBuffer buffer) {
    		buffer.append(getMessage());
        	// The format is shared by all records and MessageFormat is not thread-safe, so
        	// concurrent appends may interfere.
        	FORMAT.format(getParameters(), buffer, null);
        }
    }

    /**
     * Attach a handler to handler list and sets a source in it.  
     * @param handler
     */
    private void attachHandler(final Handler handler) {
    	logger.addHandler(handler);
		handler.setFormatter(formatter);
		handler.setLevel(level);
    }
    
    public void addStreamHandler(final OutputStream os, final Formatter formatter) {
    	// Handlers added here keep the logger's default level, unlike those added through
    	// attachHandler.
    	logger.addHandler(new StreamHandler(os, formatter));
    }

    public void addStreamHandler(final OutputStream os) {
    	logger.addHandler(new StreamHandler(os, formatter));
    }
    
    public void log(final AvcRecord r) {
		logger.log(r);
    }
    
    /**
     * Detach and close all handlers of the logger.
     */
    public void close2() {    	
    	// The handlers are taken as an array first, so removing them inside the loop is safe.
    	final Handler [] handlers = logger.getHandlers();
    	for (int i = 0; i <handlers.length; ++i) {
    		final Handler h = handlers[i];
    		logger.removeHandler(h);
    		try {
    			h.close();
    		} catch (final Exception e) {
    			AvcLog.logDirect(3,
                        "Could not close a handler of the avc measure logger - " + h);     						    			
    		}
    	}
    }
    
    /**
     * Formats the log record to be written in the file
     */
    private static class RecordFormatter extends Formatter {

        public RecordFormatter() {
        }

        /**
         * Just get the message from the record, no reformatting
         */
        public String format(final LogRecord r) {
        	// Only AvcRecord is formatted; any other record produces an empty line.
        	if (!(r instanceof AvcRecord))
        		return "";
        	final StringBuffer buffer = new StringBuffer();
        	((AvcRecord)r).appendTo(buffer);
            buffer.append('\n');
            return buffer.toString();
        }
    }

    /**
     * A handler adaptation for console output.
     */
    private static class ConsoleHandler extends StreamHandler {
    	
    	public ConsoleHandler() {
    		setOutputStream(System.out);
    	}

    	public synchronized void publish(final LogRecord r) {
            super.publish(r);
            flush();
    	}
    	
    	/**
    	 * Close only flushes so that System.out is never closed.
    	 */
    	public synchronized void close() {
            flush();
    	}
    }

    /**
     * A file handler with specific settings to the file journaling
     */
    private static class FileLogHandler extends FileHandler {
    	
    	private static final String LOG_DIR = DebugLog.getDebugDirectory() + '/';
    	/**
    	 * One file capped at 1 MiB, overwritten at each start rather than appended to.
    	 */
    	private static final int MAX_BYTES = 1024 * 1024;
    	private static final int FILE_COUNT = 1;
    	private static final boolean APPEND = false;

    	private FileLogHandler(final String fileName) throws IOException {
    		super(LOG_DIR + fileName, MAX_BYTES, FILE_COUNT, APPEND);
    	}
   	
    }

}
