/*
 * Turns the asynchronous state changes of a JMF Player into blocking calls with timeouts. The
 * constructor registers the instance as the player's listener. configure, realize, prefetch and
 * start each ask the player to change state, then wait on this object's monitor until
 * controllerUpdate sets the matching flag or the failed flag, or until the timeout passes.
 * controllerUpdate is synchronized and calls notifyAll, so every waiting caller wakes on each
 * handled event. close blocks until a close or error event arrives and then unregisters the
 * listener.
 */
package qnext.external.services.lib.media;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;

public class ControllerWaiter implements ControllerListener {
	
	Player player = null;
	/**
	 * These flags are set by controllerUpdate; only start clears one of them. failed and closed
	 * are never reset, so after an error event every later wait returns at once.
	 */
	boolean configured = false;
	boolean realized = false;
	boolean prefetched = false;
	boolean started = false;
	boolean failed = false;
	boolean closed = false;
	
	public ControllerWaiter(Player player) {
		this.player = player;
		player.addControllerListener(this);
	}
	
	public boolean configure() {
		// A timeout of Integer.MAX_VALUE milliseconds makes the wait practically unbounded.
		return configure(Integer.MAX_VALUE);
	}

	public boolean configure(int timeout) {
		
		long startTime = System.currentTimeMillis();
		
		synchronized(this) {
			
			if (player instanceof Processor) {
				
				((Processor)player).configure();
			}
			else {
				// Returns false without waiting when the player is not a Processor, because only a
				// Processor can be configured.
				return false;
			}
			
			// The loop re-checks its condition after each wake-up because notifyAll fires for
			// every handled event, not only the one this call waits for. Elapsed time is measured
			// from entry, so an unrelated wake-up does not restart the full timeout.
			while(configured == false && failed == false) {
				
				try {
					wait(timeout);
				}
				catch(InterruptedException ie) { }
				
				if (System.currentTimeMillis() - startTime > timeout) {
					break;
				}
			}
		}
		
		return configured;
	}
	

	
	public boolean realize() {
		return realize(Integer.MAX_VALUE);
	}

	public boolean realize(int timeout) {
		
		long startTime = System.currentTimeMillis();
		
		synchronized(this) {
			
			player.realize();
			
			while(realized == false && failed == false) {
				
				try {
					wait(timeout);
				}
				catch(InterruptedException ie) { }
				
				if (System.currentTimeMillis() - startTime > timeout) {
					break;
				}
			}
		}
		
		return realized;
	}

	public boolean prefetch(int timeout) {
		
		long startTime = System.currentTimeMillis();
		
		synchronized(this) {
			
			player.prefetch();
			
			while(prefetched == false && failed == false) {
				
				try {
					wait(timeout);
				}
				catch(InterruptedException ie) { }
				
				if (System.currentTimeMillis() - startTime > timeout) {
					break;
				}
			}
			
		}
		
		// A prefetch that completed is still reported as a failure if an error event also arrived.
		return prefetched && !failed;
	}
	
	public boolean start(int timeout) {
		
		long startTime = System.currentTimeMillis();

		// Cleared first so that an end-of-media event from an earlier run does not satisfy this
		// wait.
		started = false;
		
		synchronized(this) {
			
			player.start();
			
			while (started == false && failed == false) {
				
				try {
					wait(timeout);
				}
				catch (InterruptedException ie) { }
				
				if (System.currentTimeMillis() - startTime > timeout) {
					break;
				}
			}
			
		}
		
		return started && !failed;
		
	}
	
	public void close() {
		
		synchronized(this) {
			
			player.close();
			
			// Polls every 100 ms with no time limit and returns only after a ControllerClosedEvent
			// or ControllerErrorEvent sets closed.
			while (!closed) {
				try {
					wait(100);
				} 
				catch(InterruptedException ie) { }
			}
		}
		
		player.removeControllerListener(this);
	}

	public synchronized void controllerUpdate(ControllerEvent ce) {

		if (ce instanceof RealizeCompleteEvent) {
			realized = true;
		}
		else if (ce instanceof ConfigureCompleteEvent) {
			configured = true;
		} 
		else if (ce instanceof PrefetchCompleteEvent) {
			prefetched = true;
		} 
		else if (ce instanceof EndOfMediaEvent) {
			// started is set on end of media, so start(timeout) returns true only when playback
			// reaches the end within the timeout.
			started = true;
		} 
		else if (ce instanceof ControllerErrorEvent) {
			failed = true;
			closed = true;
		} 
		else if (ce instanceof ControllerClosedEvent) {
			closed = true;
		} 
		else {
			// Any other event changes no flag and wakes no waiter.
			return;
		}

		notifyAll();
	} 

}
