/*
 * A header-only message with type byte 0x0A and version 1; it adds no payload after the header.
 */
package qnext.external.services.common.data.messaging;

public class PingMessage extends HeaderMessage {
	private static final Byte TYPE_ID = new Byte((byte) 0x0A);
	
	public Byte getTypeId() { return TYPE_ID; }

	public int getVersion() { return 1; }
}
