/*
 * Callback contract for storing and reading objects under Integer keys.
 */
package qnext.external.services.file.common.callback;

public interface KeyValueStore
{
	public void put( Integer key, Object value );
	public Object get( Integer key );
}
