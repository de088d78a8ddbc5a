package com.bravirel.logging;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** An interface for use by log monitoring that allows
    you to establish a remote connection and change the
    way logging is done at runtime.
*/

public interface RemoteLogService extends Remote {
    /** Checks that the connection is live */
    void ping() throws RemoteException;

    /** Returns the log level currently in use */
    int getLogLevel() throws RemoteException;

    /** Sets the log level */
    int setLogLevel(int newLevel) throws RemoteException;
}
