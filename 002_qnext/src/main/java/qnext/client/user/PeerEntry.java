package qnext.client.user;

import javax.swing.ImageIcon;

import qnext.client.server.PeerThread;

/**
 * Class representing a text descriptor for a single discoverable client or
 * server
 */
public class PeerEntry
{
	private String name = "";
	private String description = "";
	private int id = 0;
	private PeerThread thread;
	private ImageIcon icon;


	/**
	 * Constructor for the PeerEntry object
	 *
	 * @param pt     Thread the entry belongs to
	 * @param name   Name of the PeerNode server/client, cut to 32 characters
	 * @param desc   Short string describing server/client
	 * @param id     Unique ID for the peer node server/client
	 * @param iconIn Icon image
	 */
	public PeerEntry(PeerThread pt, String name, String desc, int id, ImageIcon iconIn)
	{
		if(name.length() > 32)
			name = name.substring(0, 32);

		this.thread = pt;
		this.name = name;
		this.description = desc;
		this.id = id;
		this.icon = iconIn;
	}


	/**
	 * Returns string representation for this peer entry
	 *
	 * @return The string
	 */
	public String toString()
	{
		return getName();
	}


	/**
	 * Gets the PeerEntry name
	 *
	 * @return The name value
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Gets the description value
	 *
	 * @return The description value
	 */
	public String getDescription()
	{
		return description;
	}


	/**
	 * Gets the unique ID value
	 *
	 * @return The unique ID value
	 */
	public int getId()
	{
		return id;
	}


	/**
	 * Gets the PeerThread associated with the entry
	 *
	 * @return The Thread value
	 */
	public PeerThread getThread()
	{
		return thread;
	}


	/**
	 * Gets the iconIn value
	 *
	 * @return The iconIn value
	 */
	public ImageIcon getIcon()
	{
		return icon;
	}
}
