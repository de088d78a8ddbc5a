package qnext.external.services.lib.serial;

import java.io.ByteArrayInputStream;

/**
 * ByteArrayInputStream extension.
 * Helps with tracking of bytes read since the mark.  
 * 
 *
 */
public class ByteArrayInputStreamX extends ByteArrayInputStream
{

	/**
	 * {@inheritDoc}
	 * @see java.io.ByteArrayInputStream#ByteArrayInputStream(byte[])
	 */
	public ByteArrayInputStreamX(byte[] buf)
	{
		super(buf);
	}

	/**
	 * {@inheritDoc}
	 * @see java.io.ByteArrayInputStream#ByteArrayInputStream(byte[], int, int)
	 */
	public ByteArrayInputStreamX(byte[] buf, int offset, int length)
	{
		super(buf, offset, length);
	}

	
	/**
	* Sets a mark.
	*/
	public void markStart()
	{
		super.mark(0);
	}
	
	/**
	 * Gets the number of bytes read since the mark.
	 */
	public int remaining()
	{
		// The mark starts at the offset given to the constructor, or at 0. For example, after mark
		// at 10 and reading 6 bytes, pos is 16 and the result is 6.
		return (pos - mark);
	}
}
