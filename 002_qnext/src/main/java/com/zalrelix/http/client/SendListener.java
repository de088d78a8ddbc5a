package com.zalrelix.http.client;

/**
 * SendListener provides callback methods that occur when sending data
 *
 */
public interface SendListener {
	
	/**
	 * expectedTransferSize is the full byte count about to be written.
	 */
	void onSendStart(String id, int expectedTransferSize);
	
	void onSendProgress(String id, int transferred,int expectedTransferSize);
	
	void onSendFinished(String id, int totalTransferred,boolean success);
	
} //interface SendListener
