package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.FileInfoExtended;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import qnext.services.api.SkinAPI;

/**
 * A list model that contains {@link com.zalrelix.common.dialog.util.FileInfo} objects. This model can also be used as a table model. 
 */
class FileListModel extends DefaultTableModel implements ListModel {

	/**
	 * The total number of directories within the list. Directories are bundled at the top of the list.
	 */
	private int directoryCount;

	/* Used for table columns */
	private Vector<String> columnIdentifiers;

	/**
	 * Both flags must be true for log() to print anything.
	 */
	static boolean debugMode = false;

	static boolean verboseMode = false;

	/**
	 * Creates a new FileListModel.
	 */
	public FileListModel(SkinAPI skinAPI) {
		// Column order is Name, Size, an optional Type, then Modified. loadFiles adds the row
		// cells in the same order, so the two must be kept in step.
		columnIdentifiers = new Vector<String>(4);
		/* Create column identifiers */
		String name = CommonResourceLoader.getString(skinAPI, "IDS_FCP_COLUMN_NAME");
		columnIdentifiers.add(name);

		String size = CommonResourceLoader.getString(skinAPI, "IDS_FCP_COLUMN_SIZE");
		columnIdentifiers.add(size);

		/* The Type column is only available on some platforms. */
		if (Toolbox.getOS() == 1) {
			String type = CommonResourceLoader.getString(skinAPI, "IDS_FCP_COLUMN_TYPE");
			columnIdentifiers.add(type);
		}

		String modified = CommonResourceLoader.getString(skinAPI, "IDS_FCP_COLUMN_MODIFIED");
		columnIdentifiers.add(modified);

		/* Create columns (necessary to make DefaultTableModel work) */
		setColumnCount(columnIdentifiers.size());
		setColumnIdentifiers(columnIdentifiers);

		/* Handle table's conversion to events "ListDataListeners" */
		addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent evt) {
				switch (evt.getType()) {
				case TableModelEvent.DELETE:
					fireIntervalRemoved(evt.getSource(), evt.getFirstRow(), evt.getLastRow());
					break;
				case TableModelEvent.UPDATE:
					fireContentsChanged(evt.getSource(), evt.getFirstRow(), evt.getLastRow());
					break;
				case TableModelEvent.INSERT:
					fireIntervalAdded(evt.getSource(), evt.getFirstRow(), evt.getLastRow());
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public int getSize() {
		return getRowCount();
	}

	@Override
	public Object getElementAt(int index) {
		/* As a list, the model exposes only column 0 of each row. */
		return getValueAt(index, 0);
	}

	@Override
	public void addListDataListener(ListDataListener listener) {
		// Registered under the ListDataListener class key, so the fire methods below can pick
		// these out from the table listeners that share the list.
		listenerList.add(ListDataListener.class, listener);
	}

	@Override
	public void removeListDataListener(ListDataListener listener) {
		listenerList.remove(ListDataListener.class, listener);
	}

	protected void fireContentsChanged(Object source, int index0, int index1) {
		log("firing update " + index0 + " " + index1);
		Object listeners[] = listenerList.getListenerList();
		/*
		 * Process the listeners last to first, notifying those that are
		 * interested in this event.
		 */
		ListDataEvent evt = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				if (evt == null) {
					evt = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
				}
				((ListDataListener) listeners[i + 1]).contentsChanged(evt);
			}
		}
	}

	protected void fireIntervalAdded(Object source, int index0, int index1) {
		log("firing insert " + index0 + " " + index1);
		Object listeners[] = listenerList.getListenerList();
		/*
		 * Process the listeners last to first, notifying those that are
		 * interested in this event.
		 */
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				// This creates a new event for each listener, while the other fire methods reuse
				// one event.
				ListDataEvent evt = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);
				((ListDataListener) listeners[i + 1]).intervalAdded(evt);
			}
		}
	}

	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		log("firing delete " + index0 + " " + index1);
		Object listeners[] = listenerList.getListenerList();
		/*
		 * Process the listeners last to first, notifying those that are interested in this event.
		 */
		ListDataEvent evt = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				if (evt == null) {
					evt = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1);
				}
				((ListDataListener) listeners[i + 1]).intervalRemoved(evt);
			}
		}
	}

	/**
	 * Repopulate the model with files contained in the specified directory. This method performs file filtering and sorting.
	 * @param dir the directory from which to read files and directories
	 * @param includeHidden passed on to {@link FileUtils#getChildFiles}
	 * @param filter the filter that entries must pass to be listed
	 */
	public void loadFiles(File dir, boolean includeHidden, FileFilter filter) {
		/*
		 * Clear the entire list (the table model listens to changes and sends appropriate events).
		 */
		setRowCount(0);
		// Clearing happens first, so a null directory, an unreadable directory or an empty result
		// all leave an empty model with directoryCount 0.
		directoryCount = 0;

		if (null == dir) {
			return;
		}

		/*
		 * Rather than using a Vector or List for file storage, the code takes an array with a predefined size and uses multiple indexes to uniquely retrieve either directories or files from the same
		 * array. This prevents the need to resize dynamic objects.
		 */
		/* Get all children of the directory (which is assumed to be a directory) */
		File children[] = FileUtils.getChildFiles(dir, includeHidden);

		if (null == children) {
			return;
		}

		/* Number of files or directories */
		int count = children.length;

		/* Drop entries that cannot be viewed or are rejected by the filter */
		if (null != filter) {
			// Rejected entries are overwritten by the last live entry and count shrinks, so the
			// order is not kept. i is not advanced after a swap because the moved entry still has
			// to be checked.
			for (int i = 0; i < count;) {
				// Views are only checked here when a filter is given. With a null filter every
				// child is listed.
				if (!PathUtils.canView(children[i]) || !filter.accept(children[i])) {
					children[i] = children[count - 1];
					--count;
				} else {
					++i;
				}
			}
		}

		if (0 == count) {
			return;
		}

		int first = 0;
		int last = count - 1;
		/*
		 * Swap directories to the front and files toward the back of the array. Files and directories will remain unsorted at this point.
		 */
		while (true) {
			while (first < last && PathUtils.isTraversable(children[first])) {
				++first;
			}
			while (first < last && !PathUtils.isTraversable(children[last])) {
				--last;
			}
			if (first < last) {
				File temp = children[first];
				children[first] = children[last];
				children[last] = temp;
				++first;
				--last;
			} else {
				break;
			}
		}
		/* The traversable entries occupy children[0] up to children[first - 1]; the files follow. */
		if (first == last && PathUtils.isTraversable(children[first])) {
			++first;
		}
		/* Sort the directories and the files separately. */
		Arrays.sort(children, 0, first);
		// Directories and files are sorted separately, so every directory row comes before every
		// file row.
		Arrays.sort(children, first, count);

		/*
		 * Store the index into "children" of the first file entry, which equals the number of directories.
		 */
		directoryCount = first;
		/* Enlarge the backing data vector */
		Vector dataVector = getDataVector();
		dataVector.ensureCapacity(count);
		for (int i = 0; i < count; ++i) {
			FileInfoExtended fileInfo = new FileInfoExtended(children[i]);
			Vector vector = new Vector(4);

			vector.add(fileInfo);

			vector.add(new Long(fileInfo.getSize()));
			if (Toolbox.getOS() == 1) {
				vector.add(fileInfo.getTypeDescription());
			}
			vector.add(new Date(fileInfo.getLastModified()));

			// Each addRow fires a table INSERT event, which is forwarded as a one-row
			// intervalAdded.
			addRow(vector);
		}
	}

	/**
	 * Get the number of directories in the list model.
	 */
	public int getDirectoryCount() {
		return directoryCount;
	}

	/**
	 * Retrieve the objects class based on column number.
	 */
	@Override
	public Class getColumnClass(int column) {
		switch (column) {
		case 0:
			return FileInfo.class;
		case 1:
			return Long.class;
		// Column 2 is the Type column only when Toolbox.getOS() == 1. Otherwise the case falls
		// through, and column 2 is reported as Date, which is the Modified column in that layout.
		case 2:
			if (Toolbox.getOS() == 1)
				return String.class;
		case 3:
			return Date.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Returns false for all cells except those of the first column.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		/* Only the first column (the name) can be edited. */
		if (0 == column) {
			// Only the name cell is editable. FileCellEditor also checks its own editable flag.
			return true;
		}
		return false;
	}

	private void log(String msg) {
		if ((true == FileListModel.debugMode) && (true == FileListModel.verboseMode)) {
			System.out.println(msg);
		}
	}
}
