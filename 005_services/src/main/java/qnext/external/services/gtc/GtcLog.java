package qnext.external.services.gtc;

import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.LoggerBase;

/**
 * Log of the GTC service: diagnostic categories, settings
 * and formatting of documents for logging,
 * see logging system in {@link qnext.external.services.log.Log}.
 */
public final class GtcLog 
{
    // =================================== Fields ===========================================
    
    /**
     * The prefix of the GTC service logger.
     */
    private static final String LOG_PREFIX = "GTC";
    
    /**
     * A list of names of all diagnostic categories, used by {@link Logger}.
     */
    private static final String[] CATEGORY_NAMES = {
        "Core API",
        "GUI Action",
        "GUI Resources",
        "GUI Styles",
        "GUI TextPanes",
        "GUI User list",
        "GUI Container",
        "GUI Cmd History",
        "GUI Properties Dlg",
        "Html Doc",
        "Command parser",
        "History logger",
        "Server Proto Handler",
        "Properties",
        "Service",
        "HTTP Server",
        "Client Proto Handler",
        "Client",
        "Packet",
        "Constants",
        "Response Queue",
        "Client Queue",
        "Clipboard",
        "Server Resources"
    };

    /**
     * Constant for core API functions.
     */
    public final static int CATEGORY_CORE_API = 0;

    /**
     * Constant for GUI functions associated with actions.
     */
    public final static int CATEGORY_GUI_ACTION = 1;

    /**
     * Constant for GUI functions associated with resources.
     */
    public final static int CATEGORY_GUI_RESOURCES = 2;
    
    /**
     * Constant for GUI functions associated with styles.
     */
    public final static int CATEGORY_GUI_STYLES = 3;

    /**
     * Constant for GUI functions associated with text panes.
     */
    public final static int CATEGORY_GUI_TEXT_PANES = 4;

    /**
     * Constant for GUI functions associated with user list.
     */
    public final static int CATEGORY_GUI_USER_LIST = 5;
    
    /**
     * Constant for GUI functions associated with top container component.
     */
    public final static int CATEGORY_GUI_CONTAINER = 6;
    
    /**
     * Constant for GUI functions associated with the command history.
     */
    public final static int CATEGORY_GUI_CMD_HISTORY = 7;

    /**
     * Constant for GUI functions associated with the properties dialog.
     */
    public final static int CATEGORY_GUI_PROPERTIES = 8;

    /**
     * Constant for HTML document operations.
     */
    public final static int CATEGORY_HTML_DOC = 9;
    
    /**
     * Constant for functions associated with the command parser.
     */
    public final static int CATEGORY_COMMAND_PARSER = 10;
    
    /**
     * Constant for functions associated with the history logger.
     */
    public final static int CATEGORY_HISTORY_LOGGER = 11;
    
    /**
     * Constant for functions associated with the server-side protocol handler.
     */
    public final static int CATEGORY_SERVER_PROTO = 12;

    /**
     * Constant for functions associated with properties (parameters).
     */
    public final static int CATEGORY_PROPERTIES = 13;

    /**
     * Constant for functions associated with the service.
     */
    public final static int CATEGORY_SERVICE = 14;

    /**
     * Constant for functions associated with the HTTP server.
     */
    public final static int CATEGORY_HTTP_SERVER = 15;

    /**
     * Constant for functions associated with the client-side protocol handler.
     */
    public final static int CATEGORY_CLIENT_PROTO = 16;

    /**
     * Constant for functions associated with the client.
     */
    public final static int CATEGORY_CLIENT = 17;

    /**
     * Constant for functions associated with packets.
     */
    public final static int CATEGORY_PACKET = 18;
    
    /**
     * Constant for functions associated with constants.
     */
    public final static int CATEGORY_CONSTANTS = 19;
    
    /**
     * Constant for functions associated with the response queue.
     */
    public final static int CATEGORY_RESPONSE_QUEUE = 20;
    
    /**
     * Constant for functions associated with the client queue.
     */
    public final static int CATEGORY_CLIENT_QUEUE = 21;
    
    /**
     * Constant for functions associated with clipboard.
     */
    public final static int CATEGORY_CLIPBOARD = 22;
    
    /**
     * Constant for server resources.
     */
    public final static int CATEGORY_SERVER_RESOURCES = 23;
    
    /**
     * The debug flag.
     */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * Key for the trace text pane contents.
     */
    public static final String TRACE_PANE_KEY = "TraceTextPaneContents";

    /**
     * The single instance of the {@link Logger} for the GTC service.
     */
    private static LoggerBase logger = null;
    
    // =================================== Private Methods ===================================

    /**
     * Get the single instance of the {@link Logger} attached to the GTC service.
     * @return the single instance of the {@link Logger} for the GTC service.
     */
    private final static synchronized LoggerBase getLogger()
    {
        // Created lazily under the class lock, so all callers share one logger.
        if (null == logger) {
            logger = new LoggerBase(LOG_PREFIX, CATEGORY_NAMES, true);
        }
        return logger;
    }

    // ===================================== Public Methods ==================================

    /**
     * Reads a string setting through the GTC service logger.
     * 
     * @param keyword a keyword to check in logging system
     * @param defaultValue to be used when not found
     * @return setting value
     */
    public static String getStringSetting( String keyword, String defaultValue ) {
        return getLogger().getString(keyword, defaultValue);
    }
    
    /**
     * See {@link #getStringSetting(String, String)}.
     * 
     * @param keyword a keyword to check in logging system
     * @param defaultValue to be used when not found
     * @return setting value
     */
    public static boolean getBooleanSetting( String keyword, boolean defaultValue ) {
        return getLogger().getBoolean(keyword, defaultValue);
    }

    /**
     * See {@link #getStringSetting(String, String)}.
     * 
     * @param keyword a keyword to check in logging system
     * @param defaultValue to be used when not found
     * @return setting value
     */
    public static int getIntSetting( String keyword, int defaultValue ) {
        return getLogger().getInt(keyword, defaultValue);
    }
    
    /**
     * See {@link #getStringSetting(String, String)}.
     * 
     * @param keyword a keyword to check in logging system
     * @param defaultValue to be used when not found
     * @return setting value
     */
    public static long getLongSetting( String keyword, long defaultValue ) {
        return getLogger().getLong(keyword, defaultValue);
    }
    
    // ========================== Logger Convinience Methods ================================
    
    /**
     * See {@link qnext.external.services.util.log.Logger#write(int, String)}
     * 
     * @param category
     * @param msg
     */
    public static final void log(int category, String msg) {
        getLogger().logTrace(category, msg);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeWithFlag(int, String, boolean)}
     * 
     * @param category
     * @param msg
     * @param flag
     */
    public static final void logWithFlag( int category, String msg, boolean flag  ) {
        getLogger().logInfo(category, msg, flag);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeError(int, String, Throwable)}
     * 
     * @param category
     * @param msg
     * @param th
     */
    public static final void logErrorWithText( int category, String msg, Throwable th ) {
        getLogger().logWarningWithThrowable(category, msg, th);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeException(int, Throwable)}
     * 
     * @param category
     * @param th
     */
    public static final void logException( int category, Throwable th ) {
        getLogger().logWarningThrowable(category, th);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeWarning(int, String, boolean)}
     * 
     * @param category
     * @param msg
     * @param printMsg
     */
    public static final void logWarning(int category, String msg, boolean printMsg) {
        getLogger().logWarning(category, msg, printMsg);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeWithError(int, String, Throwable)}
     * 
     * @param category
     * @param msg
     * @param th
     */
    public static final void logWithError( int category, String msg, Throwable th ) {
        getLogger().logWarningWithThrowable(category, msg, th);
    }
    
    /**
     * See {@link qnext.external.services.util.log.Logger#writeThrowable(int, Throwable)}
     * 
     * @param category
     * @param th
     */
    public static final void logThrowable( int category, Throwable th ) {
        getLogger().logWarningThrowable(category, th);
    }
    
    /**
     * Additional check for unusual situations when GUI components
     * are directly operated from other than Event Dispatch Thread.
     */
    public static void checkEventThread()
    {
        // This only logs when off the event thread; it never stops or reroutes the caller.
        if ( ! SwingUtilities.isEventDispatchThread()) {
            logWithFlag(CATEGORY_GUI_TEXT_PANES, "Not Event Dispatch Thread", true);
        }
    }

    // ======================= AttributeSet and Document formatting methods =================

    /**
     * Format AttributeSet for logging print out.
     * @param header text to be displayed before attribute set.
     * @param ats attribute set
     * @param indentLevel indentation level
     * @return text to log
     */
    public static final String formatAttributes(
            String header, 
            AttributeSet ats, 
            int indentLevel ) 
    {
        StringBuilder text = new StringBuilder();
        if ( null != header ) {
            // The header takes the given indent and everything after it is indented one level
            // deeper.
            DebugLog.appendText( text, header, indentLevel++ );
        }
        appendAttributes( text, ats, indentLevel );
        return text.toString();
    }
    
    /**
     * Describes an element: class, offsets, text of leaves and either
     * names or attributes, optionally with all its children.
     * 
     * @param header text to be displayed before the element.
     * @param elt element to describe
     * @param isRecursive if TRUE  then descend deeply
     * @param mainAttrs TRUE to include the attributes of each element,
     *        FALSE to include the name of each element instead
     * @param indentLevel indentation level
     * @return formatted description of the provided element.
     * @throws NullPointerException if the element is <code>null</code>
     */
    public static final String formatElement(
            String header,
            Element elt,
            boolean isRecursive,
            boolean mainAttrs,
            int indentLevel )
    {
        // Null is rejected with its own message before any text is built.
        if ( null == elt ) {
            throw new NullPointerException( "element" );
        }
        StringBuilder text = new StringBuilder();
        if ( null != header ) {
            DebugLog.appendText( text, header, indentLevel++ );
        }
        appendElement( text, elt, isRecursive, mainAttrs, indentLevel );
        return text.toString();
    }
    
    /**
     * Use this version to get recursive formatted document.
     * 
     * @param header text to be displayed before the document.
     * @param doc document to describe
     * @param mainAttrs false to skip attrs of the leaves and branches
     * @param indentLevel indentation level
     * @return formatted description of the provided document.
     * @see GtcLog#formatElement(String, javax.swing.text.Element, boolean, boolean, int)
     */
    public static final String formatDocument(
            String header,
            Document doc,
            boolean mainAttrs,
            int indentLevel )
    {
        // Always describes the whole tree, starting at the default root element.
        return formatElement( header, doc.getDefaultRootElement(), true, mainAttrs, indentLevel );
    }
    
    /**
     * @param text StringBuilder accumulator of description
     * @param ats simple attribute set
     * @param indentLevel indentation level
     */
    private static void appendAttributes(
            StringBuilder text, AttributeSet ats, int indentLevel ) 
    {
        for ( Enumeration enu = ats.getAttributeNames(); enu.hasMoreElements(); ) {
            Object key = enu.nextElement();
            // Every attribute value is assumed non-null; a null value makes the class lookup
            // throw.
            Object val = ats.getAttribute( key );
            text.append( DebugLog.indentation( indentLevel ) );
            text.append( key ).append( "=" ).append( ats.getAttribute( key ) );
            
            text.append( " [" )
                    .append( DebugLog.simplifyClassName( key.getClass().toString() ) )
                    .append( "/" )
                    .append( DebugLog.simplifyClassName( val.getClass().toString() ) );
            DebugLog.appendText( text, "]", 0 );
        }
    }
    
    /**
     * Print out element tree.
     * Includes name or attributes, class, offsets, and text contents for leaves.
     * 
     * @param text StringBuilder accumulator of description
     * @param elt element
     * @param isRecursive descend recursively
     * @param mainAttrs TRUE to append attributes of each branch and leaf
     * @param indentLevel indentation level
     */
    private static void appendElement(
            StringBuilder text,
            Element elt,
            boolean isRecursive,
            boolean mainAttrs,
            int indentLevel )
    {
        text.append( DebugLog.indentation( indentLevel ) );
        if ( false == mainAttrs ) {
            text.append( "name: '" )
               .append( elt.getName() )
               .append( "'; " );
        }
        text.append( "class: '" )
            .append( DebugLog.simplifyClassName( elt.getClass().toString() ) );

        // Offsets are read once and reused both for the printed range and for the leaf text.
        int start = elt.getStartOffset();
        int end = elt.getEndOffset();
        text.append( "'; offsets: [" )
            .append( start )
            .append( "," )
            .append( end )
            .append( "]" );
        
        if ( mainAttrs ) {
            DebugLog.appendText( text, "; attributes:", 0 );
            appendAttributes( text, elt.getAttributes(), indentLevel + 2 );
        }
        else {
            DebugLog.appendText( text, "", 0 );
        }
    
        if ( elt.isLeaf() ) {
            Document doc = elt.getDocument();
            try {
                String leaf_text = doc.getText( start, end - start );
                text.append( DebugLog.indentation( indentLevel + 2 ) );
                text.append( "text='" )
                    .append( leaf_text, 0, Math.min( 512, leaf_text.length() ) );
                DebugLog.appendText( text, "'", 0 );
            }
            catch ( BadLocationException e ) {
                text.append( "!Cannot get text!" );
            }
        }
        if ( isRecursive ) {
            // recursively print out all the children
            for ( int i = 0, len = elt.getElementCount(); i < len; i++ ) {
                // Children are indented one level below their parent, while attributes and leaf
                // text use two.
                appendElement( text, elt.getElement(i), isRecursive, mainAttrs, indentLevel + 1 );
            }
        }
    }
    
    // =================================================================================
    
    /**
     * Does nothing.
     * 
     * @param files ignored
     */
    public static void initialize(final String[] files)
    {
        // intentionally empty
    }

}
