package qnext.peernode.video;

/**
 * Internal state change notification
 * 
 * 
 */
public interface StateCallback {

    /**
     * Called upon state change
     */
    void onChange();

} // interface StateCallback
