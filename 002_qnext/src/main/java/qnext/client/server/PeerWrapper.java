package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * One message of the peer protocol: a message number and an optional payload. The payload is a
 * string, or a serialized object, encrypted with the connection's key when one is given.
 */
public class PeerWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Protocol version this side speaks; the receiver keeps it (PeerThread.applyVersion). */
	public static final int PROTOCOL_VERSION = 1;

	public int version = PROTOCOL_VERSION;
	private int messageId;
	private byte[] data = null;
	private boolean text = true;
	private boolean encrypted = false;

	public PeerWrapper(int messageId)
	{
		this.messageId = messageId;
	}

	/**
	 * @param payload a String, or a serializable object of the classes peers exchange
	 *                (Toolbox.isPeerClassAllowed), as only those are read back
	 * @param key     the connection's key state, or null to send the payload as it is
	 */
	public PeerWrapper(int messageId, Object payload, ForeignKeyCrypto key)
	{
		this.messageId = messageId;
		if (payload == null) return;
		try
		{
			byte[] raw;
			if (payload instanceof String)
			{
				raw = ((String)payload).getBytes("UTF-8");
			}
			else
			{
				text = false;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(payload);
				out.close();
				raw = bytes.toByteArray();
			}
			if (key != null && key.hasSessionKey())
			{
				raw = key.encryptToBytes(raw);
				encrypted = true;
			}
			data = raw;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Unable to wrap payload of message " + messageId + ": " + e);
		}
	}

	public int getMessageID()
	{
		return messageId;
	}

	private byte[] open(ForeignKeyCrypto key) throws Exception
	{
		if (data == null) return null;
		if (!encrypted) return data;
		if (key == null) throw new IllegalStateException("Encrypted payload without a key");
		return key.decryptToBytes(data);
	}

	/**
	 * Returns the payload as a string (decrypted with the key when it was sent encrypted).
	 */
	public String getStringData(ForeignKeyCrypto key)
	{
		try
		{
			byte[] raw = open(key);
			if (raw == null) return null;
			if (!text) return String.valueOf(readObject(raw));
			return new String(raw, "UTF-8");
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Unreadable payload in message " + messageId + ": " + e);
		}
	}

	/**
	 * Returns the payload object (a String when a string was sent).
	 */
	public Object getObjectData(ForeignKeyCrypto key)
	{
		try
		{
			byte[] raw = open(key);
			if (raw == null) return null;
			return text ? new String(raw, "UTF-8") : readObject(raw);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Unreadable payload in message " + messageId + ": " + e);
		}
	}

	private static Object readObject(byte[] raw) throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(raw))
		{
			// the payload comes from the peer, so only the classes peers exchange are read
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				if (!Toolbox.isPeerClassAllowed(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Class not permitted");
				return super.resolveClass(desc);
			}
		};
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	public String toString()
	{
		return "PeerWrapper[" + messageId + "]";
	}
}
