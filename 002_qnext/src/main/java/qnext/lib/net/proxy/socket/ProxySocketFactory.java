/*
 * Creates client sockets. createSocket connects a plain socket with a timeout, either directly or
 * through the given proxy. It then optionally wraps the connected socket in an SSL socket that
 * checks the server's host name. Proxy credentials are installed as the process-wide default
 * Authenticator, which the JDK's proxy handling consults for authentication.
 */
package qnext.lib.net.proxy.socket;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Opens a client socket to a host, directly or through an HTTP (CONNECT) or SOCKS proxy, and
 * layers SSL over it when asked. The proxy's own authentication (basic, digest or NTLM) is answered
 * by the default Authenticator; when none is installed, the given credentials answer the proxy.
 */
public class ProxySocketFactory {

	private static final String DEFAULT_SSL_VERSION = "TLS";

	/**
	 * @param sslProvider the JSSE provider name, or null for the default one
	 * @param sslVersion the SSL protocol, or null for TLS
	 */
	public static Socket createSocket(String host, int port, int connectTimeout, Proxy proxy,
			PasswordAuthentication authentication, String sslProvider, String sslVersion, boolean ssl)
			throws IOException, GeneralSecurityException {
		Socket socket;
		// A null proxy or a DIRECT one connects straight to the host, and the name is resolved
		// locally by InetSocketAddress.
		if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), connectTimeout);
		}
		else {
			// The default Authenticator is process-wide and is set only when none exists, so
			// credentials passed in later calls do not replace it.
			if (authentication != null && Authenticator.getDefault() == null) {
				Authenticator.setDefault(new ProxyAuthenticator(authentication));
			}
			socket = new Socket(proxy);
			// left unresolved so that the proxy looks the host up
			socket.connect(InetSocketAddress.createUnresolved(host, port), connectTimeout);
		}
		
		if (ssl) {
			String version = (sslVersion == null) ? DEFAULT_SSL_VERSION : sslVersion;
			SSLContext context = (sslProvider == null) ? SSLContext.getInstance(version) : SSLContext.getInstance(version, sslProvider);
			// Null key managers, trust managers and random source make the context use the JDK
			// defaults, so the server certificate is checked against the default trust store.
			context.init(null, null, null);
			// The SSL layer wraps the already connected socket, using host and port for the
			// handshake and name check; true makes closing the SSL socket close the underlying
			// socket as well.
			SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
			SSLParameters parameters = sslSocket.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail when the certificate does not
			// match host.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
			socket = sslSocket;
		}
		return socket;
	}

	/**
	 * Answers only a proxy's requests for credentials.
	 */
	private static class ProxyAuthenticator extends Authenticator {
		
		private final PasswordAuthentication authentication;
		
		ProxyAuthenticator(PasswordAuthentication authentication) {
			this.authentication = authentication;
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Returning null for server requests means the JDK gets no credentials for them from
			// this authenticator.
			return (getRequestorType() == RequestorType.PROXY) ? authentication : null;
		}
	}
}
