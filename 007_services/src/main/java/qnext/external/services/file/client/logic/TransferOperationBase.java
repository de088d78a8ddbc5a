/*
 * Counts a transfer task's progress and decides, exactly once, when the task has ended. Subclasses
 * report folder contents through onNextDirContent or onNextDir, the queue reports each file
 * through onFileFinished or onFileDone, and the walker calls finishRecursion. Each of these runs
 * checkFinished under the object's lock. It calls onFinished when the walk is over and the task is
 * either cancelled or has as many ended files as it counted. Tags added here are mirrored to the
 * TagCallback and given back by release.
 */
package qnext.external.services.file.client.logic;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.file.common.TokenGenerator;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * Base of the transfer tasks. A task walks a tree of folders, hands its files to the transfer queue
 * and finishes once its walk is over and each file it queued has ended. The local folders its
 * transfer paths start from are registered under tags, in tagToPath.
 */
public abstract class TransferOperationBase implements TransferListener
{
	/** The overwrite answer shared by the files of the task: ask first */
	private static final int ASK_OVERWRITE = 1;

	private final TransferCodes listener;
	private final TagCallback tags;

	/** Tag (String) to the local folder (LocalPath) it stands for */
	protected final Hashtable tagToPath = new Hashtable();

	private int maxItems = ASK_OVERWRITE;
	/**
	 * Volatile so isCancelled can read it without the lock; the code here only ever sets it to
	 * true.
	 */
	private volatile boolean cancelled = false;
	private boolean running = false;
	private boolean recursionFinished = false;
	private boolean finished = false;

	/** Folders announced but not listed yet */
	private int pendingDirs = 1;
	/** Files the task expects to transfer */
	private int totalCount = 0;
	/** Files that have ended, transferred or not */
	private int doneCount = 0;

	protected TransferOperationBase(TransferCodes listener, TagCallback tags)
	{
		this.listener = listener;
		this.tags = tags;
	}

	/**
	 * A task whose files go to or come from one local folder.
	 */
	protected TransferOperationBase(TransferCodes listener, TagCallback tags, LocalPath localPath)
	{
		this(listener, tags);
		// The folder's tag is registered at once, before any transfer uses it.
		addTag(localPath);
	}

	/**
	 * A task for the given local files (PersistentFile): each folder holding one of them gets a
	 * tag.
	 */
	protected TransferOperationBase(TransferCodes listener, TagCallback tags, Vector files)
	{
		this(listener, tags);
		for (int i = 0; i < files.size(); i++)
		{
			final PersistentFile file = (PersistentFile) files.get(i);
			// Null entries and files with no parent folder get no tag, and a folder already tagged
			// is skipped, so files in one folder share one tag.
			final File parent = (null != file) ? file.getFile().getParentFile() : null;
			if ((null != parent) && (false == tagToPath.containsValue(new LocalPath(parent))))
			{
				addTag(new LocalPath(parent));
			}
		}
	}

	/**
	 * Registers the local folder under a new tag, which is returned.
	 */
	protected String addTag(LocalPath localPath)
	{
		// Each call makes a new token, so adding one folder twice gives two tags; callers look for
		// an existing tag first.
		final String tag = "KFS" + TokenGenerator.generateToken();
		tagToPath.put(tag, localPath);
		if (null != tags)
		{
			tags.registerTag(tag, localPath);
		}
		return tag;
	}

	/**
	 * The number of files among the entries (PersistentFile).
	 */
	public static int countFiles(Vector entries)
	{
		int count = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			final PersistentFile entry = (PersistentFile) entries.get(i);
			// Null entries and folders are not counted: file, folder, null, file gives 2.
			if ((null != entry) && entry.isFile())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * The content of a folder has been read: entries items, fileCount of them files, the others
	 * folders still to be read. With isReminder the content is that of a folder announced before.
	 */
	protected synchronized void onNextDirContent(int entries, int fileCount, boolean isReminder)
	{
		if (isReminder)
		{
			pendingDirs--;
		}
		// Each entry that is not a file counts as a folder still to list. A reminder of 5 entries,
		// 3 of them files, changes pendingDirs by -1 + 2 and totalCount by 3.
		pendingDirs += entries - fileCount;
		totalCount += fileCount;
		checkFinished();
	}

	/**
	 * The content of a folder announced before has been read.
	 */
	protected void onNextDir(int entries, int fileCount)
	{
		onNextDirContent(entries, fileCount, true);
	}

	/**
	 * A file that was counted will not be transferred.
	 */
	protected synchronized void decrementTotalCount()
	{
		// Lowering the total can end the task at once, when every other counted file has already
		// ended.
		totalCount--;
		checkFinished();
	}

	public synchronized int getMaxItems()
	{
		return maxItems;
	}

	public synchronized void setMaxItems(int value)
	{
		maxItems = value;
	}

	public void onFileStarted(LocalPath path, boolean download)
	{
	}

	public synchronized void onFileFinished(LocalPath path, boolean download)
	{
		// A transferred file and a failed one both count as ended, so how files end does not
		// change when the task finishes.
		doneCount++;
		checkFinished();
	}

	public synchronized void onFileDone(LocalPath path, boolean download)
	{
		doneCount++;
		checkFinished();
	}

	public void handleStatus(KMessageStatus status)
	{
		// Every status is handed to the listener's convert with the same fixed code, whatever the
		// status is.
		listener.convert(2002, status);
	}

	public synchronized void setRunning()
	{
		running = true;
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 * The walk is over: no more files will be added. With aborted the task is cancelled.
	 */
	public synchronized void finishRecursion(boolean aborted)
	{
		if (aborted)
		{
			// aborted can only set a cancel; it never clears one made earlier.
			cancelled = true;
		}
		recursionFinished = true;
		checkFinished();
	}

	/**
	 * Drops what the task was counting and ends it.
	 */
	protected synchronized void clearAll()
	{
		// With all counters at zero, doneCount >= totalCount holds and the walk is marked over, so
		// the task finishes now unless it already had.
		pendingDirs = 0;
		totalCount = 0;
		doneCount = 0;
		recursionFinished = true;
		checkFinished();
	}

	public synchronized void cancel()
	{
		// Ends the task at once, without waiting for files that are still queued.
		cancelled = true;
		recursionFinished = true;
		checkFinished();
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public synchronized boolean isFileTransferFinished()
	{
		return finished;
	}

	private void checkFinished()
	{
		// finished stops a second onFinished. With totalCount 3, doneCount 3 and the walk not
		// over, nothing happens until finishRecursion, which then ends the task.
		if ((false == finished) && recursionFinished && (cancelled || (doneCount >= totalCount)))
		{
			finished = true;
			running = false;
			// Runs while the object's lock is held.
			onFinished();
		}
	}

	/**
	 * Called once, when the task has ended.
	 */
	protected void onFinished()
	{
	}

	/**
	 * Gives back the tags of the task.
	 */
	public synchronized void release()
	{
		if (null != tags)
		{
			// Every tag is unregistered before the table is cleared, so a second release gives
			// nothing back.
			for (Enumeration e = tagToPath.keys(); e.hasMoreElements();)
			{
				tags.unregisterTag((String) e.nextElement());
			}
		}
		tagToPath.clear();
	}
}
