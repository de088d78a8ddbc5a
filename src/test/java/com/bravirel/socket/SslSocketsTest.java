/*
 * Checks that SslSockets.createSslSocket holds the peer to the host name it connects to. The JDK's
 * keytool makes a self-signed key pair for other.example, and that one store serves as both key
 * and trust material of a TLS context installed as the default. A local server presents the
 * certificate while the client connects by the name localhost, so the handshake must end in
 * SSLHandshakeException even though the certificate is trusted.
 */
package com.bravirel.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An SSL socket opened to a host by its name takes only a certificate made out to that name.
 */
public class SslSocketsTest
{
    /**
     * Gives each run a fresh folder for the key store, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusesATrustedCertificateOfAnotherName() throws Exception
    {
        File store = new File(folder.getRoot(), "keys.p12");
        // The certificate carries other.example in both its subject and its DNS alternative name,
        // and never localhost.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "other",
                "-keyalg", "RSA", "-dname", "CN=other.example", "-ext", "SAN=dns:other.example", "-validity", "2")
                .inheritIO().start();
        // A non-zero exit means no store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store makes the self-signed certificate a trusted one.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        // The previous default is kept and put back in the finally block, so later tests see it
        // again.
        SSLContext old = SSLContext.getDefault();
        SSLContext.setDefault(context);
        // Port 0 picks a free port, and the socket is bound to localhost only.
        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("localhost")))
        {
            // The server side only needs to take part in the handshake; its IOException, expected
            // once the client refuses, is ignored.
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept())
                {
                    s.startHandshake();
                }
                catch (IOException e)
                {
                }
            }).start();
            try
            {
                // The connection must fail during the handshake, before close is reached.
                SslSockets.createSslSocket("localhost", server.getLocalPort()).close();
                fail("the certificate of other.example was taken for localhost");
            }
            catch (SSLHandshakeException expected)
            {
            }
        }
        finally
        {
            SSLContext.setDefault(old);
        }
    }
}
