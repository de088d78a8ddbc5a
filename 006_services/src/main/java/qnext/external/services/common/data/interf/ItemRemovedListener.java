package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.TreeItem;

/**
 * Listener for the removal of a related object.
 */
public interface ItemRemovedListener
{
	/**
	 * Handle removal of the listened to item.
	 */
	public void onRemove(TreeItem matched);
}
