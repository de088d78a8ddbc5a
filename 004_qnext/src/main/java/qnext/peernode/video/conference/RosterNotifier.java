/*
 * Lets RosterListeners be added to and removed from a roster's change notices.
 */
package qnext.peernode.video.conference;

/**
 * A roster that passes its entries' changes on to registered RosterListeners.
 */
public interface RosterNotifier {
	public void addListener(RosterListener listener);
	public void removeListener(RosterListener listener);
}
