/*
 * Opens outgoing TCP connections by constructing a java.net.Socket directly from the given remote
 * address and port, optionally bound to a given local address and port.
 */
package com.bravirel.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A simple SocketConnector that returns a new Socket instance.
 * 
 */
public class PlainConnector extends SocketConnector {

    public Socket connect(InetAddress address, int port) throws IOException {
        return new Socket(address, port);
    }

    public Socket connect(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        return new Socket(address, port, localAddress, localPort);
    }

}
