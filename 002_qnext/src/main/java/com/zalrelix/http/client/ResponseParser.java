package com.zalrelix.http.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalrelix.net.http.text.RegexUtil;

/**
 * ResponseParser parses an HTTP response header
 */
public class ResponseParser
{
    /**
     * The lookbehinds anchor on the start of rawText, so only the first line can supply the
     * status; the ".." accepts any two characters after "HTTP/1".
     */
    private static final String STATUS_CODE_REGEX = "(?<=^HTTP/1..\\s)\\w+";
    private static final String STATUS_MESSAGE_REGEX = "(?<=^HTTP/1..\\s\\d{1,4}\\s).*";
    private static final String CONTENT_TYPE_REGEX = "(?<=Content-Type:\\s)[\\w/]+";
    private static final String CHARSET_REGEX = "(?<=;[ ]charset=)[\\w-]+";
    private static final String CONTENT_LENGTH_REGEX = "(?<=Content-Length:\\s)\\d+";
    /**
     * Stops at the first semicolon or line end, so only the cookie pair is kept.
     */
    private static final String SET_COOKIE_REGEX = "(?<=Set-Cookie:\\s)[^;\\r\\n]*";
    private static final String CONNECTION_REGEX = "(?<=Connection:\\s)\\w*";
    
    HashMap headers;
    int statusCode = 200;
    String statusMessage = "OK";
	int contentLength = 0;
	String contentType = "text/html";
	String rawText = "";
	
	private String connection = null;
	private String charset = null;
	private ArrayList<String> cookies = null;

    /**
     * Constructs the parser using a list of received Strings representing the response header
     * @param lines the HTTP response header lines
     * @param verbose set to true to print the header lines
     * @throws IOException if there is an error parsing the header
     */
    public ResponseParser(ArrayList<String> lines, boolean verbose)
	throws IOException	{
		headers = new HashMap();
		
		if (verbose) System.out.println("=== HTTP RESPONSE HEADER ===================");
				
		for (String line: lines) {
			// Lines are joined with "\r" only, so each header stays on one line for the regexes,
			// whose ".*" does not cross line terminators.
			rawText +=line;
			rawText += "\r";			
			
			if (verbose) System.out.println(line);
			
			int colon = line.indexOf(":");
			if (colon > 0) {
				// The name is the text before the colon and the value the trimmed text after it;
				// e.g. "Host: a" maps "Host" to "a".
				String headName = line.substring(0,colon);
				String headValue = line.substring(colon + 1).trim();
				
				headers.put(headName,headValue);
			}
		}
		
		if (verbose) System.out.println("============================================");
		
		parseHeaders();
		
	}
	
	/**
	 * The regex results replace the defaults, so contentType, charset and the status message
	 * become null when their header is absent.
	 */
	private void parseHeaders() throws IOException {
				
		String s;
		
		s = RegexUtil.findFirst(rawText, STATUS_CODE_REGEX);
		if (s == null) {
			throw new IOException("invalid response code");
		}
		// parseInt can still throw NumberFormatException for a non-numeric status token, which is
		// unchecked and not an IOException.
		if (s != null) statusCode = Integer.parseInt(s);
		statusMessage = RegexUtil.findFirst(rawText, STATUS_MESSAGE_REGEX);
		contentType = RegexUtil.findFirst(rawText, CONTENT_TYPE_REGEX);
		charset = RegexUtil.findFirst(rawText, CHARSET_REGEX);
		s = RegexUtil.findFirst(rawText, CONTENT_LENGTH_REGEX);
		// Content-Length stays 0 when absent, which HttpConnection treats as
		// read-until-end-of-stream.
		if (s != null) contentLength = Integer.parseInt(s);
		cookies = RegexUtil.findAll(rawText, SET_COOKIE_REGEX);
		connection = RegexUtil.findFirst(rawText, CONNECTION_REGEX);
		
	}
	
	/**
	 * Gets a hash map of the headers, mapping the left of the colon (header) to the right (value)
	 * @return the map of headers to values
	 */
	public HashMap getHeaders() {
		return headers;
	}
	
	/**
	 * Gets the status code of the response
	 * @return the status code
	 */
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Gets the status message of the response
	 * @return the status message
	 */
	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * Gets the length, set with the Content-Length header, of the message body the response header precedes
	 * @return the content length
	 */
	public int getContentLength() {
		return contentLength;
	}
	
	/**
	 * Gets a header value for a header name
	 * @param header the header name, the text left of the colon (":")
	 * @return the value of the header, the text to the right of the colon (":")
	 */
	public String getHeader(String header) {
		return (String)headers.get(header);
	}
	
	/**
	 * Gets the connection header value, if there is one
	 * @return the connection header value or null if it is not available
	 */
	public String getConnection() {
		return connection;
	}
	
	/**
	 * Gets the content type header value, if there is one
	 * @return the content type or null if it is not available.
	 */
	public String getContentType() {
		return contentType;
	}
	
	/**
	 * Gets the character set header value, if there is one
	 * @return the character set or null if it is not available
	 */
	public String getCharset() {
		return charset;
	}
	
	/**
	 * Gets the cookie values, if any are given
	 * @return an array list containing the cookies, one per element
	 */
	public ArrayList<String> getCookies() {
		return cookies;
	}
	

}
