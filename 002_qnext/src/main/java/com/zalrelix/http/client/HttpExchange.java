package com.zalrelix.http.client;

/**
 * HttpExchange represents an exchange with an http server
 */
public class HttpExchange {
	
	private ResponseParser response;
	
	private RequestHeaders request;
	
	private byte[] body;
	
	/**
	 * Holds one request with its parsed response and body; body is null when data was not
	 * collected.
	 */
	public HttpExchange(RequestHeaders reqHeader,ResponseParser resp, byte[] data) {
		response = resp;
		body = data;
		request = reqHeader;
	}
	
    /**
     * Gets the response object
     * @return the response object
     */
	public ResponseParser getResponse() {
		return response;
	}

    /**
     * Gets the response body, if any
     * @return the response body byte array or null if there is none
     */
	public byte[] getBody() {
		return body;
	}
	
	/**
	 * Gets the request headers
	 * @return the request headers for the exchange
	 */
	public RequestHeaders getRequest() {
		return request;
	}
	
}

//class HttpExchange
