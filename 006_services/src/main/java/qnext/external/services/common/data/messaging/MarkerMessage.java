/*
 * Adds no fields to the base message; type byte 0x05 is its only difference, and other messages
 * build on it.
 */
package qnext.external.services.common.data.messaging;

public class MarkerMessage extends Message {
	private static final Byte TYPE_ID = new Byte((byte) 0x05);
		
	public Byte getTypeId() { return TYPE_ID; }
}
