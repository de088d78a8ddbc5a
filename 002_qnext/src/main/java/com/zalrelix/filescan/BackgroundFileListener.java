package com.zalrelix.filescan;

/**
 * Interface implemented to receive notification from a BackgroundFileScanner
 * 
 *
 */
public interface BackgroundFileListener 
{
	/**
	 * Notification that the machine is starting a new full pass through all filesystems
	 */
	public void scanStarting();

	/**
	 * Notification that processing for a directory is starting
	 * @param root the path to the directory being scanned
	 */
	public void fileSetStarting( String root );

	/**
	 * Notification that processing for a directory is ending
	 * @param root the path to the directory being scanned
	 */
	public void fileSetEnding( String root );
	
	/**
	 * Notification that the BackgroundFileScanner has reset, because a set of filters has changed.
	 * This event is delivered on the Background File Scanner's thread.
	 */
	public void scanReset();

	/**
	 * Notification that a pass is completed.
	 */
	public void scanEnding();
	
	/**
	 * Notification that a file has change since the last time it was seen
	 */
	public void fileChanged( FileEntry fe );
	/**
	 * Notification that a file has been found
	 */
	public void fileAdded( FileEntry fe );
	/**
	 * Notification that a file was removed
	 */
	public void fileRemoved( FileEntry fe );
}
