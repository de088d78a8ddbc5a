/*
 * Types that save their state to a data output stream.
 */
package qnext.external.services.lib.serial;

import java.io.DataOutputStream;
import java.io.IOException;

public interface Writable
{
	public void write(DataOutputStream out) throws IOException;
}
