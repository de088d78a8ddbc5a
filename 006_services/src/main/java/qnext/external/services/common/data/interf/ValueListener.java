package qnext.external.services.common.data.interf;

/**
 *
 * Listener interface for objects that contain a value.
 *
 */
public interface ValueListener extends Tagged
{
	/**
	 * Listener method for responding to a raw value notification.
	 */
	public void onValue(Object value);
}
