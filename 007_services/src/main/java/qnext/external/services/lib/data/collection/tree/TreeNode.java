/*
 * Defines a tree node whose children are keyed by tag, each carrying a user object, a parent link
 * and a flag for whether its child list is complete; KNodeTreeNamed implements it.
 */
package qnext.external.services.lib.data.collection.tree;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.lib.api.Identifiable;
import qnext.external.services.lib.xml.XmlWritable;

public interface TreeNode extends XmlWritable {
	public abstract int      getChildCount();
	public abstract TreeNode getChild(Object tags);
	public abstract TreeNode getParent();
	public abstract boolean  isLeaf();
	public abstract Enumeration children();
	public abstract Iterator    getChildren();

	/**
	 * KNodeTreeNamed detaches the child from any old parent, casts it to KNodeTreeNamed and
	 * lowercases String tags, so tags differing only in case replace each other.
	 */
	public abstract void insert(Object tags, TreeNode child);
	public abstract void remove(Object tags);
	public abstract void remove(TreeNode node);

	public abstract void      setUserObject(Object user);
	public abstract Object    getUserObject();
	public abstract void      removeFromParent();
	public abstract void      setParent(TreeNode newParent);
	public abstract Object    getTagNode();
	public abstract void      removeAllChildren();

	public abstract boolean  isFullFilled();
	public abstract void     setFullFilled(boolean b);

	public abstract void rename(Object newTags, Object newUserName);
	public abstract void updateChildren(Vector elements, boolean filled);
	public abstract TreeNode update(Identifiable ui);
}
