/*
 * Subclasses override only the callbacks they need and leave the rest empty.
 */
package com.bravirel.jbuddy.event.listener;

/**
 * A no-effect implementation of <code>TransferListener</code> interface.
 */
public class ListenerAdapter implements TransferListener {
    /**
     * TransferEvent.toString reads this to decide whether to increment EndianInputStream.counter.
     */
    public static boolean enabled;

    public void onStart(TransferEvent event) {
    }

    public void onProgress(TransferEvent event) {
    }

    public void onComplete(TransferEvent event) {
    }
}
