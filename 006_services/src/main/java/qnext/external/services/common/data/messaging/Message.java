/*
 * Base of every message: each one encodes an expiry and a sequence number as two longs, and
 * subclasses append their own fields after calling super. toBytes and encodeList put the one-byte
 * type id in front of each message. decodeList reads that byte, asks MessageRegistry for an
 * instance of the matching class, and lets that instance read its own fields, so writer and reader
 * need the same type mapping. When encoding fails, the encoders print the stack trace and return
 * null; when decoding fails, decodeList returns the messages it had finished before the failure.
 */
package qnext.external.services.common.data.messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.client.NodeCache;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.serial.ByteArrayInputStreamX;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

public class Message implements Storable, Cloneable, Serializable, Destroyable {
	private static final Byte TYPE_ID = new Byte((byte) 0);
	
	private long sequence = 0;
	/**
	 * Long.MIN_VALUE is the default expiry until setExpiry is called.
	 */
	private long expiry = Long.MIN_VALUE;
	
	/**
	 * Set to 0 at creation and changed to 1 by the first destroy call; nothing sets it back.
	 */
	private int destroyState = 0;

	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;
	
	public Byte getTypeId() { return TYPE_ID; }
	
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}
	
	public long getExpiry() {
		return expiry;
	}
	
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	
	public long getSequence() {
		return sequence;
	}
		
	public Object clone() throws CloneNotSupportedException {
		return (Message) super.clone();
	}
			
	public void destroy() {		
		// The check outside the lock skips locking once the flag is set, and the second check
		// inside the lock makes sure only one caller performs the change.
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
	}
	
	/**
	 * Expiry is written before sequence, and read must consume them in that same order.
	 */
	public void write(DataOutputStream daos) throws IOException {
		daos.writeLong(expiry);
		daos.writeLong(sequence);
	}
	
	public void read(TrackingDataInput tracker) throws IOException {
		this.expiry = tracker.readLong();
		this.sequence = tracker.readLong();
	}
	
	/**
	 * 
	 * conversion utility methods
	 */
	
	public byte[] toBytes() {
		// The Byte from getTypeId is unboxed here and becomes the first byte of the output.
		byte type = this.getTypeId();
		
		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream daos = null;

		try {

			baos = new ByteArrayOutputStream();
			daos = new DataOutputStream(baos);
			
			daos.writeByte(type);
			
			long sentAt = 0;
	
			TrackingDataInput tracker = null;
			int size = 0;

			// Dispatches to the runtime class, so the subclass fields follow the type byte and the
			// base fields.
			this.write(daos);

			sentAt = 0;
			
			bytes = baos.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// A failure returns null instead of a partial array.
			return null;
		} finally {
			if (null != daos) {
				try {
					daos.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
			
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
		}
		
        return bytes;
	}
		
	/**
	 * Joins messages with no count and no separator: each entry is its type byte followed by its
	 * fields. For example, a PingMessage followed by an ErrorMessage gives 0x0A, the ping fields,
	 * 0x03, the error fields. decodeList can find the boundaries only if each message reads
	 * exactly its own bytes. Any element that is not a Message makes the cast throw.
	 */
	public static byte[] encodeList(List list) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream daos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			daos = new DataOutputStream(baos);

			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				Message message = (Message) iterator.next();
				
				byte type = message.getTypeId().byteValue();
				daos.writeByte(type);
	
				message.write(daos);
			}
	
			bytes = baos.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		} finally {
			if (null != daos) {
				try {
					daos.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
			
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
		}
		
		return bytes;
	}
	
	/**
	 * Reads messages until no input remains. nodeSource is used only to configure NodeListMessage
	 * instances.
	 */
	public static List decodeList(byte[] bytes, NodeCache nodeSource) {
		ByteArrayInputStreamX bais = null;
		TrackingDataInput tracker = null;
		List list = new LinkedList();
		Message message = null;
				
		try {
			bais = new ByteArrayInputStreamX(bytes);
			tracker = new TrackingDataInput(bais);
	
			while (tracker.available() > 0) {
				byte type = tracker.readByte();
		
				message = MessageRegistry.getInstance().createMessage(type);
				// The node source must be set before read, because NodeListMessage.read locks on
				// it and resolves nodes through it.
				if (message instanceof NodeListMessage) {
					NodeListMessage nodeMessage = (NodeListMessage) message;
					nodeMessage.setNodeSource(nodeSource);
				}
				message.read(tracker);
			
				list.add(message);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// On a read error, the messages decoded before the failure are returned; the message
			// that failed is not added, because add comes after read.
			return list;
		} finally {
			if (null != tracker) {
				try {
					tracker.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
			
			if (null != bais) {
				try {
					bais.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
		}
		
		return list;
	}
}
