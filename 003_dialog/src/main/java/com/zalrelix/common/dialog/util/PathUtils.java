/*
 * Wraps the Swing FileSystemView and the platform shell-folder API as static helpers for a file
 * dialog. They test whether a file is a link, traversable, a plain file or a descendant of
 * another. They also check a name against per-platform rules, fetch icons and display names, and
 * build a display path. All helpers share one FileSystemView obtained when the class loads.
 * Several helpers catch exceptions and return false or null instead.
 */
package com.zalrelix.common.dialog.util;

import com.zalrelix.utility.Toolbox;

import java.awt.Image;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

@SuppressWarnings("unused")
public final class PathUtils {

	private PathUtils() {}

	public static boolean canView (File file) {
		return false == PathUtils.isLink (file);
	}

	/**
	 * Any exception or error from the view yields false, and a link is never reported as
	 * traversable.
	 */
	public static boolean isTraversable (File file) {
		boolean traversable = false;

		try {
			traversable = null != file
					&& false == PathUtils.isLink (file)
					&& PathUtils.fileSystemView.isTraversable (file);
		} catch (Throwable ex) {
			traversable = false;
		}

		return traversable;
	}

	/**
	 * Walks up from child one parent directory at a time, asking the view whether parent is the
	 * direct parent of each step, so any ancestor counts. The walk stops once the view returns
	 * null. Example: parent /a and child /a/b/c checks /a/b/c, then /a/b, which matches.
	 */
	public static final boolean isParentOf (File parent, File child) {
		if (null == parent) {
			throw new NullPointerException ();
		}
		if (null == child) {
			throw new NullPointerException ();
		}
		boolean isParent = false;
		File target = child;
		while (null != target
				&& false == (isParent = PathUtils.fileSystemView
						.isParent (parent, target))) {
			target = PathUtils.fileSystemView.getParentDirectory (target);
		}
		return isParent;
	}

	public static final boolean isLink (File file) {

		// On OS code 1 the answer comes only from the path's ending, without touching the disk,
		// and paths of four characters or fewer are never links.
		if (Toolbox.getOS () == 1) {

			final String path = file.getPath ();

			if (path.length () <= 4) {
				return false;
			}

			if (StringUtils.isEndWith (path, "", true)
					|| StringUtils.isEndWith (path, "", true)
					|| StringUtils.isEndWith (path, "", true)) {
				return true;
			}

			return false;
		}

		// On other systems a missing file returns false before the shell lookup, and any failure
		// is printed and treated as not a link.
		try {
			if (false == file.exists ()) {
				return false;
			}
			return ShellFolder.getShellFolder (file).isLink ();
		} catch (Throwable ex) {
			ex.printStackTrace ();
			return false;
		}

	}

	/**
	 * True only for real file-system entries that are neither a file-system root nor a root of the
	 * view.
	 */
	public static final boolean isCommonFile (File file) {
		return null != file
				&& PathUtils.fileSystemView.isFileSystem (file)
				&& false == PathUtils.fileSystemView.isFileSystemRoot (file)
				&& false == PathUtils.fileSystemView.isRoot (file);
	}

	public static final boolean isFileSystem (File file) {
		return PathUtils.fileSystemView.isFileSystem (file);
	}

	private static final String windowsReservedNameChars = "\\\\/:*?\"<>|\\x00-\\x1F";
	private static final String windowsReservedNameWords = "CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]";
	/**
	 * Rejects a name whose part before any dot is a reserved device word, in any case, and
	 * requires one or more characters outside the reserved set. Example: "con.txt" fails the
	 * lookahead, while "console" passes because the word must be followed by a dot or the end.
	 */
	private static final Pattern windowsNamePattern = Pattern
			.compile ("(?!(?:" + PathUtils.windowsReservedNameWords
					+ ")(?:\\..*)?$)[^" + PathUtils.windowsReservedNameChars + "]+",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	private static final int windowsMaxNameLength = 256 + 3;

	private static final String defaultExtensionPrefix = "";

	private static final Pattern unixNamePattern = Pattern
			.compile ("[^/\\x00]+");
	private static final int unixMaxNameLength = 255;

	private static final String macReservedNameChars = ":";
	private static final Pattern macNamePattern = Pattern
			.compile ("[^" + PathUtils.macReservedNameChars + "]+");
	private static final int macMaxNameLength = 255;

	/**
	 * An OS code other than 1, 2 or 4 leaves the pattern null, so every name is invalid. Empty
	 * names and names over the length limit are rejected before matching, and a null name throws
	 * at the length call.
	 */
	public static final boolean isValidPathName (int os, String pathName)
			throws NullPointerException {
		Pattern pattern = null;
		int maxLength = 255;
		if (os == 1) {
			pattern = PathUtils.windowsNamePattern;
			maxLength = PathUtils.windowsMaxNameLength;
		} else if (os == 2) {
			pattern = PathUtils.unixNamePattern;
			maxLength = PathUtils.unixMaxNameLength;
		} else if (os == 4) {
			pattern = PathUtils.macNamePattern;
			maxLength = PathUtils.macMaxNameLength;
		}

		boolean valid = false;

		if ( (pathName.length () > 0) && (pathName.length () <= maxLength)
				&& null != pattern) {
			valid = pattern.matcher (pathName).matches ();
		}

		System.err.println (
				pathName + PathUtils.windowsReservedNameChars + valid);

		return valid;
	}

	public static final boolean isValidName (String pathName) {
		return PathUtils.isValidPathName (Toolbox.getOS (), pathName);
	}

	public static final File getParentFolder (File file) {
		return PathUtils.fileSystemView.getParentDirectory (file);
	}

	public static final Icon getSystemIcon (File file) {
		Icon icon = null;
		try {
			icon = PathUtils.fileSystemView.getSystemIcon (file);
		} catch (Throwable ex) {
		}
		return icon;
	}

	/**
	 * Tries the shell folder's large icon first and falls back to the view's normal icon, which
	 * may be null, when that lookup yields nothing or throws.
	 */
	public static final Icon getSystemIconLarge (File file) {
		try {
			ShellFolder shellFolder = ShellFolder.getShellFolder (file);
			if (null != shellFolder) {
				Image image = shellFolder.getIcon (true);
				if (null != image) {
					return new ImageIcon (image, shellFolder.getFolderType ());
				}
			}
		} catch (Exception ex) {}
		return PathUtils.getSystemIcon (file);
	}

	public static final String getSystemDisplayName (File file) {
		String name = null;
		try {
			name = PathUtils.fileSystemView.getSystemDisplayName (file);
		} catch (Throwable ex) {
		}
		return name;
	}

	public static final String getSystemTypeDescription (File file) {
		return PathUtils.fileSystemView.getSystemTypeDescription (file);
	}

	public static File getDefaultDirectory () {
		return PathUtils.fileSystemView.getDefaultDirectory ();
	}

	/**
	 * The text after the last dot is replaced only when that dot comes after the last separator
	 * and is not the final character; otherwise the extension is appended. Example with separator
	 * '/' and extension ".png": "dir/a.jpg" becomes "dir/a.png", and "dir.v1/a" becomes
	 * "dir.v1/a.png".
	 */
	public static String ensureExtensionOf (String path, String extension) {
		int dotIndex = path.lastIndexOf ('.');
		String ext;
		if (false == extension.startsWith ("")) {
			ext =
					PathUtils.defaultExtensionPrefix + extension;
		} else {
			ext = extension;
		}
		String result;
		if (dotIndex > path.lastIndexOf (File.separatorChar) && dotIndex < path.length () - 1) {
			result = path.substring (0, dotIndex) + ext;
		} else {
			result = path + ext;
		}
		return result;
	}

	public static final String getDisplayPath (File file) {
		if (null == file) {
			throw new IllegalArgumentException ("");
		}
		StringBuffer sb = new StringBuffer ();
		PathUtils.appendDisplayPath (file, sb);
		return sb.toString ();
	}

	/**
	 * Recurses to the topmost ancestor first, so names are appended root-first, each followed by a
	 * separator, and the result ends with a separator. When the view gives no parent,
	 * File.getParentFile is tried before stopping.
	 */
	private static void appendDisplayPath (File file, StringBuffer sb) {
		File parent = PathUtils.fileSystemView.getParentDirectory (file);
		if (null == parent) {
			parent = file.getParentFile ();
		}
		if (null != parent) {
			PathUtils.appendDisplayPath (parent, sb);
		} else if (false == PathUtils.fileSystemView.isRoot (file)) {
			System.err.println ("" + file);
		}
		sb.append (PathUtils.fileSystemView.getSystemDisplayName (file));
		sb.append (File.separator);
	}

	private static final FileSystemView fileSystemView = FileSystemView
			.getFileSystemView ();
}
