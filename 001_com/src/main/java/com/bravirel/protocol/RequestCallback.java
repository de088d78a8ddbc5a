package com.bravirel.protocol;

import java.io.IOException;

/**
 * Receives the callbacks of a connection.
 */
public interface RequestCallback {
	
	public void onOpen(Connection conn);
	
	public void onOpenStatus(Connection conn, ReplyStatus status);
	
	public void onRequest(Connection conn, String name);
	
	public void onAdd(Connection conn, String name);
	
	public void onRequestStatus(Connection conn, String name, ReplyStatus status);
	
	public void onRemove(Connection conn, String name);
	
	public void onAddStatus(Connection conn, String name, ReplyStatus status);
	
	public void onRequestId(Connection conn, int id);
	
	public void onRemoveId(Connection conn, int id);
	
	public void onRequestIdStatus(Connection conn, int id, ReplyStatus status);
	
	public void onUpdate(Connection conn, String name);
	
	public void onRemoveStatus(Connection conn, String name, ReplyStatus status);
	
	/**
	 * Receives the IOException occurred in the connection.
	 * 
	 * @param conn  The connection.
	 * @param e     The exception occurred.
	 */
	public void onError(Connection conn, IOException e);
	
	public void onClose(Connection conn);
}
