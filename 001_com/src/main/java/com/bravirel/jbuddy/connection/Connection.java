package com.bravirel.jbuddy.connection;

import com.bravirel.jbuddy.core.Manager;
import com.bravirel.jbuddy.core.connection.event.ConnectionEvent;
import com.bravirel.jbuddy.core.connection.event.ConnectionListener;
import com.bravirel.logging.ListenerProxy;
import com.bravirel.logging.Logger;
import com.bravirel.logging.SocketConnector;
import com.bravirel.logging.TextUtil;
import com.bravirel.socket.SslSockets;
import com.bravirel.socket.Uuid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * A direct connection between two peers.
 * <p/>
 * Depending on its setup a side either connects out to a known endpoint or
 * listens on a port from a configurable range. Once a socket is established,
 * both sides exchange a nonce before the connection is used.
 *
 * @see ConnectionManager
 * @see ConnectionListener
 * @see com.bravirel.logging.ListenerProxy
 * @see Packet
 */
public abstract class Connection {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;
    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_LISTENING = 2;
    static final int STATE_ACCEPTING = 3;
    static final int STATE_CLOSED = -1;

    private int state = STATE_IDLE;
    protected InputStream input;
    protected OutputStream output;
    private ListenerProxy listeners;
    private ConnectionListener events;
    private Endpoint primaryEndpoint;
    private Endpoint fallbackEndpoint;
    private Token token;
    private ConnectionManager owner;
    private ServerSocket serverSocket;
    private Socket socket;
    private String nonce = "";
    private String name = "";
    private String host;
    private Thread connectThread;
    private Thread acceptThread;
    private boolean encrypted;
    private int listenPortFrom = 1425;
    private int listenPortTo = 14250;

    private static Logger logger;

    public Connection(ConnectionManager owner, String host) {
        listeners = new ListenerProxy(binderClass == null
                ? (binderClass = loadClass(DIRECT_CONNECTION_MSG_17)) : binderClass);
        events = (ConnectionListener) listeners.newInstance();

        this.owner = owner;
        this.host = TextUtil.normalize(host);
        setEncrypted(true);
    }

    public Manager getManager() {
        return owner.getManager();
    }

    /* ************************ */
    /* PUBLIC API */
    /* ************************* */

    /**
     * Returns the state of the connection.
     *
     * @return True if a socket is established between the two parties.
     *
     */
    public synchronized boolean isConnected() {
        return socket != null;
    }

    /**
     * Gets the token of this connection.
     *
     * @return The token, or null if none was set.
     *
     * @see Token
     */
    public Token getToken() {
        return token;
    }

    /**
     * Gets the name of the connection.
     * <p/>
     * Sub-classes can optionally set the name.
     *
     * @return The name of the connection, empty if none was set.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the range of TCP ports to be tried when listening for the peer.
     * <p/>
     * The range is ignored if {@code from} is negative or {@code to} is
     * lower than {@code from}.
     *
     * @param from The first TCP port in the range.
     * @param to The last TCP port in the range.
     */

    public synchronized void setListenPortRange(int from, int to) {
        // ignore invalid ranges
        if (from > -1 && to >= from) {
            listenPortFrom = from;
            listenPortTo = to;
        }
    }

    /**
     * Gets the host of the connection.
     *
     * @return The host passed on construction.
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the connection manager that owns the current connection.
     *
     * @return ConnectionManager which owns the current connection
     * @see ConnectionManager
     *
     */
    public ConnectionManager getOwner() {
        return owner;
    }
    /**
     * Gets the type of connection.
     *
     * @return The type of this connection.
     * @see Uuid
     * @see #getDescription
     */
    public abstract Uuid getType();

    /**
     * Gets the description of the service provided by the current connection.
     *
     * @return A String describing the role of the connection.
     * @see #getType
     */
    public abstract String getDescription();

    /**
     * Checks if current connection node is in the client mode or server mode.
     *
     * @return True if the connection is a client, false if it is a server.
     *
     */
    public abstract boolean isClient();

    /**
     * Checks if current connection node is in the server mode.
     *
     * @return True if the connection is not a client.
     *
     */
    public boolean isServer() {
        return !isClient();
    }

    /**
     * Checks if data transferred over the connection is encrypted.
     *
     * @return True if the connection uses encrypted sockets,
     * false otherwise.
     *
     *
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Sets whether the connection uses encrypted sockets.
     * <p/>
     * The setting only changes if a required class can be loaded.
     *
     * @param encrypted True if the socket transfer should be encrypted.
     * */
    public void setEncrypted(boolean encrypted) {
        try {
            Class.forName(DIRECT_CONNECTION_MSG_23);
            this.encrypted = encrypted;
        } catch (Exception e) {

        }
    }

    // ------------------------------------------------

    /* ************************ */
    /* INITIALIZE CONNECTATION */
    /* ************************* */

    /**
     * Opens a server connection.
     * <p/>
     * If an endpoint of the peer is known, it is connected to in a background
     * thread. Otherwise a TCP port from the configured range is opened and a
     * listen request is sent to the peer.
     *
     * @throws IOException If the connection is not a server, is not idle, or
     * the listen request could not be sent.
     * @see #isServer
     *
     */
    public synchronized void open() throws IOException {
        if (!isServer()) {
            throw new IOException(DIRECT_CONNECTION_MSG_2);
        }
        if (state != STATE_IDLE) {
            throw new IOException(DIRECT_CONNECTION_MSG_1);
        }

        // connect to the known endpoint in the background
        if (primaryEndpoint != null) {
            state = STATE_LISTENING;
            connectThread = new ClientThread( this );
            connectThread.start();
            if (checkFlag == 0) {
                return;
            }
        }
        sendListenRequest();
    }

    /**
     * Rejects the connection. The connection is disconnected, the reason is
     * sent to the peer and the connection is marked as closed.
     *
     * @param reason The reason for rejecting the connection.
     *
     * @throws IOException If the connection is not a server or is not idle.
     * @see #isServer
     * @see #close
     *
     */
    public synchronized void reject(String reason) throws IOException {
        if (!isServer()) {
            throw new IOException(DIRECT_CONNECTION_MSG_2);
        }

        if (state != STATE_IDLE) {
            throw new IOException(DIRECT_CONNECTION_MSG_1);
        }

        disconnect();
        Packet packet = new Packet();
        packet.setReason(reason);
        getManager().send(this, DIRECT_CONNECTION_MSG_3, packet);
        state = STATE_CLOSED;
    }

    /**
     * Adds a listener that is notified of connection events.
     *
     * @param connectionListener
     *
     */
    public void addListener(ConnectionListener connectionListener) {
        listeners.add(connectionListener);
    }

    /**
     * Removes a listener that was notified of connection events.
     *
     * @param connectionListener
     *
     */
    public void removeListener(ConnectionListener connectionListener) {
        listeners.remove(connectionListener);
    }

    /** Checks if the current connection is connected.*/
    public synchronized void checkConnected() throws IOException {
        if (!isConnected()) {
            throw new IOException(DIRECT_CONNECTION_MSG_22);
        }
    }

    /**
     * Stops the connection threads and closes the listening and the
     * connected sockets without sending a disconnection packet.
     * The connection is also removed from its owner.
     * @see #open
     *
     */
    public synchronized void disconnect() {
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        if (acceptThread != null) {
            acceptThread.interrupt();
            acceptThread = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
            serverSocket = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }
        getOwner().removeConnection(this);
    }

    /**
     * Requests a connection to the peer.
     * The connection is registered with its owner, and a connection Packet
     * is sent through the manager. If a local port could be opened, the
     * local endpoint and nonce are included in the packet.
     *
     * @param reason The reason sent along with the request.
     * @throws IOException If the connection is not a client, is not idle,
     * or the request could not be sent.
     *
     */
    public synchronized void connect(String reason) throws IOException {
        if (!isClient()) {
            throw new IOException(DIRECT_CONNECTION_MSG_20);
        }
        if (state != STATE_IDLE) {
            throw new IOException(DIRECT_CONNECTION_MSG_1);
        }

        getOwner().addConnection(this);

        try {
            // offer a local endpoint if a port could be opened
            Packet packet = new Packet();
            Token tok = getToken();
            if ( tok != null ) packet.setToken(tok.getValue());
            if (startListening()) {
                String host = InetAddress.getLocalHost().getHostAddress();
                int port = serverSocket.getLocalPort();
                packet.setEndpoint(new Endpoint(host, port));
                packet.setNonce(String.valueOf(nonce));
            }

            // connection information
            packet.setType(getType());
            packet.setDescription(getDescription());
            packet.setReason(reason);
            packet.setEncrypted(encrypted);
            getManager().send(this, DIRECT_CONNECTION_MSG_19, packet);
            state = STATE_CONNECTING;
        }
        // no longer connecting (e.g. network could not be used)
        catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    /**
     * Closes an active connection and sends the message to the peer.
     *
     * @throws IOException If the connection is idle or already closed.
     */
    public synchronized void close(String message) throws IOException {
        if (state == STATE_IDLE || state == STATE_CLOSED) {
            throw new IOException(DIRECT_CONNECTION_MSG_1);
        }
        disconnect();
        Packet packet = new Packet();
        packet.setReason(message);
        getManager().send(this, DIRECT_CONNECTION_MSG_0, packet);
        state = STATE_CLOSED;
    }

    /**
     * Returns the connection information.
     * <p/>
     * It is intended for displaying detailed information about the
     * connection during runtime, not for marshalling.
     *
     * @return Stringified public fields.
     *
     **/
    public String toString() {
        return
                DIRECT_CONNECTION_MSG_6 + getManager() + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_4 + host + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_12 + getType() + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_7 + getDescription() + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_9 + name + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_8 + isClient() + DIRECT_CONNECTION_MSG_10 +
                        DIRECT_CONNECTION_MSG_5 + token + DIRECT_CONNECTION_MSG_11;
    }

    /* ************************ */
    /* INTERNAL API */
    /* ************************* */

    /**
     * Sets the endpoints of the peer and connects to them in a
     * background thread.
     */
    protected synchronized void startConnection(
            Endpoint primary,
            Endpoint fallback) throws IOException {
        primaryEndpoint = primary;
        fallbackEndpoint = fallback;

        connectThread = new ClientThread( this );
        connectThread.start();
    }

    protected void fireConnected() {
        events.connected(new ConnectionEvent(this));
    }

    protected void fireMessage(String message) {
        events.message(new ConnectionEvent(this, message));
    }

    protected void fireDisconnected() {
        events.disconnected(new ConnectionEvent(this));
    }

    protected void fireError(Exception ex) {
        events.error(new ConnectionEvent(this, ex));
    }

    protected void fireStatus(String status) {
        events.status(new ConnectionEvent(this, status));
    }

    protected void fireFailure(Exception ex) {
        events.failure(new ConnectionEvent(this, ex));
    }

    /* Sets the primary endpoint to connect to */
    protected void setPrimaryEndpoint(Endpoint primaryEndpoint) {
        this.primaryEndpoint = primaryEndpoint;
    }

    /* Sets the fallback endpoint to connect to */
    protected void setFallbackEndpoint(Endpoint fallbackEndpoint) {
        this.fallbackEndpoint = fallbackEndpoint;
    }

    /** Sets the nonce exchanged between the peers. */
    protected void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /** Sets the  Token for this connection. */
    protected void setToken(Token token) {
        this.token = token;
    }

    /** Sets the name for this connection. */
    protected void setName(String name) {
        this.name = name;
    }

    /** Returns the connection state.*/
    protected synchronized int getState() {
        return state;
    }

    /** Called when the connection is closed.*/
    protected void onClose() throws IOException {
    }

    protected void finalize() throws Exception {
        owner.removeConnection(this);
    }

    private void attachSocket( Socket socket ) throws IOException {
        this.socket = socket;
        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
    }

    /** Opens a local port and asks the peer to connect to it; closes the connection if no port could be opened. */
    private void sendListenRequest() throws IOException {
        try {
            Packet packet = new Packet();
            if (startListening()) {
                String host = InetAddress.getLocalHost().getHostAddress();
                int port = serverSocket.getLocalPort();
                packet.setEndpoint(new Endpoint(host, port));
                packet.setNonce(String.valueOf(nonce));
                packet.setEncrypted(encrypted);
                getManager().send(this, DIRECT_CONNECTION_MSG_21, packet);
                state = STATE_ACCEPTING;
                if (checkFlag == 0) {
                    return;
                }
            }
            close(DIRECT_CONNECTION_MSG_16);
        }
        // no longer connecting (e.g. network could not be used)
        catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    /** Connects to the primary endpoint, then to the fallback endpoint if that fails. */
    private void openSocket() throws IOException {
        IOException exception = null;
        Socket socket = null;
        if (primaryEndpoint != null) {
            try {
                socket = connectTo(primaryEndpoint);
            } catch (IOException e) {
                exception = e;
                StringBuffer buffer = new StringBuffer();
                buffer.append(this);
                buffer.append(DIRECT_CONNECTION_MSG_15);
                buffer.append(e);
                buffer.append(DIRECT_CONNECTION_MSG_14);
                buffer.append(primaryEndpoint);
                buffer.append("");
                logger.debug(buffer.toString());
            }
        }
        if (socket == null && fallbackEndpoint != null && !fallbackEndpoint.equals(primaryEndpoint)) {
            try {
                socket = connectTo(fallbackEndpoint);
            } catch (IOException e) {
                exception = e;
                StringBuffer buffer = new StringBuffer();
                buffer.append(this);
                buffer.append(DIRECT_CONNECTION_MSG_15);
                buffer.append(e);
                buffer.append(DIRECT_CONNECTION_MSG_14);
                buffer.append(fallbackEndpoint);
                buffer.append("");
                logger.debug(buffer.toString());
            }
        }
        if (socket == null) {
            if (exception == null) {
                exception = new IOException(DIRECT_CONNECTION_MSG_16);
            }
            throw exception;
        }
        attachSocket(socket);
    }

    private Socket connectTo(Endpoint endpoint) throws IOException {
        SocketConnector connector = new SocketConnector(
                endpoint.getHost(),
                endpoint.getPort(),
                getManager().getSocketSettings());
        connector.setSecure(encrypted);
        return connector.connectWithTimeout(CONNECT_TIMEOUT);
    }

    private void generateNonce() {
        nonce = String.valueOf(new SecureRandom().nextInt(65534) + 1);
    }

    /* *********************************
    * Server connectin thread
    * ********************************** */

    private synchronized boolean startListening() {
        int flag = checkFlag;
        serverSocket = null;
        if (listenPortFrom > -1) {
            // listen on range of TCP server sockets
            for (int port = listenPortFrom;
                 serverSocket == null && port <= listenPortTo;
                 ++port) {
                try {
                    if (encrypted) {
                        serverSocket = SslSockets.
                                createSslServerSocket(port);
                        if (flag != 0) {
                            serverSocket = new ServerSocket(port);
                        }
                    } else {
                        serverSocket = new ServerSocket(port);
                    }
                    generateNonce();
                    // listen to incoming connection
                    acceptThread = new ServerThread( this );
                    acceptThread.start();
                    return true;
                }
                // could not open TCP port
                catch (IOException e) {
                    if (flag != 0) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /** Handshake between client and server. */
    private void handshake(boolean isClient) throws IOException {
        if (isClient) {
            sendNonce();
            verifyNonce();
            if (checkFlag == 0) {
                return;
            }
        }
        verifyNonce();
        sendNonce();
    }

    /** Sends Nonce to the other end point. */
    private void sendNonce() throws IOException {
        DataOutputStream out = new DataOutputStream(output);
        out.writeUTF(nonce);
        out.flush();
    }

    /** Verifies the authentication Nonce. */
    private void verifyNonce() throws IOException {
        DataInputStream in = new DataInputStream(input);
        if (!in.readUTF().equals(nonce)) { throw new IOException(DIRECT_CONNECTION_MSG_18); }
    }

    private void onSocketClosed() {
        // remove connection from its owner
        // when socket hander is also closed
        getOwner().removeConnection( this );

        // fires disconnected event to client listener
        // when socket is closed
        fireDisconnected();

        try {
            onClose();
            disconnect();
        } catch (Exception ex) {
            if (isConnected()) {
                disconnect();
                fireFailure(ex);
            }
        }
    }

    private void runClient() throws Exception {
        recovery: {
            try {
                openSocket();
                handshake(true);
            } catch (IOException e) {
                logger.debug(this + DIRECT_CONNECTION_MSG_25 + e);
                // notify listeners of the error
                fireError(e);

                // a server falls back to listening for the peer
                if (isServer()) {
                    logger.error((Object) (this + DIRECT_CONNECTION_MSG_24));
                    sendListenRequest();
                    if (checkFlag == 0) {
                        break recovery;
                    }
                }
                // closes connection as client could
                // not connect to the target server host.
                if (isClient()) {
                    logger.error((Object) (this + DIRECT_CONNECTION_MSG_26));
                    close(DIRECT_CONNECTION_MSG_16);
                }
            }
        }
        // if socket is still opened - the connect thread finished the
        // connection and the socket should be closed
        if (socket != null) {
            onSocketClosed();
        }
    }

    static Class loadClass(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    static void runClientThread(Connection connection) throws Exception {
        connection.runClient();
    }

    static Logger getLogger() {
        return logger;
    }

    static void runServerThread(Connection connection) throws Exception {
        connection.runServer();
    }

    private void runServer() throws Exception {
        if (serverSocket != null) {
            try {
                // listen for incoming connection
                Socket socket = serverSocket.accept();
                attachSocket(socket);
                // server connection no longer needed once it is connected
                serverSocket.close();
                // the peer must supply the same nonce
                handshake(false);
                if (isClient()) {
                    // connection listeners
                    // can be notified for successful connection
                    fireConnected();
                }
            }
            // error during the server connection
            catch (IOException e) {
                logger.debug(this + DIRECT_CONNECTION_MSG_13 + e);
                synchronized (Connection.this) {
                    if (serverSocket != null) {
                        disconnect();
                        fireError(e);
                    }
                }
            }
            if (isConnected()) {
                onSocketClosed();
            }
        }
    }

    /** Masks the single character of a one-character string; spins on an empty one. */
    private static char[] prepareChars(String input) {
        char[] result = input.toCharArray();
        while (result.length < 2) {
            if (result.length != 0) {
                result[0] ^= 0x38;
                break;
            }
        }
        return result;
    }

    /** Decodes the characters prepared by prepareChars with a five-value key. */

    private static String decodeStrings(char[] result) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 56;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
            i++;
        } while (i < result.length);

        return new String(result).intern();
    }

    private static String[] encodedStrings = {
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars("")),
            decodeStrings(prepareChars(""))
    };

private static final String DIRECT_CONNECTION_MSG_0 = encodedStrings[0];

private static final String DIRECT_CONNECTION_MSG_1 = encodedStrings[1];

private static final String DIRECT_CONNECTION_MSG_2 = encodedStrings[2];

private static final String DIRECT_CONNECTION_MSG_3 = encodedStrings[3];

private static final String DIRECT_CONNECTION_MSG_4 = encodedStrings[4];

private static final String DIRECT_CONNECTION_MSG_5 = encodedStrings[5];

private static final String DIRECT_CONNECTION_MSG_6 = encodedStrings[6];

private static final String DIRECT_CONNECTION_MSG_7 = encodedStrings[7];

private static final String DIRECT_CONNECTION_MSG_8 = encodedStrings[8];

private static final String DIRECT_CONNECTION_MSG_9 = encodedStrings[9];

private static final String DIRECT_CONNECTION_MSG_10 = encodedStrings[10];

private static final String DIRECT_CONNECTION_MSG_11 = encodedStrings[11];

private static final String DIRECT_CONNECTION_MSG_12 = encodedStrings[12];

private static final String DIRECT_CONNECTION_MSG_13 = encodedStrings[13];

private static final String DIRECT_CONNECTION_MSG_14 = encodedStrings[14];

private static final String DIRECT_CONNECTION_MSG_15 = encodedStrings[15];

private static final String DIRECT_CONNECTION_MSG_16 = encodedStrings[16];

private static final String DIRECT_CONNECTION_MSG_17 = encodedStrings[17];

private static final String DIRECT_CONNECTION_MSG_18 = encodedStrings[18];

private static final String DIRECT_CONNECTION_MSG_19 = encodedStrings[19];

private static final String DIRECT_CONNECTION_MSG_20 = encodedStrings[20];

    private static final String DIRECT_CONNECTION_MSG_21 = encodedStrings[21];

    private static final String DIRECT_CONNECTION_MSG_22 = encodedStrings[22];

    private static final String DIRECT_CONNECTION_MSG_23 = encodedStrings[23];

    private static final String DIRECT_CONNECTION_MSG_24 = encodedStrings[24];

    private static final String DIRECT_CONNECTION_MSG_25 = encodedStrings[25];

    private static final String DIRECT_CONNECTION_MSG_26 = encodedStrings[26];

public static int checkFlag;

static Class loggerClass;

static Class binderClass;

    static {
        logger = Logger.getLogger(loggerClass == null
                ? (loggerClass = loadClass(decodeStrings(prepareChars("")))) : loggerClass);
    }
}
