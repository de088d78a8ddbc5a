/*
 * Keeps a sorted set of directory entries and finds them by File without first building an entry.
 * The list is its own comparator: findExisting puts the wanted name and path in fields, then
 * TreeSet.contains calls compare, which remembers the last entry it visited. FileEntryParent's
 * constructor calls getOrAdd for its parent, so ancestors are added before their children.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.util.Comparator;
import java.util.TreeSet;

public final class FileEntryParentList implements Comparator {
	private TreeSet entries = new TreeSet(this);

	private FileEntryParent lookupEntry = null;
	private String lookupPath, lookupName;

	/**
	 * Entries are ordered by name, then by full path, so folders with the same name under
	 * different parents stay distinct.
	 */
	public int compare(Object a, Object b) {
		int dif = 0;		
		if (a instanceof FileEntryParent) {
			if (b instanceof FileEntryParent) { // comparing two entries
				dif = a.toString().compareTo(b.toString());
				if (dif == 0) {
					StringBuffer pathA = new StringBuffer();
					StringBuffer pathB = new StringBuffer();
					((FileEntryParent) a).appendPath(pathA);
					((FileEntryParent) b).appendPath(pathB);
					dif = pathA.toString().compareTo(pathB.toString());
				}
			} else {
				// remember the compared entry so findExisting can return it
				lookupEntry = (FileEntryParent) a;
				dif = lookupName.compareTo(lookupEntry.getName());
				if (dif == 0) {
					StringBuffer path = new StringBuffer();
					lookupEntry.appendPath(path);
					dif = lookupPath.compareTo(path.toString());
				}
			}
		} else {
			// remember the compared entry so findExisting can return it
			lookupEntry = (FileEntryParent) b;
			dif = lookupName.compareTo(lookupEntry.getName());
			if (dif == 0) {
				StringBuffer path = new StringBuffer();
				lookupEntry.appendPath(path);
				dif = lookupPath.compareTo(path.toString());
			}
		}
		return dif;
	}

	protected int entryCount() {
		return entries.size();
	}

	protected FileEntryParent findExisting(File file) {
		if (file == null)
			return null;
		lookupPath = file.getAbsolutePath();
		lookupName = file.getName();
		// A root such as / has an empty name, and root entries are named by their absolute path,
		// so the lookup name does the same.
		if (lookupName.length() == 0)
			lookupName = lookupPath;
		// When contains finds a match, the last compare returned 0, so lookupEntry holds the
		// matching entry.
		if (!entries.contains(file))
			return null; // not found
		return lookupEntry;
	}

	protected FileEntryParent getOrAdd(File file) {
		if (file == null)
			return null;
		FileEntryParent result = findExisting(file);
		if (result != null)
			return result;
		result = new FileEntryParent(this, file);


		if (entries.add(result) == false)
			return null;
		return result;
	}
	
	protected void removeEntry(FileEntryParent entry) {
		entries.remove(entry);
	}
	protected void retainEntry(FileEntryParent entry) {
		if(entry==null) return;
		entry.retain();		
	}
	protected void releaseEntry(FileEntryParent entry) {
		if(entry==null) return;
		entry.release(this);
	}

}
