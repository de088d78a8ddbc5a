/*
 * Derives a 64-bit key from a string's hash code by copying the hash into both halves.
 */
package qnext.external.services.lib.serial;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HashKey
 *
 */
public class HashedKey implements Persistent
{
	private static final long serialVersionUID = -9187201950435737472L;


	/**
	 * Constructor.
	 * @param key
	 */
	public HashedKey(String key)
	{
		final int hash = key.hashCode();

		// The int is sign-extended when widened, so a negative hash sets all upper bits. A fixed
		// mask is then ORed over the result.
		hashKey = 0x8080808080808080L | ((long)hash << Integer.SIZE) | hash;
	}

	/**
	* {@inheritDoc}
	* @see qnext.external.services.lib.serial.Readable#read(qnext.external.services.lib.serial.TrackingDataInput)
	*/
	public final void read(TrackingDataInput in) throws IOException
	{

	}

	/**
	* {@inheritDoc}
	* @see qnext.external.services.lib.serial.Writable#write(java.io.DataOutputStream)
	*/
	@Override
	public final void write(DataOutputStream out) throws IOException
	{

	}

	/* Fields. */

	private final long hashKey;
}
