/*
 * Decides whether an operation on a share virtual path is allowed, answering ALLOW, DENY or
 * INVALID. Permissions are registered per virtual path with addPermission or addResource, which
 * keep the entry list and the inner path translator in step. checkOperation then maps the
 * operation to a required permission, translates the virtual path to a physical one and looks for
 * the entry that governs it. The root is only checked against list; other paths go through
 * matchEntry and comparePermissions. The result is written into a new KMessageStatus and, when
 * given, into the caller's status message.
 */
package qnext.external.services.file.common.data.permission;

import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Manager for permissions. It translate virtual paths to physical paths and
 * checks permissions for operation.
 */
public class PermissionManager {

	/**
	 * INVALID means no translation or no governing entry was found for the path.
	 */
	public static final int INVALID = -1;
	public static final int DENY = 0;
	public static final int ALLOW = 1;

	private static final transient boolean TRACE = true;

	private static final boolean ENABLED = true;

	/**
	 * These single instances are shared by every caller of the static accessors; KFSPermission has
	 * setMask, so changing one of them would change the rule for every manager.
	 */
	private static final transient KFSPermission LIST_PERMISSION = KFSPermission.createList();

	private static final transient KFSPermission DOWNLOAD_PERMISSION = KFSPermission.createDownload();

	private static final transient KFSPermission UPLOAD_PERMISSION = KFSPermission.createUpload();

	private static final transient KFSPermission OVERWRITE_PERMISSION = KFSPermission.createOverwrite();

	/**
	 * Holds PermissionEntry objects in the order added; an entry is only here if its translation
	 * pair was accepted.
	 */
	private Vector entries; // list of PermissionEntry

	private transient PermissionPathTranslator translator = new PermissionPathTranslator();

	/**
	 * Creates permission manager with empty set of permissions.
	 * "addPermission()" should be called to added necessary permissions.
	 */
	public PermissionManager() {
		entries = new Vector();
	}

	/**
	 * Adds single permission from resource. Virtual path of resource should be
	 * composed with initial virtual path from source resource path. Permission
	 * and physical path should be assigned from source resource.
	 * 
	 * @param src - full (with name) virtual path of source resource
	 * @param permission - permission assigned for source resource
	 * @param vpath - physical path of source resource
	 */
	public void addPermission(ShareVirtualPath src, KFSPermission permission, VirtualPath vpath) {
		// The root gets no entry: checkPathPermission handles it with the list permission alone.
		if (src.isRoot()) {
			if (DebugFlags.assertDebug) {
				DebugLog.log("Root is already added in permission manager", LogLevel.INFO, false);
			}
			return;
		}
		PermissionEntry e = new PermissionEntry(src, permission, vpath);
		// The entry is kept only when the translator accepts the pair, so every stored entry can
		// be reached by translation.
		if (true == this.translator.addTranslator(src, vpath)) {
			entries.add(e);
			if (true == DebugFlags.checkDebug) {
				DebugLog.trace(DebugFlags.debugPath, "Permission added for " + e);
			}
		}
	}

	/**
	 * Add avaliable resources
	 * 
	 * @param initialVPath - virtual path from which resources were got
	 * @param res - resources
	 */
	public void addResource(ShareVirtualPath initialVPath, KFSResource res) {
		// Only a VirtualResource carries a permission and physical path; other resources and null
		// are skipped. The entry's virtual path is the initial path plus the resource's item name.
		if ((null != res) && (res instanceof VirtualResource)) {
			VirtualResource vr = (VirtualResource) res;
			ShareVirtualPath vdirPath = new ShareVirtualPath(initialVPath, vr.getPath().getItemName());
			addPermission(vdirPath, vr.getPermission(), vr.getPhysicalPath());
		} else {
			if (DebugFlags.assertDebug) {
				DebugLog.log("Permission Manager init: Invalid resource" + res, LogLevel.INFO, false);
			}
		}
	}

	/**
	 * @param operation
	 * @param virtualPath
	 * @param requiredPermissions
	 * @return ALLOW, DENY, INVALID
	 */
	private int checkPathPermission(KOperationBase operation, ShareVirtualPath virtualPath,
			KFSPermission requiredPermissions) {
		if (null == virtualPath) {
			DebugLog.log("Virtual path is null", LogLevel.ERROR, true);
			return INVALID;
		}
		if (virtualPath.isRoot()) {
			// the root is checked against the list permission only
			boolean ok = listPermission().implies(requiredPermissions);
			return ok ? ALLOW : DENY;
		} else {
			return matchEntry(operation, virtualPath, requiredPermissions);
		}
	}

	/**
	 * Download and upload test the required permission twice; every other operation first needs
	 * the entry to allow listing, then to cover the required permission. E.g. an entry with
	 * LIST|UPLOAD checked for DELETE, which needs LIST|UPLOAD|OVERWRITE, passes the list test but
	 * fails the second, giving DENY.
	 */
	private int comparePermissions(KOperationBase operation, KFSPermission reqPerm, KFSPermission curPerm) {
		int result = DENY;

		// Download and upload check the required permission on the entry,
		// other operations check the list permission first
		KFSPermission checkPerm = listPermission();
		if (operation.equals(KFSOperation.DOWNLOAD) || operation.equals(KFSOperation.UPLOAD)) {
			checkPerm = reqPerm;
		}

		boolean check = curPerm.implies(checkPerm);
		if (true == check) {
			// the entry's permission must also cover the required one
			check = curPerm.implies(reqPerm);
		}
		result = (check ? ALLOW : DENY);
		return result;
	}

	/**
	 * Find exact path or path entry that includes searched path.
	 * 
	 * @param operation
	 * @param vpath
	 * @param requiredPermissions
	 * @return ALLOW, DENY, INVALID
	 */
	private int matchEntry(KOperationBase operation, ShareVirtualPath vpath, KFSPermission requiredPermissions) {
		// Without a translation the path is unknown and the check is INVALID before any entry is
		// looked at.
		VirtualPath sp = translator.toPhysicalPath(vpath);
		if (null == sp) {
			return INVALID;
		}
		int maxPathLength = 0;
		PermissionEntry bestFound = null;
		// Entries are scanned in insertion order, and the first exact match on virtual path or on
		// physical path decides at once; otherwise the entry with the longest containing physical
		// path wins. E.g. entries /a and /a/b with searched /a/b/c pick /a/b, full name length 4
		// over 2.
		for (int i = 0; i < entries.size(); i++) {
			PermissionEntry item = (PermissionEntry) entries.elementAt(i);
			if (item.virtualPath.sameAs(vpath)) {
				return comparePermissions(operation, requiredPermissions, item.permission);
			}

			VirtualPath ci = item.physicalPath;
			if (true == sp.sameAs(ci)) {
				return comparePermissions(operation, requiredPermissions, item.permission);
			}

			if (operation.equals(KOperationBase.RENAME) || operation.equals(KOperationBase.DELETE)) {
				// for rename and delete an entry nested in the searched path decides
				if (true == ci.isInPath(sp)) {
					if (true == DebugFlags.checkDebug) {
						DebugLog.trace(DebugFlags.debugPath, "Special treating of nested VF: operation:" + operation
								+ "; pathIn=" + sp + "; pathCur=" + ci);
					}
					return comparePermissions(operation, requiredPermissions, item.permission);
				}
			}
			if (sp.isInPath(ci)) {
				int len = ci.getFullName().length();
				if (maxPathLength < len) {
					maxPathLength = len;
					bestFound = item;
				}
			}
		}
		if (null != bestFound) {
			// The longest containing entry is checked with implies alone, without the list-first
			// step of comparePermissions.
			return bestFound.permission.implies(requiredPermissions) ? ALLOW : DENY;
		} else {
			if (DebugFlags.assertDebug) {
				DebugLog.log("Invalid path", LogLevel.ERROR, true);
			}
			return INVALID;
		}
	}

	/**
	 * Translates both virtual paths to physical paths. If they result in the
	 * same physical path returns TRUE, otherwise FALSE.
	 */
	public boolean isSamePath(ShareVirtualPath vp1, ShareVirtualPath vp2) {
		return translator.toPhysicalPath(vp1).equals(translator.toPhysicalPath(vp2));
	}

	public KMessageStatus checkOperation(KOperationBase operation, ShareVirtualPath virtualPath, KFSStatusMessage status) {
		KMessageStatus result = new KMessageStatus(operation, virtualPath);
		int permission = checkPathPermission(operation, virtualPath, permissionFor(operation));
		if (ALLOW != permission) {
			// DENY maps to error code 7 and INVALID to 9; the same code goes into the result and,
			// if given, into the status.
			int errorCode = (permission == PermissionManager.DENY) ? 7 : 9;
			result.setError(errorCode);
			if (null != status) {
				status.setPathAndError(virtualPath, errorCode);
			}
		} else if (null != status) {
			status.setPathAndSucceed(virtualPath);
		}
		return result;
	}

	private KFSPermission permissionFor(KOperationBase operation) {
		// An operation that matches none of the branches keeps this empty permission, which any
		// non-empty permission implies.
		KFSPermission r = new KFSPermission(false, false, false, false);
		if (operation.equals(KFSOperation.BROWSE)) {
			r = listPermission();

		} else if (operation.equals(KFSOperation.DOWNLOAD)) {
			r = downloadPermission();

		} else if (operation.equals(KFSOperation.UPLOAD)) {
			r = uploadPermission();

		} else if (operation.equals(KFSOperation.UPDATE)) {
			// UPDATE, DELETE and RENAME all require LIST|UPLOAD|OVERWRITE, and CREATE the same as
			// UPLOAD, because these accessors return the same shared instances.
			r = overwritePermissionAlt();

		} else if (operation.equals(KFSOperation.CREATE)) {
			r = uploadOnlyPermission();

		} else if (operation.equals(KFSOperation.DELETE)) {
			r = overwritePermission();

		} else if (operation.equals(KFSOperation.RENAME)) {
			r = fullOverwritePermission();
		}
		return r;
	}

	public void clear() {
		// Only the entries are removed; pairs already added to the translator stay.
		entries.removeAllElements();
	}

	public static final KFSPermission listPermission() {
		return LIST_PERMISSION;
	}

	public static final KFSPermission downloadPermission() {
		return DOWNLOAD_PERMISSION;
	}

	public static final KFSPermission uploadPermission() {
		return UPLOAD_PERMISSION;
	}

	public static final KFSPermission overwritePermissionAlt() {
		return OVERWRITE_PERMISSION;
	}

	public static final KFSPermission uploadOnlyPermission() {
		return UPLOAD_PERMISSION;
	}

	public static final KFSPermission overwritePermission() {
		return OVERWRITE_PERMISSION;
	}

	public static final KFSPermission fullOverwritePermission() {
		return OVERWRITE_PERMISSION;
	}

	/**
	 * Class for translation ShareVirtualPath -> VirtualPath (physical path)
	 */
	private class PermissionPathTranslator extends qnext.external.services.file.common.data.path.PathTranslator {

		PermissionPathTranslator() {
		}

		/**
		 * Returns what addPair reports for the pair, which addPermission uses to decide whether to
		 * store the entry.
		 */
		boolean addTranslator(ShareVirtualPath vpInfo, VirtualPath spInfo) {
			if (true == DebugFlags.checkDebug) {
				DebugLog.trace(DebugFlags.debugPath, "+++ Add translator: " + vpInfo + "; " + spInfo);
			}
			return super.addPair(new TranslationPair(vpInfo, spInfo));
		}

		/**
		 * Compile physical path from KFSShareVirtualPath instance
		 */
		VirtualPath toPhysicalPath(ShareVirtualPath virtualPath) {
			// Returns null when no pair translates the path, which matchEntry reports as INVALID.
			KPath path = super.translate(virtualPath, TRACE);
			if (null == path) {
				return null;
			}
			VirtualPath p;
			// A result of another KPath type is rebuilt from its full name only when assert
			// debugging is on; otherwise it goes to the cast.
			if (false == path instanceof VirtualPath && DebugFlags.assertDebug) {
				DebugLog.log("Path is not correct instance", LogLevel.INFO, false);
				DebugLog.trace(DebugFlags.debugPath, super.toString());
				p = new VirtualPath(path.getFullName());
			} else {
				p = (VirtualPath) path;
			}
			return p;
		}
	}
}
