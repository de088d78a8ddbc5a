/*
 * Opens a socket to the given host and port by passing the destination, timeout, proxy,
 * credentials and TLS flag to ProxySocketFactory.createSocket and returning its socket; anything
 * it throws goes straight to the caller.
 */
package qnext.client.network;

import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;

import qnext.lib.net.proxy.socket.ProxySocketFactory;

/**
 * Opens a TCP connection, directly or through the given proxy, optionally as TLS.
 */
public class SocketConnector
{
	/**
	 * The NTLM host and domain are for proxies that ask for NTLM; the JDK's authenticator handles
	 * that exchange from the credentials.
	 */
	public static Socket connect(String host, int port, int timeout, Proxy proxy, PasswordAuthentication credentials,
		String ntlmHost, String ntlmDomain, boolean ssl) throws Exception
	{
		return ProxySocketFactory.createSocket(host, port, timeout, proxy, credentials, null, null, ssl);
	}
}
