/*
 * Sends each serialized message as a POST through an HttpClient. initialize creates the client
 * lazily and release drops it, so the next process call builds a new one with the same settings. A
 * missing URL fails at initialize with ClientException, and an I/O failure while posting also
 * becomes ClientException. A non-200 status becomes ParsedDataException carrying the reply body;
 * otherwise the body is decoded.
 */
package qnext.redirect.api.client.socket;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import com.zalrelix.http.client.HttpExchange;
import com.zalrelix.net.http.client.HttpClient;

import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.XmlReadException;
import qnext.a.a.b.xml.XmlWriteException;
import qnext.client2.ClientException;
import qnext.client2.Handler;
import qnext.client2.ParsedDataException;
import qnext.message.Response;

/**
 * The HTTPSOCKET connector: posts each encoded request to the redirect server over the program's
 * own socket HTTP client (HTTP or HTTPS by the URL, through the proxy, with the proxy credentials
 * and NTLM settings) and decodes the answer. Any status but 200 is a server error whose body is
 * the error string.
 */
public class SocketConnector implements Handler {
	
	/**
	 * Milliseconds, given to the HttpClient as its connect and read timeouts.
	 */
	private static final int CONNECT_TIMEOUT = 12000;
	private static final int READ_TIMEOUT = 30000;
	
	/** HttpPostRequest's content type code for an octet stream */
	private static final int OCTET_STREAM = 1;
	
	private final URL address;
	private final Proxy proxy;
	private final PasswordAuthentication passwordAuthentication;
	private final String ntlmHost;
	private final String ntlmDomain;
	private final boolean verbose;
	
	private HttpClient client = null;
	
	public SocketConnector(URL address, Proxy proxy, PasswordAuthentication passwordAuthentication, String ntlmHost, String ntlmDomain, boolean verbose) {
		this.address = address;
		this.proxy = proxy;
		this.passwordAuthentication = passwordAuthentication;
		this.ntlmHost = ntlmHost;
		this.ntlmDomain = ntlmDomain;
		this.verbose = verbose;
	}
	
	public boolean isReady() {
		return client != null;
	}
	
	public void initialize() throws ClientException {
		if (address == null) {
			throw new ClientException("no redirect server address");
		}
		// Every request through this client uses the same proxy, credentials, and NTLM host and
		// domain.
		client = new HttpClient(null, null, CONNECT_TIMEOUT, READ_TIMEOUT, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
	}
	
	public void release() {
		client = null;
	}
	
	public Response process(final Response response, Codec codec) throws ClientException, ParsedDataException, XmlWriteException, XmlReadException {
		if (!isReady()) {
			initialize();
		}
		byte[] request = codec.serialize(response);
		
		HttpExchange exchange;
		try {
			exchange = client.post(address, request, OCTET_STREAM, true);
		}
		catch (IOException e) {
			throw new ClientException("exception sending to " + address, e);
		}
		
		// Only an exact 200 counts as success; any other 2xx code also ends in
		// ParsedDataException.
		int status = exchange.getResponse().getStatusCode();
		if (status != 200) {
			throw new ParsedDataException("server error " + status, exchange.getBody());
		}
		return codec.decode(exchange.getBody());
	}
}
