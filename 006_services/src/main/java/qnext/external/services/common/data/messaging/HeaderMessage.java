/*
 * Base for messages that begin with a TreeItem header after the base fields. Subclasses append
 * their own payload after the header and report a version number. Because read and write keep the
 * same order, a subclass must call super before it handles its own fields.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public abstract class HeaderMessage extends ExtendedMessage {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;

	private static final Byte TYPE_ID = new Byte((byte) 0x09);
	
	private TreeItem header;

	public Byte getTypeId() { return TYPE_ID; }

	public TreeItem getHeader() {
		return header;
	}
	public void setHeader(TreeItem header) {
		this.header = header;
	}
	
	public abstract int getVersion();
	
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		// The header must be set before writing.
		header.write(daos);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);
		TreeItem item = TreeItem.readItem(tracker);
		
		this.header = item;
	}
}
