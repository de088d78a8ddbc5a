package qnext.external.services.common.data.interf;

/**
 * State code constants.
 */
public interface StateCodes
{
	/**
	 * Idle state code.
	 */
	public static final byte STATE_IDLE = (byte)0;
	
	/**
	 * Busy state code.
	 */
	public static final byte STATE_BUSY = (byte)1;

	/**
	 * Done state code.
	 */
	public static final byte STATE_DONE = (byte)2;
}
