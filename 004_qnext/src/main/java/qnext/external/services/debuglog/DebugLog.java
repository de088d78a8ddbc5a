/*
 * Static diagnostic logger with three paths: level-filtered messages to System.err, text written
 * to named output streams, and formatting helpers that turn arrays, maps, classes, components and
 * stack traces into indented text. Every level-checked call, including the many one-line aliases
 * near the end, funnels into logAt or logExceptionMessageAt, which compare the message's Level2
 * value with the shared errorLevel threshold. Named streams live in one synchronized Hashtable
 * keyed by name, reached through logToStream. The static initializer reads StackTraceMax and
 * ErrorLevel from the config file once on first use, so a later setConfigFile only changes later
 * property reads.
 */
package qnext.external.services.debuglog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/** Diagnostic utility class. All methods are static, and the class behavior can be configured with
// optional properties in the KDbgProp.txt file located in the debug directory (relative to the
// working directory unless another file is set with setConfigFile).
// Recognized property keys and accepted values are:
// ErrorLevel=n, where n is an integer from 1 to 4 -- see values for the Level2 class; other values fall back to 3
// StackTraceMax=n, where n is the maximum number of stack trace frames displayed in messages
*/
public final class DebugLog
{
    /**
     * Source for all indentation: an indent of N is tabPadding.substring(0, N), so N tabs; a
     * negative N, or one above this string's length, makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static final String tabPadding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    /** Set to false to disable logging.
     */
    public  static final boolean ENABLED = true;
    /**
     * Every level-checked logging method tests ENABLED and DEBUG_ON before the level, so setting
     * either constant to false silences the System.err path; logToStream does not test them, so
     * named streams keep writing.
     */
    private static final boolean DEBUG_ON = true;

    /** Show entire stack trace, full depth.
     */
    public static final int MAX_DEPTH = Integer.MAX_VALUE;

    /** Default number of tabs to indent text.
     */
    public static final int DEFAULT_INDENT = 0;

    /** Name of the default PrintStream, which writes to System.out.
     */
    public static final String DEFAULT_STREAM_ID = "D";

    /** Name of the buffered output stream, which collects text in memory until flushed.
     */
    public static final String BUFFERED_STREAM_ID = "BufStr";

    /** Line separator, read from the line.separator Java property.
     */
    private static String newline = "\n"; // default to linux/mac/unix

    /** Default directory name with the configuration file (debug).
     */
    private static final String DEBUG_DIR_NAME = "debug";

    /** Default location of the configuration file.
     */
    private static String configFile = DEBUG_DIR_NAME + File.separator + "KDbgProp.txt";
    /** Control characters for key-value separator.
     */
    private static final String PROPERTY_SEPARATORS = " \t=";

    /** Collection of named streams.
     */
    private static final Hashtable streams = new Hashtable();

    /** Maximum number of stack trace frames shown by default. Can be configured with the
     // StackTraceMax property to reduce the visible stack trace output.
     */
    private static final int stackTraceMax;

    /** Zero-padded template for hexadecimal identifiers.
     */
    private static final String hexPadding = "0x00000000";

    // can use == for message logging
    public static class Level2 {
        /**
         * Severity from 1 to 4, higher is more severe; isEnabled compares only this number, never
         * object identity.
         */
        private int value;
        public static final Level2 INFO  = new Level2(1);
        public static final Level2 WARN  = new Level2(2);
        public static final Level2 ERROR = new Level2(3);
        public static final Level2 FATAL = new Level2(4);
        // The services' other level names share these four values.
        public static final Level2 DEBUG = INFO;
        public static final Level2 WARNING = WARN;
        public static final Level2 SEVERE = ERROR;
        public static final Level2 EXCEPTION = ERROR;
        public static final Level2 CRITICAL = FATAL;
        public static final Level2 ASSERTION = FATAL;
        public static final Level2 medium = WARN;
        /**
         * The LEVEL_n names are offset by one from their numbers: LEVEL_0 has value 1, LEVEL_1
         * value 2 and LEVEL_2 value 3.
         */
        public static final Level2 LEVEL_0 = INFO;
        public static final Level2 LEVEL_1 = WARN;
        public static final Level2 LEVEL_2 = ERROR;

        /**
         * Reached only through this() below and through the subclass constructors.
         */
        private Level2() {}
        /**
         * Trace: new Level2(7) and new Level2(0) both end with value 3, so a bad ErrorLevel
         * setting behaves like ERROR.
         */
        private Level2(int val) {
            this(); // values outside 1..4 fall back to 3
            if(val < 1 || val > 4) { val = 3; } value = val;
        }
        /**
         * A level passes when its value is at least the threshold's; with the default threshold 3,
         * INFO and WARN are dropped and ERROR and FATAL print. Comparing values matters because
         * errorLevel is built with new Level2(n) and so is never the same object as a constant.
         */
        private boolean isEnabled() { return (value >= errorLevel.value); }
        @Override
        public String toString() { return "[" + value + "] "; }
    } // end Level2

    /** The level names the services use: the same constants as Level2. */
    public static final class LogLevel extends Level2 { private LogLevel() { } }
    /**
     * Like LogLevel, only a second name for reaching the inherited constants: Level.ERROR is the
     * same object as Level2.ERROR.
     */
    public static final class Level extends Level2 { private Level() { } }
    /** Current error logging level.
     */
    private static Level2 errorLevel;
    /**
     * Thread.getAllStackTraces looked up by reflection in the static block; it stays null if the
     * lookup throws, and dumpAllThreadsTo then returns without output.
     */
    private static Method getAllStackTracesMethod = null;
    static {
        // Static initializers run in textual order, so this block must stay after configFile and
        // streams are set. An absent key or non-integer value gives 2147483642 frames, more than
        // any real stack.
        stackTraceMax = getIntProperty("StackTraceMax", 2147483642);
        // The value passes through the clamping constructor: ErrorLevel=1 enables every level,
        // ErrorLevel=9 becomes 3. errorLevel must be assigned before the next line, since
        // isEnabled dereferences it.
        errorLevel = new Level2(getIntProperty("ErrorLevel", Level2.ERROR.value)); // set new level
        // Prints only when the configured threshold is 1, as INFO has value 1.
        if(Level2.INFO.isEnabled()) { System.out.println("Init Error Level = " +
                                                         errorLevel.value); }
        // If reading the property throws, newline keeps its "\n" default; all later formatting
        // uses whatever value it holds.
        try { newline = System.getProperty("line.separator", "\n"); // should succeed
            // A null parameter-type array selects the no-argument overload.
            getAllStackTracesMethod = Thread.class.getMethod("getAllStackTraces", (Class[]) null);
        } catch (Throwable error) { }
        // The default entry has threshold DEFAULT_INDENT (0), so any messageLevel of 0 or more is
        // written to System.out.
        StreamEntry defaultStream = new StreamEntry(System.out, DEFAULT_INDENT);
        synchronized(streams) { streams.put(DEFAULT_STREAM_ID, defaultStream); }
        // Registered under BUFFERED_STREAM_ID; its text stays in memory until its PrintStream is
        // flushed or closed.
        BufferedOutput bufferedStream = new BufferedOutput(DEFAULT_INDENT);
        synchronized(streams) { streams.put(BUFFERED_STREAM_ID, bufferedStream); }
    }

    /**
     * The private constructor blocks instances; all state is static and shared by every caller.
     */
    private DebugLog() { }

    /**
     * Replaces the threshold read by every later isEnabled call, such as
     * setErrorLevel(Level2.WARN) letting warn() print while info() stays silent. The announcement
     * goes to System.out whatever the new level is.
     */
    public static void setErrorLevel(Level2 level) {
        errorLevel = level;
        System.out.println("Error Level = " + errorLevel.value);
    } // end setErrorLevel

    /**
     * ERROR (value 3) passes the default threshold, so this prints unless ErrorLevel is set to 4.
     */
    public static void log(String message) { logAt(message, Level2.ERROR, false); }

    /**
     * Central System.err path. The output is the level tag, such as "[2] ", then the message; a
     * null message leaves only the tag. With showStackTrace the trace starts at the method that
     * called logAt, which for the aliases below is the alias itself.
     */
    public static void logAt(String message, Level2 level, boolean showStackTrace) {
        if(ENABLED && DEBUG_ON && (true == level.isEnabled())) {
            String defaultMessage = level.toString();
            if(null != message) { defaultMessage = defaultMessage + message; }
            if(true == showStackTrace) {
                defaultMessage = defaultMessage + newline + stackTraceString(1, stackTraceMax,
                                                                             false, true); }
            // Goes to System.err only; named streams never see these messages.
            System.err.println(defaultMessage);
        }
    } // end logAt(String, Level2, boolean)

    /**
     * The level is tested before concatenating, so a filtered call never invokes the object's
     * toString; logAt tests the level again. A null object prints as "null".
     */
    public static void logObjectAt(String message, Object object, Level2 level, boolean showStackTrace) {
        if(ENABLED && DEBUG_ON && (true == level.isEnabled()))
        { logAt(message + newline + object, level, showStackTrace); }
    } // end logObjectAt

    /**
     * Logs at ERROR with an empty message, so a tag line "[3] " precedes the trace.
     */
    public static void logException(Throwable error) {
        logExceptionWithMessage(error, "");
    } // end logException

    public static void logExceptionWithMessage(Throwable error, String message) {
        logExceptionMessageAt(error, message, Level2.ERROR);
    } // end logExceptionWithMessage

    /**
     * Same as logExceptionWithMessage with an empty message but a caller-chosen level.
     */
    public static void logExceptionAt(Throwable error, Level2 level) {
        logExceptionMessageAt(error, "", level);
    } // end logExceptionAt

    /**
     * Writes the tag and message line first, then the throwable's own stack trace, both on
     * System.err; filtered levels write neither.
     */
    public static void logExceptionMessageAt(Throwable error, String message, Level2 level) {
        if(ENABLED && DEBUG_ON && (true == level.isEnabled())) {
            logAt(message, level, false);
            error.printStackTrace(System.err);
        }
    } // end logExceptionMessageAt

    /**
     * Opens the file in append mode on every call and closes it before returning, writing UTF-8.
     * Any failure, including a bad indentLevel, is logged at INFO and so is hidden under the
     * default threshold.
     */
    public static void appendToFile(String message, File file, int indentLevel, boolean addNewline) {
        try {
            FileOutputStream stream = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
            BufferedWriter buffer = new BufferedWriter(writer);
            // Indentation comes from tabPadding, so indentLevel must lie between zero and its
            // length.
            buffer.write(tabPadding.substring(0, indentLevel) + message);
            // BufferedWriter.newLine writes the platform line separator, not necessarily "\n".
            if(true == addNewline) { buffer.newLine(); }
            buffer.close();
        } catch(Exception error) { logExceptionAt(error, Level2.INFO); }
    } // end appendToFile

    /** Clients should probably use an explicitly selected BufferedOutput stream.
     */
    public static PrintStream getBufferedStream()
    { return (new BufferedOutput()).stream; }
    /**
     * The null check matters because Hashtable.get throws NullPointerException on a null key; here
     * a null name just yields null.
     */
    private static StreamEntry getStream(String name) {
        StreamEntry result = null;
        if(null == name) { return null; }
        synchronized(streams) { result = (StreamEntry) streams.get(name); }
        return result;
    } // end getStream

    /**
     * Null names are ignored for the same Hashtable reason as in getStream.
     */
    private static void removeStream(String name) {
        if(null == name) { return; }
        synchronized(streams) { streams.remove(name); }
    } // end removeStream

    /**
     * An existing entry with the same name is replaced without closing its stream. The indentLevel
     * argument is stored as the entry's level threshold, which logToStream compares with
     * messageLevel. A null name makes Hashtable.put throw.
     */
    public static void addStream(String name, PrintStream stream, int indentLevel) {
        StreamEntry newEntry = new StreamEntry(stream, indentLevel);
        synchronized(streams) { streams.put(name, newEntry); }
    } // end addStream

    /**
     * StreamEntry opens the file without append, so an existing file is truncated. If opening
     * fails nothing is registered: an IOException is logged at WARN, hidden by default, and any
     * other throwable at ERROR.
     */
    public static void addFileStream(String name, String outFile, int indentLevel) {
        try {
            StreamEntry newEntry = new StreamEntry(outFile, indentLevel);
            synchronized(streams) { streams.put(name, newEntry); }
        } catch(IOException error) { logExceptionAt(error, Level2.WARN); }
        catch(Throwable error) { logExceptionAt(error, Level2.ERROR); }
    } // end addFileStream

    /**
     * A file-backed entry is closed and its file deleted, so that file's contents are gone
     * afterwards. Any other entry, including System.out, is only unregistered and its PrintStream
     * stays open.
     */
    public static void closeStream(String name) {
        StreamEntry entry = getStream(name);
        if(null != entry) {
            if(null != entry.fileName) {
                entry.stream.close();
                File deadFile = new File(entry.fileName);
                if(true == deadFile.exists()) { deadFile.delete(); }
            }
            removeStream(name);
        }
    } // end closeStream

    /**
     * Changes the threshold that logToStream compares messageLevel against; an unknown name is
     * ignored.
     */
    public static void setStreamLevel(String name, int newLevel) {
        StreamEntry entry = getStream(name);
        if(null != entry) { entry.level = newLevel; }
    } // end setStreamLevel

    /**
     * A message is written only when messageLevel is at least the entry's level: with level 5,
     * messageLevel 3 is dropped and 7 is written. The wrappers below pass Integer.MAX_VALUE, so
     * they always pass. An unknown name reports at INFO, silent by default.
     */
    public static void logToStream(String streamName, int messageLevel, String message,
                                   int indentLevel, boolean newline) {
        StreamEntry entry = getStream(streamName);
        if(null != entry) {
            // Output to System.out is tagged with the stream name.
            String prefix = "";
            // PrintStream does not override equals, so this is an identity test; output to
            // System.out gets a prefix such as "#D: ".
            if(true == entry.stream.equals(System.out)) { prefix = "#" + streamName + ": "; }
            if(messageLevel >= entry.level) { writeLine(entry.stream, messageLevel, message, indentLevel, newline,
                      prefix); }
        } else logAt("KDbg: Cannot find stream " + streamName, Level2.INFO, false); // DO NOT SHOW STACK
    } // end logToStream

    /**
     * Writes prefix, then indent tabs, then the message, ending the line only when newLine is
     * true.
     */
    private static void writeLine(PrintStream stream, int messageLevel, String message,
                                  int indent, boolean newLine, String prefix) {
         if(messageLevel >= messageLevel) {
             String text = prefix + tabPadding.substring(0, indent) + message;
             if(true == newLine) { stream.println(text); }
             else { stream.print(text); }
         }
    } // end writeLine

    // GENERAL METHODS FOR PRIVATE DEBUGGING ONLY
    public static void logIndented(String stream, String message, int indentLevel) {
        // Integer.MAX_VALUE is at least any threshold, so the message is written to any registered
        // stream.
        logToStream(stream, Integer.MAX_VALUE, message, indentLevel, true);
    } // logIndented

    public static void logToDefault(String message, int indentLevel) {
        logToStream(DEFAULT_STREAM_ID, Integer.MAX_VALUE, message, indentLevel, true);
    } // end logToDefault

    /**
     * Named-stream equivalent of logLine, with no indentation.
     */
    public static void logMessage(String streamName, String message) {
        logToStream(streamName, Integer.MAX_VALUE, message, DebugLog.DEFAULT_INDENT, true);
    } // end logMessage

    public static void logLine(String message)
    { logToStream(DEFAULT_STREAM_ID, Integer.MAX_VALUE, message, DebugLog.DEFAULT_INDENT, true); }

    /**
     * No line end is written, so consecutive calls join on one line; on System.out each piece
     * still carries its own "#name: " prefix.
     */
    public static void logInline(String streamName, String message) {
        logToStream(streamName, Integer.MAX_VALUE, message, DebugLog.DEFAULT_INDENT, false);
    }

    public static void logDefaultInline(String message) {
        logToStream(DEFAULT_STREAM_ID, Integer.MAX_VALUE, message, DebugLog.DEFAULT_INDENT, false);
    } // end logDefaultInline

    /**
     * Header at one tab, each property at two tabs. Under a security manager that denies access,
     * the fallback text is returned.
     */
    public static String describeSystemProperties() {
        String props = "No permissions to access system properties!";
        try { // NOT ALL ACCOUNTS ALLOW ACCESS
            Properties properties = System.getProperties();
            props = mapToString("JRE Properties:" + newline, properties, 1);
        } catch(SecurityException error) { }
        return props;
    } // end describeSystemProperties

    /**
     * Figures are bytes from Runtime; the "Total memory" line reports maxMemory(), the limit the
     * heap may grow to, not totalMemory().
     */
    public static String describeMemory() {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder buffer = new StringBuilder();
        buffer.append("\tFree memory: "); buffer.append(runtime.freeMemory());
        buffer.append(newline);
        buffer.append("\tTotal memory: "); buffer.append(runtime.maxMemory());
        buffer.append(newline);
        buffer.append("\tProcessors: "); buffer.append(runtime.availableProcessors());
        buffer.append(newline);
        return buffer.toString();
    } // end describeMemory

    /**
     * Formats the whole array, separated by single spaces.
     */
    public static String formatIntArray(int[] array)
    { return formatIntArrayRange(array, 0 , array.length, " "); }

    public static String formatIntArrayRange(int[] array, int offset, int length, String separator) {
        // Clamps the range to the array end: for length 5, offset 3 and length 10, count is 2 and
        // elements 3 and 4 are printed.
        int count = (length + offset > array.length) ? array.length - offset : length;
        // Only a capacity hint; the builder grows as needed.
        StringBuilder output = new StringBuilder(5 * count); // initial capacity of 5 characters per element
        for(int i = offset; i < offset + count; ++i) {
            output.append(array[i]);
            // Separators go only between elements, so there is none after the last.
            if(i < offset + count - 1) { output.append(separator); }
        } // end for
        return output.toString();
    } // end formatIntArrayRange

    /**
     * Formats the whole array, as signed decimals or as hex.
     */
    public static String formatBytes(byte[] array, boolean hex)
    { return formatBytesRange(array, 0, array.length, hex); }

    public static String formatBytesRange(byte[] array, int offset, int length, boolean hex) {
        // Same clamp as formatIntArrayRange: the range never runs past the array end.
        int count = (length + offset > array.length) ? array.length - offset : length;
        StringBuilder output = new StringBuilder(count); // initial capacity of one character per byte
        // Decimal mode prints signed values each followed by a space, so the byte 0xFF gives "-1
        // ".
        if(false == hex) { for(int i = offset; i < offset + count; ++i)
        { output.append(array[i]); output.append(" "); } } // end for
        else { for(int i = offset; i < offset + count; ++i) {
            // 'W' + 10 == 'a', so values 10..15 become lowercase hex digits
            int nibble = array[i] >> 4 & 0x0f;
            // The shift binds tighter than the mask. For the byte 0x3F the high nibble is 3,
            // giving '3', and the low nibble is 15, giving 'f'. For the negative byte -1 the shift
            // sign-extends to -1, but & 0x0f keeps 15, so the output is "ff" with no separators.
            output.append((char) (nibble >= 10 ? 'W' + nibble : '0' + nibble));
            nibble = array[i] & 0x0f;
            output.append((char) (nibble >= 10 ? 'W' + nibble : '0' + nibble));
        }} // end else for
        return output.toString();
    } // end formatBytesRange

    /**
     * The separator follows every character, the last included, so "abc" with ',' gives "a,b,c,".
     */
    public static String formatCharArray(char[] array, int offset, int length, char separator) {
        StringBuilder output = new StringBuilder(length * 2);
        // assume that each character is delineated by the separator
        int count = (length + offset > array.length) ? array.length - offset : length;
        for(int i = offset; i < offset + count; ++i)
        { output.append(array[i]).append(separator); }
        return output.toString();
    } // end formatCharArray

    /**
     * One line of semicolon-separated fields; the caller must pass a non-null flavor.
     */
    public static String describeDataFlavor(DataFlavor flavor) {
        StringBuilder description = new StringBuilder();
        description.append("getMimeType: "); description.append(flavor.getMimeType());
        description.append("; getHumanPresentableName: "); description.append(flavor.getHumanPresentableName());
        description.append("; getRepresentationClass: "); description.append(flavor.getRepresentationClass().getName());
        description.append("; isMimeTypeSerializedObject: "); description.append(flavor.isMimeTypeSerializedObject());
        description.append("; isRepresentationClassInputStream: "); description.append(flavor.isRepresentationClassInputStream());
        description.append("; isRepresentationClassSerializable: "); description.append(flavor.isRepresentationClassSerializable());
        description.append("; isRepresentationClassRemote: "); description.append(flavor.isRepresentationClassRemote());
        description.append("; isFlavorSerializedObjectType: "); description.append(flavor.isFlavorSerializedObjectType());
        description.append("; isFlavorRemoteObjectType: "); description.append(flavor.isFlavorRemoteObjectType());
        description.append("; isFlavorJavaFileListType: "); description.append(flavor.isFlavorJavaFileListType());
        return description.toString();
    } // end describeDataFlavor

    /** Formats a value as zero-padded uppercase hexadecimal with a 0x prefix.
    */
    public static String toHexId(int value) {
        // Trace: 255 gives "FF" of length 2, hexPadding.substring(0, 8) gives "0x000000", and the
        // result is "0x000000FF".
        String baseHex = Integer.toHexString(value).toUpperCase();
        // A negative value is eight hex digits long, so only "0x" is taken: -1 gives "0xFFFFFFFF".
        return hexPadding.substring(0, 10 - baseHex.length()) + baseHex;
    } // end toHexId

    /**
     * Uses the object's hashCode(), which its class may override, so equal objects can print the
     * same id.
     */
    public static String identityString(Object object) {
        return "@" + toHexId(object.hashCode());
    } // end identityString

    /**
     * Throws for a negative count or one beyond the length of tabPadding.
     */
    public static String indent(int numberOfTabs) {
        return tabPadding.substring(0, numberOfTabs);
    } // end indent

    // GENERAL METHODS FOR PUBLIC USE
    /** Sets the configuration file read by the property methods.
     */
    public static void setConfigFile(String configFileName) {
        // Every read reopens the file by this name, so later property reads see it at once;
        // StackTraceMax and ErrorLevel were already read in the static block.
        configFile = configFileName;
    } // end setConfigFile

    /**
     * Scans the file line by line and returns the value of the first line whose key matches;
     * without a match, or on any failure, defaultValue is returned.
     */
    public static String readConfigValue(String key, String defaultValue) {
        RandomAccessFile config = null;

        try {
            // Opened read-only on each call; a missing file throws, the throw is caught below, and
            // the default is returned.
            config = new RandomAccessFile(configFile, "r");

            String line;

            // RandomAccessFile.readLine turns each byte into one char without charset decoding, so
            // non-ASCII text is not decoded.
            while(null != (line = config.readLine())) {
                if((line.length() > 0) && (false == line.startsWith("#"))) {
                    int keyIndex = -1;
                    // Finds the first space, tab or '='; everything before it is the key.
                    for(keyIndex = 0; keyIndex < line.length(); ++keyIndex) {
                        if(PROPERTY_SEPARATORS.indexOf(line.charAt(keyIndex)) != -1) { break; }
                    }

                    // keyIndex below the line length means a separator was found, so a line
                    // holding only a key is skipped; the lengths must also match, so a key that is
                    // only a prefix does not match.
                    if((keyIndex >= 0) && (keyIndex < line.length()) && (keyIndex == key.length())) {
                        // Keys match case-insensitively: "errorlevel=2" matches ErrorLevel.
                        if(true == line.regionMatches(true, 0, key, 0, keyIndex)) {
                            // Only the single separator is skipped before trimming: "ErrorLevel=2"
                            // yields "2", while "ErrorLevel = 2" yields "= 2", which
                            // getIntProperty cannot parse and so falls back to its default.
                            return line.substring(keyIndex + 1).trim(); } // found
                    }
                }
            } // end while
        } catch(SecurityException error) {
            // QUICKLY MOVE ON IF THE USER DOES NOT HAVE PERMISSION TO ACCESS CONFIGURATION FILES.
        } catch(Throwable error) {
            // missing or unreadable file: use the default value
        } finally {
            // Runs on every path, including the early return of a found value.
            try { if(null != config) { config.close(); } }
            catch(Throwable ignore) { }
        } // end finally

        return defaultValue;
    } // end readConfigValue

    /**
     * Only "true" or "false", in any case, change the result; any other text, such as "yes", keeps
     * defaultValue.
     */
    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean result = defaultValue;

        String propertyValue = readConfigValue(key, null);
        if(null != propertyValue) {
            if(true == propertyValue.equalsIgnoreCase("false")) { result = false; }
            else if(true == propertyValue.equalsIgnoreCase("true")) { result = true; }
        }

        return result;
    } // end getBooleanProperty

    /**
     * Integer.parseInt accepts only decimal text, so "0x10" or an out-of-range number keeps
     * defaultValue; surrounding spaces were already trimmed.
     */
    public static int getIntProperty(String key, int defaultValue) {
        int result = defaultValue;

        String propertyValue = readConfigValue(key, null);
        if(null != propertyValue) {
            try { result = Integer.parseInt(propertyValue); }
            catch(NumberFormatException error) { }
        }

        return result;
    } // end getIntProperty

    /**
     * Same scheme as getIntProperty, with Long.parseLong.
     */
    public static long getLongProperty(String key, long defaultValue) {
        long result = defaultValue;

        String propertyValue = readConfigValue(key, null);
        if(null != propertyValue) {
            try { result = Long.parseLong(propertyValue); }
            catch(NumberFormatException error) { }
        }

        return result;
    } // end getLongProperty

    /**
     * Same scheme, with Double.parseDouble.
     */
    public static double getDoubleProperty(String key, double defaultValue) {
        double result = defaultValue;

        String propertyValue = readConfigValue(key, null);
        if(null != propertyValue) {
            try { result = Double.parseDouble(propertyValue); }
            catch(NumberFormatException error) { }
        }

        return result;
    } // end getDoubleProperty

    /**
     * Returns "null" for a null object; otherwise shortClassName trims the package by
     * packageStartIndex. For a java.util.HashMap with withId set, depth 1 gives "HashMap@" plus
     * the hash.
     */
    public static String describeObject(Object object, int packageStartIndex, boolean withId) {
        String className = "null";
        if(null != object) {
            className = shortClassName(object.getClass().getName(), packageStartIndex);
            // Unpadded lowercase hex, unlike the padded uppercase form of identityString.
            if(true == withId) { className = className + "@" + Integer.toHexString(object.hashCode()); }
        }
        return className;
    } // end describeObject

    /**
     * Depth 1 keeps only the simple class name.
     */
    public static String describeObjectDepth(Object object, boolean withId)
    { return describeObject(object, 1, withId); }

    public static String describeObjectShort(Object object)
    { return describeObject(object, 1, true); }

    /**
     * Trace for "a.b.C": depth 1 finds the last dot at 3, so "C"; depth 2 then cuts to "a.b",
     * whose last dot at 1 gives "b.C". A name with no dot, or depth 0, returns the full name.
     */
    public static String shortClassName(String className, int packageStartIndex) {
        String shortName = null;

        if(null != className) {
            shortName = className;
            int markerIndex = -1;

            for(int i = 0; i < packageStartIndex; ++i) {
                markerIndex = shortName.lastIndexOf('.');
                // markerIndex > 0 stops the loop when no dot remains or the only dot is at
                // position 0.
                if((markerIndex > 0) && (markerIndex < shortName.length()))
                { shortName = shortName.substring(0, markerIndex); }
                else { break; }
            } // end outer for

            // Dot positions in a truncated prefix equal their positions in className, so the last
            // markerIndex can index the full name directly.
            if((markerIndex >= 0) && (markerIndex < className.length() - 1))
            { shortName = className.substring(markerIndex + 1); }
            else { shortName = className; }
        } // end if
        else { shortName = "null"; }

        return shortName;
    } // end shortClassName

    /**
     * Keeps only the part after the last dot.
     */
    public static String simpleClassName(String className) {
        return shortClassName(className, 1);
    } // end simpleClassName

    /** Throw and catch a StackProbeException to capture the current stack trace.
    */
    private static StackTraceElement[] captureStackTrace() {
        // Frame 0 of the captured trace is this method and frame 1 is its caller, which
        // stackTraceString relies on when it skips two frames.
        try { throw new StackProbeException(); }
        catch (Exception e) { return e.getStackTrace(); }
    } // end captureStackTrace

    /** Append an array of Java stack trace elements to a string builder.
    */
    private static void appendStackTrace(StackTraceElement[] stackTrace,
                                         StringBuilder buffer, int fromIndex,
                                         int maxStackCount, boolean isDistinct,
                                         boolean notifyRemainder) {
        // Declared outside the loop so the remainder check can see where printing stopped.
        int i;
        // maxStackCount counts from fromIndex: with 10 frames, fromIndex 3 and maxStackCount 4,
        // frames 3 to 6 are printed and i ends at 7.
        for(i = fromIndex; (i < stackTrace.length) && (i - fromIndex < maxStackCount); ++i) {
            if(true == isDistinct) {
                // Compact mode prints "Class.method, " per frame, with no line breaks.
                buffer.append(simpleClassName(stackTrace[i].getClassName())); buffer.append('.');
                buffer.append(stackTrace[i].getMethodName()); buffer.append(", ");
            } // end if distinct
            else {
                // Full mode prints each frame's toString, tab-indented, one per line.
                buffer.append("\t"); buffer.append(stackTrace[i]); buffer.append(newline);
            }
        }
        // In the example above this appends "remains: 3 elements."
        if((i < stackTrace.length) && (true == notifyRemainder)) {
            buffer.append("\t ... remains: "); buffer.append(stackTrace.length - i);
            buffer.append(" elements.");
        }
    } // end appendStackTrace

    /** Returns a string representation of the call stack at this point in the application.
    // The frames of captureStackTrace() and stackTraceString() themselves are skipped,
    // so startFrame 0 is the caller of stackTraceString().
    */
    private static String stackTraceString(int startFrame, int maxFrames, boolean showClassName,
                                           boolean showCallChain) {
        StackTraceElement[] stack = captureStackTrace();
        StringBuilder buffer = new StringBuilder();
        // Adding 2 skips captureStackTrace and this method, so startFrame is counted from this
        // method's caller.
        appendStackTrace(stack, buffer, startFrame + 2, maxFrames, showClassName,
                         showCallChain);
        return buffer.toString();
    } // end stackTraceString

    /**
     * Full frames from the caller of getCallerTrace, at most topFrames of them, followed by the
     * remaining count.
     */
    public static String getCallerTrace(int topFrames) // full frames with remainder count
    { return stackTraceString(1, topFrames, false, true); }

    /**
     * Compact "Class.method, " pairs, with no remainder count.
     */
    public static String getStackTraceFrames(int topFrames) // get class and method tuple
    { return stackTraceString(1, topFrames, true, false); }

    /**
     * Compact pairs, limited by the configured StackTraceMax.
     */
    public static String getStackTraceDefault() // class and method names only
    { return stackTraceString(1, stackTraceMax, true, false); }

    /**
     * Full frames limited by StackTraceMax, followed by the remaining count.
     */
    public static String getStackTraceSimple() // full frames with remainder count
    { return stackTraceString(1, stackTraceMax, false, true); }

    /** Dumps the state of all program stack traces to the console.
    */
    public static void dumpAllThreads() { dumpAllThreadsTo(System.out); }

    /**
     * Writes a snapshot of every live thread and its frames; the Map gives no defined thread
     * order.
     */
    public static void dumpAllThreadsTo(PrintStream print) {
        if(null == getAllStackTracesMethod) { return; } // getAllStackTraces NOT AVAILABLE

        Map stackTraces = null;
        // Invoked on a null target because getAllStackTraces is static; a failure is logged at
        // ERROR and nothing is printed.
        try { stackTraces = (Map) getAllStackTracesMethod.invoke(null, (Object[]) null); }
        catch(Throwable error) { logExceptionAt(error, Level2.ERROR); return; }
        Set entries = stackTraces.entrySet();

        StringBuilder buffer = new StringBuilder("Full thread dump:"); buffer.append(newline);
        for(Iterator journey = entries.iterator(); true == journey.hasNext();) {
            Map.Entry entry = (Map.Entry) journey.next();
            // Thread.toString gives the name, priority and group as the header for each thread.
            buffer.append((Thread) entry.getKey()); buffer.append(newline);
            // Full depth with no remainder line, so every frame is shown.
            DebugLog.appendStackTrace((StackTraceElement[]) entry.getValue(), buffer, 0,
                                      Integer.MAX_VALUE, false, false);
            buffer.append(newline);
        } // end for

        // The whole dump is built first and printed in one call; no flush is done here.
        print.print(buffer);
    } // end dumpAllThreadsTo

    // GENERAL PRINT METHODS

    public static void appendIndentedBuffer(StringBuffer buffer, String value, int indentCount) {
        // StringBuffer variant of appendIndented: tabs, value, then line separator.
        buffer.append(indent(indentCount)); buffer.append(value); buffer.append(newline);
    } // end appendIndentedBuffer

    public static void appendIndented(StringBuilder buffer, String value, int indentCount) {
        buffer.append(indent(indentCount)); buffer.append(value); buffer.append(newline);
    } // end appendIndented

    /**
     * Consumes the iterator; the items are joined by ", " with no trailing separator.
     */
    public static String iteratorToString(Iterator array) {
        StringBuilder output = new StringBuilder();
        while(true == array.hasNext()) {
            output.append(array.next());
            if(true == array.hasNext()) { output.append(", "); }
        }
        return output.toString();
    } // end iteratorToString

    /**
     * The header line is at indentCount, each key=value pair one tab deeper; there is no separator
     * after the last pair.
     */
    public static String mapToString(String header, Map map, int indentCount) {
        Set mapEntries = map.entrySet();
        Iterator array = mapEntries.iterator();
        Map.Entry current;
        StringBuilder buffer = new StringBuilder();
        if(null != header) { appendIndented(buffer, header, indentCount); }
        while(array.hasNext()) {
            current = (Map.Entry) array.next();
            buffer.append(indent(indentCount + 1)); buffer.append(current.getKey());
            buffer.append("="); buffer.append(current.getValue());
            if(true == array.hasNext()) { buffer.append(newline); }
        } // end while

        return buffer.toString();
    } // end mapToString

    /**
     * A null collection gives message + "null"; otherwise the items are numbered from 0.
     */
    public static String collectionToString(String message, Collection list, int indentCount) {
        String result = null;
        if(null != list) {
            result = iteratorToIndexedString(message, list.iterator(), indentCount);
        } // end if
        else { result = message + "null"; }
        return result;
    } // end collectionToString

    /**
     * Numbered lines use the same indent as the header, unlike mapToString, and there is no line
     * end after the last item.
     */
    public static String iteratorToIndexedString(String message, Iterator array, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        if(null != message) { appendIndented(buffer, message, indentCount); }
        for(int i = 0; true == array.hasNext(); ++i) {
            buffer.append(indent(indentCount)); buffer.append(i); buffer.append("=");
            buffer.append(array.next());
            if(true == array.hasNext()) { buffer.append(newline); }
        }
        return buffer.toString();
    } // end iteratorToIndexedString

    /**
     * The local int named newline shadows the static separator; here it is only an extra indent of
     * 0 or 1, so elements sit one tab deeper when a message heads them.
     */
    private static void appendArray(StringBuilder buffer, String message, Object[] array, int indentCount) {
        int newline = 0;
        if(null != array) {
            if(null != message) { appendIndented(buffer, message, indentCount); newline = 1; }
            for(int i = 0; i < array.length; ++i)
            { appendIndented(buffer, String.valueOf(i) + "=" + array[i], indentCount + newline); }
        }
        else { appendIndented(buffer, message + "null", indentCount); }
    } // end appendArray

    /**
     * Every element line ends with a line separator, the last one included.
     */
    public static String arrayToString(String message, Object[] array, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        appendArray(buffer, message, array, indentCount);
        return buffer.toString();
    } // end arrayToString

    /**
     * The header must be non-null for appendIndented; each element prints as "elem=0; value=x" and
     * ends with a separator.
     */
    public static String enumerationToString(String header, Enumeration array, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        appendIndented(buffer, header, indentCount);
        int i = 0; // start index at zero
        while(true == array.hasMoreElements()) {
            buffer.append(indent(indentCount)); buffer.append("elem=");
            buffer.append(i); buffer.append("; value="); buffer.append(array.nextElement());
            buffer.append(newline);
            ++i;
        } // end while
        return buffer.toString();
    } // end enumerationToString

    /**
     * Lists declared constructors, methods and fields, of any access.
     */
    public static String classToString(String name, Class clazz, int indentCount)
    { return classDetailsToString(name, clazz, false, true, true, true, indentCount); }

    /**
     * explicit selects public members, inherited ones included, through getConstructors,
     * getMethods and getFields; otherwise only this class's declared members are shown, of any
     * access.
     */
    public static String classDetailsToString(String name, Class clazz, boolean explicit,
                                              boolean constructorDetails, boolean methodDetails,
                                              boolean fieldDetails, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        // The name goes directly before the indent tabs of the class line, with no separator
        // between them.
        if(null != name) { buffer.append(name); } // append name to front of buffer
        appendIndented(buffer, clazz.getName() + " (" + toHexId(clazz.hashCode()) + ")",
                       indentCount);
        String type;

        // If a security manager refuses member access, the denial is logged at WARN and the text
        // built so far is returned.
        try { // ONLY PRINT DETAILS IF SECURITY POLICY ALLOWS
            if(true == constructorDetails) {
                Constructor[] constructors = null;
                if(true == explicit) { constructors = clazz.getConstructors();
                    type = "Public Constructors "; }
                else { constructors = clazz.getDeclaredConstructors(); type = "All Constructors "; }
                appendArray(buffer, type + constructors.length, constructors, indentCount + 1);
            } // end if
            if(true == methodDetails) {
                Method[] methods = null;
                if(true == explicit) { methods = clazz.getMethods(); type = "Public Methods "; }
                else { methods = clazz.getDeclaredMethods(); type = "All Methods "; }
                appendArray(buffer, type + methods.length, methods, indentCount + 1);
            } // end if
            if(true == fieldDetails) {
                Field[] fields = null;
                if(true == explicit) { fields = clazz.getFields(); type = "Public Fields "; }
                else { fields = clazz.getDeclaredFields(); type = "All Fields "; }
                appendArray(buffer, type + fields.length, fields, indentCount + 1);
            } // end if
        } catch(SecurityException error) { logExceptionAt(error, Level2.WARN); }

        return buffer.toString();
    } // end classDetailsToString

    public static String inputMapToString(String name, InputMap inputMap, int indentCount,
                                          boolean parentBindings) {
        KeyStroke[] keys;
        if(true == parentBindings) { keys = inputMap.allKeys(); }
        else { keys = inputMap.keys(); }
        // InputMap may return null when it has no bindings, so an empty array stands in and only
        // the name line is printed.
        if(null == keys) { keys = new KeyStroke[0]; }

        StringBuilder buffer = new StringBuilder(keys.length * 30); // about thirty characters per key
        // Bindings are indented one level under the name; with no name they start at indentCount.
        if(null != name) { appendIndented(buffer, name, indentCount); ++indentCount; }
        for(int i = 0; i < keys.length; ++i) { buffer.append(indent(indentCount));
        buffer.append(keys[i]); buffer.append("="); buffer.append(inputMap.get(keys[i]));
        buffer.append(newline); }

        return buffer.toString();
    } // end inputMapToString

    /**
     * Lists children depth-first below the optional name line.
     */
    public static String containerToString(String name, Container window, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        if(null != name) { appendIndented(buffer, name, indentCount); }
        appendChildren(buffer, window, indentCount);
        return buffer.toString();
    } // end containerToString

    /**
     * Recursion gives each nested Container one more tab, so the text mirrors the component tree.
     */
    private static void appendChildren(StringBuilder buffer, Container window, int indentCount) {
        Component[] children = window.getComponents();
        for(int i = 0; i < children.length; ++i) {
            Component child = children[i];
            appendIndented(buffer, "Child: " + i + "=" + child, indentCount);
            if(true == child instanceof Container)
            { appendChildren(buffer, (Container) child, indentCount + 1); }
        }
    } // end appendChildren

    /**
     * Prints the chain of parents from the root down, then the component itself one tab below its
     * direct parent.
     */
    public static String componentToString(String name, Component component, int indentCount) {
        StringBuilder buffer = new StringBuilder();
        if(null != name) { appendIndented(buffer, name, indentCount); }
        indentCount = appendParents(buffer, component, indentCount);
        appendIndented(buffer, String.valueOf(component), indentCount);
        return buffer.toString();
    } // end componentToString

    /**
     * Recursing before printing puts the outermost parent first: for a component in a panel in a
     * window, the window is at indent n, the panel at n+1 and the component at n+2.
     */
    private static int appendParents(StringBuilder buffer, Component node, int indentCount) {
        Container parent = node.getParent();
        if(null != parent) {
            indentCount = appendParents(buffer, parent, indentCount);
            appendIndented(buffer, String.valueOf(parent), indentCount);
            ++indentCount;
        }
        return indentCount;
    } // end appendParents

    /**
     * Format is "(x" x "y,width" x "height)": x=10, y=20, width=300, height=400 gives
     * "(10x20,300x400)".
     */
    public static String rectangleToString(String message, Rectangle rectangle) {
        StringBuilder result = new StringBuilder();
        if(null != message) { result.append(message); }
        result.append("(");
        result.append(rectangle.x); result.append("x"); result.append(rectangle.y); result.append(",");
        result.append(rectangle.width); result.append("x"); result.append(rectangle.height);
        result.append(")");
        return result.toString();
    } // end rectangleToString

    /**
     * All fields are on one line, each preceded by a tab. getCanonicalHostName and getHostName may
     * do a reverse name lookup and block.
     */
    public static String inetAddressToString(InetAddress node) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\tCanonicalName="); buffer.append(node.getCanonicalHostName());
        buffer.append("\tAddress      ="); buffer.append(node.getHostAddress());
        buffer.append("\tName         ="); buffer.append(node.getHostName());
        buffer.append("\tAnyLocal     ="); buffer.append(node.isAnyLocalAddress());
        buffer.append("\tLinkLocal    ="); buffer.append(node.isLinkLocalAddress());
        buffer.append("\tLoopback     ="); buffer.append(node.isLoopbackAddress());
        buffer.append("\tMCGlobal     ="); buffer.append(node.isMCGlobal());
        buffer.append("\tMCLinkLocal  ="); buffer.append(node.isMCLinkLocal());
        buffer.append("\tMCNodeLocal  ="); buffer.append(node.isMCNodeLocal());
        buffer.append("\tMCOrgLocal   ="); buffer.append(node.isMCOrgLocal());
        buffer.append("\tMCSiteLocal  ="); buffer.append(node.isMCSiteLocal());
        buffer.append("\tMulticast    ="); buffer.append(node.isMulticastAddress());
        buffer.append("\tSiteLocal    ="); buffer.append(node.isSiteLocalAddress());
        return buffer.toString();
    } // end inetAddressToString

    // THE SERVICES' NAMES FOR THE CALLS ABOVE
    // Levels: DEBUG and INFO, WARN, ERROR, FATAL (see Level2). A stream is named by a String;
    // a null or unknown name writes nothing.

    public static void log(String message, Level2 level, boolean showStackTrace)
    { logAt(message, level, showStackTrace); }
    public static void log(String message, Object object, Level2 level, boolean showStackTrace)
    { logObjectAt(message, object, level, showStackTrace); }
    /**
     * Logs at ERROR with an empty message.
     */
    public static void log(Throwable error) { logException(error); }
    public static void log(Throwable error, Level2 level) { logExceptionAt(error, level); }
    /**
     * Message first, then trace, at ERROR.
     */
    public static void log(Throwable error, String message) { logExceptionWithMessage(error, message); }
    public static void log(Throwable error, String message, Level2 level)
    { logExceptionMessageAt(error, message, level); }
    /**
     * Both arguments are Strings, so the first is a stream name, not a message; this writes to
     * that named stream.
     */
    public static void log(String streamName, String message) { logMessage(streamName, message); }
    /**
     * Registers a stream rather than logging; indentLevel becomes the stream's threshold.
     */
    public static void log(String streamName, PrintStream stream, int indentLevel)
    { addStream(streamName, stream, indentLevel); }

    /**
     * These four aliases are identical to logAt.
     */
    public static void logMessage(String message, Level2 level, boolean showStackTrace)
    { logAt(message, level, showStackTrace); }
    public static void message(String message, Level2 level, boolean showStackTrace)
    { logAt(message, level, showStackTrace); }
    public static void report(String message, Level2 level, boolean showStackTrace)
    { logAt(message, level, showStackTrace); }
    public static void write(String message, Level2 level, boolean showStackTrace)
    { logAt(message, level, showStackTrace); }

    /**
     * DEBUG has value 1, so these print only when ErrorLevel is 1.
     */
    public static void debug(String message) { logAt(message, Level2.DEBUG, false); }
    public static void logDebug(String message) { logAt(message, Level2.DEBUG, false); }
    public static void trace(String message) { logAt(message, Level2.DEBUG, false); }
    public static void info(String message) { logAt(message, Level2.INFO, false); }
    public static void logInfo(String message) { logAt(message, Level2.INFO, false); }
    public static void logText(String message) { logAt(message, Level2.INFO, false); }
    /**
     * WARN has value 2: silent under the default threshold 3.
     */
    public static void warn(String message) { logAt(message, Level2.WARN, false); }
    public static void warning(String message) { logAt(message, Level2.WARN, false); }
    public static void logWarning(String message) { logAt(message, Level2.WARN, false); }
    /**
     * Logs at WARN like the aliases above.
     */
    public static void logPlatform(String message) { logAt(message, Level2.WARN, false); }
    /**
     * ERROR passes the default threshold.
     */
    public static void error(String message) { logAt(message, Level2.ERROR, false); }
    public static void logError(String message) { logAt(message, Level2.ERROR, false); }

    /**
     * Caller-chosen level, empty message.
     */
    public static void logException(Throwable error, Level2 level) { logExceptionAt(error, level); }
    public static void logError(Throwable error, Level2 level) { logExceptionAt(error, level); }
    public static void logThrowable(Throwable error, Level2 level) { logExceptionAt(error, level); }
    public static void exception(Throwable error, Level2 level) { logExceptionAt(error, level); }
    public static void write(Throwable error, Level2 level) { logExceptionAt(error, level); }
    public static void write(Throwable error, String message, Level2 level)
    { logExceptionMessageAt(error, message, level); }
    /**
     * These aliases log at ERROR with an empty message.
     */
    public static void logError(Throwable error) { logException(error); }
    public static void logThrowable(Throwable error) { logException(error); }
    public static void exception(Throwable error) { logException(error); }
    public static void report(Throwable error) { logException(error); }
    public static void write(Throwable error) { logException(error); }
    /**
     * Message then trace, at ERROR.
     */
    public static void logException(Throwable error, String message)
    { logExceptionWithMessage(error, message); }
    public static void logError(Throwable error, String message)
    { logExceptionWithMessage(error, message); }
    public static void logExceptionMessage(Throwable error, String message)
    { logExceptionWithMessage(error, message); }

    /** Writes a line to the named stream. */
    public static void logTo(String streamName, String message) { logMessage(streamName, message); }
    /**
     * These aliases write one line to the named stream, past any stream threshold and regardless
     * of errorLevel.
     */
    public static void logFrom(String streamName, String message) { logMessage(streamName, message); }
    public static void logMeasure(String streamName, String message) { logMessage(streamName, message); }
    public static void write(String streamName, String message) { logMessage(streamName, message); }
    public static void dump(String streamName, String message) { logMessage(streamName, message); }
    public static void dumpTo(String streamName, String message) { logMessage(streamName, message); }
    /**
     * Unlike the one-argument trace, which logs at DEBUG to System.err, this writes to a named
     * stream.
     */
    public static void trace(String streamName, String message) { logMessage(streamName, message); }
    /**
     * The only alias here that passes its own messageLevel, so the stream's threshold can drop it.
     */
    public static void trace(String streamName, int messageLevel, String message, int indentLevel,
                             boolean newline)
    { logToStream(streamName, messageLevel, message, indentLevel, newline); }
    /**
     * Named-stream write, so errorLevel does not filter it, unlike debug(String).
     */
    public static void debug(String streamName, String message) { logMessage(streamName, message); }
    public static void logDebug(String streamName, String message) { logMessage(streamName, message); }
    /** Writes a line to the default stream. */
    public static void print(String message) { logLine(message); }
    /**
     * Writes a line to System.out through the default stream, with the "#D: " prefix.
     */
    public static void output(String message) { logLine(message); }
    public static void printMessage(String message) { logLine(message); }
    public static void logMessage(String message) { logLine(message); }

    /** Registers a named stream. */
    public static void openLog(String streamName, PrintStream stream, int indentLevel)
    { addStream(streamName, stream, indentLevel); }
    /**
     * These register a stream; despite its name, print(String, PrintStream, int) writes nothing.
     */
    public static void register(String streamName, PrintStream stream, int indentLevel)
    { addStream(streamName, stream, indentLevel); }
    public static void startDump(String streamName, PrintStream stream, int indentLevel)
    { addStream(streamName, stream, indentLevel); }
    public static void print(String streamName, PrintStream stream, int indentLevel)
    { addStream(streamName, stream, indentLevel); }
    /** Registers a named stream writing to a new file. */
    public static void openLog(String streamName, String outFile, int indentLevel)
    { addFileStream(streamName, outFile, indentLevel); }
    /**
     * Opening truncates an existing file of that name.
     */
    public static void openLogFile(String streamName, String outFile, int indentLevel)
    { addFileStream(streamName, outFile, indentLevel); }
    public static void initLogFile(String streamName, String outFile, int indentLevel)
    { addFileStream(streamName, outFile, indentLevel); }
    public static void enableFile(String streamName, String outFile, int indentLevel)
    { addFileStream(streamName, outFile, indentLevel); }
    /** A stream that keeps its text until flushed. */
    public static PrintStream openStream() { return getBufferedStream(); }

    // Debug settings, read from the config file.
    public static boolean getBoolean(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    /**
     * Boolean setting aliases; only "true"/"false" change the default.
     */
    public static boolean getFlag(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    public static boolean getBooleanSetting(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    public static boolean getOption(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    public static boolean isEnabled(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    public static boolean isTraceEnabled(String key, boolean defaultValue)
    { return getBooleanProperty(key, defaultValue); }
    /**
     * Integer setting aliases with decimal parsing.
     */
    public static int getInt(String key, int defaultValue) { return getIntProperty(key, defaultValue); }
    public static int getIntSetting(String key, int defaultValue)
    { return getIntProperty(key, defaultValue); }
    /**
     * Long setting, decimal parsing.
     */
    public static long getLongSetting(String key, long defaultValue)
    { return getLongProperty(key, defaultValue); }
    /**
     * Double setting through Double.parseDouble.
     */
    public static double getDouble(String key, double defaultValue)
    { return getDoubleProperty(key, defaultValue); }
    /**
     * Raw trimmed text of the setting, or defaultValue when the key is absent.
     */
    public static String getString(String key, String defaultValue)
    { return readConfigValue(key, defaultValue); }
    public static String getStringSetting(String key, String defaultValue)
    { return readConfigValue(key, defaultValue); }
    public static String getProperty(String key, String defaultValue)
    { return readConfigValue(key, defaultValue); }

    // Formatting.
    public static String describe(Object object) { return describeObjectShort(object); }
    /**
     * Formatting aliases: the Collection and Iterator forms number their items, the Map forms
     * print key=value pairs.
     */
    public static String describe(String message, Collection list, int indentCount)
    { return collectionToString(message, list, indentCount); }
    public static String describe(String message, Object[] array, int indentCount)
    { return arrayToString(message, array, indentCount); }
    public static String format(String header, Map map, int indentCount)
    { return mapToString(header, map, indentCount); }
    public static String format(String message, Collection list, int indentCount)
    { return collectionToString(message, list, indentCount); }
    public static String format(String header, Enumeration array, int indentCount)
    { return enumerationToString(header, array, indentCount); }
    public static String format(String message, Object[] array, int indentCount)
    { return arrayToString(message, array, indentCount); }
    public static String dump(String header, Map map, int indentCount)
    { return mapToString(header, map, indentCount); }
    public static String dump(String message, Collection list, int indentCount)
    { return collectionToString(message, list, indentCount); }
    public static String formatList(String message, Collection list, int indentCount)
    { return collectionToString(message, list, indentCount); }
    public static String formatList(String message, Object[] array, int indentCount)
    { return arrayToString(message, array, indentCount); }
    public static String formatItems(String message, Iterator array, int indentCount)
    { return iteratorToIndexedString(message, array, indentCount); }
    public static String formatElements(String message, Iterator array, int indentCount)
    { return iteratorToIndexedString(message, array, indentCount); }
    /**
     * Tab string, with the same bounds as indent.
     */
    public static String indentation(int numberOfTabs) { return indent(numberOfTabs); }
    public static void appendText(StringBuilder buffer, String value, int indentCount)
    { appendIndented(buffer, value, indentCount); }
    /**
     * Same as simpleClassName: the text after the last dot.
     */
    public static String simplifyClassName(String className) { return simpleClassName(className); }
    public static String getShortName(String className) { return simpleClassName(className); }

    /** Names a drag-and-drop action (DnDConstants). */
    public static String actionToString(int action) {
        // Only the five single constants are named; other values, such as a LINK and COPY mix,
        // print as "ACTION(n)".
        switch(action) {
            case DnDConstants.ACTION_NONE: return "NONE";
            case DnDConstants.ACTION_COPY: return "COPY";
            case DnDConstants.ACTION_MOVE: return "MOVE";
            case DnDConstants.ACTION_COPY_OR_MOVE: return "COPY_OR_MOVE";
            case DnDConstants.ACTION_LINK: return "LINK";
            default: return "ACTION(" + action + ")";
        }
    } // end actionToString

    /** The class that called the method which calls this one. */
    public static String getCallerClassName() {
        // Frame 0 is this method, 1 its caller, and 2 that caller's caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // With fewer than three frames the result is an empty string.
        return (stack.length > 2) ? stack[2].getClassName() : "";
    } // end getCallerClassName

    /**
     * Both return Thread.toString of the current thread: its name, priority and group.
     */
    public static String threadInfo() { return String.valueOf(Thread.currentThread()); }
    public static String callerInfo() { return String.valueOf(Thread.currentThread()); }

    // State of the program, for the diagnostic hot keys.
    public static String describeSystem() { return describeSystemProperties(); }
    /**
     * These aliases all return the system property listing.
     */
    public static String getCurrentState() { return describeSystemProperties(); }
    public static String getStatusReport() { return describeSystemProperties(); }
    public static String dumpState() { return describeSystemProperties(); }
    /**
     * These aliases dump every thread's stack to System.out.
     */
    public static void dumpThreads() { dumpAllThreads(); }
    public static void printStatus() { dumpAllThreads(); }
    public static void logStackTrace() { dumpAllThreads(); }

    /** Returns the name of the debug directory.
     */
    public static String getDebugDirectoryName() {
        // Returns the bare directory name, relative to the working directory, not an absolute
        // path.
        return DEBUG_DIR_NAME;
    } // end getDebugDirectoryName
    /**
     * Same value as getDebugDirectoryName.
     */
    public static String getDebugDirectory() { return DEBUG_DIR_NAME; }

    /** Exception thrown only to capture the current stack trace.
    */
    public static class StackProbeException extends Exception { }

    /** Stream entry backed by a BufferingPrintStream.
     */
    protected static class BufferedOutput extends StreamEntry {
        /**
         * Threshold DEFAULT_INDENT (0): any non-negative messageLevel is kept.
         */
        public BufferedOutput() { super(new BufferingPrintStream(), DEFAULT_INDENT); }

        /**
         * printLevel becomes the entry's threshold, not an indent.
         */
        public BufferedOutput(int printLevel)
        { super(new BufferingPrintStream(), printLevel); }
    } // end BufferedOutput

    /** Buffers logging output. Can be used to store log messages in memory.
     */
    protected static class BufferingPrintStream extends PrintStream {
        /**
         * No autoflush, so text gathers in the StringBufferStream until flush or close is called.
         */
        public BufferingPrintStream() {
            super(new StringBufferStream());
        } // end constructor
    } // end BufferingPrintStream

    /**
     * Collects written bytes in memory and echoes them to System.out on flush.
     */
    protected static class StringBufferStream extends OutputStream {
        private StringBuffer buffer = new StringBuffer();
        @Override
        public void write(int characterData) throws IOException {
            // Each byte becomes one char, so multi-byte characters arrive as separate chars.
            char character = (char) characterData;
            // Locks on this stream, the same lock flush and close use, so appends and snapshots do
            // not interleave.
            synchronized(this) { buffer.append(character); }
        } // end write

        /**
         * Prints a snapshot of the collected text as one line to System.out.
         */
        protected void flushBuffer() { // print buffered text to the console
            String output = null;
            synchronized(this) { output = buffer.toString(); }
            System.out.println(output);
        } // end flushBuffer

        @Override
        public void flush() { // PRINT ALL, THEN CLEAR FOR RE-USE
            // Prints first and clears after, so the stream can be reused.
            flushBuffer();
            synchronized(this) { buffer.delete(0, buffer.length()); }
        } // end flush

        @Override
        public void close() {
            flush();
            // Close flushes the remaining text before releasing the buffer.
            synchronized(this) { buffer = null; }
        } // end close
    } // end StringBufferStream

    /****************************************************************************/

    private static class StreamEntry {
        /**
         * The target every write for this entry goes to.
         */
        public PrintStream stream = null;
        /**
         * Non-null only for file-backed entries; closeStream uses it to decide whether to close
         * and delete the file.
         */
        public String fileName = null;
        /**
         * Threshold compared against messageLevel in logToStream, not an indent width.
         */
        public int level = DEFAULT_INDENT;
        public StreamEntry(String outFile, int printLevel) throws IOException {
            // FileOutputStream without append truncates or creates the file.
            File destFile = new File(outFile);
            FileOutputStream content = new FileOutputStream(destFile);
            // Writes UTF-8; with autoflush off, println does not flush.
            stream = new PrintStream(content, false, "UTF-8"); // NO AUTOFLUSH
            fileName = outFile; // keep filename
            level = printLevel;
        } // end constructor
        /**
         * Wraps a PrintStream supplied by the caller; fileName stays null, so closeStream only
         * unregisters the entry.
         */
        public StreamEntry(PrintStream print, int printLevel) {
            stream = print; fileName = null;
            level = printLevel;
        } // end constructor
    } // end StreamEntry
} // end DebugLog
