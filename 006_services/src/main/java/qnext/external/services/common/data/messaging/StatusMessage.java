/*
 * Carries one Value after the base fields, preceded by the value's tag byte. read uses that byte
 * to obtain a Value of the matching kind from MessageFactory before the value reads its own data.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.message.MessageFactory;
import qnext.external.services.common.message.Value;
import qnext.external.services.lib.serial.TrackingDataInput;

public class StatusMessage extends Message {
	private static final Byte TYPE_ID = new Byte((byte) 0x12);
	
	private Value payload;
	
	public Byte getTypeId() { return TYPE_ID; }

	public void setPayload(Value payload) {
		this.payload = payload;
	}
	
	public Value getPayload() {
		return this.payload;
	}
		
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		// The tag must be the one that MessageFactory.create maps to this value's class, or the
		// reader will parse the wrong layout.
		daos.writeByte(payload.getTag().byteValue());
		payload.write(daos);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);

		byte valueType = tracker.readByte();
		Value value = MessageFactory.getInstance().create(valueType);
		value.read(tracker);
		
		this.payload = value;
	}
}
