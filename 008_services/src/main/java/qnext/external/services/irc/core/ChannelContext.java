/*
 * saveProperty defaults to a plain setValue, so unless an implementation overrides it, a saved
 * value and a merely set value are handled the same.
 */
package qnext.external.services.irc.core;

/**
 * The key/value store of a connection's parameters (host, port, nick, ...). getValue gives the
 * stored value, or the key's default when nothing is stored.
 */
public interface ChannelContext {
	public String getValue(String key);

	public void setValue(String key, String value);

	/**
	 * Keeps the value with the parameters that are saved.
	 */
	public default void saveProperty(String key, String value) {
		setValue(key, value);
	}
}
