/*
 * Keeps a path as a string of item names joined by a separator taken from DesktopUtils. Every
 * assignment through setPath or addChild passes the string through FileUtils2.normalizePath. Name
 * queries step back over one trailing separator before searching, so "a/b/" and "a/b" (writing the
 * separator as /) give the same item and parent. Equality, comparison and hashing ignore a
 * trailing separator and, on Windows, letter case. getParent and getWithChild work on a copy,
 * while addChild and ensureEndsWithSeparator change this instance.
 */
package qnext.external.services.lib.external.util.path;

import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;

import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;

/**
 * A path made of item names joined by a separator character
 */
public class KPath implements Serializable, Comparable
{
	protected static final transient char SEPARATOR = DesktopUtils.unixSeparator;
	protected static final transient String SEPARATOR_STRING = String.valueOf(SEPARATOR);
	protected static final transient int SEPARATOR_LENGTH = SEPARATOR_STRING.length();
	/**
	 * Drives all case decisions below: hashing, equality, prefix checks, token comparison and name
	 * comparison.
	 */
	protected static final transient boolean CASE_INSENSITIVE = DesktopUtils.isWindowsPlatform();
	/**
	 * Package-private, so same-package code can set it without normalization.
	 */
	String path;

	protected KPath()
	{
		path = "";
	}

	public KPath(String path)
	{
		this.setPath(path);
	}

	public KPath(KPath kpath)
	{
		this.setPath(kpath);
	}

	public KPath(String parent, String childName)
	{
		// Joined with exactly one separator, then normalized by setPath.
		this(parent + SEPARATOR_STRING + childName);
	}

	public KPath(KPath parent, String childName)
	{
		this(parent.getFullName(), childName);
	}

	protected void setPath(String path)
	{
		// A null path becomes the empty path.
		this.path = (path != null) ? path : "";
		this.ensureValid();
	}

	protected void setPath(KPath kpath)
	{
		this.setPath(kpath.getFullName());
	}

	public static String getRoot()
	{
		return SEPARATOR_STRING;
	}

	public String getFullName()
	{
		return path;
	}

	public String getFullName(boolean withSlash)
	{
		if (withSlash) return FileUtils2.appendSeparatorIfMissing(path, SEPARATOR);
		// else without trailing separator
		int pathLen = path.length();
		// Only one trailing separator is removed, e.g. "a/b/" gives "a/b".
		if (pathLen <= 0) return "";
		if (path.charAt(pathLen - 1) == SEPARATOR) return path.substring(0, pathLen - 1);
		return path;
	}

	public String getItemName()
	{
		String itemName = null;
		int idx = path.lastIndexOf(SEPARATOR);
		int pathLen = path.length();
		if (pathLen == 0) return "";
		// For "a/b/", the last separator is at 3, the end; pathLen becomes 3, the search from
		// index 2 finds 1, and the result is "b". Without a separator, idx is -1 and the whole
		// path is returned.
		if (idx == pathLen - 1)
		{
			pathLen--;
			idx = path.lastIndexOf(SEPARATOR, pathLen - 1);
		}
		itemName = path.substring(idx + 1, pathLen);
		return itemName == null ? "" : itemName;
	}

	public String getRootName()
	{
		String rootName = null;
		int idx = path.indexOf(SEPARATOR);
		// A leading separator gives idx 0, so the whole path is returned as the root name.
		if (idx > 0)
			rootName = path.substring(0, idx);
		else rootName = path; // path does not contain more than one item
		return rootName;
	}

	public String getParentName()
	{
		String parentName = null;
		int idx = path.lastIndexOf(SEPARATOR);
		int pathLen = path.length();
		// "a/b/" and "a/b" both give "a"; "b" has no separator, so idx becomes 0 and the parent is
		// "".
		if (idx == pathLen - 1)
		{
			pathLen--;
			idx = path.lastIndexOf(SEPARATOR, pathLen - 1);
		}
		if (-1 == idx) idx = 0; // no separator: parent is empty
		parentName = path.substring(0, idx);
		return String.valueOf(parentName);
	}

	public KPath getParent()
	{
		KPath parentKPath = (KPath)clone();
		parentKPath.setPath(parentKPath.getParentName());
		return parentKPath;
	}

	public void addChild(String childName)
	{
		// The separator is added first so the child is appended as a new item, not merged into the
		// last name.
		this.ensureEndsWithSeparator();
		path = path + childName;
		this.ensureValid();
	}

	public void addChild(KPath kpath)
	{
		this.addChild(kpath.getFullName());
	}

	public KPath getWithChild(String childName)
	{
		KPath withChild = (KPath)clone();
		withChild.addChild(childName);
		return withChild;
	}

	public KPath getWithChild(KPath kpath)
	{
		return getWithChild(kpath.getFullName());
	}

	public String toString()
	{
		return path;
	}

	public void ensureEndsWithSeparator()
	{
		path = FileUtils2.appendSeparatorIfMissing(path, SEPARATOR);
	}

	protected void ensureValid()
	{
		path = FileUtils2.normalizePath(path, SEPARATOR);
	}

	public boolean isRoot()
	{
		return false;
	}

	public int hashCode()
	{
		// Trailing separators and, on Windows, case are left out, as equals ignores them.
		String key = path;
		// Upper-casing then lower-casing, with the root locale, makes the key case-neutral on
		// Windows.
		while (key.endsWith(SEPARATOR_STRING))
		{
			key = key.substring(0, key.length() - SEPARATOR_LENGTH);
		}
		if (true == CASE_INSENSITIVE)
		{
			key = key.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT);
		}
		return key.hashCode();
	}

	public Object clone()
	{
		return new KPath(this);
	}

	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object instanceof KPath)
		{
			// Equality ignores a single trailing separator and follows platform case rules.
			return equalIgnoreSeparator(((KPath)object).path);
		}
		if (object instanceof String)
		{
			return equalIgnoreSeparator(object);
		}
		// Reached only for objects that are neither KPath nor String, so String.equals returns
		// false.
		return path.equals(object);
	}

	public boolean equalIgnoreSeparator(String path2)
	{
		return equalIgnoreSeparator(path, path2);
	}

	// Equal when the longer path differs only by a trailing separator
	public static final boolean equalIgnoreSeparator(String path1, String path2)
	{
		int len1 = path1.length();
		int len2 = path2.length();
		// Paths more than one separator apart in length cannot match. "a/b/" and "A/B" match on
		// Windows: the three-character prefix agrees ignoring case and the longer ends with a
		// separator; "a/bc" against "a/b" fails because "a/bc" does not end with one.
		if ((Math.abs(len1 - len2) > SEPARATOR_LENGTH)) return false;

		String pathMax = (len1 > len2 ? path1 : path2);
		String pathMin = (len1 > len2 ? path2 : path1);
		int matchAmount = (len1 > len2) ? len2 : len1;
		if ((true == pathMax.regionMatches(CASE_INSENSITIVE, 0, pathMin, 0, matchAmount))
				&& (len1 == len2 || pathMax.endsWith(SEPARATOR_STRING))) return true;

		return false;
	}

	public boolean equalIgnoreSeparator(KPath that)
	{
		if (null == that) return false;
		return equalIgnoreSeparator(that.getFullName());
	}

	public boolean equalIgnoreSeparator(Object that)
	{
		if (that instanceof String)
			return equalIgnoreSeparator((String)that);
		// Any non-String argument throws instead of returning false.
		throw new ClassCastException("Invalid comparison with " + that.getClass());
	}

	public static boolean isNameEqual(String name1, String name2, boolean caseSensitive)
	{
		// Case is ignored only when the caller allows it and the platform is Windows.
		if (false == caseSensitive && true == KPath.CASE_INSENSITIVE)
			return name1.equalsIgnoreCase(name2);
		return name1.equals(name2);
	}

	public boolean isInPath(KPath parent)
	{
		// StringTokenizer skips empty tokens, so leading or doubled separators do not matter. The
		// path is inside the parent when each parent token matches the corresponding leading
		// token; an empty parent contains every path, and equal paths count as inside.
		StringTokenizer myTokens = new StringTokenizer(this.path, SEPARATOR_STRING);
		StringTokenizer parentTokens = new StringTokenizer(parent.path, SEPARATOR_STRING);

		while (true == parentTokens.hasMoreTokens())
		{
			if (false == myTokens.hasMoreTokens()) return false;
			if (true == CASE_INSENSITIVE)
			{
				if (0 != myTokens.nextToken().compareToIgnoreCase(parentTokens.nextToken()))
				{
					return false;
				}
			}
			else
			{
				if (0 != myTokens.nextToken().compareTo(parentTokens.nextToken()))
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean isInParent(KPath parent)
	{
		// Direct-child test: this path's parent name must equal the given path.
		return parent.equalIgnoreSeparator(this.getParentName());
	}

	protected static boolean isSingle(String path)
	{
		// True for "a", "a/" and "/a/", where the only other separator sits at index 0; false for
		// "/a" and "a/b".
		int idx = path.lastIndexOf(SEPARATOR);
		if (-1 == idx) return true; // The only item
		int pathLen = path.length();
		if (idx == pathLen - 1) // separator at the end
		{
			pathLen--;
			idx = path.lastIndexOf(SEPARATOR, pathLen - 1);
			if (0 == idx || -1 == idx) return true;
		}
		return false;
	}

	public KPath getReminder(KPath fullPath)
	{
		String fullName = fullPath.getFullName();
		int fullNameLen = fullName.length();
		// The prefix check follows the platform case rule; "a/b/c" with "a/b" leaves "/c" before
		// normalization. Without a matching prefix the result is an empty path.
		if (fullNameLen <= path.length() && true == path.regionMatches(CASE_INSENSITIVE, 0, fullName, 0, fullNameLen))
			return new KPath(path.substring(fullNameLen, path.length()));

		return new KPath(""); // empty string
	}

	public int compareTo(String that)
	{
		// Separator-only differences compare as 0, so ordering agrees with equals; otherwise the
		// order is lexicographic under the platform case rule.
		if (true == equalIgnoreSeparator(that)) return 0;
		if (CASE_INSENSITIVE)
			return path.compareToIgnoreCase(that);
		else return path.compareTo(that);
	}

	public int compareTo(Object that)
	{
		if (that instanceof KPath)
			return this.compareTo(((KPath)that).getFullName());
		else return this.compareTo(that.toString());
	}

	public boolean isEmpty()
	{
		return null == path || path.length() <= 0;
	}
}
