/*
 * Builds one GET or POST per call on a fresh HttpConnection that uses the stored timeouts, proxy
 * and credentials, sends it, and closes the connection again. Calls share only this configuration;
 * the class keeps no connection state between them.
 */
package com.zalrelix.net.http.client;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import com.zalrelix.http.client.HttpConnection;
import com.zalrelix.http.client.HttpExchange;
import com.zalrelix.http.client.HttpGetRequest;
import com.zalrelix.http.client.HttpPostRequest;
import com.zalrelix.http.client.ReceiveListener;
import com.zalrelix.http.client.RequestHeaders;
import com.zalrelix.http.client.SendListener;

/**
 * Makes one HTTP(S) request per call over a new HttpConnection, through the given proxy, and
 * returns the exchange. The listeners, either of which may be null, follow the transfer.
 */
public class HttpClient {

	/** HttpConnection's scheme codes */
	private static final int SCHEME_HTTP = 1;
	private static final int SCHEME_HTTPS = 2;

	private ReceiveListener receiveListener;
	private SendListener sendListener;
	private int connectTimeout;
	private int readTimeout;
	private Proxy proxy;
	private PasswordAuthentication authentication;
	private boolean verbose;

	/**
	 * With an NTLM domain, the proxy credentials are given as "domain\\user", the form in which
	 * the JDK's NTLM authentication takes the domain.
	 */
	public HttpClient(ReceiveListener receiveListener, SendListener sendListener, int connectTimeout, int readTimeout,
			Proxy proxy, PasswordAuthentication authentication, String ntlmHost, String ntlmDomain, boolean verbose) {
		this.receiveListener = receiveListener;
		this.sendListener = sendListener;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.proxy = proxy;
		this.authentication = authentication;
		this.verbose = verbose;
		
		// A null or empty domain leaves the credentials as given. With domain DOM and user jo, the
		// user name becomes DOM\jo and the password is kept.
		if (authentication != null && ntlmDomain != null && ntlmDomain.length() > 0) {
			this.authentication = new PasswordAuthentication(ntlmDomain + "\\" + authentication.getUserName(), authentication.getPassword());
		}
		// ntlmHost is only printed here and plays no other part.
		if (verbose) System.out.println("http client: proxy " + proxy + ", NTLM host " + ntlmHost + ", NTLM domain " + ntlmDomain);
	}

	/**
	 * Gets the URL.
	 * @param getData set to true to return the body in the exchange; else it only reaches the
	 *  receive listener
	 */
	public HttpExchange execute(URL url, boolean getData) throws IOException {
		// A GET has no body, so null is passed as the data.
		return exchange(url, new HttpGetRequest(url, verbose), null, getData);
	}

	/**
	 * Posts the data to the URL.
	 * @param contentType the content type code of HttpPostRequest (1 octet stream, 2 form
	 *  url-encoded)
	 */
	public HttpExchange post(URL url, byte[] data, int contentType, boolean getData) throws IOException {
		// The body length goes into the request headers, so data must not be null.
		return exchange(url, new HttpPostRequest(url, contentType, data.length, verbose), data, getData);
	}

	private HttpExchange exchange(URL url, RequestHeaders request, byte[] data, boolean getData) throws IOException {
		// Any protocol other than https, in any letter case, is sent as plain HTTP.
		int scheme = "https".equalsIgnoreCase(url.getProtocol()) ? SCHEME_HTTPS : SCHEME_HTTP;
		HttpConnection connection = new HttpConnection(url, connectTimeout, readTimeout, scheme, proxy, authentication, null, null, verbose);
		// open is called before the try, so close runs only once open has returned.
		connection.open();
		try {
			byte[] body = connection.sendRequest(url.toString(), request, data, sendListener, receiveListener, getData);
			// The response is read from the connection before the finally block closes it.
			return new HttpExchange(request, connection.getLastResponse(), body);
		}
		finally {
			connection.close();
		}
	}
}
