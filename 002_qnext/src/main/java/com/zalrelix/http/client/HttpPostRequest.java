package com.zalrelix.http.client;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HttpPostRequest represents an HTTP POST request
 * 
 */
public class HttpPostRequest implements RequestHeaders{
    
    private static final String HTTP_VERSION = "HTTP/1.0";
    private static final String USER_AGENT = "Mozilla/4.0";
    private static final int DEFAULT_STATUS = 200;
    private static final int UNUSED_LIMIT = 3;
    
    private int requestType = 2;
    private String version = HTTP_VERSION;
    private String path;
    private String host;
	private String userAgent = USER_AGENT;
	private int contentLength;
	private int contentType;
	private boolean verbose;
	private HashMap headers;
	private String requestLine;
	
	/**
	 * contentType code 2 means form url-encoded, 1 means octet stream; any other code sends an
	 * empty Content-Type value.
	 */
	public HttpPostRequest(URL url, int contentType, int contentLength,boolean verbose) {
      
		path = url.getFile();
		host = url.getHost();
		this.contentType = contentType;
		this.contentLength = contentLength;
		this.verbose = verbose;
		
		headers = new HashMap();
		
		// As with GET, the request line and headers are fixed at construction; setContentLength
		// and setContentType change only the fields, not the headers sent.
		requestLine = "POST ";
		if (path.length() > 0) requestLine += path;
		else requestLine += "/";
		requestLine += " " + HTTP_VERSION;
		
		headers.put("Host",host);
		headers.put("User-Agent",USER_AGENT);
		// The length must match the bytes later sent by HttpConnection, since the server reads
		// exactly this many.
		headers.put("Content-Length",String.valueOf(contentLength));
		
		String cType = "";
		
		switch (contentType) {
			case 2: cType = "application/x-www-form-urlencoded";
				break;
			case 1 :	cType = "application/octet-stream";
				break;
		}
		headers.put("Content-Type",cType);
	
	}
      
	/**
	 * Gets the lines of the send request
	 * @return the lines of the send request
	 */
    public ArrayList getLines() {
    	
    	// First line is the request line, then one "Name: value" line per header in HashMap order.
    	ArrayList lines = new ArrayList(headers.size());
    	
    	if (verbose) System.out.println("=== HTTP REQUEST HEADER ===================");
    	
    	lines.add(requestLine);
		if (verbose) System.out.println(requestLine);
		
		for (Object o : headers.keySet()) {
			String key = (String)o;
			String value = (String)headers.get(key);
			
			String line = key + ": " + value;
			lines.add(line);
			if (verbose) System.out.println(line);
		}
		
		if (verbose) System.out.println("===========================================");

		return lines;
	}
    
 
    /**
     * Gets the value of a header
     * @param key the name of the header, everything to the left of the ":" character
     * @return the value of the header, everything to the right of the ":" character
     */
    public String getHeader(String key) {
        return (String)headers.get(key);
    }
	
    /**
     * Defines a header and its value for the request
     * @param key the name of the header, everything to the left of the ":" character
     * @param value the value of the header, everything to the right of the ":" character
     */
	public void setHeader(String key, String value) {
		headers.put(key,value);
	}
	
	/**
	 * Gets the request type
	 * @return the request type
	 */
    public int getRequestType() {
        return requestType;
    }

    /**
	 * Sets the request type
	 * @param type the request type
	 */
    public void setRequestType(int type) {
        requestType = type;
    }

    /**
     * Sets the content type code of the post data
	 * @param type the content type code
     */
    public void setContentType(int type) {
    	contentType = type;
    }
    
    /**
	 * Gets the version of the http request
	 * @return the version
	 */
    public String getVersion() {
        return version;
    }

    /**
	 * Sets the version of the http request text
	 * @param version the version
	 */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
	 * Gets the url path portion of the request
	 * @return the path as a string
	 */
    public String getPath() {
        return path;
    }

    /**
	 * Sets the url path to place in the request 
	 * @param path
	 */
    public void setPath(String path) {
        this.path = path;
    }

    /**
	 * Gets the value of the HOST header
	 * @return the host value
	 */
    public String getHost() {
        return host;
    }

    /**
	 * Sets the host of the target
	 * @param host
	 */
    public void setHost(String host) {
        this.host = host;
    }

    /**
	 * Gets the value of the user agent header
	 * @return the user agent value
	 */
    public String getUserAgent() {
        return userAgent;
    }

    /**
	 * Sets the value for the user agent header
	 * @param userAgent the user agent header value
	 */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
	
    /**
     * Gets the post data content length
     * @return the length in bytes
     */
	public int getContentLength() {
		return contentLength;
    }

	/**
	 * Sets the content length of the post data
	 * @param length the length in bytes
	 */

    public void setContentLength(int length) {
        contentLength = length;
    }
    
    /**
     * Gets the content type
     * @return the content type code
     */
	public int getContentType() {
		return contentType;
	}

}
