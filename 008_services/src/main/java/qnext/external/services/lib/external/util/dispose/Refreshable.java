/*
 * Lets CollectionUtil.dispose hand teardown to the object itself; also defines two mode constants.
 */
package qnext.external.services.lib.external.util.dispose;

public interface Refreshable
{
	static final int MODE_NONE = 0;
	static final int MODE_ALL = 1;

	void dispose();
}
