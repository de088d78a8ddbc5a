package com.zalrelix.filescan;

/**
 * An interface used to implement callbacks when a collection entry is found
 */
public interface FileCollectionIterate
{
	/**
	 * The method called when the item is found
	 *
	 * @param fe  The fileentry that was found
	 * @return where or not to continue iterating through the collection
	 */
	boolean process(FileEntry fe);
}
