/*
 * Mutable key/value pair usable wherever a Map.Entry is expected, with null keys and values
 * allowed. Equality accepts any Map.Entry and compares key and value with a null-safe equals. The
 * hash XORs the two hashes with null counting as zero, so it agrees with that equality.
 */
package qnext.external.services.lib.data.simple;

import java.util.Map;

public class PairEntry implements Map.Entry 
{
	protected Object key;
	protected Object value;

	public PairEntry(Object k, Object v) {
		key = k;
		value = v;
	}
	/**
	 * Key and value references are read once, so later setValue calls on the source entry are not
	 * seen here.
	 */
	public PairEntry(Map.Entry entry) {
		key = entry.getKey();
		value = entry.getValue();
	}
	public Object getKey() {
		return key;
	}
	public Object getValue() {
		return value;
	}
	public Object setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		return oldValue;
	}
	public boolean equals(Object o) {
		if( !(o instanceof Map.Entry) )
			return false;
		Map.Entry e = (Map.Entry)o;
		return equalsNullSafe(key, e.getKey()) && equalsNullSafe(value, e.getValue());
	}
	public int hashCode() {
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}
	public String toString() {
		return key+"="+value;
	}
	private static final boolean equalsNullSafe(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}



}
