/*
 * Callback contract that receives a Long value through onChanged.
 */
package qnext.external.services.file.common.callback;

public interface LongListener
{
	public void onChanged( Long value );
}
