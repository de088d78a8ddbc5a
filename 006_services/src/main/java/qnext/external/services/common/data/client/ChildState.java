/*
 * Holds the per-Duid bookkeeping that NotificatorManager keeps in its pendingTasks map: the last
 * reachability seen, how many add notifications are still outstanding, and whether an update copy
 * request is in flight. All fields are plain mutable state with no locking; callers serialize
 * access.
 */
package qnext.external.services.common.data.client;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.node.TreeNode2;

public class ChildState {
	
	/**
	 * Boxed so that null means no reachability recorded yet, distinct from false.
	 */
	private Boolean lastFlag;
	/**
	 * No bounds are enforced here; NotificatorManager only decrements when the count is above
	 * zero.
	 */
	private int childCount = 0;
	/**
	 * Set to 1 when an update copy is requested and brought back to 0 by onGroups.
	 */
	private int retryCount = 0;
	private DataVersion version;
	private TreeNode2 node;
	
	
	public DataVersion	getVersion() {
		return version;
	}

	
	public void setVersion(DataVersion version) {
		this.version = version;
	}
	
	
	public int getChildCount() {
		return childCount;
	}
	
	
	public void incrementChildCount() {
		childCount++;
	}
	
	
	public void decrementChildCount() {
		childCount--;
	}
	
	
	public TreeNode2 getNode() {
		return node;
	}
	
	
	
	public void setNode(TreeNode2 node) {
		this.node = node;
	}
	
	
	public int getRetryCount() {
		return retryCount;
	}
	
	
	public void incrementRetryCount() {
		retryCount++;
	}
	
	
	public void decrementRetryCount() {
		retryCount--;
	}
	
	
	/**
	 * @return the last reachability seen, or null if none yet.
	 */
	public Boolean getFlag() {
		return this.lastFlag;
	}
	
	
	/**
	 * @param reachable
	 */
	public void setFlag(Boolean reachable)
	{
		this.lastFlag = reachable;
	}
};
