/*
 * Wraps another ChannelContext and forwards every read, write and save with the key lower-cased
 * and the prefix put in front, so lookups through this view ignore key case.
 */
package qnext.external.services.irc.core;

/**
 * A view of a parameter store in which every key of this view is kept under a prefix, so that
 * several parts can keep their own keys in one store.
 */
public class PrefixedParamStore implements ChannelContext {
	private final ChannelContext store;
	private final String prefix;

	public PrefixedParamStore(ChannelContext store, String prefix) {
		this.store = store;
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getString(String key) {
		// With a prefix p, the keys Nick and NICK both reach the store as p + nick; a null key
		// throws here.
		return store.getValue(prefix + key.toLowerCase());
	}

	public String getValue(String key) {
		return getString(key);
	}

	public void setValue(String key, String value) {
		store.setValue(prefix + key.toLowerCase(), value);
	}

	@Override
	public void saveProperty(String key, String value) {
		store.saveProperty(prefix + key.toLowerCase(), value);
	}
}
