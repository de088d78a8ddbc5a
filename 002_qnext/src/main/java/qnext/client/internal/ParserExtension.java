/*
 * Contract for a named parser add-on tied to a PeerThread parent that accepts and handles objects.
 */
package qnext.client.internal;

import qnext.client.server.PeerThread;

public interface ParserExtension
{
	public String getName();
	public Class forClass();
	public void setParent(PeerThread p);
	public boolean isParseable(Object o);
	public boolean parseData(Object o);
}
