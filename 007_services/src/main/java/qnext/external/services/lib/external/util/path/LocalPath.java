/*
 * Wraps a local file-system path in the SystemFilePath model and adds the queries and static
 * helpers that the share and transfer code call on local items. Most methods forward to
 * SystemFilePath checks or to java.io.File. Several names share one check: hasPermission, hasFlag
 * and isOfKind all go through hasAttribute. Flags recorded with setFlags are accepted first, and
 * hasDerivedFlag is asked when they do not cover the request.
 */
package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.IOException;

/**
 * A path on the local file system as the file service uses it: a SystemFilePath with the checks
 * the share and transfer code make on local items. The attribute masks are the FLAG_ values of
 * SystemFilePath (1 visible, 2 shareable file or folder, 4 writable folder, 8 local item,
 * 16 local item that is not a drive).
 */
public class LocalPath extends SystemFilePath
{
	/** Attributes known to hold without asking the file system */
	private transient int knownFlags;

	public LocalPath(String pathString)
	{
		super(pathString);
	}

	public LocalPath(String parent, String child)
	{
		super(parent, child);
	}

	public LocalPath(KPath path, String child)
	{
		super(path, child);
	}

	public LocalPath(KPath path)
	{
		super(path);
	}

	public LocalPath(File file)
	{
		super(file);
	}

	/**
	 * A copy built from the path text, like SystemFilePath's, but a LocalPath.
	 */
	@Override
	public Object clone()
	{
		// Rebuilt from the full name, so flags set with setFlags are not carried over to the copy.
		return new LocalPath(getFullName());
	}

	/**
	 * The parent folder as a LocalPath, or null when there is none.
	 */
	@Override
	public KPath getParent()
	{
		final KPath parent = super.getParent();
		// Rewrapping the parent's File keeps the result a LocalPath, without the recorded flags; a
		// null parent or one of another kind is returned as it is.
		return (parent instanceof SystemFilePath) ? new LocalPath(((SystemFilePath) parent).getFile()) : parent;
	}

	/**
	 * The path read back from its saved form, or null when no such item can be found.
	 */
	public static LocalPath parse(String pathString)
	{
		final File file = resolveFile(pathString, false);
		return (null != file) ? new LocalPath(file) : null;
	}

	/**
	 * The name a share of the folder takes: the folder's own name (a drive's display name).
	 */
	public static String pathOf(File file)
	{
		return getDisplayName(file);
	}

	public static String nameOf(File file)
	{
		return getDisplayName(file);
	}

	public static String getFileName(File file)
	{
		return getDisplayName(file);
	}

	public static boolean exists(File file)
	{
		return file.exists();
	}

	public static boolean isDirectory(File file)
	{
		return file.isDirectory();
	}

	/**
	 * True for an item of the file system, false for a virtual shell node.
	 */
	public static boolean isValid(File file)
	{
		return isFileSystem(file);
	}

	/**
	 * True for a network computer node, whose items have no local size and date.
	 */
	public static boolean isNetwork(File file)
	{
		return isComputerNode(file);
	}

	public static boolean isAccessible(File file, int flag)
	{
		return checkFlag(file, flag);
	}

	public static boolean isShareable(File file)
	{
		// Shareable here means passing the FLAG_DIRECTORY check.
		return checkFlag(file, FLAG_DIRECTORY);
	}

	public static boolean isDeletable(File file)
	{
		// Deletable here means passing the FLAG_ROOT check.
		return checkFlag(file, FLAG_ROOT);
	}

	public File toFile()
	{
		return getFile();
	}

	public String getPath()
	{
		return getFullName();
	}

	public String getAbsolutePathString()
	{
		// A relative path is resolved against the current working directory.
		return getFile().getAbsolutePath();
	}

	public void setFlags(int flags)
	{
		knownFlags = flags;
	}

	public boolean hasAttribute(int flag)
	{
		// Every bit of flag must be set in knownFlags: knownFlags 3 with flag 6 gives 2, not 6, so
		// the answer falls to hasDerivedFlag.
		return ((knownFlags & flag) == flag) || hasDerivedFlag(flag);
	}

	public boolean hasPermission(int flag)
	{
		return hasAttribute(flag);
	}

	public boolean hasFlag(int flag)
	{
		return hasAttribute(flag);
	}

	public boolean isOfKind(int flag)
	{
		return hasAttribute(flag);
	}

	/**
	 * True for an item of the file system, false for a virtual shell node.
	 */
	public boolean isPlain()
	{
		return isFileSystemInstance();
	}

	public boolean isValid()
	{
		return isFileSystemInstance();
	}

	public boolean isResolved()
	{
		return exists();
	}

	/**
	 * An existing item that can be read.
	 */
	public boolean isAvailable()
	{
		return isReadableFile();
	}

	public boolean canRead()
	{
		return isReadableFile();
	}

	public boolean isWritable()
	{
		return isWritableFile();
	}

	public boolean canBrowseParent()
	{
		final KPath parent = getParent();
		// False when there is no parent or the parent is not a SystemFilePath.
		return (parent instanceof SystemFilePath) && ((SystemFilePath) parent).isReadableFile();
	}

	public boolean isAbsolute()
	{
		return getFile().isAbsolute();
	}

	public boolean isCanonical()
	{
		try
		{
			// A path through a symbolic link or with . or .. segments differs from its canonical
			// form and gives false, as does an I/O failure.
			return getFile().getCanonicalFile().equals(getFile().getAbsoluteFile());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * True when the path names at least depth items below its root.
	 */
	public boolean isValidDepth(int depth)
	{
		int count = 0;
		// Counts the parents of the absolute path: /a/b/c has /a/b, /a and /, so count is 3; depth
		// 3 passes and depth 4 fails.
		for (File f = getFile().getAbsoluteFile().getParentFile(); null != f; f = f.getParentFile())
		{
			count++;
		}
		return count >= depth;
	}
}
