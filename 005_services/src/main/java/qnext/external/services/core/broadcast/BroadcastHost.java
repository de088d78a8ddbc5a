package qnext.external.services.core.broadcast;

/**
 * A peer that can send broadcasts, optionally gated by a filter.
 */
public interface BroadcastHost {

	/**
	 * Gets the Broadcaster object that may be used to send
	 * broadcast messages out from this host.
	 * 
	 * @return broadcaster instance
	 */
	public Broadcaster getBroadcaster();

	/**
	 * Associates the specified filter with this broadcast host.
	 * <br><br>
	 * 
	 * @param filter a broadcast filter instance
	 * @see BroadcastFilter
	 */
	public void setFilter(BroadcastFilter filter);
	
}
