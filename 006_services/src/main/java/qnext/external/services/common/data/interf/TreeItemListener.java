package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.TreeItem;

/**
 * Listener for the availability of a tree item.
 */
public interface TreeItemListener
{
	/**
	 * Handle a tree item.
	 */
	public void onItem(TreeItem matched);
}
