package com.zalrelix.http.client;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

import com.zalrelix.net.http.io.StreamUtil;

import qnext.lib.net.proxy.socket.ProxySocketFactory;

/**
 * HttpConnection is a TCP connection over which client code can send http requests and receive responses
 *
 */
public class HttpConnection
    implements SendListener,ReceiveListener
{
    
    private static final int WRITE_BUFFER_SIZE = 4096;
    private static final int CHUNK_SIZE = 1024;
    private static final int READ_BUFFER_SIZE = 8192;
    URL url;
    int connectTimeout;
    int readTimeout;
      
   	Socket socket;

    
   	boolean verbose;

    int schemeType;
    int port;
    String host;
    
    private ResponseParser lastResponse;
	
	PasswordAuthentication authentication;
	Proxy proxy;
	String sslProvider;
	String sslVersion;
	
    /**
     * Creates a new instance of HttpConnection
     */
   public HttpConnection(URL url,int connectTimeout, int readTimeout, int scheme, Proxy proxy, PasswordAuthentication authentication,String sslProvider,String sslVersion,boolean verbose)

    {
        
    this.url = url;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    socket = null;
    this.verbose = verbose;

    this.schemeType = scheme;
    // scheme 2 is https
    if (scheme == 2) port = 443;
    else port = 80;
    if (url.getPort() > 0) port = url.getPort();
	host = url.getHost();
	
	this.proxy = proxy;
	this.authentication = authentication;
	this.sslVersion = sslVersion;
	this.sslProvider = sslProvider;
	}

    /**
     * Creates the socket used in the connection and prepares for communications
     * @throws IOException if there is already a socket established from a
     *  previous open or if another socket error occurs
     */
    public void open()
        throws IOException
    {
      if (verbose) System.out.println("establishing connection");
      
	  // One socket per connection object; close does not null it, so an instance cannot be
	  // reopened.
	  if (socket != null)
            throw new IOException("socket already opened");
        
      if (host == null)
            throw new IOException("no host defined by URL");
              
      try {
			if (verbose) System.out.println("opening socket to host " + host + " on port " + port);
			socket = ProxySocketFactory.createSocket(host,port, connectTimeout, proxy, authentication,sslProvider, sslVersion, schemeType == 2);
			
			// Set before the handshake; HandshakeWaiter then replaces it with connectTimeout, so
			// it is restored below.
			socket.setSoTimeout(readTimeout);
			
			boolean handshakeFailed = false;
			
			if (socket instanceof SSLSocket) {
				if (verbose) {
					System.out.println("waiting for SSL handshake");
				}
				// A failed handshake is not thrown here, and the read timeout is left at
				// connectTimeout.
				handshakeFailed = !HandshakeWaiter.performHandshake((SSLSocket)socket, connectTimeout);
			}
			else {
				if (verbose) {
					System.out.println("waiting for SSL handshake");
				}
			}
			
			if (!handshakeFailed) {
				if (verbose) System.out.println("setting the read timeout");
				socket.setSoTimeout(readTimeout);
			}
		}
		catch (Exception ex) {
			if (verbose) {
				System.out.println("exception opening socket");
				ex.printStackTrace();
			}
			// Any failure is rethrown as IOException carrying only the message; the original cause
			// is dropped.
			throw new IOException(ex.getMessage());
		}
    }

	/**
     * Closes the socket in the connection
     * @throws IOException if an error occurs closing the socket
     */
	public void close() throws IOException {
		// Safe to call before open; the socket field keeps its value after close.
		if (socket == null) return;

		if (verbose) System.out.println("closing socket to host " + host);

		try {
			socket.close();
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception closing socket");
				ex.printStackTrace();
			}
			throw ex;
		}
}
	
    /* 
     * Reads response bytes from the input stream of the connected socket
     * @param input the stream to read from
     * @param listener to be notified of reception events
     * @param expectedDataLength the number of bytes to read, if greater than 0
     * @param getData set to true to collect and return the received bytes
     */
    protected byte[] readResponse(String id, InputStream input, ReceiveListener listener, int expectedDataLength, boolean getData)
        throws IOException
    {
		if (socket == null) {
			if (verbose) System.out.println("socket must be opened before getting bytes");
			throw new IOException("socket not open");
		}
		boolean done = false;
	
		int result = -1;

		byte[] outgoing = new byte[READ_BUFFER_SIZE];
		byte[] returnBytes = null;
	
		int totalReceived = 0;

		ByteArrayOutputStream os = null;
		if (getData) os = new ByteArrayOutputStream();
	
		try {

			if (verbose) onReceiveStart(id);
			if (listener != null) listener.onReceiveStart(id);
		
			while (true) {

				// With an expected length, reads never ask past it, e.g. 10000 expected, 8192
				// received gives a limit of 1808.
				int readLimit = READ_BUFFER_SIZE;
				if (expectedDataLength > 0) readLimit = Math.min(READ_BUFFER_SIZE,expectedDataLength - totalReceived);
				// Checked before reading so a full body ends the loop after one more read call;
				// with a limit of 0 that read returns 0 and the loop stops.
				if (expectedDataLength > 0 && totalReceived == expectedDataLength) done = true;

				result = input.read(outgoing,0,readLimit);

				// End of stream ends the loop; with no Content-Length this is the only normal stop
				// apart from a listener returning false.
				if (result < 0) done = true;

				if (result > 0) {

					if (getData) os.write(outgoing,0,result);
					totalReceived += result;
                   
					if (verbose) onReceiveData(id,totalReceived,outgoing,result);
					if (listener != null) {
						if (!listener.onReceiveData(id,totalReceived,outgoing,result)) done = true;
					}
				} //result > 0

				if (done) {
                    // With getData false the method returns null; on success onReceiveFinished is
                    // never called.
                    if (getData) returnBytes = os.toByteArray();
                    break;
                }                    
			}
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception receiving bytes");
				ex.printStackTrace();
				// Finish callbacks on failure fire only in verbose mode, since they sit inside
				// that block.
				if (verbose) onReceiveFinished(id,totalReceived,false);
				if (listener != null) listener.onReceiveFinished(id,totalReceived,false);
			}
			throw ex;
		}

	return returnBytes;
}


	
    /* 
     * Sends an array of bytes to the output stream of the connected socket
     * @param bytes the bytes to send
     * @param listener to be notified of transmission events
     */
    protected void sendBytes (String id, byte[] bytes, OutputStream os, SendListener listener)
        throws IOException
    {
		if (socket == null) {
			if (verbose) System.out.println("socket must be opened before sending bytes");
			throw new IOException("socket not open");
		}
	
		int totalTransferred = 0;
	
		try {
	
			if (verbose) System.out.println(id + " : sending header");

			if (verbose) onSendStart(id,bytes.length);
			if (listener != null) listener.onSendStart(id,bytes.length);
		
			// Writes in 1024-byte chunks through a 4096-byte buffer so progress is reported per
			// chunk; e.g. 2500 bytes give callbacks at 1024, 2048 and 2500.
			OutputStream out = new BufferedOutputStream(os,WRITE_BUFFER_SIZE);
		
			while (totalTransferred < bytes.length) {

				int readLimit = Math.min(CHUNK_SIZE,bytes.length - totalTransferred);

				out.write(bytes,totalTransferred,readLimit);
				totalTransferred += readLimit;
                   
				if (verbose) onSendProgress(id,totalTransferred,bytes.length);
				if (listener != null) listener.onSendProgress(id,totalTransferred,bytes.length);
                   
			}
			
			out.flush();
			// Both streams are flushed since the buffered wrapper is not closed, which would close
			// the socket stream.
			os.flush();

			if (verbose) onSendFinished(id,totalTransferred,true);
			if (listener != null) listener.onSendFinished(id,totalTransferred,true);
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception sending bytes");
				ex.printStackTrace();
				if (verbose) onSendFinished(id,totalTransferred,false);
				if (listener != null) listener.onSendFinished(id,totalTransferred,false);
			}
			throw ex;
		}
	} //sendBytes()


	/**
	 * Sends the request header lines followed by a blank line
	 * @param header the request headers to send
	 * @throws IOException
	 */
	private void sendHeaders(RequestHeaders header) throws IOException {
		// Uses the platform default charset; lines end with CRLF and a bare CRLF ends the header
		// as HTTP requires.
		OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream());
		ArrayList lines = header.getLines();
		for (Object o : lines) {
			String line = (String)o + "\r\n";
			osw.write(line);
		}
		
		//terminate header
		osw.write("\r\n");
		osw.flush();
		socket.getOutputStream().flush();
		
	}
	
	/**
	 * Reads the response headers and creates and returns a ResponseParser object
	 * @return the response parser
	 * @throws IOException
	 */
	private ResponseParser readResponseHeader() throws IOException {
		ArrayList lines = new ArrayList(10); //initial capacity of 10 lines
		String currentLine = null;
		boolean done = false;

		final InputStream inputStream = socket.getInputStream();

		do {
			currentLine = StreamUtil.readLine(inputStream,"US-ASCII");
			// An empty or null line ends the header; the blank terminator is not added, so the
			// inner length check is never true.
			if (currentLine != null && currentLine.length() > 0) {
				lines.add(currentLine);
				//blank line terminates header
				if (currentLine.length() < 1) done = true;
			}
			else {
				done = true;
			}
		} while (!done);

		ResponseParser response = new ResponseParser(lines, verbose);
		
		return response;
	}
	
	/**
	 * Sends a request and, optionally, content data to the server and waits for the server response and returns the entire received stream as a byte array
	 * @param id a label to use in verbose output when transferring
	 * @param requestHeader the request header to send
	 * @param requestData the content data to send after the request
	 * @param sendListener a listener for send events and messages
	 * @param receiveListener a listener for receive events ad messages
	 * @param getData set to true to return the full receive response; set to false to ignore response data, inspecting it as it is received via the receiveListener
	 * @throws IOException if there is an error sending to or receiving from the server
	 * @return the received response data if getData is true or null if getData is false
	 */
	public byte[] sendRequest(String id, RequestHeaders requestHeader, byte[] requestData,
							SendListener sendListener, ReceiveListener receiveListener, boolean getData) throws IOException {
		// The steps are fixed: header, optional body, response header, then body, each rethrowing
		// its IOException.
		if (socket == null) {
			if (verbose) System.out.println("socket must be opened before sending a request");
			throw new IOException("socket not open");
		}
		
		try {
		
		if (verbose) System.out.println("sending header");

		sendHeaders(requestHeader);
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception sending request header");
				ex.printStackTrace();
			}
			throw ex;
		}
		
		
		try {
		if (verbose) System.out.println("sending request data");

		// Body bytes are sent only when present; a GET passes null.
		if (requestData != null && requestData.length > 0) {
			sendBytes(id,requestData, socket.getOutputStream(),sendListener);
		}
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception sending request content bytes");
				ex.printStackTrace();
			}
			throw ex;
		}
		
		ResponseParser response = null;
		
		try {
		response = readResponseHeader();
		// Kept so callers can inspect the status and headers after sendRequest returns only the
		// body.
		lastResponse = response;
		}
		catch (IOException ex) {
			// This failure is printed even when verbose is off.
			System.out.println("exception getting response header");
			ex.printStackTrace();
			throw ex;
		}
		
		try {
		
		if (verbose) System.out.println("receiving response");
		
		// Uses Content-Length to bound the read, 0 meaning read until the server closes.
		return readResponse(id, socket.getInputStream(), receiveListener, response.getContentLength(), getData);
		}
		catch (IOException ex) {
			if (verbose) {
				System.out.println("exception receiving response bytes");
				ex.printStackTrace();
			}
			throw ex;
		}
	} //sendRequest()
	
	public void onSendStart(String id, int expectedTransferSize) {
		if (verbose) System.out.println(id + " : starting transmission of " + expectedTransferSize + " bytes");
	}
	
	public void onSendProgress(String id, int transferred,int expectedTransferSize) {
		if (verbose) System.out.println(id + " : sent " + transferred + " bytes of "+ expectedTransferSize);
	}
	
	public void onSendFinished(String id, int totalTransferred,boolean success) {
		if (verbose) {
			if (success) System.out.println(id + " : successfully sent "+ totalTransferred + " bytse");
			else System.out.println(id + " : error after sending " + totalTransferred + " bytes");
		}
	}
	
	/**
	 * Implements a default receive on start behavior
	 * @param id
	 */
	public void onReceiveStart(String id) {
		if (verbose) System.out.println(id + " : starting data reception");
	}
	
	
	/**
	 * Default callbacks used when verbose; returning true never stops the read.
	 */
	public boolean onReceiveData(String id, int totalReceived, byte[] data, int bytesReceived) {
		if (verbose) System.out.println(id + " : received " + totalReceived + " bytes");
		return true;
	}
	
	public void onReceiveFinished(String id, int totalReceived,boolean success) {
		if (verbose) {
			if (success) System.out.println(id + " : successfully received " + totalReceived + " bytes");
			else System.out.println(id + " : error after receiving " + totalReceived + " bytes");
		}
	}
	
	/**
	 * Gets the parsed response from the last sent request
	 * @return the received response
	 */
	public ResponseParser getLastResponse() {
		// Null until a response header has been read.
		return lastResponse;
	}

} //class HttpConnection
