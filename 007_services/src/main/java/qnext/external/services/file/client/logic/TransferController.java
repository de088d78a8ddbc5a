/*
 * Coordinates a client's transfer queue with the tasks that feed it. Download, upload, retry and
 * auto-resume operations are created here, kept in three linked lists, each guarded by its own
 * lock, and removed again when they report back through the callback interfaces. Each new task
 * first reopens the queue and sends listener commands 900 and 1100, and every list change sends
 * 1100. Saved transfers are imported into one auto-resume task and exported back through
 * ClientConfiguration. A single shared iterator lets a finish callback that runs during a cancel
 * walk remove its task through that walk.
 */
package qnext.external.services.file.client.logic;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.logic.transferqueue.KFSTransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferCallback;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.io.FileList;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.services.api.ClientAPI;

public class TransferController implements Resettable, TransferOwner, 
TransferFlags, ItemCallback, UploadCallback, TransferCallback {

    /**
     * Keys this controller's saved transfers in the configuration and is passed on to the queue.
     */
    private int queueId;
    private KFSTransferQueue queue;
    /**
     * Shared by every upload task and reset by reset.
     */
    private RecursiveTraversal transferStatus;
    private FileTransferService transferSender;
    private TransferCodes listener;
    private TransferFilter connection;
    private PermissionManager permissions;
    
    /**
     * Each list is read and changed under its matching lock below, apart from the unlocked
     * emptiness check in isListIdle.
     */
    private LinkedList uploads, downloads, autoTasks;
    /**
     * Non-null only while cancelItems walks a list under that list's lock; the finish callbacks
     * remove their own task through it so the walk is not disturbed.
     */
    private ListIterator currentIterator;
    private final Object uploadLock = new Object();
    private final Object downloadLock = new Object();
    private final Object taskLock = new Object();
    
    /**
     * One instance reused for every restore, so restored items always share it.
     */
    private AutoResumeTransfer autoResumeTask;
    
    public TransferController(int queueId, ClientAPI clientApi, FileTransferService sender, 
            TransferCodes callback, TransferFilter connection, PermissionManager permissions){
        this.queueId = queueId;
        this.transferSender = sender;
        this.listener = callback;
        this.connection = connection;
        this.permissions = permissions;        
        this.queue = new KFSTransferQueue(queueId, clientApi, this, sender, callback, permissions);
        transferStatus = new RecursiveTraversal();
        uploads = new LinkedList();
        downloads = new LinkedList();
        autoTasks = new LinkedList();
        // The queue serves as both the error handler and the tag callback of the task.
        this.autoResumeTask = new AutoResumeTransfer(this, queue, queue, listener);
    }
    
    /**
     * Does nothing when the configuration holds no list for this queue id; otherwise the task is
     * marked running and registered before the saved list is imported into it, and
     * finishRecursion(false) is then called on it, the same step sendUpdate takes.
     */
    public void restoreTransfers(ClientConfiguration config) {
        List s = config.getServerTransfers(this.queueId);
        if (null != s) {
            resetProgress();
            autoResumeTask.setRunning();
        
            synchronized (this.taskLock) {
                autoTasks.add(autoResumeTask);
            }
            queue.importQueue(autoResumeTask, s);
            autoResumeTask.finishRecursion(false);
        }
    }
    
    /**
     * Stores the queue's exported list under this queue id, the counterpart of restoreTransfers.
     */
    public void saveTransfers(ClientConfiguration config){
        List list = queue.exportQueue();
        config.setServerTransfers(queueId, list);
    }
    
    public TransferManager getQueue() {    	
        return this.queue;
    }

    /**
     * Builds the vector handed to startDownload. A null or empty listing starts nothing. Inside
     * search results, the whole listing becomes one FileList of accessible entries; at the root,
     * each search-results entry is replaced by a FileList built from listener command 11000;
     * elsewhere the listing is used as it is. For example, a root listing [A, results, B], where
     * 11000 returns [a denied directory D, file F], gives [A, FileList[F], B].
     */
    public synchronized void onTransferStarted(ShareVirtualPath downloadPath,
                                               FileListing files, LocalPath destDir){
    	
    	Vector list = files.getFiles();
    	
    	if (list == null || list.size() <= 0) {
    		return;
    	}
    	
    	Vector v = null;
    	
        if (downloadPath.isSearchResults()) {					    		
    		Vector dirsAndFiles = filterAccessibleFiles(list);								
			FileList fList = new FileList(dirsAndFiles);
	    	v = new Vector();
	    	v.add(fList);			 
        } else {
    		// if on root
        	if (downloadPath.isRoot()) {
        		
        		v = new Vector();
        		
               // ensure that downloads from root include search results if they are found
        		for (int i = 0; i < list.size(); i++) {
        		
        			PersistentFile pf = (PersistentFile)list.get(i);
        		
        			if (pf.getVirtualPath().isSearchResults()) {
        			
        				Object temp = this.listener.convert(11000, null);
        			
        				if (null != temp && temp instanceof Vector) {        					
						    if (DebugFlags.debugDownload) {
						    	DebugLog.info("Download request for Search Results folder");
						    }
						    
        				 	Vector fromB = (Vector)temp;
        				 	Vector dirsAndFiles = filterAccessibleFiles(fromB);
        				 	v.add(new FileList(dirsAndFiles));
        				} else {
        					if (DebugFlags.debugDownload) {
            					DebugLog.warning("Request for Search Results contents is null ");
        					}
						}
					} else {
						v.add(pf);
					}
        		}
        	} else {
        		v = list;
        	}
        }
        
        if (v != null) {
        	startDownload(downloadPath, v, destDir);
        }
    }

    
    /**
     * Keeps every plain file, but keeps a directory only if the permission tree allows DOWNLOAD on
     * it; order is preserved, and every element must be a PersistentFile.
     */
    private Vector filterAccessibleFiles(Vector fromB){
    	Vector v = new Vector(fromB.size());
		
		for (int j = 0; j < fromB.size(); j++) {
        	
			PersistentFile pf = (PersistentFile)fromB.elementAt(j);
    	    	
    	    if (pf.isDirectory()) {	
    	       
    	    	boolean download = false;
    	       
    	        if (this.permissions.checkOperation(KFSOperation.DOWNLOAD, 
    	        		pf.getVirtualPath(), null).isSucceed()) {
    	        	download = true;
    	        }
			       
    	        if (download) {
    	        	v.add(pf);
    	        }
    	    } else {	    
    	    	v.add(pf);
    	    }
		}
		
		return v;
    }
    
    /**
     * Resets progress, then registers a new DownloadTask that reports back to this controller
     * through onItemReady.
     */
    private void startDownload(ShareVirtualPath downloadPath, Vector files, LocalPath destDir){
        resetProgress();        
        DownloadTask task = new DownloadTask(this, this.transferSender, this.queue, 
                this.queue, this.listener, downloadPath, files, destDir);
        
        synchronized (this.downloadLock) {
            downloads.add(task);
        }
    }
    
    /**
     * A null or empty listing is ignored; otherwise the upload task receives the shared traversal
     * state and permissions, and it is removed again in onUploadFinished.
     */
    public synchronized void onResourceAdded(FileListing files, ShareVirtualPath destDir){
        if (files != null && files.getFiles().size() > 0) {
            if (DebugFlags.debugUpload) {
    			DebugLog.logTo(DebugFlags.cacheDir, "Request upload to: " + destDir + 
    					DebugLog.formatList("Src:", files.getFiles(), 0));		    			
    		}            
            resetProgress();
            UploadTask task = new UploadTask(this, this.transferSender, this.queue, 
                    this.queue, this.listener, this.connection, 
                    this.transferStatus, this.permissions, files, destDir);
            synchronized (this.uploadLock) {
                uploads.add(task);
            }
        }
    }
    
    /**
     * Returns a new retry task that is already marked running and registered under the task lock,
     * after resetting progress as every new task does.
     */
    public RetryTransfer getTransferState(){
        resetProgress();
        RetryTransfer task = new RetryTransfer(this, queue, queue, listener);
        task.setRunning();
        synchronized (this.taskLock) {
            autoTasks.add(task);
        }
        
        return task;
    }
        
    public synchronized void sendUpdate(FileTransferOperation task){
        if (task == null) {
            return;
        }
        task.finishRecursion(false);
    }
    
    /**
     * Every new task passes through this step, which reopens the queue and sends commands 900 and
     * then 1100.
     */
    private void resetProgress(){
        this.queue.reopen();
        this.listener.convert(900, null);
        this.listener.convert(1100, null);
    }
    
    private void notifyChanged(){
        this.listener.convert(1100, null);
    }
    
    /**
     * With a null item, cancels every element and returns true; otherwise cancels each element
     * identical to the item and reports whether one was found. The walk stores its iterator in the
     * shared field under sync, so a finish callback fired by cancel on this thread removes its
     * element through that iterator; the field is cleared after the walk.
     */
    private boolean cancelItems(TransferOperationBase item, LinkedList src, Object sync){
        boolean returnResult = false;
        
        if (item == null) {
            synchronized (sync) {
                this.currentIterator = src.listIterator();
                while (this.currentIterator.hasNext()) {
                    ((TransferOperationBase)this.currentIterator.next()).cancel();
                }
                this.currentIterator = null;
            }
            
            return true;
        } 
        
        synchronized (sync) {
            this.currentIterator = src.listIterator();
            
            while (this.currentIterator.hasNext()) {
                TransferOperationBase current = (TransferOperationBase)this.currentIterator.next();
                // Tasks are matched by identity, not by equals.
                if (current == item) {
                    returnResult = true;
                    current.cancel();
                }
            }
            
            this.currentIterator = null;
        }
        
        return returnResult;
    }
        
    /**
     * The check is true when every task has finished. In that case only
     * the queue is cleared; otherwise running tasks are cancelled and dropped.
     */
    public synchronized void finishTransfer(){
        if (isIdle()) {
            queue.clearAll();
            listener.convert(1100, null);
        } else {
            // cancelAll also empties all three lists, so tasks that are still running are dropped.
            cancelAll();
            notifyChanged();
        }
    }
    
    /**
     * Picks the list and lock by task type; DownloadTask and UploadTask are tested before
     * FileTransferOperation, so other operations such as retry and auto-resume land in autoTasks.
     * Tasks are only cancelled here; entries leave their lists in the finish callbacks or in
     * cancelAll.
     */
    public void removeTransfer(TransferOperationBase what){
        LinkedList list = null;
        Object sync = null;
        
        if (what instanceof DownloadTask) {
            list = downloads;
            sync = downloadLock;
        } else if (what instanceof UploadTask) {
            list = uploads;
            sync = uploadLock;
        } else if (what instanceof FileTransferOperation) {
            list = autoTasks;
            sync = taskLock;
        }
        
        if (list != null) {
            if (false == cancelItems(what, list, sync)) {
                DebugLog.log("Canceling operation that is not added: " +
                		DebugLog.describe(what), LogLevel.ERROR, true);			
            }
        } else {
            DebugLog.log("Canceling unknown descendant of KFSNetTransferBase: " +
            		DebugLog.describe(what), LogLevel.ERROR, true);
        }
    }
    
    /**
     * Returns true only when every task in all three lists reports its file transfer finished; an
     * empty list counts as idle.
     */
    public boolean isIdle(){
        return isListIdle(this.downloads, this.downloadLock) &&
        isListIdle(this.uploads, this.uploadLock) &&
        isListIdle(this.autoTasks, this.taskLock);
    }
    
    private boolean isListIdle(LinkedList src, Object sync){
        // The emptiness check runs outside the lock; the size is then read once while the lock is
        // held.
        if (src.isEmpty()) return true;
        
        synchronized(sync) {
            
            final int size = src.size();
            
            for (int i = 0; i < size; i++) {
                if (false == ((TransferOperationBase)src.get(i)).isFileTransferFinished()) {
                    return false;
                }
            }
            
            return true;
        }
    }

    public void onUploadFinished(UploadTask task){
        // holdsLock is read before locking, so it shows whether this thread already held the
        // upload lock, as it does during a cancelItems walk; only then is the element removed
        // through the shared iterator, which avoids changing the list behind the running walk.
        // Otherwise the task is removed by equality.
        boolean walkingUploads = Thread.holdsLock(this.uploadLock);
        synchronized (this.uploadLock) {
            task.release();
            if (walkingUploads && this.currentIterator != null) {
                this.currentIterator.remove();
            } else {
                uploads.remove(task);
            }     
        }
        
        notifyChanged();
    }

    public void onItemReady(DownloadTask task){
        // Same pattern as onUploadFinished, applied to the download list and its lock.
        boolean walkingDownloads = Thread.holdsLock(this.downloadLock);
        synchronized (this.downloadLock) {                        
            task.release();            
            if (walkingDownloads && this.currentIterator != null) {
                this.currentIterator.remove();
            } else {
                downloads.remove(task);
            }
        }
        
        notifyChanged();
    }


    public void handle(FileTransferOperation user){
        
       if (user == autoResumeTask) {
        }
        
        // Same pattern as onUploadFinished, applied to the retry and auto-resume task list.
        boolean walkingTasks = Thread.holdsLock(this.taskLock);
        synchronized (this.taskLock) {
            user.release();
            if (walkingTasks && this.currentIterator != null) {
                this.currentIterator.remove();
            } else {
                autoTasks.remove(user);
            }
        }
        
        notifyChanged();
    }    
    
    /**
     * Cancels every task in each list first, then disposes each list under its own lock, so tasks
     * that were cancelled but are still listed are dropped too.
     */
    private void cancelAll(){
        cancelItems(null, uploads, uploadLock);
        cancelItems(null, downloads, downloadLock);
        cancelItems(null, autoTasks, taskLock);

        synchronized(uploadLock) {
            CollectionUtil.dispose(uploads);
        }
        
        synchronized(downloadLock) {
            CollectionUtil.dispose(downloads);
        }
        
        synchronized(taskLock) {
            CollectionUtil.dispose(autoTasks);
        } 
    }
    
    /**
     * Resets the traversal state and shuts the queue down before cancelling and emptying all three
     * lists.
     */
    public void reset(){
        transferStatus.reset();
        queue.shutdown();
        cancelAll();
    }
}
