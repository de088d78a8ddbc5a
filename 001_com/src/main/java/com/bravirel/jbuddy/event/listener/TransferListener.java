/*
 * Callbacks for the start, progress and completion of a transfer.
 */
package com.bravirel.jbuddy.event.listener;

public interface TransferListener {
    void onStart( TransferEvent evt );

    void onProgress( TransferEvent evt );

    void onComplete( TransferEvent evt );
}
