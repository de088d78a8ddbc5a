/*
 * Wraps a raw byte array, written after the base fields as a 32-bit length followed by the bytes.
 * read checks that length against the input left before it allocates anything.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ByteArrayMessage extends Message {
	private static final Byte TYPE_ID = new Byte((byte) 0x01);
	
	private byte data[];

	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;
	
	public Byte getTypeId() { return TYPE_ID; }
		
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		daos.writeInt(data.length);
		daos.write(data);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);
		
		int size = tracker.readInt();
		// A corrupt length cannot force a large allocation: a length of 1000 with only 10 bytes
		// remaining fails here.
		if (size < 0 || size > tracker.available()) {
			throw new IOException("Invalid byte array length: " + size);
		}
		byte[] data = new byte[size];
		tracker.read(data);
		
		this.data = data;
	}
}
