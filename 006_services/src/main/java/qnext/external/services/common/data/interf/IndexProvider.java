package qnext.external.services.common.data.interf;

/**
 * Interface for objects that contain an index reference.
 */
public interface IndexProvider
{
	/**
	 * Sentinel returned by getIndex when there is no index; valid indexes are never negative.
	 */
	public static final int NO_INDEX = -1;

	/**
	 * Return the index value of this object.
	 */
	public int getIndex();
}
