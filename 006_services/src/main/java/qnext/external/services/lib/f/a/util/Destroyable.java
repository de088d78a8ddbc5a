/*
 * Contract for objects that free their resources when destroy is called.
 */
package qnext.external.services.lib.f.a.util;

public interface Destroyable
{
	public static final int NONE = 0;
	public static final int ONE = 1;

	public void destroy();
}
