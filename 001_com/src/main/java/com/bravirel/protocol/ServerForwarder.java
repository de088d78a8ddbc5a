/*
 * Passes each dispatch call to the listener of the owning ClientConnection, with that connection
 * as the first argument. dispatchElements arrives as onChannels, and the listener field is read
 * again on every call.
 */
package com.bravirel.protocol;

class ServerForwarder extends Handler {

    private final ClientConnection server;

    ServerForwarder(ClientConnection connection) {
        server = connection;
    }

    void dispatchSession(Address address, KeyPair key) {
        server.listener.onSession(server, address, key);
    }

    void dispatchElements(Address address, Channel[] channels) {
        server.listener.onChannels(server, address, channels);
    }

    void dispatchStatus(Address address, KeyPair key) {
        server.listener.onStatus(server, address, key);
    }

    void dispatchHandler(String handler, Context context) {
        server.listener.onHandler(server, handler, context);
    }
}
