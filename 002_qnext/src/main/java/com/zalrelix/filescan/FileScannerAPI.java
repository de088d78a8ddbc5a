/*
 * Public entry point onto a FileCollection. Each method forwards to one call on the collection
 * passed to the constructor and adds no checks or locking of its own.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//
// The scanner API is NOT synchronized.
//
public final class FileScannerAPI {
	private FileCollection collection;

	protected  FileScannerAPI(FileCollection collection_p) {
		collection = collection_p;
	}
	
	public int size() { return collection.size(); }
	
	public FileEntry get(File file) { return collection.findByFile(file); }
	
	public FileEntry[] find(String name_pattern, boolean include_de_p) 
		{ return collection.listMatching(name_pattern, include_de_p); }
		
	/**
	 * Lists entries below rootEntry whose names fit name_pattern. The flags pass unchanged to
	 * listChildren.
	 */
	public FileEntry[] find(FileEntry rootEntry, String name_pattern, boolean recurse, boolean de_p) { 		
		return collection.listChildren(rootEntry,name_pattern,recurse,de_p);
	}
	
	public void add(File file, MetaDataSerialize metaSerializer, Object metaData) { 
		// Forwards to addOrUpdate with fixed trailing arguments true and null, which callers of
		// this API cannot change.
		collection.addOrUpdate(file,metaSerializer,metaData,true,null); 
	}
	
	public boolean remove(FileEntry delFile) { return collection.removeEntry(delFile); }
	
	public FileEntry[] remove(FileEntry rootEntry, String name_pattern, boolean recurse, boolean de_p) { 		
		return collection.removeChildren(rootEntry,name_pattern,recurse,de_p);
	}
	
	public void clear() { collection.clearAll(); }
	
	/**
	 * write and read both forward a MetaDataSerialize, which turns each file's metadata into bytes
	 * and back. The test passes the same instance to both.
	 */
	public void write(MetaDataSerialize metaSerializer, OutputStream outStream) throws IOException {
		collection.save(metaSerializer,outStream);
	}
	
	public void read(MetaDataSerialize metaSerializer, InputStream inStream) throws IOException {
		collection.load(metaSerializer,inStream);
	}
	
	public void iterate(FileEntry rootEntry, String pattern, boolean recurseSubFolders, boolean includeDirectories, FileCollectionIterate iterator) {
		collection.iterateChildren(rootEntry, pattern, recurseSubFolders, includeDirectories, iterator); 
	}
	
	public void iterate(String pattern, boolean includeDirectories, FileCollectionIterate iterator) {
		collection.iterateMatching(pattern,includeDirectories,iterator);
	}
	
	public void refreshImmediately(File file_or_folder, BackgroundFilter refreshFilter) {
		collection.scanWithFilter(file_or_folder, refreshFilter);
	}
	
}
