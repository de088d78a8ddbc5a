/*
 * Stand-in: the capture-device detection callback that JMF 2.1.1e does not ship. The host's
 * FormatDetector implements it; KJMFInit (this folder's jmapps.util) calls it.
 */
package com.sun.media.vfw;

/**
 * Told of the detection's progress: id 0 with a message to show, id 1 with ACTION_STOPPED
 * (finished) or ACTION_CANCELED (aborted).
 */
public interface IJMFDetectNotify
{
	public static final String ACTION_STOPPED = "stopped";
	public static final String ACTION_CANCELED = "canceled";

	public void notify(int notifyID, Object notifyObj);
}
