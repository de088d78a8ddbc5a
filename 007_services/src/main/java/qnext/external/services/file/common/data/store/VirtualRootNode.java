/*
 * Tree store rooted at the share root, whose root resource is a virtual root with list permission,
 * used to map share paths to physical ones. toPhysicalPath finds the existing node for a cursor,
 * requires it to be a leaf, and reads that leaf's physical path. It then builds a VirtualPath from
 * that physical path and the cursor; a missing node, a non-leaf or an unset physical path yields
 * null.
 */
package qnext.external.services.file.common.data.store;

import qnext.external.services.file.common.data.path.PathCursor;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.data.collection.tree.TreeNode;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

class VirtualRootNode extends TreeResourceStore
{
	public VirtualRootNode()
	{
		super(ShareVirtualPath.ROOT, ResourceFactory.createVirtualRoot("VirtualRoot", KFSPermission.createList()));
	}

	VirtualPath toPhysicalPath(PathCursor path)
	{
		// locate mapping node
		TreeNode node = locateExistingNode(path);

		if (null == node) return null;

		// sanity check
		if (false == node.isLeaf())
		{
			DebugLog.logMessage("Invalid virtual node for path: " + path, LogLevel.WARNING, false);
			return null;
		}

		// map paths
		VirtualPath physical = physicalPathOf(node);

		if (null == physical) return null;

		return new VirtualPath(physical, path);
	}	
	
	private VirtualPath physicalPathOf(TreeNode start)
	{
		VirtualPath physicalPath = null;

		// read the physical path from the leaf node's resource
		VirtualResource resource = (VirtualResource) resourceOf(start);

		if (null == resource)
		{
			DebugLog.logMessage("Physical path is not set for node: " + start, LogLevel.ERROR, true);
		}
		else
		{
			physicalPath = resource.getPhysicalPath();
		}

		return physicalPath;
	}	
}
