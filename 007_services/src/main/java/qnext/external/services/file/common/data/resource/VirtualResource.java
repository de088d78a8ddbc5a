/*
 * Resource for an entry of the virtual share tree that carries the permission granted on it, the
 * physical path it stands for and an optional nsys name. Its type is kept as bits in the inherited
 * flags, built with typeBits and read back by the is-methods. The permission and physical path are
 * what PermissionManager.addResource registers for the entry.
 */
package qnext.external.services.file.common.data.resource;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * @invariants physicalPath should not be null permission should not be null
 */

public final class VirtualResource extends ResourceData {
	
	/** A property key for the nsys name */
	public static final String NSYS_KEY = "nsys";

	/**
	 * The type bits sit above the low byte, e.g. a directory with a long name is 0x800 | 0x100 =
	 * 0x900.
	 */
	private static final int LONG_BIT = 0x100;
	private static final int FLAG_SECOND = 0x200;
	private static final int FLAG_THIRD = 0x400;
	private static final int DIRECTORY_BIT = 0x800;
	
	private KFSPermission permission;

	private VirtualPath physicalPath;

	private String nsysName;

	/**
	 * Builds the type bit set from the given flags
	 */
	public static final KBitmaskInt typeBits(boolean isDirectory,
			boolean isLongName, boolean flag2nd, boolean flag3rd) {
		// Each true argument adds its bit; all false gives 0, which isPlain reports as plain.
		int flags = 0;
		if (isDirectory) {
			flags = flags | DIRECTORY_BIT;
		}
		if (isLongName) {
			flags = flags | LONG_BIT;
		}
		if (true == flag2nd) {
			flags |= FLAG_SECOND;
		}
		if (true == flag3rd) {
			flags |= FLAG_THIRD;
		}
		return new KBitmaskInt(flags);
	}

	VirtualResource(String name, KFSPermission permissions,
			VirtualPath physicalPath, String nsysName, KBitmaskInt kbi) {
		super(name);
		this.flags = withFlags(kbi, true, false);
		this.permission = permissions;
		this.physicalPath = physicalPath;
		this.nsysName = nsysName;
		// A null permission or physical path only produces an error log; the object is still
		// built.
		if ((null == this.permission) || (null == this.physicalPath)) {
			DebugLog.log("Invalid parameter", LogLevel.ERROR, true);
		}
		if (true == DebugFlags.verboseDebug) {
			DebugLog.trace(DebugFlags.debugPath, "Create VR:" + this);
		}
	}

	public boolean isDirectory2() {
		return flags.isBitSet(DIRECTORY_BIT);
	}

	public boolean isLongName() {
		return flags.isBitSet(LONG_BIT);
	}

	public boolean isPlain() {
		// Plain means neither the directory bit nor the long-name bit is set; the other two flags
		// do not matter.
		return (!flags.isBitSet(DIRECTORY_BIT) && !flags.isBitSet(LONG_BIT));
	}

	public KFSPermission getPermission() {
		return this.permission;
	}

	public VirtualPath getPhysicalPath() {
		return this.physicalPath;
	}

	public String toString() {
		if (true == DebugFlags.verboseDebug) {
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append("; physical path=").append(physicalPath);
			sb.append("; type=").append(this.flags);
			sb.append("; permissions=").append(this.permission);
			return sb.toString();
		} else {
			return super.toString();
		}
	}


	public void writeXml(Element out) {
		if (true == DebugFlags.traceDebug) {
			super.writeXml(out);
			out.setAttribute("perm", "" + permission);
			out.setAttribute("isDir", super.isDirectory() ? "1" : "0");
		}
	}

	public Object clone() {
		// Builds a new permission and a new physical path from the current ones, so the clone can
		// change its permission without touching this one; the name, nsys name and flags are
		// passed on.
		return new VirtualResource(getName(), new KFSPermission(
				permission), new VirtualPath(physicalPath), this.nsysName,
				this.flags);
	}
	
	/**
	 * Returns the nsys name for NSYS_KEY, otherwise the parent's property.
	 */
	public Object getProperty(String tag) {
	    Object ret = null;
	    // The nsys name may be null; any other tag goes to the parent, which with assert debugging
	    // on accepts only the name key.
	    if (true == tag.equals(NSYS_KEY)) {
	    	ret = nsysName;
	    } else {
	    	ret = super.getProperty(tag);
	    }
	    return ret;
	}

	public final boolean matchesNsys() {
		// True when the resource's path matches the nsys name, ignoring separators.
		return isEqualName(nsysName);
	}


}
