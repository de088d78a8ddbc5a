package qnext.external.services.common;

import qnext.external.services.debuglog.DebugLog;

/**
 * This represents the state indicator for the service.
 */
public class ServiceState
{
    /**
     * The system property name for preprocessing.
     */
    private static final String PREPROCESSING_PROP = "Preprocessing";
    /**
     * The preprocessing running value.
     */
    private static final String RUNNING_VALUE = "Running";
    /**
     * The preprocessing idle value.
     */
    private static final String IDLE_VALUE = "Idle";

    /**
     * The system property name for client connections.
     */
    private static final String CLIENT_CONNECTIONS_PROP =
            "ClientConnections";

    /**
     * Returns the live system Properties, so synchronizing on the result serializes the
     * client-count updates.
     */
    public static Object getProperties()
    {
        return System.getProperties();
    }


    /**
     * Checks the preprocessing state.
     *
     * @return true if the service is running, false otherwise
     */
    public static boolean isRunning()
    {
        // The state is stored as a JVM-wide system property, so every service in the process sees
        // the same value.
        final String state = System.getProperty(PREPROCESSING_PROP);
        return state != null && state.equals(RUNNING_VALUE);
    }

    /**
     * Sets whether the service is running or not.
     *
     * @param running use true for running, false for idle
     */
    public static void setRunning(boolean running)
    {
        final String value = running ? RUNNING_VALUE : IDLE_VALUE;
        System.setProperty(PREPROCESSING_PROP, value);
    }

    /**
     * Gets the client count.
     *
     * @return the client count
     */
    public static int getClientCount()
    {
        // All reads and changes of the count lock the same Properties object, so read-modify-write
        // steps cannot interleave.
        synchronized ( getProperties() )
        {
            String clientCount = System.getProperty(CLIENT_CONNECTIONS_PROP);
            if ( clientCount == null )
                return 0;
            // A non-numeric value in the property throws NumberFormatException.
            return Integer.parseInt(clientCount);
        }
    }

    /**
     * Adds Client Count.
     */
    public static void addClient()
    {
        synchronized ( getProperties() )
        {
            String clientCount = System.getProperty(CLIENT_CONNECTIONS_PROP);
            if ( clientCount == null )
                setClientCount(1);
            else
                setClientCount(Integer.parseInt(clientCount)+1);
        }
    }

    /**
     * Removes the Client Count.
     */
    public static void removeClient()
    {
        synchronized ( getProperties() )
        {
            // removing a client
            String clientCount = System.getProperty(CLIENT_CONNECTIONS_PROP);
            // The count never goes below zero. Removing with no clients only logs, but a stored
            // negative value other than "0" would still be decremented.
            if ( clientCount == null || clientCount.equals("0") )
            {
                DebugLog.logText("No more clients to disconnect.");
                return;
            }

            setClientCount(Integer.parseInt(clientCount)-1);
        }
    }

    /**
     * Sets the Client Count.
     *
     * @param clientCount the new client count
     */
    private static void setClientCount(int clientCount)
    {
        System.setProperty(CLIENT_CONNECTIONS_PROP,
                           String.valueOf(clientCount));
    }
}
