/*
 * Keeps the chat client settings in memory, checks and range-limits each value as it is stored,
 * and tells registered listeners when a value changes. The nested PropertyStore seeds a map from
 * its DEFAULTS table. A string from GtcLog.getStringSetting replaces a default when it parses to
 * the default's type. readXml later overlays XML attributes the same way, and writeXml saves only
 * the first seven entries. setProperty locks the store, rejects unknown keys, passes the new value
 * through the store's per-key checks and fires a change with the value actually kept. The static
 * helpers map timestamp formats and logging types to and from combo positions.
 */
package qnext.external.services.gtc.client.gui.properties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.gtc.GtcLog;

public final class KGTCProperties
    implements ClientProperties, XmlBean
{
    /**
     * Because this is false, FORMATTED_HISTORY defaults to Boolean.TRUE in DEFAULTS.
     */
    private static final boolean enabled = false;

    /**
     * Positions in this array are the combo indexes the properties dialog uses. Index 0, NONE, is
     * the default and the fallback for an unknown format.
     */
    private static final String[] TIMESTAMP_FORMATS = {
	NONE,
        "dd.MM.yyyy HH:mm",
	"HH:mm:ss",
	"dd MMMM, HH:mm",
    };

    /**
     * An unknown value stored under LOG_HISTORY falls back to PLAIN.
     */
    private static final String[] LOGGING_TYPES = {
	NONE,
	PLAIN,
	HTML,
    };

    private static final String DEFAULT_TIMESTAMP_FORMAT =
        TIMESTAMP_FORMATS[0];

    private static final String DEFAULT_LOGGING_TYPE = PLAIN;

    /**
     * setProperty and the synchronized store methods all lock on this instance.
     */
    private final PropertyStore store = new PropertyStore();
    private final PropertyChangeSupport changeSupport =
        new PropertyChangeSupport(this);


    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        if(null != changeSupport) {
            changeSupport.addPropertyChangeListener(l);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        if(null != changeSupport) {
            changeSupport.removePropertyChangeListener(l);
        }
    }


  /////////////////////////////////////////////////////////////////////////
  // implements ClientProperties interface
  /////////////////////////////////////////////////////////////////////////

    public boolean getBoolean(final String key)
    {
	// Throws IllegalArgumentException for a key with no stored value and ClassCastException when
	// the stored value is not a Boolean. getInt and getString behave the same way for their types.
	return store.getBooleanProperty(key).booleanValue();
    }

    public int getInt(final String key)
    {
	return store.getIntProperty(key).intValue();
    }

    public String getString(final String key)
    {
	return store.getStringProperty(key);
    }


  /////////////////////////////////////////////////////////////////////////
  // setters
  /////////////////////////////////////////////////////////////////////////

    public final Boolean setBoolean(String key, Boolean value)
    {
        return (Boolean)setProperty(key, value);
    }

    public final String setString(String key, String value)
    {
        return (String)setProperty(key, value);
    }

    /**
     * Returns the previous value, which cannot be null because getRequired rejects missing keys.
     * The new value should have the type the key already holds; integer keys throw
     * ClassCastException in storeValue, and for other keys the typed getters fail later.
     */
    public final Object setProperty(final String key, Object valObj)
    {
        if(null == valObj) {
            throw new NullPointerException("property value");
        }

        Object old;

        // The lookup, the store and the event all run under one lock on the store, which
        // storeValue's synchronized method also takes. So two setters cannot interleave between
        // reading the old value and writing the new one.
        synchronized(store) {
            old = store.getRequired(key);
            if(false == old.equals(valObj)) {
                // Set new value
                GtcLog.log(GtcLog.CATEGORY_PROPERTIES, "Set property '" +key+ "'=" +valObj);
                // storeValue may replace the value, e.g. HistoryParaMax 2000 becomes 1000, so the
                // event carries the kept value. PropertyChangeSupport skips the event when that
                // kept value equals the old one.
                valObj = store.storeValue(key, valObj);
                // Fire change
                changeSupport.firePropertyChange(key, old, valObj);
            }
        } /* sync store */

        return old;
    }


  /////////////////////////////////////////////////////////////////////////
  // implements XmlInitializeable interface
  /////////////////////////////////////////////////////////////////////////

    public void readXml(Element e)
    {
        store.readXml(e);
    }

    public void writeXml(Element e)
    {
        store.writeXml(e);
    }


  /////////////////////////////////////////////////////////////////////////
  // utilities
  /////////////////////////////////////////////////////////////////////////

    static final int indexOfTimestampFormat(String val)
    {
        // Linear search with equals, e.g. "HH:mm:ss" gives 2. A null or unlisted value matches
        // nothing, so a warning is logged and -1 returned.
        for(int i = 0; i < TIMESTAMP_FORMATS.length; ++i)
            if(TIMESTAMP_FORMATS[i].equals(val)) {
                return i;
            }

        GtcLog.logWarning
            (8, "Invalid timestamp format: " +val, false);

        return -1;
    }

    static final String timestampFormatAt(int pos)
    {
        // An out-of-range position logs a warning and yields null.
        if(pos >= 0 && pos < TIMESTAMP_FORMATS.length) {
            return TIMESTAMP_FORMATS[pos];
        }

        GtcLog.logWarning
            (8, "Invalid timestamp format pos: " +pos, false);

        return null;
    }


    static final int indexOfLoggingType(String val)
    {
        // Works like the timestamp lookup over LOGGING_TYPES: "html" gives 2 and anything unlisted
        // gives -1.
        for(int i = 0; i < LOGGING_TYPES.length; ++i)
            if(LOGGING_TYPES[i].equals(val)) {
                return i;
            }

        GtcLog.logWarning
            (8, "Invalid logging type: " +val, false);

        return -1;
    }

    static final String loggingTypeAt(int pos)
    {
        if(pos >= 0 && pos < LOGGING_TYPES.length) {
            return LOGGING_TYPES[pos];
        }

        GtcLog.logWarning
            (8, "Invalid logging type pos: " +pos, false);

        return null;
    }

  /////////////////////////////////////////////////////////////////////////
  // PropertyStore
  /////////////////////////////////////////////////////////////////////////

    private static class PropertyStore implements XmlBean
    {
        /**
         * writeXml loops from 0 through this value inclusive, so it saves seven entries, PlaySound
         * through LogHistory. LogHistoryLimit and the later entries are never written.
         */
        private static final int persistentCount = 6;

        // Entries 0..persistentCount are saved by buildXml()
        private static final Object[][] DEFAULTS = {
            {PLAY_SOUND, Boolean.FALSE},
            {SOUND_USER, Boolean.FALSE},
            {TIMESTAMPS_FORMAT, DEFAULT_TIMESTAMP_FORMAT},
            {
                FORMATTED_HISTORY,
                enabled ? Boolean.FALSE : Boolean.TRUE },
            { HISTORY_WRAP, Boolean.TRUE},
            { EMOTICONS, Boolean.TRUE},

            // The limit for "LogHistory" file
	    // 2 MB = 1024*1024*2
            { LOG_HISTORY, DEFAULT_LOGGING_TYPE},
            { LOG_HISTORY_LIMIT, new Integer(1024*1024*2) },
            { LOG_HISTORY_COUNT, 2 },
            { LOG_HISTORY_DEL_ON_START, Boolean.FALSE },
            // The history paragraph max
            { HISTORY_PARA_MAX, 500 },
            // The default maximum number of symbols
	    // in the message being sent
            { COMMAND_SYMBOL_MAX, 1000 },
            { TIMESTAMP_TYPE, "receive" }
        };

        /**
         * Lookups here are case-sensitive, even though storeValue matches keys case-insensitively
         * when it picks a check.
         */
        private final Map values = new HashMap();

        /**
         * Constructs instance.
         */
        public PropertyStore()
        {
            // Each of the thirteen defaults goes through putDefault. A non-null setting string is
            // parsed to the default's type and then checked by storeValue; a null setting keeps
            // the default.
            for(int i=0; i<DEFAULTS.length; ++i)
                {
                    final String key = (String)DEFAULTS[i][0];
		    putDefault(key,
			       GtcLog.getStringSetting(key, null),
			       DEFAULTS[i][1]);
                }
        }

        /**
         * Parses a value against the type of its default and stores it.
         */
        protected final void putDefault( final String key,
                                         final String value,
                                         final Object defaultValue )
        {
            storeValue(key, parseValue(value, defaultValue));
        }

        protected synchronized Object getRequired(final String key)
        {
            // A missing key is an error rather than null, so the getters and setProperty fail at
            // once on an unknown key.
            final Object valObj = values.get(key);
            if(null == valObj) {
                throw new IllegalArgumentException
                    ("Cannot find obligatory property: " + key);
            }

            return valObj;
        }

        protected Boolean getBooleanProperty(final String key)
        {
            return (Boolean)getRequired(key);
        }

        protected Integer getIntProperty(final String key)
        {
            return (Integer)getRequired(key);
        }

        protected String getStringProperty(final String key)
        {
            return (String)getRequired(key);
        }

        /**
         * Returns the value actually stored, which may differ from the argument.
         */
        protected synchronized Object storeValue
            (final String key, Object valObj)
        {
            if(null == key) {
                throw new NullPointerException("property key");
            }
            if(null == valObj) {
                throw new NullPointerException("property value");
            }

            if(key.equalsIgnoreCase(LOG_HISTORY)) {
                // Check valid log history mode
                if(false == valObj instanceof String
                   || -1 == indexOfLoggingType((String)valObj)) {
		    GtcLog.logWithFlag
			(13,
			 "Incorrect value of " +key+ " property: "+valObj,
			 true);
                    valObj = DEFAULT_LOGGING_TYPE;
                }

            }  else if(key.equalsIgnoreCase(LOG_HISTORY_COUNT)) {
	      // Integer keys are clamped, not rejected. The cast throws ClassCastException if a
	      // non-Integer arrives under one of these keys.
	      valObj = clampToRange(key, (Integer)valObj, 1, 5);
            }
            else if(key.equalsIgnoreCase(LOG_HISTORY_LIMIT)) {
                // The default of 1024*1024*2 = 2097152 lies inside this 1024..20992000 range.
                valObj =
                    clampToRange(key, (Integer)valObj, 1024, 20992000);
            }
            else if(key.equalsIgnoreCase(HISTORY_PARA_MAX)) {
              valObj =
                clampToRange(key, (Integer)valObj, 5, 1000);
            }
            else if(key.equalsIgnoreCase(COMMAND_SYMBOL_MAX)) {
              valObj =
                clampToRange(key, (Integer)valObj, 10, 2000);
            }
            else if(key.equalsIgnoreCase(TIMESTAMPS_FORMAT)) {
                // Check valid timestamp format
                if(false == valObj instanceof String
                   || -1 == indexOfTimestampFormat((String)valObj)) {
		    GtcLog.logWithFlag
			(13,
			 "Incorrect value of " +key+ " property: " +valObj,
			 true);
                    valObj = DEFAULT_TIMESTAMP_FORMAT;
                }

            }
            else if(key.equalsIgnoreCase(TIMESTAMP_TYPE)) {
                // TimestampType falls back to send, not to its receive default. A non-String value
                // never equals a token, so it is replaced as well.
                if (false == TIMESTAMP_TYPE_RECEIVE.equals(valObj)
		   && false == TIMESTAMP_TYPE_SEND.equals(valObj)
		   && false == TIMESTAMP_TYPE_SERVER.equals(valObj)) {
		    GtcLog.logWithFlag
			(13,
			 "Incorrect value of " +key+ " property: " +valObj,
			 true);
		    valObj = TIMESTAMP_TYPE_SEND;
		}
	    }

            // The value is stored under the key as given, so a differently cased key creates a
            // separate entry.
            values.put(key, valObj);

            return valObj;
        }

        protected final Integer clampToRange
	    (String key, Integer val, int min, int max)
        {
            // Example: CommandSymbolMax 5 is logged and raised to 10, and 5000 is lowered to 2000.
            // Values inside the range pass unchanged.
            if(val < min) {
                GtcLog.logWithFlag
                    (13, "Invalid property " +key+ " min value: " +val
                     + ". Expect >=" +min,
                     true);
                val = min;
            }
            else if(val > max) {
                GtcLog.logWithFlag
                    (13, "Invalid property " +key+ " max value: " +val
                     + ". Expect <=" +max,
                     true);
                val = max;
            }

            return val;
        }

        private Object parseValue(final String valueStr, final Object defaulValue)
        {
            // Starting from the default means each of these yields the default: a null string, a
            // bad number, a Boolean text other than true or false, or an unsupported default type.
            Object valObj = defaulValue;
            if(null != valueStr) {

                if( defaulValue instanceof Integer ) {
                    try {
                        valObj = Integer.parseInt(valueStr);
                    }
                    catch(NumberFormatException nfe) {
                        GtcLog.logWithFlag
                            (8, "Invalid int property : "
                             +valueStr+ " " +nfe.toString(), true);
                    }

                }
                else if( defaulValue instanceof Boolean ) {
                    // Matching ignores case. Any other text, such as yes, is ignored without a log
                    // entry.
                    if( valueStr.equalsIgnoreCase("false") ) {
                        valObj = Boolean.FALSE;
                    }
                    else if( valueStr.equalsIgnoreCase("true") ) {
                        valObj = Boolean.TRUE;
                    }

                }
                else if(defaulValue instanceof String) {
                    // Strings are taken as they are here; storeValue then checks them against the
                    // allowed tokens.
                    valObj = valueStr;

                }
                else {
                    GtcLog.logWarning
                        (8, "Unsupported value type: "
                         +defaulValue, true);
                }
            }

            return valObj;
        }

        public void readXml(Element e)
        {
            // Each attribute name is used as a property key, and its current value serves as the
            // type template for parsing. So an attribute can only change a key the store already
            // holds.
            final NamedNodeMap nnm = e.getAttributes();
            if(nnm != null) {
                for(int i = 0; i < nnm.getLength(); ++i)
                {
                    try {
                        Node node = nnm.item(i);
                        String key = node.getNodeName();
                        String valStr = node.getNodeValue();
			// getRequired throws for an unknown attribute name. The catch below logs it, and the
			// loop goes on with the next attribute.
			Object dflt = getRequired(key);

                        if (null == dflt) {
			    GtcLog.logWithFlag
				(8,
				 "Unknown property "+key+"="+valStr, false);
			} else {
			    putDefault(key, valStr, dflt);
			}
                    }
                    catch(Exception ex) {
			GtcLog.logException(GtcLog.CATEGORY_GUI_PROPERTIES, ex);
		    }
                }
            }
        }

        public void writeXml(Element e)
        {
            try {

                // Each pass writes one attribute, e.g. PlaySound="false", which readXml parses
                // back against the Boolean type.
                for(int i = 0; i <= persistentCount; ++i)
                {
                    final String key = (String)DEFAULTS[i][0];
                    final Object value = getRequired(key);
                    if( null == key || null == value) {
                        GtcLog.logWithFlag
                            (8,
                             "Key and value cannot be null: "
                             +key+ "/" +value, false);
                        continue;
                    }

                    e.setAttribute(String.valueOf(key),
                                   String.valueOf(value));
                }

            } catch (Throwable t) {
		// Any failure ends the loop and is logged, and the attributes written so far stay on the
		// element.
		GtcLog.logException(GtcLog.CATEGORY_GUI_PROPERTIES, t);
	    }
        } /* buildXml */
    } /* class PropertyStore */

}
