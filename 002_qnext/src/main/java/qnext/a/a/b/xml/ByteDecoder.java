/*
 * Turns raw packet bytes into a Response and names its format.
 */
package qnext.a.a.b.xml;

import qnext.message.Response;

public interface ByteDecoder {
	public String getFormatName();
	public Response decode(byte[] data) throws XmlReadException;
}
