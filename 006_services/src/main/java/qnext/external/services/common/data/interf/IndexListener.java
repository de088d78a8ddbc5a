package qnext.external.services.common.data.interf;

/**
 * Listener interface for handling event notifications that contain an index.
 */
public interface IndexListener
{
	/**
	 * Handle the provided index integer.
	 */
	public void onIndex(int index);
}
