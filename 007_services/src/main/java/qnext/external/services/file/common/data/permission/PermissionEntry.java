/*
 * Plain record pairing a share virtual path with its permission and the physical path it maps to;
 * PermissionManager creates one per registered path and reads the fields directly within the
 * package, matching on either path. Its text form lists the three parts only when debug checking
 * is on, else the default object string.
 */
package qnext.external.services.file.common.data.permission;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * Entry of permissions
 */
class PermissionEntry {

	/** Virtual path of the share/directory with permission */
	ShareVirtualPath virtualPath;
    
	/** Its the permissions associated with the virtual path */
	KFSPermission permission;
    
	/**
	 * Corresponding physical path to virtual path.
	 */
	VirtualPath physicalPath;

	public PermissionEntry(ShareVirtualPath virtualPath, KFSPermission permission,
                VirtualPath physicalPath) {
		this.virtualPath = virtualPath;
		this.permission = permission;
		this.physicalPath = physicalPath;
	}

	public String toString() {
		if (true == DebugFlags.checkDebug) {
			return " Virtual: " + virtualPath + "; Physical: " + physicalPath
					+ "; Permissions: " + permission;
		} else {
			return super.toString();
		}
	}

}
