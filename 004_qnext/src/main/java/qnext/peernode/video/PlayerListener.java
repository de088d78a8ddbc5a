/*
 * Drives a MediaPlayerWrapper from realize to prefetch to start as controller events arrive, and
 * lets beginPrefetch block its caller until prefetch completes, an error arrives or the player
 * closes. The pending flag, shared under this object's monitor, is what the waiting loop checks,
 * and each of those three events clears it and calls notifyAll. On an error the listener also logs
 * the event and asks the Finishable to end the call.
 */
package qnext.peernode.video;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;

import qnext.peernode.video.log.AvcLog;

public final class PlayerListener implements ControllerListener {

    private final MediaPlayerWrapper session;

    /**
     * Set only by beginPrefetch; cleared on prefetch complete, controller error or close.
     */
    private boolean pending = false; // block until complete

    final Finishable conference;

    /**
     * Constructor
     */
    protected PlayerListener(MediaPlayerWrapper player, Finishable conference) {
        this.session = player;
        this.conference = conference;
    }

    /**
     * Starts player prefetching process
     */
    protected synchronized void beginPrefetch() {
        // Pending is set before realize is requested; events from another thread cannot run
        // controllerUpdate until wait releases this monitor.
        pending = true;
        session.realize();
        waitForPrefetch();
    }

    /**
     * ControllerListener implementation
     */
    public synchronized void controllerUpdate(ControllerEvent event) {
        if (event instanceof RealizeCompleteEvent) {
            onRealizeComplete((RealizeCompleteEvent) event);
        } else if (event instanceof PrefetchCompleteEvent) {
            onPrefetchComplete((PrefetchCompleteEvent) event);
        } else if (event instanceof ControllerErrorEvent) {
            onControllerError((ControllerErrorEvent) event);
        } else if (event instanceof ControllerClosedEvent) {
            pending = false;
            notifyAll();
        }
    }

    /**
     * Prefetches source once it has been realized
     */
    private void onRealizeComplete(RealizeCompleteEvent event) {
        session.prefetch();
    }

    /**
     * Starts playing source once it has been prefetched
     */
    private void onPrefetchComplete(PrefetchCompleteEvent event) {
        pending = false;
        notifyAll();
        // Start is requested after the waiter is released, so beginPrefetch may return before
        // playback begins.
        session.start();
    }

    /**
     * Logs error & closes unusable player
     */
    private void onControllerError(ControllerErrorEvent event) {
        AvcLog.logDirect(4, event.toString());
        conference.finish();
        pending = false;
        notifyAll();
    }

    /**
     * Waits for prefetching to complete
     */
    private synchronized void waitForPrefetch() {
        // Each wait releases the monitor for up to 500 ms and rechecks; interrupts are ignored, so
        // only a cleared flag ends the loop.
        while (pending) {
            try {
                wait(500);
            } catch (InterruptedException e) {
                // no fuss
            }
        }
    }

} // class PlayerListener
