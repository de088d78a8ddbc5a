/*
 * Carries a list of Duid identifiers as one message. write appends a 16-bit member count and then
 * each member after the base fields, and read rebuilds the array in that same order. Type byte
 * 0x10 lets the registry choose this class when a stream is decoded.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class BatchMessage extends Message {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;

	private static final Byte TYPE_ID = new Byte((byte) 0x10);
	
	private Duid members[];
	
	public Byte getTypeId() { return TYPE_ID; }

	public BatchMessage() {
	}
	
	public BatchMessage(Duid members[]) {
		this.members = members;
	}
	
	public Duid[] getMembers() {
		return this.members;
	}
		
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		
		// The count is stored as a short, so an array with more than 32767 members reads back with
		// a negative count and is rejected below.
		daos.writeShort(members.length);
		for (int i = 0; i < members.length; i++) {
			members[i].write(daos);
		}
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);
		
		short size = tracker.readShort();
		if (size < 0) {
			throw new IOException("Invalid member count: " + size);
		}
		// A count of zero gives an empty array and reads no members.
		this.members = new Duid[size];
		for (int i = 0; i < members.length; i++) {
			Duid duid = Duid.readDuid(tracker);
			members[i] = duid;
		}
	}
}
