package qnext.external.services.common.data.interf;

/**
 * Provider of ValueListener objects.
 */
public interface ValueProvider
{
	/**
	 * Return the ValueListener object stored by this provider.
	 */
	public ValueListener getValue();
	
	/**
	 * Store the ValueListener object with this provider.
	 */
	public void setValue(ValueListener values);
}
