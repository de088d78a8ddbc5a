package qnext.external.services.lib.file;

import qnext.external.services.lib.iterate.IterateListener;

/**
 * Counters are filled by subclasses through listener events; reset must run before a new count is
 * taken.
 */
public abstract class FileStatistics implements IterateListener {

	protected long files;
	protected long folders;
	protected long others;
	protected long totalSize;

	protected void reset() {
		files 		= 0;
		folders 	= 0;
		others		= 0;
		totalSize	= 0;
	}

	public long getCount() {
		// The sum of all three kinds; the total size is counted separately.
		return files + folders + others;
	}

	/**
	 * @return the files
	 */
	public long getFileCount() {
		return files;
	}

	/**
	 * @return the folders
	 */
	public long getFolderCount() {
		return folders;
	}

	/**
	 * @return the others
	 */
	public long getOtherCount() {
		return others;
	}

	/**
	 * @return total file size of all counted file added
	 */
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public String toString() {
		return "Files: " + files + "; Folders: " + folders + "; Other: " + others + "; Total size: " + totalSize;
	}
}
