package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.TreeNode2;

/**
 * Listener for notices of arrays of objects.
 */
public interface ArrayListener
{
	/**
	 * Handle array of item ids.
	 */
	public void onItems(Duid[] matched);
	/**
	 * Handle array of tree nodes.
	 */
	public void onGroups(TreeNode2[] elements);
}
