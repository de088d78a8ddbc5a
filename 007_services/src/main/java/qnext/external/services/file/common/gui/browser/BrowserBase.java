/*
 * Holds the listing of one directory for a file table and keeps it in step with incoming data.
 * Subclasses fetch entries through sendCommand2 and deliver them to setIncomingData2. The helpers
 * here turn resource records into PersistentFile entries in the shared items vector and ask the
 * parent controller to reload. A delayed task guards one pending request: startTimeout stores its
 * status and starts the task, enableFileExplorer stops it when an answer arrives, and handle runs
 * if it expires. Subclasses must set parent, because the timeout and reload paths call it.
 */
package qnext.external.services.file.common.gui.browser;

import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.callback.Converter;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.external.util.worker.queue.MessageHandler;
import qnext.external.services.lib.external.util.worker.timer.DelayedTask;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;

public abstract class BrowserBase implements Resettable, MessageHandler {

	protected Converter sender;
	protected Vector items;
	protected FileTableController parent;
	
	private KPath currentPath;
	protected DelayedTask timeoutThread;

	private KMessageStatus pendingStatus;
	
	protected BrowserBase() {
		// The task gets this object as its handler, so handle runs once DebugFlags.timeoutResponse
		// has elapsed after start. This constructor does not set parent.
		timeoutThread = new DelayedTask("TimeOut Thread for explorer", DebugFlags.timeoutResponse, this);
		items = new Vector();
	}
	
	protected abstract void sendCommand2(int cmdId, Object cmdParam);
	
	public Vector getItems() {
		return items;
	}
	
	public KPath getCurrentPath() {
		return currentPath;
	}
	
	protected final void setCurrentPath(KPath setTo) {
		if (DebugFlags.debugBrowse) {
			StringBuilder sb = new StringBuilder();
			sb.append(" Change Path Current to ");
			sb.append(setTo);
			DebugLog.debug(DebugFlags.logPath, sb.toString());
		}
		currentPath = setTo;
	}
	
	public abstract void setIncomingData2(Object json_response, int responseType);
	
	public void refresh() {
		
	}
	
	public void browse(KPath path, boolean recursive) {
		
	}
	
	public void dispose() {
		CollectionUtil.dispose(timeoutThread);
		CollectionUtil.dispose(items);
	}

	
	// Called when the request timeout expires
	public void handle(Object o) {
		if (DebugFlags.debugTimeout) {
			StringBuilder dbg = new StringBuilder();
			dbg.append(" Timeout for browse is expired. Enabling remote fileexplorer.");
			DebugLog.debug(DebugFlags.tempDir,dbg.toString());
		}
		// The status stored by the last successful startTimeout is reported with code 2002. The
		// table is refreshed even when there is no logic object.
		TransferCodes logic = parent.getLogic();
		if (logic != null) {
			logic.convert(2002, pendingStatus);
		}
		parent.fireRefresh(); 
	}
	
	public void enableFileExplorer() {
		timeoutThread.stop();
	   	// The timer is stopped on the calling thread, but the refresh is queued to the UI thread
	   	// through SkinUtils.
	   	SkinUtils.invokeLater(new Runnable() {
	   		public void run() {
		   		parent.fireRefresh();
	   		}
	   	});		
	}		
	
	public void cancelTimeout() {
		timeoutThread.restart();
	}
	
	public boolean startTimeout(KMessageStatus status) {
		boolean result = false;
		// Only one request may be pending. If the task is already running, pendingStatus is kept
		// and false is returned, so callers must not send their command.
		if (false == timeoutThread.isRunning()) {
			pendingStatus = status;
			timeoutThread.start();
			parent.fireRefresh(); 
			result = true;
		} else {
			DebugLog.log("Timeout is already started!", DebugLog.Level.WARNING, true);
		}
		return result;
	}
	
	public boolean addEntryFromResource(FileResource add, KPath search) {
		boolean isNewEntry = false;
		// An entry is added only when search.isInParent(currentPath) is true. The table is
		// reloaded in either case.
		if (true == search.isInParent(currentPath)) {
			PersistentFile newChild = null;
			// Entries are matched by name only. An existing entry with the same name is replaced
			// and the method returns false; e.g. adding b to [a, b, c] gives [a, c, b].
			PersistentFile prev = findFileByName(add.getName(), -1, null);
			if (search instanceof LocalPath) {
				// Local entries are built straight from the file on disk and get flag value 8 on
				// their path. Remote ones are placed under the parent of search.
				newChild = createPersistentFileFromPath((LocalPath)search);
				newChild.getPathSystem().setFlags(8);
			} else {
				newChild = createPersistentFile(new ShareVirtualPath(search.getParent()), add);
			}

			isNewEntry = true;
			if (null != prev) {
				items.remove(prev);
				isNewEntry = false;
			}

			items.add(newChild);
		}

		parent.reloadItems();
		return isNewEntry;
	}
	
	public void convertResources(ShareVirtualPath baseDirectory, Vector list, Vector out) {
		// out is cleared first, so passing items rewrites the listing. Each list element must be a
		// ResourceData, or the cast fails.
		out.removeAllElements();
		for (int i = 0; i < list.size(); i++) {
			out.add(createPersistentFile(baseDirectory, (ResourceData)list.elementAt(i)));
		}
	}
	
	public PersistentFile createPersistentFile(ShareVirtualPath baseDirectory, ResourceData resource) {
		return new PersistentFile(baseDirectory, resource);
	}
	
	public PersistentFile createPersistentFileFromPath(LocalPath path) {
		return new PersistentFile(path.toFile());
	}
	
	public void updateList(KFSListResource response) {
		convertResources(response.getPathVirtual(), response.getList(), items);
	}
	

	public void updateContents(KFSStatusMessage statusResponse) {
		if (null != statusResponse) {

			Object res = statusResponse.getResource();
			if (null != res && res instanceof FileResource) {
				FileResource payload = (FileResource)res;
				// An entry with the same name is updated in place with the new time and size. Only
				// unknown names go through addEntryFromResource.
				PersistentFile child = findFileByName(payload.getName(), -1, null);
				if (null != child) {
					child.setLastModified(payload.getLastModified());
					child.setLength(payload.getSize());
				} else {
					// Any exception thrown while reading the status path or adding the entry is
					// logged and dropped.
					try {
						addEntryFromResource(payload,
								statusResponse.getMessageStatus().getPath());
					} catch (Exception e) {
						DebugLog.log("NPE in FileSystemModel::updateContents when try to get parent path",
								DebugLog.Level.ERROR, false);
					}
				}
			} else {
				DebugLog.log("NPE in FileSystemModel::updateContents Response is null or wrong instance",
						DebugLog.Level.ERROR, false);
			}
		} else {
			DebugLog.log("NPE in FileSystemModel::updateContents KFSResponse is null", DebugLog.Level.ERROR, false);
		}
	}
	
	public PersistentFile findFile(KPath search) {
		KPath desc;
		for (int i = 0; i < items.size(); i++) {
			Object curObj = items.elementAt(i);
			if (null != curObj && curObj instanceof PersistentFile) {
				PersistentFile curFile = (PersistentFile)curObj;
				desc = null;
				// The virtual path is preferred. If reading it throws, the system path is compared
				// instead, ignoring separator differences.
				try {
					desc = curFile.getVirtualPath();		
				} catch (Exception e) {
					desc = curFile.getPathSystem();
				}
				if (desc.equalIgnoreSeparator(search)) {
					return curFile;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first entry in list order whose name matches target. It skips index skipIndex
	 * (-1 skips none) and writes the match's index to found[0] when found is given. E.g. for [a,
	 * b, a] with target a and skipIndex 0, the entry at index 2 is returned and found[0] becomes
	 * 2. With no match it returns null and leaves found untouched. Every element must be a
	 * PersistentFile.
	 */
	public PersistentFile findFileByName(String target, int skipIndex, int[] found) {
		int curIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			if (i == skipIndex) {
				continue;
			}
			curIndex = i;
			PersistentFile curItem = (PersistentFile)items.elementAt(i);
			if (true == KPath.isNameEqual(curItem.getName(), target,  false)) {
				if (null != found) {
					found[0] = curIndex;
				}
				return curItem;
			}
		}
		return null;
	}
	
	public abstract KPath getRootPath();
}
