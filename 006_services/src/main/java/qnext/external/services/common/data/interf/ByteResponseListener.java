package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.VersionedDuid;

/**
 * Listener interface for dispatching between node responses.
 */
public interface ByteResponseListener extends Tagged
{
	/**
	 * Dispatch to handler based on key.
	 */
	public void onByteResponse(byte key, VersionedDuid data);
}
