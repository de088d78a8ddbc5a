package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.util.TimerTask;

/**
 * Provides the timer task for automatic refresh.
 */
public class RefreshTask extends TimerTask {
	
	/**
	 * The session context to refresh.
	 */
	private final SessionContext context;
	
	/**
	 * Creates an instance.
	 * 
	 * @param sc  The session context.
	 */
	protected RefreshTask(SessionContext sc) {
		context = sc;
	}
	
	/**
	 * Refreshes the context and notifies the listeners.
	 */
	public void run() {
		SessionContext.refresh(context);
		context.serverInfo.onUpdate(
				new Element(SessionContext.currentState(context)));
	}
}
