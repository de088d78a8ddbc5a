package qnext.external.services.common.network;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import qnext.external.services.debuglog.DebugLog;
import com.zalrelix.utility.Toolbox;
import qnext.services.api.BroadcastNode;

/** 
* Wraps a BroadcastNode and optionally encrypts what is broadcast through it.
*/
public class SecureNodeWrapper 
{
	private boolean encrypted;
	private static int bufferSize = 4096;
	private BroadcastNode node;
	private int id;
	/**
	 * One buffer per wrapper, reused by broadcastFile, so concurrent file broadcasts on the same
	 * wrapper would share it.
	 */
	private byte[] buffer = new byte[bufferSize];
	private static final boolean DEBUG_FLAG = false;	


	/**
	* Constructor.
	* @param encrypted boolean Encryption flag
	* @param node BroadcastNode to wrap
	* @param id int Id of this wrapper
	*/
	protected SecureNodeWrapper(boolean encrypted, BroadcastNode node, int id) 
	{
		this.encrypted = encrypted;
		this.node = node;
		this.id = id;
	}

	public BroadcastNode getNode()
	{
		return node;
	}

	public int getId()
	{
		return id;
	}

	/**
	* Returns the encrypted flag obviously...
	* @return boolean Encrypted flag
	*/
	public boolean isEncrypted() 
	{
		return encrypted;
	}


	/**
	* Sets the encrypted flag
	* @param encrypted boolean Encrypted flag
	*/
	public void setEncrypted(boolean encrypted) 
	{
		this.encrypted = encrypted;
	}
	
	/* array */

	public boolean broadcast(byte[] message) 
	{
		// When encrypted the array is serialized and encrypted first; any failure is swallowed and
		// reported only as false.
		if (true == encrypted)
		{
			try 
			{
				byte[] serializedMsg = Toolbox.objectToBytes(message);
				return node.broadcast(encryptBytes(serializedMsg));
			} 
			catch (Exception e) 
			{
			}
			return false;
		}
		
		return node.broadcast(message);
	}
	
	/* array + offset  */
	
	public boolean broadcast(byte[] message, int offset) 
	{
		if (true == encrypted)
		{
			try 
			{
				// As on the plain path, the node's two-argument form sends the first offset bytes, so
				// that part of the original message is serialized and encrypted.
				byte[] serializedMsg = Toolbox.objectToBytes(Arrays.copyOf(message, offset));
				return node.broadcast(encryptBytes(serializedMsg));
			} 
			catch (Exception e) 
			{
			}
			return false;
		}
		
		return node.broadcast(message, offset);
	}
	
	/* array + offset + length */

	public boolean broadcast(byte[] message, int offset, int length) 
	{
		if (true == encrypted)
		{
			try 
			{
				byte[] serializedMsg = Toolbox.objectToBytes(Arrays.copyOfRange(message, offset, offset + length));
				// Offset and length select the part of the original message that is serialized
				// and encrypted.
				return node.broadcast(encryptBytes(serializedMsg));
			} 
			catch (Exception e) 
			{
			}
			return false;
		}
		
		return node.broadcast(message, offset, length);
	}
	
	/* file */
	
	public boolean broadcastFile(File sourceFile, int offset)
	{
		// The offset argument is not used; the file is always read from the start.
		try (FileInputStream fileInputStream = new FileInputStream(sourceFile))
		{
			boolean result = true;
			int size;
			do 
			{
				// Reads up to 4096 bytes at a time and stops at end of file or the first chunk
				// that fails to broadcast.
				size = fileInputStream.read(buffer);
				if (size > 0) 
				{
					result = result && broadcast(buffer, 0, size);
				}
			} 
			while (size > 0 && result);
			return result;
		} 
		catch (Exception e) 
		{
		}
		return false;	
	}

	/* object */

	public boolean broadcastObject(Object message)
	{
		boolean result = false;
		if (true == encrypted)
		{
			// Serialization runs outside the try, so an exception from it propagates to the
			// caller, unlike the other broadcast methods.
			byte[] serializedMsg = Toolbox.objectToBytes(message);
			try 
			{
				result = node.broadcast(encryptBytes(serializedMsg));
			} 
			catch (Exception e) 
			{
				result = false;
			}
		}
		else
		{
			// Unencrypted objects are passed to the node unchanged.
			result = node.broadcast(message);
		}
		return result;
	}

	/* string */

	public boolean broadcastString(String message) 
	{
		if (true == encrypted)
		{
			try 
			{
				byte[] serializedMsg = Toolbox.objectToBytes(message);
				return node.broadcast(encryptBytes(serializedMsg));
			} 
			catch (Exception e) 
			{
			}
			return false;
		}
		
		return node.broadcast(message);
	}
	

	// Decrypts a received byte[] or String and deserializes the result.
	// Returns null if decryption fails or the type is not supported.
	public Object decrypt(Object baton) 
	{
		Object o = null;

		if (baton != null) 
		{
			// The decrypted bytes are always deserialized, so the sender must have serialized
			// before encrypting as the broadcast methods do.
			if (encrypted) 
			{
				byte[] received = null;

				try 
				{
					// A byte[] or String is expected; any other type while encrypted yields null.
					if (baton instanceof byte[]) 
					{
						received = decryptBytes((byte[])baton);
					} 
					else if (baton instanceof String) 
					{
						received = decryptStringToBytes((String)baton);
					}

					if (received != null) 
					{
						o = Toolbox.bytesToObject(received, SecureNodeWrapper.class.getClassLoader(), true);
					}
				} 
				catch (Exception e) 
				{
					DebugLog.log("decryptToBytes failed", DebugLog.LogLevel.EXCEPTION, true);
				}
			} 
			else 
			{
				// NOT ENCRYPTED - GIVE STRAIGHT OBJECT
				o = baton;
			}
		}

		return o;
	}

	// BUFFER AND CONNECTION METHODS
	
	public void clear()
	{
		node.clearBuffer();
	}
	
	public boolean flush()
	{
		return node.flushBuffer();		
	}
	 
	public boolean isBuffering()
	{
		return node.getBuffer();		
	}
	
	public void setBuffering(boolean val)
	{
		node.setBuffer(val);		
	}
	  
	public void terminate()
	{
		node.terminate();		
	}
	  	
	public Object awaitResponse()
	{
		return node.waitForResponse();					 
	}
	
	
	// METHODS CALLING NODE METHODS DIRECTLY
	
	// decryptBytes returns byte[] format
	protected byte[] decryptBytes(byte[] crypt)  throws Exception
	{
		return node.decryptToBytes(crypt);
	}

	// decryptToBytes returns byte[] format
	// (used by decrypt method)
	protected byte[] decryptStringToBytes(String crypt) throws Exception
	{
		return node.decryptToBytes(crypt);
	}

	protected String decryptToString(byte[] crypt) throws Exception
	{
		return node.decryptToString(crypt);
	}
	
	protected String decryptString(String crypt) throws Exception
	{
		return node.decryptToString(crypt);
	}

	// encryptBytes returns byte[] ecryption
	protected byte[] encryptBytes(byte[] crypt) throws Exception
	{
		return node.encryptToBytes(crypt);
	}
	
	protected byte[] encryptToBytes(String crypt) throws Exception
	{
		return node.encryptToBytes(crypt);
	}
	
	protected String encryptToString(byte[] crypt) throws Exception
	{
		return node.encryptToString(crypt);
	}
	
	protected String encryptString(String crypt) throws Exception
	{
		return node.encryptToString(crypt);
	}
}
