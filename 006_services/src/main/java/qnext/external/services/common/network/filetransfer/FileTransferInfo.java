package qnext.external.services.common.network.filetransfer;

import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.path.SeparatedPath;
import qnext.peernode.transfer.FileEvent;

/**
* Basic information and util methods about the file being transferred.
*/
public class FileTransferInfo
{
	FileEvent event;
	FilePath path;
	SeparatedPath destinationPath;
	
	/**
	* C'tor
	*/
	public FileTransferInfo(FileEvent ev)
	{
		setEvent(ev);
	}
	
	/**
	* Gets the source file path.
	*
	* @return the source file path.
	*/
	public FilePath getPath()
	{
		return path;
	}
	
	public SeparatedPath getDestination()
	{
		return destinationPath;
	}
	
	/**
	* Gets the percentage of completeness
	*
	* @return the percent of transfer completeness
	*/
	public int getPercent()
	{
		return event.getPercent();
	}
	
	/**
	* Gets the unique ID of this transfer action.
	*
	* @return the ID
	*/
	public int getUid()
	{
		return event.getUID();
	}
	
	/**
	* Gets the current transfer speed in bytes per second
	*
	* @return the number of bytes per second
	*/
	public int getBps()
	{
		return event.getBPS();
	}
	
	/**
	* Gets the size of the file
	*
	* @return the size of the file
	*/
	public long getSize()
	{
		return event.getSize();
	}
	
	/**
	* Gets the current status of the transfer
	*
	* @return the status of the transfer
	*/
	public int getStatus()
	{
		return event.getStatus();
	}
	
	/**
	* Gets the reason why this transfer failed.
	*
	* @return the reason for failure
	*/
	public int getReason()
	{
		return event.getReason();
	}
	
	/**
	* Tests if this transfer is send or receive one.
	*
	* @return true if the file is being sent, false otherwise.
	*/
	public boolean isSender()
	{
		return event.isSender();
	}
	
	/**
	* Tests if this transfer action is still alive.
	*
	* @return true if transfer is alive.
	*/
	public boolean isActive()
	{
		return event.isActive();
	}
	
	/**
	* Indicates if the transfer is currently in-progress.
	*
	* @return true if the file is transferring, false otherwise
	*/
	public boolean isProcessing()
	{
		return event.isProcessing();
	}
	
	/**
	* Tests if the transfer is paused.
	*
	* @return true if it is paused.
	*/
	public boolean isPaused()
	{
		return event.isPaused();
	}
	
	/**
	* Gets the number of bytes processed.
	*
	* @return transferred bytes count.
	*/
	public long getBytesProcessed()
	{
		return event.getBytesProcessed();
	}
	
	/**
	* Gets the number of existing bytes.
	*
	* @return existing bytes count.
	*/
	public long getBytesExisting()
	{
		return event.getBytesExisting();
	}
	
	/**
	* Tells whether the receive file was opened.
	*
	* @return the receive-file-opened flag of the event.
	*/
	public boolean isReceiveFileOpened()
	{
		return event.getReceiveFileOpened();
	}
	
	/**
	* Cancels this transfer.
	*/
	public void cancel()
	{
		event.cancel();
	}
	
	/**
	* Sets this transfer to pause state.
	*/
	public void pause()
	{
		event.pause();
	}
	
	/**
	* Removes pause, allowing this transfer to flow once again.
	*/
	public void unpause()
	{
		event.unpause();
	}
	
	/**
	 * The null check comes after the assignment, so a null event throws but leaves the field null.
	 */
	void setEvent(FileEvent ev)
	{
		this.event = ev;
		
		if (event == null)
		{
			throw new NullPointerException("event cannot be null");
		}
		
		// The source path is the send path for outgoing transfers and the receive path for
		// incoming ones.
		if (event.isSender())
		{
			path = new FilePath(event.getSendPath());
		}
		else
		{
			path = new FilePath(event.getReceivePath());
		}
		
		destinationPath = new SeparatedPath(event.getDestinationPath());
	}
	
	/**
	 * Statuses 11, 10 and 3 count as final; updateEvent fires onComplete and drops receive
	 * registrations on them.
	 */
	public static boolean isFinalStatus(int status)
	{
		return (status == 11) || (status == 10) || (status == 3);
	}
	
	/**
	 * Throws if the event was never set, since every getter reads it.
	 */
	public String toString()
	{
		return "src=" + getPath() + ";"
			+ " dst=" + getDestination() + ";"
			+ " send=" + isSender() + ";"
			+ " status=" + getStatus() + ";"
			+ " reason=" + getReason() + ";"
			+ " alive=" + isActive() + ";"
			+ " proc=" + isProcessing();
	}
}
