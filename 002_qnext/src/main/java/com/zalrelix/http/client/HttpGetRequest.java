package com.zalrelix.http.client;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HttpGetRequest represents an HTTP GET request
 * 
 */
public class HttpGetRequest implements RequestHeaders {
    
    /**
     * Requests always announce HTTP/1.0, so the server closes the connection after the body and
     * end of stream marks its end.
     */
    private static final String HTTP_VERSION = "HTTP/1.0";
    private static final String USER_AGENT = "Mozilla/4.0";
    private static final int DEFAULT_STATUS = 200;
    
    private int requestType = 1;
    private String version = HTTP_VERSION;
    private String path;
    private String host;
	private String userAgent = USER_AGENT;
	private boolean verbose;
	private HashMap headers;
	String requestLine;

    /**
     * The request line is built once here, so later setPath, setVersion, setHost or setUserAgent
     * calls do not change the lines sent.
     */
    public HttpGetRequest(URL url, boolean verbose) {
      
		path = url.getFile();
		host = url.getHost();
		this.verbose = verbose;
				
		headers = new HashMap();
		
		requestLine = "GET ";
		if (path.length() > 0) requestLine += path;
		else requestLine += "/";
		// Uses the constant, not the version field, so setVersion has no effect on the request
		// line.
		requestLine += " " + HTTP_VERSION;
		
		// Host and User-Agent are stored as headers now; setHeader on the same key replaces them.
		headers.put("Host",host);
		headers.put("User-Agent",USER_AGENT);
	
	}
   
	/**
	 * Gets the lines of the send request
	 * @return the lines of the send request
	 */
    public ArrayList getLines() {
		// The request line always comes first; header order follows HashMap iteration and is
		// unspecified.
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
	

}
