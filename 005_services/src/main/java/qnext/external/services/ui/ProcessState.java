/*
 * Keeps process-wide state in JVM system properties: a Preprocessing flag holding Running or Idle,
 * and a client connection count stored as a decimal string. Count updates read, change and write
 * the property inside a block synchronized on the system Properties object, so concurrent add and
 * remove calls do not lose updates.
 */
package qnext.external.services.ui;

import qnext.external.services.debuglog.DebugLog;

public class ProcessState {

	private static final String preprocessingKey = "Preprocessing";
	private static final String runningValue = "Running";
	private static final String idleValue = "Idle";

	private static final String clientConnectionsKey = "ClientConnections";

	public static Object getSystemProperties() {
		return System.getProperties();
	}

	public static boolean isRunning() {
		String property = System.getProperty(preprocessingKey);
		// Any value other than Running, including an unset property, counts as not running.
		return null != property && property.equals(runningValue);
	}

	public static void setRunning(boolean running) {
		String status = running ? runningValue : idleValue;
		System.setProperty(preprocessingKey, status);
	}


	// client counting

	public static int getClientConnections() {
		synchronized (getSystemProperties()) {
			String value = System.getProperty(clientConnectionsKey);
			// An unset property means no client has been added yet.
			if (null == value) {
				return 0;
			}
			return Integer.parseInt(value);
		}
	}

	public static void addClient() {
		synchronized (getSystemProperties()) {
			String property = System.getProperty(clientConnectionsKey);
			if (null == property) {
				setClientConnections(1);
			} else {
				int clientCount = Integer.parseInt(property);
				setClientConnections(++clientCount);
			}
		}
	}

	public static void removeClient() {
		synchronized (getSystemProperties()) {
			String property = System.getProperty(clientConnectionsKey);
			// The count never goes below zero; a remove with no clients only logs.
			if (null == property || property.equals("0")) {
				DebugLog.info("No more clients to disconnect.");
			} else {
				int clientCount = Integer.parseInt(property);
				setClientConnections(--clientCount);
			}
		}
	}

	private static void setClientConnections(int clientCount) {
		System.setProperty(clientConnectionsKey, String.valueOf(clientCount));
	}


}
