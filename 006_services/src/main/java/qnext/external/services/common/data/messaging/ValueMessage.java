/*
 * Sends a DataCommand after the header. write puts the command's type byte first and then its
 * encoding, and read uses that byte to obtain a command from DataCommandRegistry and fills it from
 * the stream. Reports version 1 and type byte 0x11.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.command.DataCommand;
import qnext.external.services.common.data.command.DataCommandRegistry;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ValueMessage extends HeaderMessage {
	private static final Byte TYPE_ID = new Byte((byte) 0x11);
	
	private DataCommand value;
		
	public Byte getTypeId() { return TYPE_ID; }
	
	public int getVersion() { return 1; }
	
	public DataCommand getValue() {
		return value;
	}

	public void setValue(DataCommand value) {
		this.value = value;
	}
		
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		
		daos.writeByte(value.getType().byteValue());
		value.write(daos);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);

		byte valueType = tracker.readByte();
		// The byte written by write selects the command class, so the order on the wire must stay
		// type byte first, then command data.
		DataCommand value = DataCommandRegistry.getInstance().getCommandByType(valueType);
		value.read(tracker);
		
		this.value = value;
	}
}
