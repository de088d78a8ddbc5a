/*
 * Contract for a named parser attached to a PeerThread, with initialize and close lifecycle calls,
 * pinging, object parsing and registration of ParserExtension add-ons.
 */
package qnext.client.internal;

import qnext.client.server.PeerThread;

public interface PeerDataParser {
  public void   initialize();

	public void   setParent(PeerThread p);	
	public String getName();
	public void   sendPing();	
	
  public boolean isParseable(Object o);
  public boolean parseData(Object o);

  public void   close();
  public void		registerExtension(ParserExtension e);	

}
