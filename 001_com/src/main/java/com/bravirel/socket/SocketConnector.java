/*
 * Defines how outgoing sockets are opened. Subclasses supply the two InetAddress-based forms. The
 * String-based forms resolve host names with InetAddress.getByName and delegate to them. The class
 * also holds a public static int that other classes in this package read and update.
 */
package com.bravirel.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * <code>SocketConnector</code>s open outgoing connections (i.e., with
 * <code>connect()</code> instead of <code>accept()</code>).
 * 
 */
public abstract class SocketConnector {

    public abstract Socket connect(InetAddress address, int port)
            throws IOException;

    public abstract Socket connect(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException;

    public Socket connect(String host, int port) throws IOException {
        return connect(InetAddress.getByName(host), port);
    }

    public Socket connect(String host, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return connect(InetAddress.getByName(host), port, localAddress,
                localPort);
    }

    /**
     * Both names are resolved before delegating, so if either lookup fails, it throws before any
     * socket is created.
     */
    public Socket connect(String host, int port, String localHost,
            int localPort) throws IOException {
        return connect(InetAddress.getByName(host), port, InetAddress
                .getByName(localHost), localPort);
    }
    
    // shared flag; when non-zero, loops in this package stop after one pass
    public static int flag;
}
