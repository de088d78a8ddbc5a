package qnext.external.services.lib.serial;

import java.io.DataInputStream;
import java.io.InputStream;

public class TrackingDataInput extends DataInputStream
{

	/**
	 * {@inheritDoc}
	 * @see java.io.FilterInputStream#FilterInputStream(java.io.InputStream)
	 */ 
	public TrackingDataInput(InputStream in)
	{
		super(in);
	}

	/**
	 * Gets the number of bytes read since the mark of the underlying ByteArrayInputStreamX.
	 */
	public int remaining()
	{
		final int result;
		
		if (in instanceof ByteArrayInputStreamX) {
			
			ByteArrayInputStreamX in2 = (ByteArrayInputStreamX)in;
			
			result = in2.remaining();
		}
		else {
			
			throw new UnsupportedOperationException("operation is supported only for ByteArrayInputStreamX.");
		}
		
		return result;
	}
	
	/**
	* Sets a mark.
	*/
	public void markStart()
	{
		// DataInputStream.mark forwards to the wrapped stream; ByteArrayInputStream ignores the
		// read limit.
		super.mark(0);
	}
}
