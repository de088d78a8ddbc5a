/*
 * Extends the marker message with one VersionedDuid. write appends it after the inherited fields,
 * and read restores it with VersionedDuid.read3, so both sides must agree on that encoding. Type
 * byte 0x0B selects this class in the registry.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ChildMessage extends MarkerMessage {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;
	
	private static final Byte TYPE_ID = new Byte((byte) 0x0B);

	protected VersionedDuid childData;

	public Byte getTypeId() { return TYPE_ID; }
	
	public ChildMessage() {
	}
	
	public ChildMessage(VersionedDuid childData) {
		this.childData = childData;
	}
	
	public VersionedDuid getChildData() {
		return this.childData;
	}
	
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		// childData must be set, by the constructor or by an earlier read, before write is called.
		childData.write(daos);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);

		VersionedDuid duid = VersionedDuid.read3(tracker);
		this.childData = duid;
	}
}
