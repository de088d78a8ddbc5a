/*
 * Sends one serialized message per call as an HTTP POST and turns the reply into a Response. The
 * URL is parsed lazily: process calls initialize when isReady is false, and release drops the URL
 * so the next call parses it again. Each call opens and disconnects its own connection. Any I/O
 * failure becomes ClientException.
 */
package qnext.redirect.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.XmlReadException;
import qnext.a.a.b.xml.XmlWriteException;
import qnext.client2.ClientException;
import qnext.client2.Handler;
import qnext.client2.ParsedDataException;
import qnext.message.Response;

/**
 * The HTTP connector: posts each encoded request to the redirect server with the JDK's
 * HttpURLConnection, through the proxy if one is given, and decodes the answer. Any status but
 * 200 is a server error whose body is the error string.
 */
public class HttpConnector implements Handler {
	
	/**
	 * Milliseconds: 12 seconds to connect and 30 seconds to wait on each read.
	 */
	private static final int CONNECT_TIMEOUT = 12000;
	private static final int READ_TIMEOUT = 30000;
	
	private final String address;
	private final Proxy proxy;
	private final boolean verbose;
	
	private URL url = null;
	
	public HttpConnector(String address, Proxy proxy, boolean verbose) {
		this.address = address;
		this.proxy = proxy;
		this.verbose = verbose;
	}
	
	public boolean isReady() {
		return url != null;
	}
	
	public void initialize() throws ClientException {
		try {
			// new URL throws MalformedURLException, which is an IOException, for an unknown
			// protocol or bad syntax.
			url = new URL(address);
		}
		catch (IOException e) {
			throw new ClientException("invalid redirect server address : " + address, e);
		}
	}
	
	public void release() {
		url = null;
	}
	
	public Response process(final Response response, Codec codec) throws ClientException, ParsedDataException, XmlWriteException, XmlReadException {
		if (!isReady()) {
			initialize();
		}
		byte[] request = codec.serialize(response);
		
		int status;
		byte[] body;
		try {
			// With no proxy, the JDK's default proxy selection applies; otherwise the given proxy
			// is used.
			HttpURLConnection connection = (HttpURLConnection) ((proxy == null) ? url.openConnection() : url.openConnection(proxy));
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends a Content-Length header and streams the body without
			// buffering it.
			connection.setFixedLengthStreamingMode(request.length);
			if (verbose) System.out.println("posting " + request.length + " bytes to " + url);
			
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			
			// getResponseCode completes the request and reads the status line.
			status = connection.getResponseCode();
			// getErrorStream can return null, for example when the server sent no body; body then
			// stays null.
			InputStream in = (status == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream();
			body = (in == null) ? null : readAll(in);
			connection.disconnect();
		}
		catch (IOException e) {
			throw new ClientException("exception sending to " + url, e);
		}
		
		if (status != HttpURLConnection.HTTP_OK) {
			throw new ParsedDataException("server error " + status, body);
		}
		return codec.decode(body);
	}
	
	/**
	 * Reads until end of stream in 8 KB steps and always closes the stream, even when a read
	 * fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) >= 0) {
				data.write(buffer, 0, count);
			}
			return data.toByteArray();
		}
		finally {
			in.close();
		}
	}
}
