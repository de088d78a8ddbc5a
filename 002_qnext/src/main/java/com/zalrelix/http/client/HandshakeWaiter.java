package com.zalrelix.http.client;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

/**
 * HandshakeWaiter waits for an SSL handshake on a socket to complete,
 * using a temporary HandshakeCompletedListener
 */
public final class HandshakeWaiter implements HandshakeCompletedListener {
	/**
	 * Set to true when the handshake has completed
	 */
	private boolean handshakeDone = false;
	
	public synchronized void handshakeCompleted(HandshakeCompletedEvent event) {
		handshakeDone = true;
		notifyAll();
	}
	
	/**
	 * Synchronized so the wait below releases the monitor and handshakeCompleted can set the flag
	 * and wake it.
	 */
	private synchronized boolean awaitHandshake(SSLSocket sock, int timeout) {
		try {
			// The timeout bounds blocking reads during startHandshake; a handshake that times out
			// throws and returns false.
			sock.setSoTimeout(timeout);
			sock.addHandshakeCompletedListener(this);
			sock.startHandshake();
			// Loops because wait can wake spuriously or by interrupt; interrupts are swallowed.
			while (!handshakeDone) {
				try {
					wait();
				}
				catch (InterruptedException ex) {}
			}
		}
		catch (Throwable t) {
			// The listener is removed on every path so the one-use waiter is not kept by the
			// socket.
			try {
				sock.removeHandshakeCompletedListener(this);
			}
			catch (Throwable t2) {}
			return false;
		}
		
		boolean result = false;
		
		try {
			result = true;
			sock.removeHandshakeCompletedListener(this);
		}
		catch (Throwable t) {}		
		
		return result;
	}
	
	/**
	 * Attaches a temporary HandshakeCompletedListener to the socket and waits for the SSL handshake to complete
	 * @param sock the SSLSocket
	 * @param timeout the socket timeout to use during the handshake, in milliseconds
	 * @return true if the handshake completed, false if it failed
	 */
	public static boolean performHandshake(SSLSocket sock, int timeout) {
		return new HandshakeWaiter().awaitHandshake(sock,timeout);
	}
}
