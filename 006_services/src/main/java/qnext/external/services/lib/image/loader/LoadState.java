package qnext.external.services.lib.image.loader;

/**
 * The container for values of load progress.
 */
public interface LoadState {

	/**
	 * No loading operations.
	 */
	public static final int STATE_IDLE = 0;

	/**
	 * The load is in progress.
	 */
	public static final int STATE_LOADING = 1;

	/**
	 * The load is done.
	 */
	public static final int STATE_DONE = 2;

	/**
	 * The load is failed.
	 */
	public static final int STATE_FAILED = 3;

	/**
	 * The load is cancelled.
	 */
	public static final int STATE_CANCELLED = 4;

}
