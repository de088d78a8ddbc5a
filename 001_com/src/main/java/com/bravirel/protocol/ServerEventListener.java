/*
 * Declares the callbacks that report the events of a client connection. All but onElement and
 * onRegistry take the ClientConnection they concern. Several events come as overloads that differ
 * in whether the peer is given as an Address or a String and whether a Context comes along, so an
 * implementer must cover each variant.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.io.IOException;

/**
 * Represents the handler for the events of a client connection.
 */
public interface ServerEventListener {
	
	public void onElement(Element recs);
	
	public void onData(ClientConnection conn, String name, int id, byte[] errNum);
	
	public void onContext(ClientConnection conn, Context context);
	
	public void onSession(ClientConnection conn, Session name, Policy policy);
	
	public void onNode(ClientConnection conn, Node name, Policy policy);
	
	/**
	 * The three onMessage overloads differ only in how the other side is named and in the optional
	 * Context, so a call reaches exactly one of them by the static types of its arguments.
	 */
	public void onMessage(ClientConnection conn, Address fromAddr, DirectedMessage reqId, Envelope info);
	
	public void onMessage(ClientConnection conn, String toAddr, DirectedMessage reqId, Envelope info, Context space);
	
	public void onMessage(ClientConnection conn, String toAddr, DirectedMessage reqId, Envelope info);
	
	public void onRecord(ClientConnection conn, String address, Record recIter);
	
	/**
	 * onFrame follows the same Address, String plus Context, and String pattern as onMessage.
	 */
	public void onFrame(ClientConnection conn, Address recs, ChannelFrame trigInfo, Envelope stopMillis);
	
	public void onFrame(ClientConnection conn, String node, ChannelFrame recs, Envelope group, Context stopMillis);
	
	public void onFrame(ClientConnection conn, String trigger, ChannelFrame rec, Envelope recs);
	
	public void onKeyPair(ClientConnection conn, Address name, KeyPair scope);
	
	public void onChannels(ClientConnection conn, Address triggers, Channel[] recs);
	
	public void onKeyPairUpdate(ClientConnection conn, Address name, KeyPair scope);
	
	public void onContext(ClientConnection conn, String channel, Context rules);
	
	public void onResult(ClientConnection conn, PutResult rule);
	
	public void onResult(ClientConnection conn, GetResult rule);
	
	public void onAddressState(ClientConnection conn, Address key, boolean addr);
	
	/**
	 * Takes no connection, unlike most callbacks here, so the arguments alone don't show which
	 * connection raised it.
	 */
	public void onRegistry(int type, Registry registry);
	
	/**
	 * Each failure arrives as an IOException together with the connection it occurred on.
	 */
	public void onError(ClientConnection conn, IOException v);
	
	public void onClose(ClientConnection inf);
}
