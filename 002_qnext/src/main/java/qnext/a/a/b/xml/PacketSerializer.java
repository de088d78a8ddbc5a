/*
 * Contract for turning a Response into bytes under a named wire format.
 */
package qnext.a.a.b.xml;

import qnext.message.Response;

public interface PacketSerializer {
   byte[] serialize(Response packetContent) throws XmlWriteException;

   String getFormatName();
}
