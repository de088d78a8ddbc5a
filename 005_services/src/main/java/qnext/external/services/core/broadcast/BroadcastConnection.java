/*
 * Wraps one broadcast node with an encryption flag and an id, and routes sends through it. With
 * the flag set, each payload is turned into bytes by Toolbox.objectToBytes, encrypted by the node
 * and broadcast as that array; with it clear, the payload goes to the node unchanged. decrypt
 * reverses the encrypted path for received messages, while buffering, termination and response
 * waiting pass straight to the node.
 */
package qnext.external.services.core.broadcast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import com.zalrelix.utility.Toolbox;
import qnext.services.api.BroadcastNode;

public class BroadcastConnection {

	private static int bufferSize = 4096;
	
	private boolean encrypted;
	private BroadcastNode node;
	private int id;

	/**
	 * Chunk buffer reused by every sendFile call on this connection, so its size sets the chunk
	 * length.
	 */
	private byte[] buffer = new byte[bufferSize];

	private static final boolean debugEnabled = false;
	
	protected BroadcastConnection(boolean encrypted, BroadcastNode node, int id) {
		this.encrypted = encrypted;
		this.node = node;
		this.id = id;
	}

	public BroadcastNode getNode() {
		return this.node;
	}
	
	public int getId() {
		return this.id;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}	
	
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	/**
	 * Returns the node's broadcast result; in encrypted mode any exception from encoding,
	 * encryption or sending is swallowed and reported as false.
	 */
	public boolean sendBytes(byte[] data) {
		boolean status = false;
		if (this.encrypted) {
			try {
				// The byte array itself is serialized as an object before encryption, so decrypt
				// on the receiving side yields a byte[] again rather than raw bytes.
				data = Toolbox.objectToBytes((Object) data);
				data = encryptBytes(data);
				status = this.node.broadcast(data);
			}
			catch (Exception e) {
				status = false;
			}
		}
		else {
			status = this.node.broadcast(data);
		}
		return status;
	}
	
	public boolean sendBytesOnChannel(byte[] data, int channel) {
		boolean status = false;
		if (this.encrypted) {
			try {
				data = Toolbox.objectToBytes((Object) data);
				data = encryptBytes(data);
				status = this.node.broadcast(data, channel);
			}
			catch (Exception e) {
				status = false;
			}
		}
		else {
			status = this.node.broadcast(data, channel);
		}
		return status;
	}	
	
	public boolean sendBytesRange(byte[] data, int off, int len) {
		boolean status = false;
		if (this.encrypted) {
			try {
				data = Toolbox.objectToBytes((Object) Arrays.copyOfRange(data, off, off + len));
				data = encryptBytes(data);
				// The raw range is copied out before encoding, so the whole encrypted array is sent.
				status = this.node.broadcast(data);
			}
			catch (Exception e) {
				status = false;
			}
		}
		else {
			// Unencrypted ranges are handed to the node as array, offset and length, with no copy
			// made here.
			status = this.node.broadcast(data, off, len);
		}
		return status;
	}
	
	/**
	 * Sends the file in chunks of up to bufferSize bytes through sendBytesRange, stopping at end
	 * of file or after the first failed chunk; a 10000 byte file goes out as 4096, 4096 and 1808
	 * bytes. Open or read failures return false, and an empty file returns true.
	 */
	public boolean sendFile(File file, int channel) {
		boolean status;
		try (FileInputStream fis = new FileInputStream(file)) {
			status = true;
			int read;
			do {
				read = fis.read(this.buffer);
				if (read > 0) {
					status = status && sendBytesRange(this.buffer, 0, read);
				}
			} while ((read > 0) && status);
		}
		catch (Exception e) {
			status = false;
		}
		return status;
	}	
	
	/**
	 * Here Toolbox.objectToBytes sits outside the try, so only encryption and broadcast exceptions
	 * are turned into false.
	 */
	public boolean sendObject(Object object) {
		boolean status = false;
		if (this.encrypted) {
			byte[] encoded = Toolbox.objectToBytes(object);
			try {
				byte[] encrypted = encryptBytes(encoded);
				status = this.node.broadcast(encrypted);
			}
			catch (Exception e) {
				status = false;
			}
		}
		else {
			status = this.node.broadcast(object);
		}
		return status;
	}
	
	public boolean sendString(String str) {
		boolean status = false;
		if (this.encrypted) {
			try {
				byte[] encrypted = 
					encryptBytes(Toolbox.objectToBytes(str));
				status = this.node.broadcast(encrypted);
			}
			catch (Exception e) {
				status = false;
			}
		}
		else {
			status = this.node.broadcast(str);
		}
		return status;
	}
	
	/**
	 * Returns the message unchanged when encryption is off, and null for a null message. When on,
	 * a byte[] or String is decrypted by the node and the result deserialized with this class's
	 * loader; any other type, or any failure, yields null, and a failure is also logged.
	 */
	public Object decrypt(Object msg) {
		Object out = null;
		if (msg != null) {
			if (!this.encrypted) {
				out = msg;
			}
			else {
				byte[] decrypted = null;
				try {
					if (msg instanceof byte[]) {
						decrypted = decryptBytes((byte[]) msg);
					}
					else if (msg instanceof String) {
						decrypted = decryptStringToBytes((String) msg);
					}
					if (decrypted != null) {
						out = Toolbox.bytesToObject(decrypted, BroadcastConnection.class.getClassLoader(), true);
					}
				}
				catch (Exception e) {
					DebugLog.log("decryptToBytes failed", LogLevel.EXCEPTION, true);
				}
			}
		}
		return out;
	}

	public void clearBuffer() {
		this.node.clearBuffer();
	}

	public boolean flushBuffer() {
		return this.node.flushBuffer();
	}

	public boolean isBuffering() {
		return this.node.getBuffer();
	}	
	
	public void setBuffering(boolean buffer) {
		this.node.setBuffer(buffer);
	}
	
	public void terminate() {
		this.node.terminate();
	}
	
	public Object waitForResponse() {
		return this.node.waitForResponse();
	}

	/**
	 * Each protected crypto helper passes its argument to the matching overload on the node and
	 * lets its exceptions propagate.
	 */
	protected byte[] decryptBytes(byte[] in) 
	throws Exception {
		return this.node.decryptToBytes(in);
	}
	
	protected byte[] decryptStringToBytes(String in) 
	throws Exception {
		return this.node.decryptToBytes(in);
	}
		
	protected String decryptBytesToString(byte[] in) 
	throws Exception {
		return this.node.decryptToString(in);
	}
	
	protected String decryptString(String in) 
	throws Exception {
		return this.node.decryptToString(in);
	}
	
	protected byte[] encryptBytes(byte[] in)
	throws Exception {
		return this.node.encryptToBytes(in);
	}
	
	protected byte[] encryptStringToBytes(String in)
	throws Exception {
		return this.node.encryptToBytes(in);
	}

	/**
	 * Encrypt bytes, and return a (string encoded) encrypted string.
	 * <br><br>
	 * 
	 * @param in byte[] to be encrypted
	 * @return encrypted string
	 * @throws Exception if error in encryption process
	 */
	protected String encryptBytesToString(byte[] in) 
	throws Exception {
		return this.node.encryptToString(in);
	}
	
	/**
	 * Encrypt a string, and return a (string encoded) encrypted string.
	 * <br><br>
	 * 
	 * @param in String to be encrypted
	 * @return encrypted string
	 * @throws Exception if error in encryption process
	 */
	protected String encryptString(String in) 
	throws Exception {
		return this.node.encryptToString(in);
	}	

	
}
