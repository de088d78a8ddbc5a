package com.zalrelix.http.client;

/**
 * ReceiveListener provides callback methods used to respond to an inbound part of a message exchange
 */
public interface ReceiveListener {
	
	void onReceiveStart(String id);
	
	/**
	 * Returning false stops reading after the current block.
	 */
	boolean onReceiveData(String id,int totalReceived,byte[] data,int bytesReceived);
	
	void onReceiveFinished(String id,int totalReceived,boolean success);
	
} //interface ReceiveListener
