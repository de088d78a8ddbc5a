/*
 * Holds a file system resource's flags, size and last-modified time, with constructors for
 * copying, naming, real files and share paths. Two bits in a bitmask mark the resource as a
 * directory or a file. Static helpers build, copy and test those bits, and isTraversable follows
 * the directory bit. getFlags returns a new bitmask built from the stored one instead of the field
 * itself.
 */
package qnext.external.services.file.common.data.resource;

import java.io.File;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

public class ResourceData extends KFSResource {

	/**
	 * Bit values set and tested in the flags bitmask.
	 */
	private static final int DIRECTORY_FLAG	= 0x01;
	private static final int FILE_FLAG	= 0x02;

	protected KBitmaskInt	flags;
	private long size;
	private long lastModified;

	protected ResourceData(ResourceData fd) {
		super((KPath)fd.getPath().clone());
		// Clones the path and the flags so the copy and the source never share one.
		flags = (KBitmaskInt)fd.flags.clone();
		lastModified = fd.lastModified;
		size = fd.size;
	}

	/**
	 * A named resource starts flagged as a directory only, with size and time left at zero.
	 */
	protected ResourceData(String name) {
		super(name);
		flags = ResourceData.createFlags(true, false);
	}

	/**
	 * Size and time are read only for an existing file that is not a directory. Directories and
	 * missing files keep zero, and the flags come from the file itself.
	 */
	protected ResourceData(File fileReal) {
		super(LocalPath.getFileName(fileReal));

		if (LocalPath.exists(fileReal)) {
			if (!LocalPath.isDirectory(fileReal)) {
				lastModified = fileReal.lastModified();
				size = fileReal.length();
			}
		}

		flags = ResourceData.fileFlags(fileReal);
	}

	/**
	 * Uses only the path's item name, flags the resource as a directory and stamps the current
	 * time as last modified.
	 */
	protected ResourceData(KPath path) {
		super(path.getItemName());
		flags = ResourceData.createFlags(true, false);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Scales the real size by a percentage using integer division: 1000 bytes at 25 gives 250, and
	 * 999 at 50 gives 499. The time is replaced with now.
	 */
	protected ResourceData(File fileReal, int percentage) {
		this(fileReal);
		setSize(getSize() * percentage / 100);
		lastModified = System.currentTimeMillis();
	}

	protected ResourceData(KPath path, KBitmaskInt flags, long size, long lastModified) {
		super(path);
		this.flags = (KBitmaskInt)flags.clone();
		this.size = size;
		this.lastModified = lastModified;
	}

	public static KBitmaskInt createFlags(boolean directory, boolean file) {
		KBitmaskInt val = new KBitmaskInt();
		applyFlags(val, directory, file);
		return val;
	}

	/**
	 * Sets the bits on a clone, not on the given bitmask.
	 */
	public static KBitmaskInt withFlags(KBitmaskInt flags, boolean directory, boolean file) {
		KBitmaskInt val = (KBitmaskInt)flags.clone();
		applyFlags(val, directory, file);
		return val;
	}

	private static void applyFlags(KBitmaskInt val, boolean directory, boolean file) {

		// Both bits are still set after the warning; the combination is not refused.
		if (directory && file) {
			DebugLog.logMessage("Resource Data is set to be both Directory and File!", DebugLog.LogLevel.WARNING, true);
		}

		val.setBit(directory, DIRECTORY_FLAG);
		val.setBit(file, FILE_FLAG);
	}

	public static KBitmaskInt fileFlags(File fileReal) {
		KBitmaskInt val = new KBitmaskInt();
		val.setBit(fileReal.isDirectory(), DIRECTORY_FLAG);
		val.setBit(fileReal.isFile(), FILE_FLAG);
		return val;
	}

	public static boolean hasDirectoryFlag(KBitmaskInt kbi) {
		return kbi.isBitSet(DIRECTORY_FLAG);
	}

	public static boolean hasFileFlag(KBitmaskInt kbi) {
		return kbi.isBitSet(FILE_FLAG);
	}

	public boolean isDirectory() {
		return ResourceData.hasDirectoryFlag(flags);
	}

	public boolean isFile() {
		return ResourceData.hasFileFlag(flags);
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public KBitmaskInt getFlags() {
		return new KBitmaskInt(flags);
	}

	@Override
	public Object clone() {
		return new ResourceData(this);
	}

	@Override
	public boolean isTraversable() {
		return isDirectory();
	}
}
