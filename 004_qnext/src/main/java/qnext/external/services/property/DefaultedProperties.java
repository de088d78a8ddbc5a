package qnext.external.services.property;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;

/**
*	A very common use of properties - something which specifies
*		certain attributes and occasionally something else.
*	Returns a value which is type-rigid - the default argument
*		is used to discover what type of property you are asking for.
*/
public class DefaultedProperties extends PropertyMap
{
	public DefaultedProperties(final Map defaults)
	{
		// The defaults map itself becomes the backing store, so its values are the properties.
		super(defaults);
		if (null == defaults)
			throw new NullPointerException("Defaults cannot be null");
	}

	/**
	*	Reads the keys of the defaults from a properties stream,
	*		coercing each value to the type of its default.
	*/
	public DefaultedProperties(final InputStream source, final Map defaults)
	{
		// Stream and element loading start from an empty map and fill one entry per default key.
		super(null);
		if (null == defaults)
			throw new NullPointerException("Defaults cannot be null");

		loadFromStream(source, defaults);
	}

	/**
	*	Load from the same XML tag.
	*/
	public DefaultedProperties(final Element source, final Map defaults)
	{
		super(null);
		if (null == defaults)
			throw new NullPointerException("Defaults cannot be null");

		loadFromElement(source, defaults);
	}

	/**
	*	Putting complexity of parsing here
	*/
	private final void loadFromStream(final InputStream source, final Map defaults)
	{
		final Properties souce = new Properties();
		try {
			souce.load(source);
		}
		catch (IOException ioe) {
			DebugLog.logExceptionAt(ioe, DebugLog.Level.LEVEL_1);
			// On a read failure nothing is added, so every require on this object then fails.
			return;
		}

		for (final Iterator i = defaults.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final Object def = entry.getValue();	//Type is descriptive, actual data is default value
			// Keys missing from the stream keep their default value; the cast needs the key as
			// stored in the properties.
			final Object val = coerce((String) souce.get(entry.getKey()), def);
			try {
				addProperty(entry.getKey(), val);
			}
			catch (PropertyException pe) {
				DebugLog.logExceptionAt(pe, DebugLog.Level.LEVEL_0);
			}
		}
	}

	private final void loadFromElement(final Element source, final Map defaults)
	{
		for (final Iterator i = defaults.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final Object def = entry.getValue();
			// getAttribute returns an empty string for an absent attribute, so an absent
			// attribute is passed as null and keeps the default.
			final String name = entry.getKey().toString();
			final Object val = coerce(source.hasAttribute(name) ? source.getAttribute(name) : null, def);
			try { 
				addProperty(entry.getKey(), val);
			}
			catch (PropertyException pe) {
				DebugLog.logExceptionAt(pe, DebugLog.Level.LEVEL_0);
			}
		}		
	}

	/**
	*	Converts the string to the type of the default value,
	*		keeping the default when it cannot.
	*/
	private Object coerce(final String string, final Object defaultValue)
	{
		Object goodValue = defaultValue;
		if (null != string) {
			if (defaultValue instanceof Integer) {
				// A non-numeric value logs and keeps the integer default.
				try { goodValue = Integer.parseInt(string); }
				catch (NumberFormatException nfe) {
					DebugLog.logAt(nfe.toString(), DebugLog.Level.LEVEL_1, false);
				}
			}
			else if (defaultValue instanceof Boolean) {
				// Any text other than true or false, in any case, keeps the boolean default.
				if (string.equalsIgnoreCase("false"))
					goodValue = Boolean.FALSE;
				else if (string.equalsIgnoreCase("true"))
					goodValue = Boolean.TRUE;
			}
			else if (defaultValue instanceof String) {
				goodValue = string;
			}
			else
				DebugLog.logAt("Unsupported value type: " + defaultValue, DebugLog.Level.LEVEL_2, true);
		}
		return goodValue;
	}

	private final Object require(final Object key) throws IllegalStateException
	{
		final Object v = get(key);

		// Absent keys and null values are both reported as missing.
		if (null == v)
			throw new IllegalStateException("Cannot find a property: " + key);

		return v;
	}

        /**
        *       These methods can be used as shortcuts for a listed property.
        */
        public String readString(final Object key)
        {
                return (String) require(key);
        }

        public int readInt(final Object key)
        {
                // Throws ClassCastException if the stored value is not an Integer, such as after
                // handle stores raw attribute text.
                return ((Integer)require(key)).intValue();
        }

        public boolean readBoolean(final Object key)
        {
                return ((Boolean)require(key)).booleanValue();
        }

}
