/*
 * Types that load their state from a tracking data input.
 */
package qnext.external.services.lib.serial;

import java.io.IOException;

public interface Readable
{
	public void read(TrackingDataInput in) throws IOException;
}
