package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;

/**
 * Interface to map serialized Duids to Tuids
 *
 */
public interface TuidResolver{

	/**
	 * Gives the Tuid for a Duid read from a stream.
	 */
	public Tuid resolveTuid( Duid duid );

	public String resolveName( Duid duid );

}
