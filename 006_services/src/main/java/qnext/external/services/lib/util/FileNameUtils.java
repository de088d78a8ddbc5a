/*
 * Static helpers that work on file names and paths as plain strings, plus file-kind checks through
 * java.nio and Swing's file system view. Nothing is cached between calls.
 */
package qnext.external.services.lib.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;

import javax.swing.filechooser.FileSystemView;

/**
 * File name and path helpers: extensions, separators and file kinds.
 */
public class FileNameUtils
{
	/**
	 * The extension after the last dot of the name, without the dot; null when the name has none.
	 */
	public static String getExtension(String fileName)
	{
		if (null == fileName)
		{
			return null;
		}
		// Only the last name component is used, so a dot in a folder name is never taken for an
		// extension.
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		// A leading dot (".profile") or a trailing one ("a.") gives null; "a.tar.gz" gives "gz".
		if (dot <= 0 || dot == name.length() - 1)
		{
			return null;
		}
		return name.substring(dot + 1);
	}

	/**
	 * The name with the given extension ("jpg" or ".jpg"), added when the name does not end with
	 * it already (case ignored).
	 */
	public static String withExtension(String fileName, String extension)
	{
		// Example: "photo.JPG" with "jpg" already ends with ".jpg" ignoring case and is returned
		// unchanged; "photo" becomes "photo.jpg".
		String suffix = extension.startsWith(".") ? extension : "." + extension;
		if (fileName.toLowerCase().endsWith(suffix.toLowerCase()))
		{
			return fileName;
		}
		return fileName + suffix;
	}

	/**
	 * The name with its extension, if any, replaced by the given one.
	 */
	public static String changeExtension(String fileName, String extension)
	{
		int dot = fileName.lastIndexOf('.');
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		// The dot must come after the first character of the last component: "a/b.txt" with "png"
		// gives "a/b.png", while ".hidden" becomes ".hidden.png".
		if (dot > sep + 1)
		{
			fileName = fileName.substring(0, dot);
		}
		return fileName + "." + extension;
	}

	/**
	 * The path without any trailing separator characters.
	 */
	public static String trimTrailing(String path, char separator)
	{
		int end = path.length();
		// All trailing separators are removed, so a path made only of separators becomes empty.
		while (end > 0 && path.charAt(end - 1) == separator)
		{
			end--;
		}
		return path.substring(0, end);
	}

	/**
	 * The path with every slash and backslash turned into the given separator.
	 */
	public static String normalizeSeparators(String path, char separator)
	{
		return path.replace('\\', separator).replace('/', separator);
	}

	/**
	 * True for a symbolic link.
	 */
	public static boolean isLink(File file)
	{
		if (null == file)
		{
			return false;
		}
		try
		{
			// toPath throws InvalidPathException for a name the platform cannot express; such a
			// file is treated as not a link.
			return Files.isSymbolicLink(file.toPath());
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * True when the file system view lets one enter the file (a folder).
	 */
	public static boolean isSpecialFile(File file)
	{
		// isTraversable may answer null; Boolean.TRUE.equals turns that into false.
		return Boolean.TRUE.equals(FileSystemView.getFileSystemView().isTraversable(file));
	}

	/**
	 * True when child lies somewhere below parent.
	 */
	public static boolean isParentOf(File parent, File child)
	{
		try
		{
			File p = parent.getCanonicalFile();
			// Canonical forms resolve ".." and links; the walk starts at child's parent, so a file
			// is never its own parent, and any canonicalisation failure gives false.
			for (File f = child.getCanonicalFile().getParentFile(); null != f; f = f.getParentFile())
			{
				if (p.equals(f))
				{
					return true;
				}
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return false;
	}
}
