/*
 * Holds the header row's label and an expanded flag that toggle flips; toString returns the label.
 */
package qnext.client.audience;

import qnext.client.server.QNextServer;

/**
 * The header row above the groups of the contact list; clicking it shows or hides them.
 */
public class GroupHeaderRow
{
	private QNextServer session;
	private String label;
	/**
	 * A new header starts expanded.
	 */
	private boolean expanded = true;

	public GroupHeaderRow(QNextServer session, String label)
	{
		this.session = session;
		this.label = label;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public void toggle()
	{
		expanded = !expanded;
	}

	public String toString()
	{
		return label;
	}
}
