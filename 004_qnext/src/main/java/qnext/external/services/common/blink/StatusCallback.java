/*
 * Callback interface with a single tick() method and two int kind constants.
 */
package qnext.external.services.common.blink;

public interface StatusCallback
{
	public static final int KIND_NONE = 0 ;
	public static final int KIND_ALT = 1 ;

	public void tick() ;
}
