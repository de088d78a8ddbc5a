/*
 * Declares one no-argument finish() operation for implementing classes to provide.
 */
package qnext.peernode.video;

public interface Finishable {
	public void finish();
}
