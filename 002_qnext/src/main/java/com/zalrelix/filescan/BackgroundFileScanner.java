package com.zalrelix.filescan;

import java.io.File;
import java.util.ArrayList;

/**
 * This class scans through directories and reports changes to listeners
 *
 * It scans for files and notifies of file creation, file deletion and file modification.
 * During one pass, if a file is deleted since last pass, it will be missing from the fileset
 *
 * It also supports restricting the file patterns it seeks, to avoid wasting time looking
 * at files that are irrelevant
 *
 * Its scanning can also be paced, so as to not impact processor use
 *
 *
 *
 */
public final class BackgroundFileScanner extends Thread
{
	// minimum amount of time between files, or between passes through the filesystem
	private static final long MIN_DELAY				= 10; // milliseconds

	// default delay used between each file as it is processed
	private static final long DEFAULT_FILE_DELAY	= 80; // milliseconds

	// default delay between complete passes through file system
	private static final long DEFAULT_PASS_DELAY	= 10000*2; // 20 seconds

	// default repeat count that controls behavior during each pass
	// usually the count is followed by a delay based on whether or not a potentially changed file was encountered: file delay or pass delay
	private static final int DEFAULT_REPEAT_COUNT	= 1;

	// object that receives scan reports
	private BackgroundFileListener listener;

	// delay between every file in the file scan
	private long delayBetweenFiles	= DEFAULT_FILE_DELAY;

	// delay between each pass through the filesystem
	private long delayBetweenPasses	= DEFAULT_PASS_DELAY;

	// repeat count that controls behavior during each pass
	// usually the count is followed by a delay based on whether or not a potentially changed file was encountered: file delay or pass delay
	private int repeatCount			= DEFAULT_REPEAT_COUNT;

	// array of file pattern filters to sort through
	private ArrayList fileFilters	= new ArrayList();

	// whether or not scanner is currently paused
	private boolean paused			= false;

	// whether or not this scanner is in the process of closing permanently
	private boolean closed			= false;

	// whether or not a filter has been modified since the beginning of a pass
	private boolean filtersChanged	= false;

	// index of the next filter to scan
	private int filterIndex			= 0;

	// filter index recorded after the first filter that produced a fileset in this cycle
	private int firstFilterIndex	= -1;

	// list of pending filesets
	private ArrayList pendingFileSets = new ArrayList();

	// master file collection
	private FileCollection fileCollection = new FileCollection(this);

	// whether or not the last pass has completed
	// used to determine whether file processing should briefly pause between passes
	private boolean passComplete = false;

	// whether or not hidden files are to be processed
	private boolean processHidden = false;

	// a threadgroup for all file scanners
	private static ThreadGroup threadGroup = null;

	// gives access to the API for the file scanner
	private FileScannerAPI api = new FileScannerAPI(fileCollection);

	// manages metadata objects referred to from file scanners
	private MetaBankManager metaBankManager = new MetaBankManager();

	/**
	 * Daemon thread, so it never keeps the JVM alive. It joins whatever group setThreadGroup
	 * installed before construction.
	 */
	public BackgroundFileScanner(BackgroundFileListener listener, String name) {
		super(threadGroup, name);
		setDaemon(true);
		setPriority(MIN_PRIORITY);
		this.listener = listener;
	}

	protected MetaBankManager getMetaBankManager() {
		return metaBankManager;
	}

	/**
	 * Only the first call takes effect; later calls are ignored, even with a different group.
	 */
	public static void setThreadGroup(ThreadGroup threadGroup) {
		if (BackgroundFileScanner.threadGroup == null) {
			BackgroundFileScanner.threadGroup = threadGroup;
		}
	}

	public FileScannerAPI getAPI() {
		return api;
	}

	public void setProcessHidden(boolean f) {
		processHidden = f;
	}

	public boolean getProcessHidden() {
		return processHidden;
	}

	/**
	 * Values below MIN_DELAY are raised to it, so 0 becomes 10 ms.
	 */
	public void setDelayBetweenFiles(long d) {
		long l = Math.max(d, MIN_DELAY);
		delayBetweenFiles = l;
	}

	/**
	 * Clamped to 1..100: 0 becomes 1 and 500 becomes 100.
	 */
	public void setProcessRepeatCount(int c) {
		int l = Math.max(c, 1);
		repeatCount = Math.min(l, 100);
	}

	public long getDelayBetweenFiles() {
		return delayBetweenFiles;
	}

	public void setDelayBetweenPasses(long l) {
		delayBetweenPasses = Math.max(l, MIN_DELAY);
	}

	public long getDelayBetweenPasses() {
		return delayBetweenPasses;
	}

	/**
	 * A filter already present, by equals, is ignored. The change is applied at the start of the
	 * scanner's next loop, which restarts filter processing.
	 */
	public void addFileFilter(BackgroundFilter fileFilter) {
		if (!fileFilters.contains(fileFilter)) {
			synchronized (this) {
				fileFilters.add(fileFilter);
				filtersChanged = true;
			}
		}
	}

	protected ArrayList getFileFilters() {
		return fileFilters;
	}

	public void removeFileFilter(BackgroundFilter fileFilter) {
		synchronized (this) {
			if (fileFilters.remove(fileFilter)) {
				filtersChanged = true;
			}
		}
	}

	public void start() {
		super.start();
	}

	/**
	 * notifyAll wakes any thread waiting on the scanner. A closed scanner ignores pause and play.
	 */
	public void pause() {
		if (closed) return;
		if (!paused) {
			synchronized (this) {
				paused = true;
				notifyAll();
			}
		}
	}

	public void play() {
		if (closed) return;
		if (paused) {
			synchronized (this) {
				paused = false;
				notifyAll();
			}
		}
	}

	/**
	 * Every wait loop exits after this, and run then clears the collection and drops the listener.
	 */
	public void close() {
		synchronized (this) {
			closed = true;
			metaBankManager.dispose();
			notifyAll();
		}
	}

	public boolean isClosed() {
		return closed;
	}

	protected BackgroundFileListener getListener() {
		return listener;
	}

	/**
	 * Discards queued filesets and starts again from the first filter.
	 */
	private void applyFilterChanges() {
		if (filtersChanged) {
			pendingFileSets.clear();
			filterIndex = 0;
			filtersChanged = false;

			if (getListener() != null) {
				getListener().scanReset();
			}
		}
	}

	/**
	 * Creates a new FileSet object based on the specified directory and file
	 * match pattern
	 *
	 * @return true if set was made, false otherwise
	 */
	protected boolean scanDirectory(ArrayList s, File dir, String[] fileFilters, boolean filesOnly) {
		// listFiles returns null when dir cannot be listed. That, or any throwable, yields false
		// and adds nothing. Only immediate children are listed.
		try {
			FileFilter ff = new FileFilter();
			ff.setPatterns(fileFilters, filesOnly);
			File[] fileList = dir.listFiles(ff);
			if (fileList != null) {
				FileSet fileSet = new FileSet(dir, fileList);
				s.add(fileSet);
			}
			else {
				return false;
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Tries filters round-robin from filterIndex, wrapping to 0, and gives up once every filter
	 * has failed. On success filterIndex points one past the filter used. With filters A, B, C and
	 * A's directory missing, starting at 0 fails on A and succeeds on B, leaving filterIndex and
	 * firstFilterIndex at 2.
	 */
	private boolean advanceFilter() {
		if (fileFilters.isEmpty()) return false;
		int firstEmptyFilter = -1;
		do {
			if (filterIndex >= fileFilters.size()) {
				filterIndex = 0;
			}

			if (filterIndex == 0) {
				firstFilterIndex = -1;
			}

			int ci = filterIndex;
			if (firstEmptyFilter < 0) {
				firstEmptyFilter = ci;
			}
			else if (firstEmptyFilter == ci) {
				return false;
			}

			BackgroundFilter ff = (BackgroundFilter) fileFilters.get(filterIndex++);
			if (scanDirectory(pendingFileSets, new File(ff.getPath()), ff.getFilter(), ff.isRecursive())) {
				if (firstFilterIndex < 0) {
					firstFilterIndex = filterIndex;
				}
				return true;
			}
		}
		while (true);
	}

	private boolean isFilterCycleStart() {
		return filterIndex == firstFilterIndex;
	}

	/**
	 * Adds the filter path, or for INCLUDE_ALL every ancestor too. Ancestors go from the root
	 * down, so each parent exists before its child.
	 */
	protected void addIncludedParents(BackgroundFilter ff) {
		if (ff.getIncludePath() != BackgroundFilter.INCLUDE_NONE) {
			File[] paths = new File[256];

			int c = 0;
			File f = new File(ff.getPath());
			do {
				paths[c++] = f;
				f = f.getParentFile();
			} while (f != null);

			if (ff.getIncludePath() == BackgroundFilter.INCLUDE_LAST) {
				getAPI().add(paths[0], null, null);
			}
			else { // include all
				for (int i = c - 1; i >= 0; --i) {
					getAPI().add(paths[i], null, null);
				}
			}
		}
	}

	/**
	 * Always reports a finished pass. When no pass start was marked, every entry is first marked
	 * unseen, so the purge removes all of them.
	 */
	private boolean finishPass() {
		if (!passComplete) {
			fileCollection.markAllUnseen();
		}
		passComplete = false;
		fileCollection.purgeUnseen();
		return true;
	}

	/**
	 * Processes the next file as part of the current pass
	 *
	 * @return true if a pass was finished
	 */
	private boolean processNextFile() {
		// Pending filesets form a stack: the last one is processed and subdirectories are pushed
		// on the end, so traversal is depth first. Returns true only when finishPass ran.
		if (closed) return false;

		// get the top queued fileset
		if (pendingFileSets.isEmpty()) {
			int ix = filterIndex;
			if (!advanceFilter()) {
				if (firstFilterIndex < 0) {
					return finishPass();
				}
				return false;
			}
			// Advancing wrapped back to an earlier filter while a pass was under way, so the pass
			// is over.
			if (filterIndex <= ix && passComplete) {
				return finishPass();
			}
		}

		FileSet fileSet = (FileSet) pendingFileSets.get(pendingFileSets.size()-1);

		// A pass starts when the first successful filter of the cycle opens its top-level fileset.
		if (fileSet.equals(pendingFileSets.get(0)) && isFilterCycleStart() && fileSet.getIndex() == 0) {
			passComplete = true;
			fileCollection.markAllUnseen();
		}

		if (fileSet.getIndex() == 0) {
			if (listener != null) {
				listener.fileSetStarting(fileSet.getRoot().getAbsolutePath());
			}
			// filterIndex already points one past the filter that produced the current fileset.
			addIncludedParents((BackgroundFilter)fileFilters.get(filterIndex-1));
		}

		File file = fileSet.nextFile();

		if (file == null) {
			if (listener != null) {
				listener.fileSetEnding(fileSet.getRoot().getAbsolutePath());
			}
			// finished with the pending FileSet, nuke all references
			pendingFileSets.remove(fileSet);
			fileSet.reset();
			if (pendingFileSets.isEmpty()) {
				if (filterIndex < fileFilters.size()) {
					return processNextFile();
				}
				else {
					return finishPass();
				}
			}
			return processNextFile();
		}

		// don't try to process the fileEntry if it is hidden and the hiddenFiles
		// are not to be processed
		if (file.isHidden() && !processHidden) {
			return processNextFile();
		}

		// Marks the file seen or adds it, notifying the listener.
		fileCollection.addOrUpdate(file, null, null, true, null);

		// if this is a directory, add it to the pending file sets list, if this
		// directory tree is to be examined recursively
		if (file.isDirectory()) {
			BackgroundFilter ff = (BackgroundFilter)fileFilters.get(filterIndex-1);
			if (ff.isRecursive()) {
				scanDirectory(pendingFileSets, file, ff.getFilter(), ff.isRecursive());
			}
		}
		return false;
	}

	private void waitWhilePaused() {
		while (paused && !closed) {
			try {
				wait();
			} catch (InterruptedException ex) {}
		}
	}

	/**
	 * Caller must hold this scanner's monitor. Waits the full amount even if woken early or
	 * interrupted, recomputing what remains. Negative amounts return at once, and close ends it
	 * early.
	 */
	protected void waitMillis(long waitAmount) {
		if(waitAmount < 0)
			return;

		long elapsedTime = System.currentTimeMillis();
		long timeToWait = waitAmount;

		while (!closed && timeToWait > 0) {
			try {
				wait(timeToWait);
			}
			catch (InterruptedException ex) {}

			timeToWait = waitAmount - (System.currentTimeMillis() - elapsedTime);
		}
	}

	public void run()
	{
		// The monitor is held for the whole loop and released only inside wait. Synchronized calls
		// from other threads proceed only while the scanner waits.
		synchronized (this) {
			while (!closed)
			{
				waitWhilePaused();

				if(!closed)
				{
					applyFilterChanges();
				}

				boolean fileChangeFound = false;
				for (int i = 0; i < repeatCount; i++) {
					// processNextFile reports a finished pass. Only the last call's result picks
					// the delay: the pass delay follows a completed pass, the file delay anything
					// else.
					fileChangeFound = processNextFile();
				}

				waitMillis(fileChangeFound ? delayBetweenPasses : delayBetweenFiles);
			}
		}

		// Runs after close, outside the monitor.
		fileCollection.clearAll();
		listener = null;
	}

	/**
	 * Starts a test scanner and blocks the main thread
	 *
	 */
	public static void main(String[] args)
	{
		new FileScannerTest().start();

		// keep the main thread waiting
		synchronized(Thread.currentThread())
		{
			try
			{
				Thread.currentThread().wait();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
