/*
 * Pairs a comparator-ordered TreeSet with a Vector. The set decides uniqueness, size, contains,
 * first and last, while the Vector keeps insertion order for iterator. add and remove change the
 * Vector only when the set changed.
 */
package com.zalrelix.filescan;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class FileTreeSet {
	private TreeSet sortedSet;
	private Vector list = new Vector();
	
	public FileTreeSet(Comparator comparator) {
		sortedSet = new TreeSet(comparator);
	}
	public boolean add(Object obj) { 
		if(sortedSet.add(obj)) {
			list.add(obj);
			return true;
		} else return false;
	}
	public boolean remove(Object obj) {
		if(sortedSet.remove(obj)) {
			list.remove(obj);
			return true;
		} else return false;
	}
	public Iterator iterator() { return list.iterator(); }	
	public int size() { return sortedSet.size(); }
	public boolean contains(Object obj) { return sortedSet.contains(obj); }
	public Object first() { return sortedSet.first(); }
	public Object last() { return sortedSet.last(); }	
}
