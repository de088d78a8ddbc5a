/*
 * Names a configuration, as a VersionedDuid, together with a level byte. write appends the level
 * and then the config after the base fields, and read restores them in that order using
 * VersionedDuid.read3. The constructor stores the object returned by config.clone() rather than
 * the caller's reference.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.interf.StateCodes;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class TargetMessage extends ExtendedMessage implements StateCodes {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;

	private static final Byte TYPE_ID = new Byte((byte) 0x06);

	private byte level;
	
	private VersionedDuid config;
	
	public Byte getTypeId() { return TYPE_ID; }
	
	public TargetMessage() {
	}
	
	public TargetMessage(byte level, VersionedDuid config) {
		this.level = level;
		
		try {
			this.config = (VersionedDuid) config.clone();
		} catch (CloneNotSupportedException cnse) {
			// If cloning fails, the stack trace is printed and config stays null.
			cnse.printStackTrace();
		}
	}
	
	public byte getLevel() {
		return this.level;
	}

	public VersionedDuid getConfig() {
		return this.config;
	}

	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		
		daos.writeByte(level);
		
		// config must be set before write; the default constructor leaves it null until read runs.
		config.write(daos);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);
		
		this.level = tracker.readByte();
		
		VersionedDuid duid = VersionedDuid.read3(tracker);
		this.config = duid;
	}
}
