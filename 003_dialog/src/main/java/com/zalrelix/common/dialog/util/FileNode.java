package com.zalrelix.common.dialog.util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class FileNode - A class for creating file system tree files nodes -
 * overrides DefaultMutableTreeNode
 */
public class FileNode extends DefaultMutableTreeNode {

	public FileNode(File file) {
		this(file, true);
	}

	public FileNode(File file, boolean allowsChildren) {
		super(new FileInfo(file), allowsChildren);
	}

	public FileInfo getFileInfo() {
		return (FileInfo) getUserObject();
	}

	public Icon getIcon() {
		return getFileInfo().getIcon();
	}

	public File getFile() {
		return getFileInfo().getFile();
	}
	
	/**
	 * Return the child of this node equal to the given node.
	 * @param node given node equal to the requested child
	 * @return the actual child node or null if there is no such child
	 */
	public FileNode getActualChild(final FileNode node) {
		// children is null until a child is first added.
		if (children == null)
			return null;
		// indexOf uses FileNode.equals, so a node built for the same file finds the existing
		// child.
		int index = children.indexOf(node);
		if (index == -1)
			return null;
		return (FileNode) children.get(index);
	}

	@Override
	public boolean equals(Object node) {
		// Nodes compare by their FileInfo, meaning by file, not by tree position.
		if (node != null && node.getClass().equals(getClass())) {
			final FileNode fileNode = (FileNode) node;
			return getUserObject().equals(fileNode.getUserObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getUserObject().hashCode();
	}

	/**
	 * Only common files below the root may be edited.
	 */
	public boolean isEditable() {
		return isCommonFile() && !isRoot();
	}

	public boolean isCommonFile() {
		return getFileInfo().isCommon();
	}
}
