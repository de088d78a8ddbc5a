package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.VersionedDuid;

/**
 * Listener interface for decoupling requests from responses.
 */
public interface ResponseHandler
{
	/**
	 * Handle response info.
	 */
    public void onResponse(VersionedDuid response);
}
