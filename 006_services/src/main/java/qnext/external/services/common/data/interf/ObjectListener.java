package qnext.external.services.common.data.interf;

/**
 * Listener interface for handling object event notifications.
 */
public interface ObjectListener
{
	/**
	 * Handle the provided object.
	 */
	public void onObject(Object data);
}
