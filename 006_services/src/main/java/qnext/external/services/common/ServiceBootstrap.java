package qnext.external.services.common;

import qnext.external.services.debuglog.DebugLog;

/**
 * The Class ServiceBootstrap.
 */
public class ServiceBootstrap {

	/** The Constant STARTUP_MESSAGE. */
	public static final String STARTUP_MESSAGE = null;

	/** The Constant BANNER_MESSAGE. */
	public static final String BANNER_MESSAGE = null;

	/** The initialized. */
	private static volatile boolean initialized = false;

	/**
	 * Prints the banner.
	 */
	public static final void printBanner() {
		// The flag is volatile but the check and the set are not atomic, so two threads calling at
		// once could both print.
		if (false == initialized ) {
			if(null != STARTUP_MESSAGE) {
				DebugLog.print(STARTUP_MESSAGE, System.out, 0);
			}
			if(null != BANNER_MESSAGE) {
				DebugLog.print(BANNER_MESSAGE, System.out, 0);
			}
			initialized = true;	
		}
	}

	static {
		printBanner();
	}
}
