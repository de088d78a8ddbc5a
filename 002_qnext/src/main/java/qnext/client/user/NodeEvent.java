/*
 * Carries one event about a network node: the PeerNodeMenu handler that raised it, an optional
 * data object and a uid, all fixed at construction. It also holds three separate processed flags
 * and an int of extra flags that code handling the event sets as it passes. Only setProcessed is
 * public; eventProcessed, globalEventProcessed and extraFlags can be changed only by code in this
 * package, since the class is final and those setters are protected.
 */
package qnext.client.user;

import qnext.client.implement.PeerNodeMenu;

/**
 * A single network node event, including enough contextual information to
 * perform any type of operation on the node.
 */
public final class NodeEvent {
	protected int index = 0;
	private int extraFlags = 0;
	/**
	 * eventProcessed, processed and globalEventProcessed are independent and all start false;
	 * setting one never changes the others.
	 */
	private boolean eventProcessed = false;
	private int uid = 0;
	private boolean processed = false;
	private PeerNodeMenu handler;
	private Object data;
	private boolean globalEventProcessed = false;

	/**
	 * <P>
	 * Default constructor.
	 * </P>
	 * 
	 * @param handler
	 *            The node handler attached to the calling node.
	 */
	public NodeEvent(PeerNodeMenu handler, Object data, int uid) {
		this.handler = handler;
		this.data = data;
		this.uid = uid;
	}

	/**
	 * <P>
	 * Constructor with no specific node data.
	 * </P>
	 * 
	 * @param handler
	 *            The context menu handler for the node.
	 */
	public NodeEvent(PeerNodeMenu handler, int uid) {
		// Delegates with null data, so getData returns null for every event built with this
		// constructor.
		this(handler, null, uid);
	}

	/**
	 * <P>
	 * Retrieves the handler for the node.
	 * </P>
	 * 
	 * @return The node's handler.
	 */
	public PeerNodeMenu getHandler() {
		return handler;
	}

	
	
	/**
	 * <P>
	 * Retrieves the data associated with this event.
	 * </P>
	 * 
	 * @return The data associated with this event.
	 */
	public Object getData() {
		return data;
	}

	public int getUID() {
		return uid;
	}
	/**
	 * <P>
	 * Assigns whether or not the event was processed.
	 * </P>
	 * 
	 * @param processed
	 *            The processed status.
	 */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * <P>
	 * Retrieves whether or not the event was processed.
	 * </P>
	 * 
	 * @return The processed status.
	 */
	public boolean getProcessed() {
		return processed;
	}

	/**
	 * <P>
	 * Assigns whether or not an event is processed.
	 * </P>
	 * 
	 * @param eventProcessed
	 *            The event processed status.
	 */
	protected void setEventProcessed(boolean eventProcessed) {
		this.eventProcessed = eventProcessed;
	}

	/**
	 * <P>
	 * Retrieves whether or not an event is processed.
	 * </P>
	 * 
	 * @return The event processed status.
	 */
	public boolean getEventProcessed() {
		return eventProcessed;
	}

	/**
	 * <P>
	 * Retrieves any extra flags associated with the event.
	 * </P>
	 * 
	 * @return The event's flags.
	 */
	protected int getExtraFlags() {
		return extraFlags;
	}

	/**
	 * <P>
	 * Assigns extra flags with the event.
	 * </P>
	 * 
	 * @param extraFlags
	 *            The new extra flags.
	 */
	protected void setExtraFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}

	protected void setGlobalEventProcessed(boolean globalEventProcessed) {
		this.globalEventProcessed = globalEventProcessed;
	}

	public boolean getGlobalEventProcessed() {
		return globalEventProcessed;
	}
}
