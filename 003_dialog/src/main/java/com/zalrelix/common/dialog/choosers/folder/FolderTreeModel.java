package com.zalrelix.common.dialog.choosers.folder;

import com.zalrelix.common.dialog.util.FileNode;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This tree model supports local directory files as nodes.
 */
class FolderTreeModel extends DefaultTreeModel {

	private final boolean showHidden;
	private final boolean showFiles;

	private final FolderTreeListener listener;


	/**
	 * @param showHidden  whether to display hidden files
	 * @param listener    optional listener, may be <code>null</code>
	 */
	public FolderTreeModel(boolean showHidden, FolderTreeListener listener) {
		// A FileNode with a null file gives a root with no children, because loadChildren then
		// finds none to list.
		this(new FileNode(null), showHidden, false, listener);
	}


	/**
	 * @param root        the root node
	 * @param showHidden  whether to display hidden files
	 * @param showFiles   whether to display files
	 * @param listener    optional listener, may be <code>null</code>
	 */
	public FolderTreeModel(FileNode root, boolean showHidden, boolean showFiles, FolderTreeListener listener) {
		super(root, true);

		this.showHidden = showHidden;
		this.showFiles = showFiles;
		this.listener = listener;

		// The constructor loads only the root's direct children, one level deep.
		if (root != null) {
			loadChildren(root);
		}
	}


	/**
	 * Renames the folder represented by the node.
	 *
	 * @param path      the tree path addressing the folder
	 * @param newValue  the new name for the folder
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		if (getRoot() == null) {
			return;
		}

		FileNode node = (FileNode) path.getLastPathComponent();
		File subject = node.getFile();
		File renamed = null;

		// the root folder cannot be renamed
		if (!getRoot().equals(node)) {
			// Entering the current name counts as a rename to the same file, so the parent is
			// still refreshed and nodeRenamed fires.
			if (node.toString().equals(newValue)) {
				// not really anything to rename
				renamed = subject;
			} else {
				// A failed rename yields null and is reported as nodeUnchanged.
				renamed = FileUtils.rename(subject, newValue.toString());
			}
		}

		if (renamed != null) {
			// the folder was renamed, reload the children of the parent folder (including this one)
			TreePath parent = path.getParentPath();
			FileNode parentNode = (FileNode) parent.getLastPathComponent();
			// Refreshing the parent replaces every child node, so the renamed node must be looked
			// up again with getActualChild.
			refreshChildren(parentNode);

			if (listener != null) {
				// The lookup uses a new FileNode for the renamed file; if nothing in the reloaded
				// list matches, no event fires.
				FileNode newNode = parentNode.getActualChild(new FileNode(renamed));

				if (newNode != null) {
					listener.nodeRenamed(parent.pathByAddingChild(newNode), path);
				}
			}
		} else if (listener != null) {
			listener.nodeUnchanged(path);
		}
	}


	/**
	 * Creates a new subfolder in the folder represented by the parent node (if possible).
	 *
	 * @param parentPath  the tree path addressing the parent folder
	 * @return the tree path of the new folder, or <code>null</code> if the creation failed
	 */
	public TreePath createFolder(TreePath parentPath) {
		if (getRoot() == null) {
			return null;
		}

		FileNode parentNode = (FileNode) parentPath.getLastPathComponent();
		File parent = parentNode.getFile();
		File created;
		FileNode node = null;

		// A node with no file (such as the empty root) cannot hold a new folder, so null is
		// returned.
		if (parent != null) {
			created = FileUtils.createNewFolder(parent);

			if (created != null) {
				node = new FileNode(created);
			}
		}

		if (node != null) {
			// the folder was created, reload the children
			refreshChildren(parentNode);

			FileNode newNode = parentNode.getActualChild(node);

			if (newNode != null) {
				return parentPath.pathByAddingChild(newNode);
			}
		}

		return null;
	}


	/**
	 * Deletes the folder represented by the node (if possible).
	 *
	 * @param path  the tree path addressing the folder
	 * @return <code>true</code> if the folder was deleted
	 */
	public boolean deleteNode(TreePath path) {
		if (getRoot() == null) {
			return false;
		}

		FileNode node = (FileNode) path.getLastPathComponent();

		if (getRoot().equals(node)) {
			// we are not allowed to touch the root folder
			return false;
		}

		// The file is deleted from disk first; the tree is refreshed only if the delete succeeded.
		boolean deleted = FileUtils.delete(node.getFile());

		if (deleted) {
			// the folder was deleted, update the parent folder
			TreePath parent = path.getParentPath();
			FileNode parentNode = (FileNode) parent.getLastPathComponent();
			refreshChildren(parentNode);
		}

		return deleted;
	}


	/**
	 * Finds subfolders of the folder represented by the node and adds them as children.
	 *
	 * @param node  the node to load for
	 */
	private void loadChildren(FileNode node) {
		File[] children = FileUtils.getChildFiles(node.getFile(), showHidden);
		// Folders are added as they are found, while files are collected and appended after them,
		// so every folder comes before every file.
		List files = showFiles ? new LinkedList() : null;

		if (children != null) {
			for (int index = 0; index < children.length; ++index) {
				// Traversable entries become folder nodes even if showFiles is false; other
				// entries are listed only when showFiles is set and canView allows them.
				if (PathUtils.isTraversable(children[index])) {
					node.add(new FileNode(children[index]));
				} else if (files != null && PathUtils.canView(children[index])) {
					files.add(children[index]);
				}
			}
		}

		if (files != null) {
			for (Iterator it = files.iterator(); it.hasNext(); ) {
				// The false argument marks file nodes apart from folder nodes.
				node.add(new FileNode((File) it.next(), false));
			}
		}
	}


	/**
	 * Reloads the children based on the setup of the file system.
	 * <br>
	 * The changes will be notified to any listeners.
	 *
	 * @param node  the node to reload the children for
	 */
	public void refreshChildren(FileNode node) {
		if (getRoot() == null) {
			return;
		}

		if (node == null) {
			return;
		}

		// Nodes without a file, such as the empty root, are never reloaded.
		if (node.getFile() == null) {
			return;
		}

		// Children are removed before reloading so nodes for vanished files do not survive.
		node.removeAllChildren();

		loadChildren(node);
		nodeStructureChanged(node);
	}


	/**
	 * Deletes all children for a node. The root node is left untouched.
	 *
	 * @param node  the node to clear the children from
	 */
	public void clearChildren(FileNode node) {
		if (getRoot() == null) {
			return;
		}

		if (node == null) {
			return;
		}

		// The root keeps its children; only subfolders can be cleared.
		if (getRoot().equals(node)) {
			return;
		}

		node.removeAllChildren();
		nodeStructureChanged(node);
	}


	public boolean isShowHidden() {
		return showHidden;
	}


	public boolean isShowFiles() {
		return showFiles;
	}

}
