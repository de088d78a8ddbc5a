package com.zalrelix.filescan;

import java.io.File;

//
// A file entry holds information about a particular
//  file or directory.  It does not include file related
//  information (i.e.. size, extension, etc.)
//
public final class FileEntryParent {
	private String name;
	private FileEntryParent parent;
	private int refCount = 0;

	/**
	 * The parent is looked up or added first, so every ancestor exists in the list before this
	 * entry; a root (no parent file) keeps its full absolute path as its name.
	 */
	protected FileEntryParent(FileEntryParentList entryList, File file) {
		parent = entryList.getOrAdd(file.getParentFile());
		name = new String( (parent!=null) ? file.getName() : file.getAbsolutePath() );
	}
	
	public String toString() {
		return name;
	}
	protected String getName() {
		return toString();
	}
	protected FileEntryParent getParent() {
		return parent;
	}
	
	/**
	 * Retaining walks up the chain, so each ancestor's count includes every retained descendant.
	 */
	protected void retain() {
		refCount++;
		if(parent!=null) parent.retain();
	}
	/**
	 * Removed from the list once the count reaches zero; the release then still walks up so
	 * ancestors drop this reference too.
	 */
	protected void release(FileEntryParentList entryList) {
		refCount--;
		if(refCount==0) entryList.removeEntry(this);
		if(parent != null) parent.release(entryList);			
	}

	
	protected void appendPath(StringBuffer path) {
		// call parent entries... so that name is added last
		if(parent!=null) {
			parent.appendPath(path);
			// A separator is added only when the parent path doesn't already end in one, as a root
			// like "C:\" does.
			if(path.charAt(path.length()-1)!=File.separatorChar) path.append(File.separator);
		} 
		path.append(name);
	}
	
}
