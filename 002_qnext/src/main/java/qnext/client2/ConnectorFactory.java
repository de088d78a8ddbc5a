/*
 * Builds the Handler that carries one request, choosing a socket-based connector for type
 * "HTTPSOCKET" and an HTTP connector for "HTTP", with the type compared without regard to case.
 * Any other type raises ProcessingException.
 */
package qnext.client2;

import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import qnext.redirect.api.client.http.HttpConnector;
import qnext.redirect.api.client.socket.SocketConnector;

public class ConnectorFactory
{
	protected static Handler createConnector(String type,
										  URL address,
										  Proxy proxy,
										  PasswordAuthentication passwordAuthentication,
										  String ntlmHost, String ntlmDomain, 
										  boolean verbose) throws ProcessingException
	{
		// A null type fails here with NullPointerException, since equalsIgnoreCase is called on
		// it.
		if (type.equalsIgnoreCase("HTTPSOCKET"))
		{
			if (verbose)
			{
				System.out.println("creating WebSocketClientConnector with URL " + address);
			}
			
			return new SocketConnector(address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
		}
		else
		{
			if (type.equalsIgnoreCase("HTTP"))
			{
				if (verbose)
				{
					System.out.println("creating WebClientConnector with URL " + address);
				}
				
				// The HTTP connector gets only the address as a string, the proxy and the verbose
				// flag. The credentials and NTLM host and domain go to the socket connector alone.
				return new HttpConnector(address.toString(), proxy, verbose);
			}
			else
			{
				throw new ProcessingException("unknown connector type : " + type);
			}
		}
	}
}
