package com.zalrelix.filescan;

/**
 * A do-nothing adapter for BackgroundFileListener that allows event methods to
 * be overridden selectively, rather than having to implement the interface.
 * All methods are void with an empty body.
 * 
 *
 */
public class BackgroundFileAdapter implements BackgroundFileListener 
{
	/**
	 * Events from a pass arrive on the scanner thread while it holds the scanner's monitor, so
	 * slow overrides delay pause and filter changes.
	 */
	public void fileChanged( FileEntry fe )		{}
	public void fileAdded( FileEntry fe )		{}
	public void fileRemoved( FileEntry fe )		{}
	public void scanStarting()					{}
	public void scanEnding()					{}
	public void scanReset()				    	{}
	public void fileSetStarting(String root)	{}
	public void fileSetEnding(String root)		{}
}
