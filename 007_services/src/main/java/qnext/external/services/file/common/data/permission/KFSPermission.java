/*
 * Holds a file-share permission as a bit mask of four rights (list, download, upload and
 * overwrite), each a separate bit, and answers whether one permission covers another. Masks are
 * built either through the flag constructor or through the static create methods, which use fixed
 * combinations. The flag constructor makes any other right bring list with it, and sets overwrite
 * only together with upload. implies is the comparison other classes rely on: a permission covers
 * another when it holds every bit of it and is not empty itself.
 */
package qnext.external.services.file.common.data.permission;

import java.io.Serializable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;

/**
 * Class permissions
 */
public final class KFSPermission implements Serializable {
	/**
	 * Each right is its own bit; the value 1 is never used, so every mask built here is even.
	 */
	private static final int NONE = 0;
	private static final int LIST = 2;
	private static final int DOWNLOAD = 4;
	private static final int UPLOAD = 8;
	private static final int OVERWRITE = 16;
	/**
	 * FULL is the sum of all four rights: 2 + 4 + 8 + 16 = 30.
	 */
	private static final int FULL = 30;
	private int mask = NONE;

	/**
	 * Empty constructor
	 */
	public KFSPermission() {
		mask = NONE;
	}

	/**
	 * Copy constructor
	 * 
	 * @param permission
	 */
	public KFSPermission(KFSPermission permission) {
		mask = permission.mask;
	}

	/**
	 * Constructor from existing int mask. Used by the static create methods.
	 */
	private KFSPermission(int mask) {
		this.mask = mask;
	}

	/**
	 * Constructor from single flags
	 * 
	 * @param displayList
	 * @param canDownload
	 * @param canUpload
	 * @param canOverwrite
	 */
	public KFSPermission(boolean displayList, boolean canDownload,
			boolean canUpload, boolean canOverwrite) {
		// Any right other than list forces list on, and overwrite is set only together with
		// upload, so canOverwrite without canUpload is dropped; e.g. (false, true, false, true)
		// gives LIST|DOWNLOAD = 6.
		if (displayList) {
			mask = LIST;
		}
		if (canDownload || canUpload || canOverwrite) {
			mask = LIST;
			if (canDownload) {
				mask = mask | DOWNLOAD;
			}
			if (canUpload) {
				mask = mask | UPLOAD;
				if (canOverwrite) {
					mask = mask | OVERWRITE;
				}
			}
		}
		// With debug checking on, a mismatch between the built mask and the requested flags is
		// traced; this happens exactly for the combinations canBeValid rejects.
		if (true == DebugFlags.checkDebug) {
			if (canList() != displayList || canDownload() != canDownload
					|| canUpload() != canUpload
					|| canOverwrite() != canOverwrite) {
				DebugLog.trace(DebugFlags.debugPath,
						"Invalid set of input permissions:" + " List="
								+ displayList + "; canDownload=" + canDownload
								+ "; canUpload=" + canUpload
								+ "; canOverwrite=isDelete=" + canOverwrite);
			}
		}
	}

	/**
	 * Invalid combinations:
	 * <ul>
	 * <li>DOWNLOAD, UPLOAD or OVERWRITE without LIST
	 * <li>OVERWRITE without UPLOAD
	 * </ul>
	 * 
	 * @param displayList
	 * @param canDownload
	 * @param canUpload
	 * @param canOverwrite
	 */
	public static final boolean canBeValid(boolean displayList,
			boolean canDownload, boolean canUpload, boolean canOverwrite) {
		// Mirrors the rules of the flag constructor, so a true result means that constructor keeps
		// every flag as given.
		if (canDownload || canUpload || canOverwrite) {
			if (false == displayList) {
				return false;
			}
		}
		if (canOverwrite) {
			if (false == canUpload) {
				return false;
			}
		}
		return true;
	}

	public static final KFSPermission createList() {
		return new KFSPermission(LIST);
	}

	public static final KFSPermission createDownload() {
		return new KFSPermission(LIST | DOWNLOAD);
	}

	public static final KFSPermission createUpload() {
		return new KFSPermission(LIST | UPLOAD);
	}

	public static final KFSPermission createOverwrite() {
		return new KFSPermission(LIST | UPLOAD | OVERWRITE);
	}

	public static final KFSPermission createFull() {
		return new KFSPermission(FULL);
	}

	public boolean canList() {
		return NONE != (mask & LIST);
	}

	public boolean canDownload() {
		return NONE != (mask & DOWNLOAD);
	}

	public boolean canUpload() {
		return NONE != (mask & UPLOAD);
	}

	public boolean canOverwrite() {
		return NONE != (mask & OVERWRITE);
	}

	public String toString() {
		String s = "";
		// With a debug path set the rights are printed as L/D/U/O digits of 1 or 0, otherwise only
		// the raw mask number.
		if (null != DebugFlags.debugPath) {
			s = "L=" + (canList() ? "1" : "0") + " D="
					+ (canDownload() ? "1" : "0") + " U="
					+ (canUpload() ? "1" : "0") + " O="
					+ (canOverwrite() ? "1" : "0");
		} else {
			s += mask;
		}
		return s;
	}

	public int getMask() {
		return mask;
	}

	/**
	 * @param selection
	 */
	public void setMask(int selection) {
		// Stores the value unchecked, so the mask may hold combinations the constructors never
		// build.
		this.mask = selection;
	}

	public boolean implies(KFSPermission p) {
		if (true == DebugFlags.checkDebug) {
			if (0 == p.mask) {
				DebugLog.log("Try to compare with empty permission!",
						LogLevel.INFO, true);
			}
		}
		// An empty permission never implies anything, not even another empty one; otherwise every
		// bit of p must be present, e.g. mask 6 implies 2 (6 & 2 = 2) but not 10 (6 & 10 = 2).
		if (NONE != mask) {
			if ((mask & p.mask) == p.mask) {
				return true;
			}
		}
		return false;
	}

}
