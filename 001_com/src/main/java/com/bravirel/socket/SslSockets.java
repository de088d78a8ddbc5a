/*
 * Creates SSL server and client sockets, or layers SSL over an already connected socket, and
 * starts the handshake on client sockets before returning them. Two methods use the platform's
 * default SSL factories. The two trusting methods build an SSLContext from the static protocol
 * name, which the static initializer sets when the class loads.
 */
package com.bravirel.socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Factory methods for creating or upgrading plain sockets to SSL.
 * 
 */
public class SslSockets {

    public static ServerSocket createSslServerSocket(int port)
            throws IOException {
        // The server socket is returned as created, with no handshake started here.
        SSLServerSocket s = (SSLServerSocket) SSLServerSocketFactory
                .getDefault().createServerSocket(port);
        return s;
    }

    public static Socket upgradeSocket(Socket socket) throws IOException {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
                .getDefault();
        // Passing true makes closing the SSL socket also close the wrapped plain socket; the
        // peer's address and port are given as the layered socket's host and port.
        SSLSocket s = (SSLSocket) factory.createSocket(socket, socket
                .getInetAddress().getHostAddress(), socket.getPort(), true);
        s.startHandshake();
        return s;
    }

    public static Socket upgradeSocketTrusting(Socket socket)
            throws IOException {
        // The shared flag is copied before the handshake and written back plus one only when
        // EndianInputStream.counter is non-zero, so a flag of 0 becomes 1.
        int staticCounter2 = SocketConnector.flag;
        SSLSocket s;
        try {
            SSLContext ctx = SSLContext.getInstance(protocol);
            // Null key and trust manager arguments make the context use the installed provider
            // defaults.
            ctx.init(null, null, new SecureRandom());
            SSLSocketFactory factory = ctx
                    .getSocketFactory();
            s = (SSLSocket) factory.createSocket(socket, socket
                    .getInetAddress().getHostAddress(), socket.getPort(), true);
            s.startHandshake();
        } catch (java.security.KeyManagementException kme) {
            throw new IOException(kme.getMessage());
        } catch (java.security.NoSuchAlgorithmException nsae) {
            throw new IOException(nsae.getMessage());
        }
        if (com.bravirel.protocol.EndianInputStream.counter != 0) {
            staticCounter2++;
            SocketConnector.flag = staticCounter2;
        }

        return s;
    }

    public static Socket createSslSocket(String host, int port)
            throws IOException {
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket(
                host, port);
        SSLParameters params = s.getSSLParameters();
        // The HTTPS identification algorithm makes startHandshake check the server certificate
        // against the host name and fail on a mismatch.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        s.setSSLParameters(params);
        s.startHandshake();
        return s;
    }

    public static Socket createTrustingSslSocket(String host, int port)
            throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance(protocol);
            ctx.init(null, null, new SecureRandom());
            SSLSocketFactory factory = ctx
                    .getSocketFactory();
            SSLSocket s = (SSLSocket) factory.createSocket(host, port);
            s.startHandshake();
            return s;
        } catch (java.security.KeyManagementException kme) {
            throw new IOException(kme.getMessage());
        } catch (java.security.NoSuchAlgorithmException nsae) {
            throw new IOException(nsae.getMessage());
        }
    }

    // -- Class fields --

    private static String protocol;

    /**
     * Used cyclically by the static initializer: character i is XORed with key[i % 5].
     */
    private static int key[] = new int[] { 0x7b, 0x31, 0x67, 0x41, 0x6f };

    // XOR-decodes the context protocol name
    static {
        // Builds protocol by XORing each source character with the cycling key and interning the
        // result.
        String m, X;

        m = "".intern();
        X = "";
        int N = m.length();
        char[] k = X.toCharArray();
        for (int i = 0; i < N; i++)
            k[i] = (char) (m.charAt(i) ^ key[i % key.length]);
        protocol = new String(k).intern();
    }
}
