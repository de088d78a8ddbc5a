package com.zalrelix.common.dialog.choosers.folder;

import javax.swing.tree.TreePath;

/**
 * Used by the {@link FolderTreeModel} to notify changes in the tree, such as when a node
 * is renamed.
 */
interface FolderTreeListener {

	/**
	 * Fired when a node is renamed.
	 *
	 * @param newPath  the actual path after the rename
	 * @param oldPath  the path to the renamed file before the rename
	 */
	void nodeRenamed(TreePath newPath, TreePath oldPath);

	/**
	 * Fired when a node is edited but the rename does not change anything.
	 *
	 * @param oldPath  tree path of the untouched node
	 */
	void nodeUnchanged(TreePath oldPath);

}
