package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

/**
 * Listener for job events.
 */
public interface JobListener extends Tagged
{
	/**
	 * Respond to a job event for the given id.
	 */
	public void onJob(Duid id);
}
