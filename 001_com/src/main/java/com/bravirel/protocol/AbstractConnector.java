package com.bravirel.protocol;

import com.bravirel.logging.ListenerProxy;

import java.util.Timer;

/**
 * Provides the base of a client connector.
 */
public abstract class AbstractConnector {
	
	/**
	 * The connection.
	 */
	protected final TransferConnection connection;
	
	/**
	 * The proxy that forwards calls to all registered listeners.
	 */
	protected final EventListener2 serverInfo;
	
	/**
	 * The codec of the connection.
	 */
	protected final Codec codec;
	
	/**
	 * The timer to use.
	 */
	protected final Timer timer = new Timer(true);
	
	/**
	 * The holder of the registered listeners.
	 */
	private ListenerProxy connectionHolder;
	
	/**
	 * The listener interface class, loaded on first use.
	 */
	static Class loadedClass;
	
	/**
	 * The name of the listener interface class.
	 */
	private static String name;
	
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int end = length;
		char[] buffer = chars;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] work = buffer;
				int index = pos;
				while (true) {
					char c = work[index];
					int key;
					switch (pos % 5) {
						case 0:
							key = 77;
							break;
						case 1:
							key = 72;
							break;
						case 2:
							key = 5;
							break;
						case 3:
							key = 76;
							break;
						default:
							key = 98;
							break;
					}
					work[index] = (char) (c ^ key);
					pos++;
					if ((end = end) != 0) {
						break;
					}
					work = buffer;
					index = end;
				}
				state = 1;
				continue;
			}
			if ((end = end) <= pos) {
				String value = new String(buffer).intern();
				int endCopy = end;
				name = value;
				break;
			}
			state = 0;
		}
	}
	
	/**
	 * Creates an instance.
	 * 
	 * @param conn  The connection.
	 */
	public AbstractConnector(TransferConnection conn) {
		connection = conn;
		codec = conn.getCodec();
		connectionHolder = new ListenerProxy(
				(loadedClass == null) ?
						loadedClass = loadClass(name) : loadedClass);
		serverInfo = (EventListener2) connectionHolder.newInstance();
	}
	
	/**
	 * Adds a listener to this connector.
	 * 
	 * @param listener  The listener to add.
	 */
	public void addListener(EventListener2 listener) {
		connectionHolder.add(listener);
	}
	
	/**
	 * Removes a listener from this connector.
	 * 
	 * @param listener  The listener to remove.
	 */
	public void removeListener(EventListener2 listener) {
		connectionHolder.remove(listener);
	}
	
	/**
	 * Returns the associated connection.
	 * 
	 * @return  The associated connection.
	 */
	public TransferConnection getConnection() {
		return connection;
	}
	
	/**
	 * Loads the specified class.
	 * 
	 * @param cls  The name of class.
	 * @return  The class loaded.
	 */
	static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(
					e.getMessage());
		}
	}
}
