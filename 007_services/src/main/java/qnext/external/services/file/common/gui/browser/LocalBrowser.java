/*
 * Browses the local disk with no network round trip. sendCommand2 calls setIncomingData2 directly,
 * which lists a directory, makes it current and has the parent reload the table. Browsing starts
 * at the first FileSystemView root. The height of the root's icon is measured once and returned by
 * getIconSize.
 */
package qnext.external.services.file.common.gui.browser;

import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.operation.FsOperationHandler;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

import sun.awt.shell.ShellFolder;

public class LocalBrowser extends BrowserBase {

	private FileSystemView fileSystemView;

	private File[] roots;
	private File root;
	private int iconSize;

	public LocalBrowser(FileTableController parent) {
		this.parent = parent;
		fileSystemView = FileSystemView.getFileSystemView();
		roots = fileSystemView.getRoots();
		// Assumes the view reports at least one root.
		root = roots[0];
		if (DebugFlags.debugFileSystem) {
			DebugLog.debug(DebugFlags.tempDir, "currentFileSystemRoot is:" + root + 
					" instance: " + root.getClass());
		}
		// The default of 70 stays if reading the root icon throws.
		iconSize = 70;
		try {
			if (root instanceof ShellFolder) {
				ShellFolder sf_root = (ShellFolder)root;
				iconSize = (new ImageIcon(sf_root.getIcon(true), sf_root.getFolderType())).getIconHeight();
			} else {
				iconSize = FileSystemView.getFileSystemView().getSystemIcon(root).getIconHeight();
			}
		} catch (Throwable t) {
			DebugLog.log(t, DebugLog.Level.ERROR);
		}
	}

	@Override
	protected void sendCommand2(int cmdId, Object data) {
		setIncomingData2(data, cmdId);
	}

	@Override
	public void setIncomingData2(Object o, int command) {
		// Null means the root. Anything that is not a File is logged and ignored, and the logic
		// notice below is then skipped too.
		if (null == o) {
			o = root;
		} else if (false == o instanceof File) {
			DebugLog.log("Invalid incomming data: " + o, DebugLog.Level.ERROR, true);
			return;
		}
		LocalPath path = new LocalPath((File)o);
		Vector contents = FsOperationHandler.listFiles(path, 1);
		// A null listing leaves the current path and items unchanged. If the path is still valid,
		// the parent is sent a status request for a copy of it.
		if (null != contents) {
			super.setCurrentPath(path);
			items.removeAllElements();
			items.addAll(contents);
			parent.reloadItems();
		} else if (path.isValid()) {
			parent.sendStatus(new LocalPath(path));
		}
		// Code 82 goes to the logic layer after every accepted request, whether or not the listing
		// succeeded.
		TransferCodes logic = parent.getLogic(); 
		if (logic != null) {
			logic.convert(82, null);
		}
	}
	
	@Override
	public void refresh() {
		if (getCurrentPath() != null) {
			// Re-lists the current directory as command 2. currentPath must be a LocalPath.
			setIncomingData2(((LocalPath)getCurrentPath()).getFile(), 2);
		}
	}
	
	/**
	 * Like refresh, but it does not change the path, reload the table or notify the logic layer.
	 */
	public void reloadFromCache() {
		LocalPath path = (LocalPath)getCurrentPath();
		if (getCurrentPath() != null) {
		    Vector contents = FsOperationHandler.listFiles(path, 1);
		    if (null != contents) {
		    	items.removeAllElements();
		    	items.addAll(contents);
		    } else if (path.isValid()) {
		      parent.sendStatus(path);	      
		    }
		}
	}
	
	
	public int getIconSize() {
		return iconSize;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public KPath getRootPath() {
		return new LocalPath(root);
	}
}
