package qnext.external.services.common;

import qnext.external.services.debuglog.DebugLog;

/**
 * The Class RuntimeState.
 */
public class RuntimeState {

	/** The Constant PREPROCESSING_PROPERTY. */
	private static final String PREPROCESSING_PROPERTY = "Preprocessing";

	/** The Constant RUNNING_VALUE. */
	private static final String RUNNING_VALUE = "Running";

	/** The Constant IDLE_VALUE. */
	private static final String IDLE_VALUE = "Idle";

	/** The Constant CLIENT_CONNECTIONS_PROPERTY. */
	private static final String CLIENT_CONNECTIONS_PROPERTY = "ClientConnections";

	/**
	 * Gets the system properties.
	 * 
	 * @return the system properties
	 */
	public static Object getSystemProperties() {
		return System.getProperties();
	}

	/**
	 * Checks if is running.
	 * 
	 * @return true, if is running
	 */
	public static boolean isRunning() {
		// A missing property reads as not running; only the exact value "Running" counts.
		String value = System.getProperty(PREPROCESSING_PROPERTY);
		return null != value && value.equals(RUNNING_VALUE);
	}

	/**
	 * Sets the running.
	 * 
	 * @param running
	 *            the new running
	 */
	public static void setRunning(boolean running) {
		String value;
		if (true == running) {
			value = RUNNING_VALUE;
		} else {
			value = IDLE_VALUE;
		}
		System.setProperty(PREPROCESSING_PROPERTY, value);
	}

	/**
	 * Gets the client connections.
	 * 
	 * @return the client connections
	 */
	public static int getClientConnections() {
		// Locks the global Properties object so reads see no half-applied update; a missing
		// property counts as zero clients.
		synchronized (getSystemProperties()) {
			String value = System.getProperty(CLIENT_CONNECTIONS_PROPERTY);
			if (null == value) {
				return 0;
			}

			return Integer.parseInt(value);
		}
	}

	/**
	 * Adds the client connection.
	 */
	public static void addClientConnection() {
		// The read and the write are both under the Properties lock, so concurrent connects never
		// lose an increment; a missing property starts the count at 1.
		synchronized (getSystemProperties()) {
			String value = System.getProperty(CLIENT_CONNECTIONS_PROPERTY);
			if (null == value) {
				setClientConnections(1);
			} else {
				int ivalue = Integer.parseInt(value);
				setClientConnections(ivalue + 1);
			}
		}
	}

	/**
	 * Removes the client connection.
	 */
	public static void removeClientConnection() {
		synchronized (getSystemProperties()) {
			String value = System.getProperty(CLIENT_CONNECTIONS_PROPERTY);
			// The count never goes below zero: a missing value or "0" is only logged.
			if (null == value || value.equals("0")) {
				DebugLog.debug("No more clients to disconnect.");
			} else {
				int ivalue = Integer.parseInt(value);
				setClientConnections(ivalue - 1);
			}
		}
	}

	/**
	 * Sets the client connections.
	 * 
	 * @param count
	 *            the new client connections
	 */
	private static void setClientConnections(int count) {
		System.setProperty(CLIENT_CONNECTIONS_PROPERTY, String.valueOf(count));
	}
}
