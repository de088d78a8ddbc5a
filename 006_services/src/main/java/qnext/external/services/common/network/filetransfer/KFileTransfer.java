package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.external.services.common.ServiceBootstrap;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.path.SeparatedPath;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
* Basic qnext.external.services.common.network.filetransfer API class
*/
public class KFileTransfer implements FileTransferAPI.FileTransferMonitor
{
	/**
	* Default file replacement policy.
	*/
	public static final int QUERY_REPLACE = 0;
	
	/**
	* Auto-replace.
	*/
	public static final int AUTO_REPLACE = 1;
	
	private static final boolean TRACE_ENABLED = false;
	private static final String TRACE_CATEGORY = "FileTransfer";
	
	// init static fields	
	static
	{
		// Runs once when the class is first loaded.
		if (null != ServiceBootstrap.STARTUP_MESSAGE)
		{
			ServiceBootstrap.printBanner();
		}
	}
	
	/**
	* The list of files added for transfer and not received or canceled yet.
	*/
	private final LinkedList registeredFiles = new LinkedList();
	
	private final Object eventLock = new Object();
	private final Object confirmLock = new Object();

	/**
	* The interface to file transfer service in peer node.
	*/
	private FileTransferAPI transferApi;
	
	private FileTransferListener listener;
	
	private boolean serverSide;
	
	/**
	* API function that is called when transfer is created or updated.
	*/
	public void updateEvent(FileEvent event, boolean noPercentChange)
	{
		// Holding eventLock keeps the update and completion steps for one event together, and
		// events are handled one at a time.
		synchronized (eventLock)
		{
			if (event != null)
			{
				// The event is wrapped once so the update and completion callbacks get the same
				// info object.
				final FileTransferInfo info = wrap(event);
				
				// dispatch event in Swing thread
				if (!SwingUtilities.isEventDispatchThread())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								// The listener is read when the task runs, so it may differ from
								// the one set when the event arrived.
								if (listener != null)
								{
									listener.onUpdate(info, noPercentChange);
								}
							}
							catch (Throwable e)
							{
								DebugLog.logExceptionAt(e, DebugLog.LogLevel.EXCEPTION);
							}
						}
					});
				}
				else if (listener != null)
				{
					listener.onUpdate(info, noPercentChange);
				}
				
				// fire event on completion
				if(FileTransferInfo.isFinalStatus(event.getStatus()))
				{
					// remove from list when this is final event
					if (!event.isSender())
					{
						removeRegistered(event.getReceivePath());
					}
					
					// dispatch event in Swing thread
					if (!SwingUtilities.isEventDispatchThread())
					{
						// Posted after the onUpdate task, so invokeLater ordering delivers
						// onComplete after the last update.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								try
								{
									if (listener != null)
									{
										listener.onComplete(info);
									}
								}
								catch (Throwable e)
								{
									DebugLog.logExceptionAt(e, DebugLog.LogLevel.EXCEPTION);
								}
							}
						});
						
					}
					else if (listener != null)
					{
						listener.onComplete(info);
					}
				}
			}
		}
	}
	
	/**
	* Asynchronous callback to find out if the progress monitor desires to receive a particular
	* file.
	*
	* @param event The event object which is partially filled with info
	*              about the file transfer yet to be processed.
	* @return true to receive, false to refuse the receipt.
	*/
	public boolean confirmReceive(FileEvent event)
	{
		// Unlike updates, this runs the listener on the calling thread and blocks until it
		// answers.
		synchronized (confirmLock)
		{
			// With no listener, or if the listener throws, the file is accepted.
			boolean receive = true;
			
			if (listener != null)
			{
				try
				{
					receive = listener.onConfirmReceive(wrap(event));
				}
				catch (Throwable e)
				{
					DebugLog.logExceptionAt(e, DebugLog.LogLevel.EXCEPTION);
				}
			}
			
			return receive;
		}
	}
	
	/**
	* Initializes this transfer.
	*
	* @param api this application's CommonAPI reference.
	* @return true if the transfer object has been successfully initialized, false otherwise.
	*/
	public boolean init(CommonAPI api)
	{
		boolean ret = false;
		
		try
		{
			Object pnapi = null;
			
			// Any other API type leaves transferApi unset and returns false.
			if (api instanceof ClientAPI)
			{
				pnapi = ((ClientAPI) api).accessPeerNodeAPI("File Transfer");
				serverSide = false;
			}
			else if (api instanceof ServiceAPI)
			{
				pnapi = ((ServiceAPI) api).accessPeerNodeAPI("File Transfer");
				serverSide = true;
			}
			
			if (pnapi instanceof FileTransferAPI)
			{
				transferApi = (FileTransferAPI)pnapi;
				ret = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		
		return ret;
	}
	
	public boolean isServerSide()
	{
		return serverSide;
	}
	
	/**
	* Sets a listener to get notified when transfer event is updated.
	*
	* @param ftlistener the listener to register.
	*/
	public void setFileListener(FileTransferListener ftlistener)
	{
		listener = ftlistener;
	}
	
	/**
	* Sends the file to the peer node.
	*
	* @param contextId the context id that is passed as is within the callback to identify
	*                  the context in terms of this application.
	* @param source the local file to transfer.
	* @param destination the file or directory on the receiving side of the pipe. The receiving peer
	*                    will be subject to the path syntax compatible with its OS and not the sending peer.
	* @param fileReplacePolicy the file replacement policy. Can be QUERY_REPLACE or AUTO_REPLACE.
    * @return true if file to transfer exists, false otherwise.
	*/
    public boolean sendFileAbsolute(int contextId, SeparatedPath source, 
			SeparatedPath destination, int fileReplacePolicy)
	{
		boolean ret = false;
		
		if (transferApi != null)
		{
			// A source with no parent path is sent relative to the root separator.
			String abs = source.getParentPath();
			if (abs.length() == 0)
			{
				abs = SeparatedPath.getSeparator();
			}
			
			// Changes the caller's destination object.
			destination.trimTrailingSeparator();
			
			ret = transferApi.sendFile(contextId, source.getPath(), abs, destination.getPath(),
				this, true, fileReplacePolicy);
		}
		
		return ret;
	}
	
	/**
	* Informs transfer service that the file is ready to receive on subsequent lookup.
	* Do not forget to call this function when the download is finished.
	*
	* @param filePath the absolute pathname that the engine must find when looking for the file.
	*/
	public void registerFile(SeparatedPath filePath)
	{
		if (transferApi != null)
		{
			// The service is told first, then the path is recorded locally so unregisterAll and
			// dumpRegisteredFiles can find it.
			transferApi.registerFile(filePath.getPath(), this);
			synchronized (registeredFiles)
			{
				if (null != ServiceBootstrap.BANNER_MESSAGE)
				{
					DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
						"****** " + getSideName() + " - Adding: " + filePath);
				}
				// Duplicates are kept; each removal takes out one entry.
				registeredFiles.add(filePath.getPath());

			}
		}
	}
	
	/**
	* Removes the previously registered file.
	*/
	public void unregisterFile(SeparatedPath filePath)
	{
		removeRegistered(filePath.getPath());
	}
	
	/**
	* Finds the latest transfer event for a file registered for receive.
	*
	* @param contextId the context id to test.
	* @param filePath the absolute path name of the file being transferred or to be transferred.
	*                 This must be the same pathname that was registered during the
	*                 file download.
    * @param deleteIfCompleted if true, the event will be deleted if it is completed, failed or canceled.
	* @return a FileTransferInfo object if such event is found, null if not.
	*/
    public FileTransferInfo findAbsoluteEvent(int contextId, SeparatedPath filePath, boolean deleteIfCompleted)
    {
		FileEvent event = null;
		
		if (transferApi != null)
		{
			event = transferApi.findAbsoluteEvent(contextId, filePath.getPath(), deleteIfCompleted);
		}
		
		return (event != null) ? wrap(event) : null;
	}
	
	/**
	* Adds the path-file tagName info to receive tagName path
	*/
	public void addTagName(int contextId, String tagname, FilePath fpath)
	{
		// Throws if init has not set transferApi.
		String abs = fpath.getNormalizedPath(false);
		transferApi.addVirtual(contextId, tagname, abs);
	}
	
	/**
	* Remove the tagName info from receive tagName path
	*/
	public void removeTagName(int contextId, String tagname)
	{
		transferApi.removeVirtual(contextId, tagname);
	}
		
	/**
	* get the real path of source file and link path (real_path + link_tail)
	* if the root of receive path is not registered, return null
	*/
	public FilePath getSystemPathFromTag(int contextId, SeparatedPath rpath)
	{
		String tagname = rpath.getRoot();
		String linkTail = rpath.getPath();
		FilePath fpath = null;
				
		try
		{
			String abs = transferApi.getVirtual(contextId, tagname);
			// find the tag and add tail to get the source path of link file
			if(null != abs)
			{
				fpath = new FilePath(abs);
				// The tail is the full path minus its root; e.g. root "docs" and path
				// "docs/a/b.txt" give "/a/b.txt" appended to the stored path.
				fpath.append2(linkTail.substring(tagname.length()));
			}
			else
			{
				DebugLog.log("Can't find virtual path from FTAPI, it is allready removed : " + rpath,
						DebugLog.LogLevel.WARNING,
						false);
			}				
		}
		catch (Throwable t)
		{
			// Any failure, including an uninitialized transferApi, yields null.
			t.printStackTrace();
		}
		
		return fpath;
	}
	
	/**
	* Check whether the path is existed in linked mapping
	*/
	public boolean isExistVirtualPath(int contextId, SeparatedPath rpath)
	{
		String tagname = rpath.getRoot();
		try
		{		
			String abs = transferApi.getVirtual(contextId, tagname);
			if(null == abs)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		return false;
	}	
	
	/**
	* Confirms the folder monitor listener that the received file has been viewed and can be removed if needed.
	*
	* @param file the file to confirm
	*/
	public void confirmView(File file)
	{
		transferApi.confirmView(file);
	}
	
	/**
	* Wraps the event received from the service.
	*/
	private FileTransferInfo wrap(FileEvent event)
	{
		FileTransferInfo info = new FileTransferInfo(event);
		info.setEvent(event);
		return info;
	}

	public static void conditionalTrace(String msg)
	{
		if ((null != ServiceBootstrap.STARTUP_MESSAGE) && DebugLog.isTraceEnabled(TRACE_CATEGORY, false))
		{
			DebugLog.trace(ServiceBootstrap.STARTUP_MESSAGE, msg);
		}
	}
	
	/**
	* This function is to be called on close or crash. Logs the leftover files in registry. 
	*/
	public void dumpRegisteredFiles()
	{
		if (null != ServiceBootstrap.BANNER_MESSAGE)
		{
			synchronized (registeredFiles)
			{
				if (registeredFiles.size() > 0)
				{	
					DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
						"==================== " + getSideName() + " - dumpRegisteredFiles() ====================");					
					DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
						"!!! There are " + registeredFiles.size() + " unregistered files left:");
					for (Iterator i = registeredFiles.iterator(); i.hasNext(); )
					{
						DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE, "   " + i.next());
					}
					DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
						"========================== dumpRegisteredFiles() =======================");
				}
				else
				{
					DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
						"==================== " + getSideName() + " - dumpRegisteredFiles() - NO ===============");					
				}
			}
		}
	}

	/**
	 * Registrations are dropped at the service, but the local list is left untouched so a later
	 * dump still shows them.
	 */
	public void unregisterAll()
	{
		if (transferApi != null)
		{
			synchronized (registeredFiles)
			{
				for (Iterator i = registeredFiles.iterator(); i.hasNext(); )
				{
					String path = (String)i.next();
					transferApi.unregisterFile(path);
					if (null != ServiceBootstrap.BANNER_MESSAGE)
					{
						DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
							"****** " + getSideName() + " - Removing on close: " + path);
					}
				}
			}
		}
	}
	
	/**
	 * Called both on explicit unregister and when a received transfer reaches a final status.
	 */
	private void removeRegistered(String filePath)
	{
		if (transferApi != null)
		{
			transferApi.unregisterFile(filePath);
		}
		
		synchronized (registeredFiles)
		{
			if (null != ServiceBootstrap.BANNER_MESSAGE)
			{
				DebugLog.trace(ServiceBootstrap.BANNER_MESSAGE,
					"****** " + getSideName() + " - Removing: " + filePath);
			}
			registeredFiles.remove(filePath);
		}
	}

	private String getSideName()
	{
		return serverSide ? "Server" : "Client";
	}
	
	/**
	* Interface for monitoring file transfer events.
	*/
	public interface FileTransferListener
	{
		/**
		 * Notifies about the new or updated file transfer event.
		 *
		 * @param event the object with information about the transfer.
		 * @param renderingHint the flag passed on from the transfer service update.
		 */
		public void onUpdate(FileTransferInfo event, boolean renderingHint);
		
		/**
		 * Notifies about the event completion. To get its reason code and file path, check the {@code event}
		 * object.
		 *
		 * @param event the object with information about completed transfer.
		 */
		public void onComplete(FileTransferInfo event);
		
		/**
		 * Asynchronous callback to find out if the progress monitor desires to receive a particular
		 * file.
		 *
		 * @param event the object which is partially filled with info
		 *              about the file transfer yet to be processed.
		 * @return true to receive, false to refuse the receipt.
		 */
		public boolean onConfirmReceive(FileTransferInfo event);
	}
}
