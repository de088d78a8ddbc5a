/*
 * Adds no fields to the base message; it only maps type byte 0x04 to this class.
 */
package qnext.external.services.common.data.messaging;

public class ExtendedMessage extends Message {
	private static final Byte TYPE_ID = new Byte((byte) 0x04);

	public Byte getTypeId() { return TYPE_ID; }	
}
