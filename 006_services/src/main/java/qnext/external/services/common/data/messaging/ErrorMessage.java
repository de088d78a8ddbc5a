/*
 * Sends an exception across the stream as text only. write stores its message, or its string form
 * when the message is null, and read wraps the received text in a plain Exception. The exception's
 * class and stack trace are therefore not carried.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ErrorMessage extends Message {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;
	
	private static final Byte TYPE_ID = new Byte((byte) 0x03);

	protected Exception exception;

	public Byte getTypeId() { return TYPE_ID; }
	
	public ErrorMessage() {
	}
	
	public ErrorMessage(Exception exception) {
		this.exception = exception;
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		// writeUTF limits the text to 65535 encoded bytes; an exception without a message
		// sends its string form instead.
		daos.writeUTF(exception.getMessage() != null ? exception.getMessage() : exception.toString());
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);
		
		String message = tracker.readUTF();
		
		// Whatever type was sent, the rebuilt exception is a java.lang.Exception, so callers can
		// only inspect its message.
		this.exception = new Exception(message);
	}
}
