package com.zalrelix.http.client;

import java.util.ArrayList;

/**
 * RequestHeaders represents HTTP request headers
 */
public interface RequestHeaders {
	
	/**
	 * Gets the to-be-sent request header lines
	 * @return the lines
	 */
	ArrayList getLines();
	
	/**
	 * Gets the value of a header given the header name
	 * @param key the header name
	 * @return the header value
	 */
	String getHeader(String key);
	
	/**
	 * Sets the value of a header
	 * @param key the header name
	 * @param value the value to set for the header
	 */
	void setHeader(String key,String value);
    
}
