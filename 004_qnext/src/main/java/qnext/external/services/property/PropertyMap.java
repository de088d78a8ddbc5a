package qnext.external.services.property;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.common.api.ConfigKey;
import java.util.Collections;
import qnext.external.services.desktop.handler.ExtendedElementHandler;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.debuglog.DebugLog;

public class PropertyMap implements PropertyContainer, ExtendedElementHandler, Cloneable, ConfigKey
{
	private transient Map map;

	public PropertyMap() { this(null); }

	/**
	*	Use this to wrap a map, if provider has it already.
	*/
	public PropertyMap(final Map map)
	{
		// A passed map is wrapped, not copied, so changes through either side are shared.
		this.map = (null == map)? new HashMap(): map;
	}

	@Override
	public String toString()
	{
		return DebugLog.mapToString(null, map, 1);
	}

	public String getKey()
	{
		return DebugLog.iteratorToString(map.entrySet().iterator());
	}

	public final Object get(final Object key)
	{
		return map.get(key);
	}

	public Enumeration keys()
	{
		return Collections.enumeration(map.keySet());
	}

	public final int size() { return map.size(); }

	/**
	*	As soon as we are implementing weak matching,
	*		we need this check separately.
	*/
	public boolean sameKeys(final PropertyContainer container)
	{
		if (null == container)
			return false;

		if (container instanceof PropertyMap) {
			final PropertyMap pm = (PropertyMap) container;
			if (null == map)
				return (null == pm.map);

			if (null == pm.map)
				return false;

			return map.keySet().equals(pm.map.keySet());
		}
		// Other container types are never considered to have the same keys.
		DebugLog.logAt("Not implemented", DebugLog.Level.LEVEL_2, true);
		return false;
	}

	/**
	*	Checks every entry of this map against the given container.
	*	Notice that data type is very important for checking - it is recommended to use Strings
	*		or primitives only. Additional data class creation is advised for other complex cases.
	*/
	public boolean matches(final PropertyContainer container)
	{
		// Only keys of this map are checked; extra keys in the other container are ignored, so an
		// empty map matches anything.
		for (final Iterator i = entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			if (false == matchesEntry(container, entry.getKey(), entry.getValue()))
				return false;
		}
		return true;
	}

	//------------------------- Helpers -------------------
	protected final Set entrySet() { return map.entrySet(); }

	/**
	*	Compares values between two containers. In this implementation, unspecified
	*		key is skipped closing the implication that the container should be a super set.
	*	Customization may be necessary when super set is permitted in some cases and not in
	*		others.	
	*/
	protected boolean matchesEntry(final PropertyContainer container, final Object key, final Object value)
	{
		if (value == null)	//Acceptable - will not compare
			return true;
		
		final Object suspect = container.get(key);

		// The key is looked up in the other container; a missing key or a null value there counts
		// as a mismatch.
		if (null == suspect)	//Absence of the key means values may not match
			return false;

		// Strings compare case-insensitively, other types use equals, so Integer 1 does not match
		// the String "1".
		if (value instanceof String && suspect instanceof String)
			return ((String) value).equalsIgnoreCase((String) suspect);

		return value.equals(suspect);
	}

	/**
	*	Very useful method to inherit from this class
	*		when a new class reads propery settings as XML.
	*/
	protected void putAll(final Map map) throws PropertyException
	{
		this.map.putAll(map);
	}

	protected void addProperty(final Object key, final Object value) throws PropertyException
	{
		// The value is stored before the duplicate check, so on exception the new value has
		// already replaced the old one.
		final Object old = map.put(key, value);
		if (null != old)
			throw new PropertyException(PropertyException.ERROR_INVALID_INIT, "Property is already added: " + key + "=" + old + "/" + value);
	}
	//-------------------------- IMPLEMENTATION ------------------------
	/**
	*	Captures meaningful properties from an XML element.
	*/
        public void handle(final Element element)
	{
		// Attributes are read straight into the map with no duplicate check, unlike loadFrom.
		XmlUtil.readAttributes(element, this.map);
	}
	/**
	*	Throws exception when there's a name clash.
	*/
	public void loadFrom(final Element element) throws IllegalArgumentException
	{
		final NamedNodeMap map = element.getAttributes();

		if (null != map)
			for (int i = 0; i < map.getLength(); ++i) {
				try { 
					final Node n = map.item(i);
					// A name clash aborts the whole load as IllegalArgumentException, leaving the
					// attributes read so far in the map; a DOMException only skips that attribute.
					addProperty(n.getNodeName(), n.getNodeValue());
				}
				catch (DOMException de) {
					DebugLog.logExceptionAt(de, DebugLog.Level.LEVEL_0);
					continue;
				}
				catch (PropertyException pe) {
					DebugLog.logExceptionAt(pe, DebugLog.Level.LEVEL_0);
					throw new IllegalArgumentException(pe.getMessage());
				}
			}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Called only for its CloneNotSupportedException check; the result is discarded.
		super.clone();
		// The clone shares the same map, and is a PropertyMap even when called on a subclass.
		return new PropertyMap(map);
	}
							
}
