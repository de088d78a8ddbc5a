/*
 * Holds per-service identity and window settings. These are a name, the local client's name and
 * version, a jar version, free-form private and server data strings, a local id, and a placement
 * given both as four percent values and as an anchor Rectangle. Every accessor is synchronized on
 * the instance, so each single get or set is atomic against the others. Reading several values one
 * after another can still interleave with another thread's writes. The percent fields and the
 * anchor are stored separately, and setting one never updates the other.
 */
package qnext.client.user;

import java.awt.Rectangle;

/**
 * <code>PeerServiceDescriptor</code> is a service descriptor, containing an
 * instance-specific data for both a host and remote peer service. Information
 * includes the service's name, the display width and height in percent, and
 * the window top and left coordinates, again in percent.
 */
public class PeerServiceDescriptor {
	private String name = "";
	private int width = 0;
	private int height = 0;
	private int top = 0;
	private int left = 0;
	/**
	 * The anchor starts as 0,0 with size 100 by 100, while width, height, top and left all start
	 * at 0. A new descriptor therefore gives two different placements until one of them is set.
	 */
	private Rectangle anchor = new Rectangle(0, 0, 100, 100);
	private String data = "";
	private String serverData = "";
	// the local client's name for this descriptor
	private String clientName = "";
	/**
	 * Unlike the other strings, clientVersion has no initial value and reads as null until
	 * setClientVersion is called.
	 */
	private String clientVersion;
	// the jar version for the supported service
	private String jarVersion = "0.0.0.0";

	/**
	 * Reads 0 until setLocalID assigns an id.
	 */
	private int localID = 0;

	/**
	 * <P>
	 * Default constructor.
	 * </P>
	 */
	public PeerServiceDescriptor() {
	}

	/**
	 * <P>
	 * Retrieves the name of the descriptor.
	 * </P>
	 * 
	 * @return The descriptor's name.
	 */
	public synchronized String getName() {
		return name;
	}

	/**
	 * <P>
	 * Assigns the descriptor's name.
	 * </P>
	 * 
	 * @param name
	 *            The descriptor's name.
	 */
	public synchronized void setName(String name) {
		this.name = name;
	}

	/**
	 * <P>
	 * Retrieves the name of the local client for this descriptor.
	 * </P>
	 * 
	 * @return The client name for this descriptor.
	 */
	public synchronized String getClientName() {
		return clientName;
	}

	/**
	 * <P>
	 * Assigns the name of the local client for this descriptor.
	 * </P>
	 * 
	 * @param value
	 *            The local client name.
	 */
	public synchronized void setClientName(String value) {
		clientName = value;
	}

	public synchronized String getClientVersion() {
		return clientVersion;
	}

	public synchronized void setClientVersion(String value) {
		clientVersion = value;
	}

	public synchronized String getJarVersion() {
		return jarVersion;
	}

	public synchronized void setJarVersion(String value) {
		jarVersion = value;
	}

	/**
	 * <P>
	 * Retrieves the anchor's location the descriptor.
	 * </P>
	 * 
	 * @return The descriptor's anchor.
	 */
	public synchronized Rectangle getAnchor() {
		// Returns the stored Rectangle itself, not a copy, so a caller that changes its fields
		// changes this descriptor's anchor too.
		return anchor;
	}

	/**
	 * <P>
	 * Assigns the descriptor's anchor.
	 * </P>
	 * 
	 * @param anchor
	 *            The descriptor's anchor.
	 */
	public synchronized void setAnchor(Rectangle anchor) {
		// Keeps the caller's Rectangle object, so later changes the caller makes to it show up
		// here.
		this.anchor = anchor;
	}

	/**
	 * <P>
	 * Retrieves the custom private data for the descriptor.
	 * </P>
	 * 
	 * @return The custom private data.
	 */
	public synchronized String getData() {
		return data;
	}

	/**
	 * <P>
	 * Assigns the custom private data for the descriptor.
	 * </P>
	 * 
	 * @param data
	 *            The new data.
	 */
	public synchronized void setData(String data) {
		this.data = data;
	}

	/**
	 * <P>
	 * Retrieves the server-specific configation data for the descriptor.
	 * </P>
	 * 
	 * @return The server-specific data.
	 */
	public synchronized String getServerData() {
		return serverData;
	}

	/**
	 * <P>
	 * Assigns the server-specific configuration data for the service.
	 * </P>
	 * 
	 * @param serverData
	 *            New node entry configuration data.
	 */
	public synchronized void setServerData(String serverData) {
		this.serverData = serverData;
	}
	/**
	 * <P>
	 * Retrieves the descriptor's display width, in screen display percent.
	 * </P>
	 * 
	 * @return The display width (percent).
	 */
	public synchronized int getWidth() {
		return width;
	}

	/**
	 * <P>
	 * Assigns the descriptor's display width, in screen display percent.
	 * </P>
	 * 
	 * @param width
	 *            The display width (percent).
	 */
	public synchronized void setWidth(int width) {
		// There is no range check: values below 0 or above 100 are stored as given, and the same
		// holds for the other percent setters.
		this.width = width;
	}

	/**
	 * <P>
	 * Retrieves the descriptor's display height, in screen display percent.
	 * </P>
	 * 
	 * @return The display height (percent).
	 */
	public synchronized int getHeight() {
		return height;
	}

	/**
	 * <P>
	 * Assigns the descriptor's display height, in screen display percent.
	 * </P>
	 * 
	 * @param height
	 *            The display height (percent).
	 */
	public synchronized void setHeight(int height) {
		this.height = height;
	}

	/**
	 * <P>
	 * Retrieves the descriptor's display top, in screen display percent.
	 * </P>
	 * 
	 * @return The display top (percent).
	 */
	public synchronized int getTop() {
		return top;
	}

	/**
	 * <P>
	 * Assigns the descriptor's display top, in screen display percent.
	 * </P>
	 * 
	 * @param top
	 *            The display top (percent).
	 */
	public synchronized void setTop(int top) {
		this.top = top;
	}

	/**
	 * <P>
	 * Retrieves the descriptor's display left, in screen display percent.
	 * </P>
	 * 
	 * @return The display left (percent).
	 */
	public synchronized int getLeft() {
		return left;
	}

	/**
	 * <P>
	 * Assigns the descriptor's display left, in screen display percent.
	 * </P>
	 * 
	 * @param left
	 *            The display left (percent).
	 */
	public synchronized void setLeft(int left) {
		this.left = left;
	}

	/**
	 * <P>
	 * Get the local client's assigned ID.
	 * </P>
	 * 
	 * @return The local client's assigned ID.
	 */
	public synchronized int getLocalID() {
		return localID;
	}

	/**
	 * <P>
	 * Assigns the local client ID.
	 * </P>
	 * 
	 * @param newLocalID
	 *            The local client ID.
	 */
	public synchronized void setLocalID(int newLocalID) {
		localID = newLocalID;
	}

}
