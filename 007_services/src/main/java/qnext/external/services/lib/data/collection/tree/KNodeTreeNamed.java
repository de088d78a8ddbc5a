package qnext.external.services.lib.data.collection.tree;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.JmfSettings;
import qnext.external.services.lib.api.Identifiable;
import qnext.external.services.lib.xml.XmlWritable;

/**
 * Tree node whose children sit in a map keyed by their normalized tag. Each child keeps its own
 * tag and a link to its parent.
 */
public class KNodeTreeNamed
                    implements Cloneable, TreeNode, XmlWritable, Serializable
{
/**
 * These values match the per-element markers written in updateChildren: 0 is pending, 1 is kept, 2
 * is created.
 */
public static final int ELEMENT_PENDING = 0;
public static final int ELEMENT_KEPT    = 1;
public static final int ELEMENT_CREATED = 2;


/**
 * Map of tree node references.
 */
protected Map childMap;


/**
 * Parent node.
 */
protected TreeNode parent;


/**
 * User object associated with the node.
 */
protected Object userObject;


/**
 * Create a tree node without identification
 */
public KNodeTreeNamed() {
	this(null);
}


/**
 * Create a tree node with the associated user object
 */
public KNodeTreeNamed(Object userobject) {
	super();
	parent     = null;
	userObject = userobject;
	// The tag stays "Undefined" until insert or rename sets it.
	tagNode    = "Undefined";
}


/**
 * Ensures that hash map is allocated.
 */
synchronized private void ensureChildMap() {
	if (null == childMap) {
		// The map is created only when first needed. Readers treat a null map as having no
		// children, and removeAllChildren sets it back to null.
		childMap = Collections.synchronizedMap(new HashMap());
	}
}


/**
 * Add a new node pair in the tree.
 *
 * @param       tag Tag reference for child.
 * @param       newChild New candidate child node.
 * @exception   IllegalArgumentException if new child node is null
 * @exception   IllegalArgumentException if new child node is ancestor
 */
synchronized public void insert(Object tag, TreeNode newChild) {
	// A node counts as its own ancestor, so inserting a node under itself or above itself is
	// rejected. This prevents cycles.
	if (newChild == null) {
		throw new IllegalArgumentException("new child is null");
	} else if (isNodeAncestor(newChild)) {
		throw new IllegalArgumentException("new child is an ancestor");
	}

	// Detach the child from its old parent first so it is never listed under two parents.
	TreeNode oldParent = newChild.getParent();

	if (oldParent != null) {
		oldParent.remove(newChild);
	}
	newChild.setParent(this);
	ensureChildMap();
	// String keys are lowercased, so "Foo" and "foo" share one slot and the later insert replaces
	// the earlier child. The original tag is kept on the child, which must be a KNodeTreeNamed.
	childMap.put(normalizeKey(tag), newChild);
	((KNodeTreeNamed)newChild).tagNode = tag;
}


/**
 * Remove child node from tree map.
 */
synchronized public void remove(Object tags) {
	// getChild returns null when the map is absent, so the map is never touched in that case.
	TreeNode child = getChild(tags);
	if (null != child) {
		childMap.remove(normalizeKey(tags));
		child.setParent(null);
	}
}


/**
 * Sets the parent of the node.
 */
synchronized public void setParent(TreeNode newParent) {
	parent = newParent;
}


/**
 * Returns the parent of the node.
 *
 * @return Parent node.
 */
public TreeNode getParent() {
	return parent;
}


/**
 * Returns the number of children nodes.
 *
 * @return Number of children nodes in hash map
 */
public int getChildCount() {
	if (null == childMap) {
		return 0;
	} else {
		return childMap.size();
	}
}


/**
 * Returns the child at the specified index in hash map.
 *
 * @param tags Tag object to retrieve the child node.
 * @return Child node.
 */
public TreeNode getChild(Object tags) {
	TreeNode child = null;
	if (null != childMap) {
		child = (TreeNode)childMap.get(normalizeKey(tags));
	}
	return child;
}


/**
 * Returns the children of the node.
 *
 * @return Enumeration of chidren names
 */
public Enumeration children() {
	if (null == childMap) {
		return EMPTY_ENUMERATION;
	} else {
		return new ChildEnumeration();
	}
}


/**
 * Returns the children of the node.
 *
 * @return Children names iterator
 */
public Iterator getChildren() {
	if (null != childMap) {
		return childMap.values().iterator();
	} else {
		return EMPTY_ITERATOR;
	}
}


/**
 * Sets the user object for the receiver to user.
 *
 * @param user User object to associate.
 */
synchronized public void setUserObject(Object user) {
	userObject = user;
}


/**
 * Returns the user object for the receiver.
 *
 * @return The user object associate to node.
 */
public Object getUserObject() {
	return userObject;
}


/**
 * Removes the subtree rooted at this node from the tree, giving this node a null parent.
 * Does nothing if this node does not have a parent.
 */
synchronized public void removeFromParent() {
	TreeNode parent = getParent();
	if (parent != null)
	{
		parent.remove((TreeNode)this);
	}
}


/**
 * Removes the child at the specified index from this node's children and sets that node's
 * parent to null.
 *
 * @exception IllegalArgumentException - if tree is empty
 */
synchronized public void remove(TreeNode atChild) {
	if (atChild == null) {
		throw new IllegalArgumentException("argument is null");
	}

	if (!isNodeChild(atChild)) {
		throw new IllegalArgumentException("argument is not a child");
	}

	// A synchronized map must be iterated under its own lock. The matching key is found by
	// scanning the values.
	Set entrySet = childMap.entrySet();
	synchronized (childMap) {
		String key = null;

		for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();

			if (entry.getValue().equals(atChild)) {
				// Keys must be Strings here; any other tag type fails this cast.
				key = (String)entry.getKey();
				break;
			}
		}
		// The key is already lowercased, and lowercasing it again changes nothing. If no entry
		// matched, the key is null and nothing is removed.
		this.remove(key);
	}
}


/**
 * Removes all children from this node.  The new number of children is 0.
 */
synchronized public void removeAllChildren() {
	if (null != childMap) {
		synchronized (childMap) {
			for (Iterator iter = childMap.values().iterator(); iter.hasNext();) {
				((TreeNode)iter.next()).setParent(null);
			}
		}
		childMap.clear();
		childMap = null;
	}
}


/**
 * Returns true if node is an ancestor of this node.
 */
public boolean isNodeAncestor(TreeNode anotherNode) {
	if (anotherNode == null) {
		return false;
	}

	TreeNode ancestor = this;

	// Start with this node itself, so a node is reported as its own ancestor.
	do {
		if (ancestor == anotherNode) {
			return true;
		}
	} while ((ancestor = ancestor.getParent()) != null);

	return false;
}


/**
 * Returns true if node is a descendant of this node.
 */
public boolean isNodeDescendant(KNodeTreeNamed anotherNode) {
	if (anotherNode == null) {
		return false;
	}
	return anotherNode.isNodeAncestor(this);
}


/**
 * Compute number of levels from current root to last given element.
 */
protected int getDepth() {
	Object last = null;
	// Breadth-first order yields the deepest node last. For example, this node at level 2 and the
	// last node at level 5 give a depth of 3.
	Enumeration enumeration = breadthFirstEnumeration();

	while (enumeration.hasMoreElements()) {
		last = enumeration.nextElement();
	}

	// The enumeration always yields at least this node, so last is never null here.
	if (null == last) {
		throw new Error("nodes should be null");
	}

	return ((KNodeTreeNamed)last).getLevel() - this.getLevel();
}


/**
 * Number of ancestors above this node.
 */
private int getLevel() {
	int       levels  = 0;
	TreeNode  node    = this;

	// The root is level 0, and each parent link adds one.
	while ((node = node.getParent()) != null) {
		++levels;
	}

	return levels;
}


/**
 * Returns the path from the root, to get to this node.  The last
 * element in the path is this node.
 */
protected TreeNode[] getPath() {
	return getPathToRoot(this, 0);
}


/**
 * Builds the parents of node up to and including the root node,
 * where the original node is the last element in the returned array.
 * The length of the returned array gives the node's depth in the
 * tree.
 *
 * @param aNode  the TreeNode to get the path for
 * @param depth  an int giving the number of steps already taken towards
 *        the root (on recursive calls), used to size the returned array
 * @return an array of TreeNodes giving the path from the root to the specified node
 */
protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
	TreeNode[] retNodes;
	/* Check for null, in case someone passed in a null node, or
	    they passed in an element that isn't rooted at root. */
	if (aNode == null) {
		if (depth == 0) {
			return null;
		} else {
			retNodes = new TreeNode[depth];
		}
	} else {
		depth++;
		retNodes = getPathToRoot(aNode.getParent(), depth);
		retNodes[retNodes.length - depth] = aNode;
	}
	return retNodes;
}


/** Returns the root of the tree that contains this node.  The root is the
 *  ancestor with a null parent. */
public TreeNode getRoot()
{
    TreeNode  ancestor;
    TreeNode  previous;

    ancestor = this;

    do
    {
        previous = ancestor;
        ancestor = ancestor.getParent();
    } while (ancestor != null);

    return previous;
}


public boolean isRoot() {
	return (getParent() == null);
}


/**
* Creates and returns an enumeration that traverses the subtree rooted at this node in
* pre-order.  The first node returned by the enumeration's nextElement() method is this
* node.<P> Modifying the tree by inserting, removing, or moving a node invalidates any
* enumerations created before the modification.
*/
private Enumeration preOrderEnumeration() {
	return new PreOrderEnumeration(this);
}


/**
* Creates and returns an enumeration that traverses the subtree rooted at this node in
* post-order.  The first node returned by the enumeration's nextElement() method is the
* leftmost leaf.  This is the same as a depth-first traversal.<P>
* Modifying the tree by inserting, removing, or moving a node invalidates any enumerations
* created before the modification.
*/
private Enumeration postOrderEnumeration() {
	return new PostOrderEnumeration(this);
}


/**
* Creates and returns an enumeration that traverses the subtree rooted at this node in
* breadth-first order.  The first node returned by the enumeration's nextElement() method
* is this node.<P>
* Modifying the tree by inserting, removing, or moving a node invalidates any enumerations
* created before the modification.
*/
private Enumeration breadthFirstEnumeration() {
	return new BreadthFirstEnumeration(this);
}


/**
* Creates and returns an enumeration that traverses the subtree rooted at this node in
* depth-first order.  The first node returned by the enumeration's nextElement() method is
* the leftmost leaf.  This is the same as a postOrderEnumeration().
* <p>
* Modifying the tree by inserting, removing, or moving a node invalidates any enumerations
* created before the modification.
*/
protected Enumeration depthFirstEnumeration() {
	return postOrderEnumeration();
}


/**
* Creates and returns an enumeration that follows the path from
* <code>ancestor</code> to this node.  The enumeration will contain
* this node and ancestor.  If this node is equal to <code>ancestor</code>
* the enumeration will contain only one element, this node.
*
* @param ancestor an ancestor of this node
* @return an Enumeration of TreeNodes
* @exception IllegalArgumentException if <code>ancestor</code> is
*            not an ancestor of this Node.
*/
protected Enumeration pathFromAncestorEnumeration(TreeNode ancestor) {
	return new PathEnumeration(ancestor, this);
}


/** Returns true if and only if <code>aNode</code> is a child of this node. */
public boolean isNodeChild(TreeNode aNode)
{
    boolean  retval;

    if (aNode == null)
    {
        retval = false;
    }
    else
    {
        // A node whose parent link points here is still not treated as a child once this node has
        // no children. This covers nodes dropped by removeAllChildren.
        if (getChildCount() == 0)
        {
            retval = false;
        }
        else
        {
            retval = (aNode.getParent() == this);
        }
    }
    return retval;
}


/** Returns true if and only if <code>aNode</code> is a sibling of this node, i.e. nodes
 *  are children of same parent. */
protected boolean isNodeSibling(TreeNode aNode)
{
    boolean  retval;

    TreeNode myParent;

    if (aNode == null)
    {
        retval = false;
    }
    else if (aNode == this)
    {
        retval = true;
    }
    else
    {
        myParent = getParent();

        retval = (myParent != null && myParent == aNode.getParent());

        // Error when the shared parent reports no children.
        if (retval && !((KNodeTreeNamed)getParent()).isNodeChild(aNode))
        {
            throw new Error("sibling has different parent");
        }
    }
    return retval;
}


/** Returns true if and only if this node has no children. */
public boolean isLeaf()
{
    return (getChildCount() == 0);
}


/** Returns a string that represents the receiver.  This is the result of sending
 *  <code>toString()</code> to the receiver's tag, or null if there is no tag. */
public String toString()
{
    Object  user;
    Object  tag;

    user = userObject;
    tag  = tagNode;

    return (tag == null) ? null : tag.toString();
}


/** Returns the result of sending <code>clone()</code> to <code>super</code>, detached
 *  from its parent and without children. */
public Object clone()
{
    KNodeTreeNamed  retval;

    try
    {
        // This is a shallow copy: the tag and user object are shared. The copy is detached, with
        // no parent and no children.
        retval          = (KNodeTreeNamed)super.clone();
        retval.childMap = null;
        retval.parent   = null;
    }
    catch (CloneNotSupportedException err)
    {
        throw new Error(err.toString());
    }
    return retval;
}


/** Shared empty enumeration and iterator, returned when the node has no children. */
private static final Enumeration EMPTY_ENUMERATION = Collections.emptyEnumeration();

private static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();


/**
 * Implementation of an enumeration which follows a given path.
 */
final class PathEnumeration implements Enumeration {
    protected Stack stack;

	public PathEnumeration(TreeNode ancestor, TreeNode descendant) {
		if (ancestor == null || descendant == null) {
			throw new IllegalArgumentException("argument is null");
		}

		// The descendant is pushed first and its parents after it, so popping yields the ancestor
		// first and the descendant last.
		stack = new Stack();
		stack.push(descendant);
		TreeNode current = descendant;

		while (current != ancestor) {
			current = current.getParent();
			// Reaching past the root means the given node is not an ancestor.
			if (current == null && descendant != ancestor) {
				throw new IllegalArgumentException("node " + ancestor + " is not an ancestor of " + descendant);
			}
			stack.push(current);
		}
	}

	public boolean hasMoreElements() {
		return stack.size() > 0;
	}

	public Object nextElement() {
		try {
			return stack.pop();
		} catch (EmptyStackException e) {
			throw new NoSuchElementException("No more elements");
		}
    }
}


/**
 * Implementation of a breadth-first traversal. The queue holds the list of elements we
 * need to visit.  It confines itself to the elements in the subtree of node at the time
 * it is constructed, but keeps references to those elements -- if the tree changes may
 * have undesirable results.
 */
final class BreadthFirstEnumeration implements Enumeration {
    /**
     * A queue of child enumerations. The head is drained before the enumerations queued behind it,
     * which gives level order.
     */
    protected ObjectQueue     queue;

    public BreadthFirstEnumeration(TreeNode rootElement) {
        Vector    v;

        v = new Vector(1);
        v.addElement(rootElement);
        queue = new ObjectQueue();
        queue.enqueue(v.elements());
    }

    public boolean hasMoreElements() {
        if (!queue.isEmpty())
        {
            return ((Enumeration)queue.peek()).hasMoreElements();
        }
        return false;
    }

    public Object nextElement() {
        Enumeration                 enumeration;
        TreeNode              tree;
        Enumeration                 children;

        enumeration = (Enumeration)queue.peek();

        tree = (TreeNode)enumeration.nextElement();
        children = tree.children();

        // Drop the head once it is exhausted, and only enqueue non-empty children. The queue then
        // never holds an empty enumeration, and hasMoreElements can rely on the head alone.
        if (!enumeration.hasMoreElements()) {
            queue.dequeue();
        }
        // sometimes we may have no children
        if (children.hasMoreElements()) {
            queue.enqueue(children);
        }
        return tree;
    }


    final class ObjectQueue {
        QueueNode    head;
        QueueNode    tail;

        public ObjectQueue()
        {
            head = tail = null;
        }


        public void enqueue(Object anObject)
        {
            if (head == null)
            {
                head = tail = new QueueNode(anObject, null);
            }
            else
            {
                tail.next = new QueueNode(anObject, null);
                tail = tail.next;
            }
        }

        public Object dequeue()
        {
            Object  retval;

            if (head == null)
            {
                throw new NoSuchElementException("No more elements");
            }

            retval = head.value;
            QueueNode oldhead = head;
            head = head.next;
            if (head == null)
            {
                tail = null;
            }
            else
            {
                // Unlink the old head so it holds no reference into the queue.
                oldhead.next = null;
            }
            return retval;
        }


        public Object peek()
        {
            if (head == null)
            {
                throw new NoSuchElementException("No more elements");
            }
            return head.value;
        }

        public boolean isEmpty()
        {
            return head == null;
        }

        final class QueueNode {
            public Object value;
            public QueueNode next;

            public QueueNode(Object val, QueueNode nxt) {
                value = val;
                next  = nxt;
            }
        }
    }
}


/**
 * An enumeration that traverses the subtree of node in post-order. Modifying the subtree of
 * node during traversal will have undesirable results.
 */
final class PostOrderEnumeration implements Enumeration {
    protected TreeNode                  node;
    protected Enumeration               childEnumeration;
    protected Enumeration               currentEnumeration;


    public PostOrderEnumeration(TreeNode rootNode) {
        node               = rootNode;
        childEnumeration   = node.children();
        // Starts empty, so the first call moves on to the first child's subtree.
        currentEnumeration = EMPTY_ENUMERATION;
    }

    public boolean hasMoreElements() {
        return (node != null);
    }

    public Object nextElement() {
        Object  retval;

        if (currentEnumeration.hasMoreElements())
        {
            retval = currentEnumeration.nextElement();
        }
        else if (childEnumeration.hasMoreElements())
        {
            // Each child's whole subtree is emitted through its own nested enumeration before this
            // node.
            currentEnumeration = new PostOrderEnumeration((TreeNode)childEnumeration.nextElement());
            retval = currentEnumeration.nextElement();
        }
        else
        {
            // This node comes last. A null node marks the enumeration as finished.
            retval = node;
            node = null;
        }
        return retval;
    }
}


/**
 * An enumeration that traverses the subtree of node in pre-order. Modifying the subtree of
 * node during traversal will have undesirable results. The stack holds enumerations that
 * need to be visited.
 */
final class PreOrderEnumeration implements Enumeration
{
    /**
     * The enumeration on top of the stack is drained first, so each node's children follow it
     * directly, in depth-first order.
     */
    protected Stack   stack;


    public PreOrderEnumeration(TreeNode rootNode)
    {
        Vector    v;

        v = new Vector(1);
        v.addElement(rootNode);

        stack = new Stack();
        stack.push(v.elements());
    }


    public boolean hasMoreElements()
    {
        boolean  retval;

        retval = (!stack.empty() && ((Enumeration)stack.peek()).hasMoreElements());

        return retval;
    }

    public Object nextElement()
    {
        Enumeration     enumeration;

        TreeNode          node;

        Enumeration     children;

        enumeration = (Enumeration)stack.peek();

        node     = (TreeNode)enumeration.nextElement();
        children = node.children();

        if (!enumeration.hasMoreElements())
        {
            stack.pop();
        }
        // sometimes we may have no children
        if (children.hasMoreElements())
        {
            stack.push(children);
        }

        return node;
    }

}


private static final boolean DEBUG_OFF = false;
private static final boolean DEBUG_ON  = true;


/**
 * trace method for debug.
 */
public final void trace() {
	// Tracing runs only when a startup message is configured.
	if (null != JmfSettings.startupMessage) {
		Enumeration enumeration = preOrderEnumeration();
		int         i = 0;

		while (enumeration.hasMoreElements()) {
			KNodeTreeNamed node     = (KNodeTreeNamed)enumeration.nextElement();
			int            nodeLevel = node.getLevel();
			StringBuilder  bBuffer   = new StringBuilder("Node " + i + "=" + node + "; children=" + node.getChildCount() + "; level=" + nodeLevel);
			DebugLog.trace(JmfSettings.startupMessage, 0, bBuffer.toString(), nodeLevel, DEBUG_ON);
			++i;
		}
	}
}


/**
* Appends an xml element describing the given node to the parent element, then
* recursively appends its children below it.
*/
private static final void appendXmlNode(TreeNode parentNode, Element parentElement) {
	try {
		// The element is appended before its attributes, so a failure below still leaves a partial
		// element in the output.
		Element node = parentElement.getOwnerDocument().createElement("n");
		parentElement.appendChild(node);

		int nodeCount = parentNode.getChildCount();
		node.setAttribute("f", parentNode.isFullFilled() ? "1" : "0");
		// The tag must be a String; any other type is caught below and stops this node's subtree.
		node.setAttribute("Tag", (String)((KNodeTreeNamed)parentNode).tagNode);
		qnext.external.services.lib.xml.XmlUtil.appendUserObject(node, parentNode.getUserObject());

		if (0 >= nodeCount) {
			return;
		}

		Enumeration children = parentNode.children();

		while (children.hasMoreElements()) {
			appendXmlNode((KNodeTreeNamed)children.nextElement(), node);
		}
	} catch (Throwable e) {
		DebugLog.log("Cannot add xml element for node: " + ((KNodeTreeNamed)parentNode).tagNode, DebugLog.LogLevel.ERROR, false);
	}
}


private Object tagNode;


/**
 * Returns the node tag.
 */
public Object getTagNode() {
	return tagNode;
}


/**
 * Build an xml object from subtree below this node.
 */
public void writeXml(Element rootElement) {
	appendXmlNode(this, rootElement);
}


/**
 * Indicate if this node has all children.
 */
private boolean fullFilled = false;

public boolean isFullFilled() {
	return fullFilled;
}


public synchronized void setFullFilled(boolean filled) {
	fullFilled = filled;
}


/**
 * Changes the tag and user object of this node, reinserting it in its parent under the new tag.
 */
synchronized public void rename(Object newTag, Object newUserObject) {
	// Capture the parent first, because removeFromParent clears the link.
	TreeNode parent = getParent();
	removeFromParent();
	setUserObject(newUserObject);
	tagNode = newTag;
	if (null != parent) {
		// The node is reinserted under the new tag. A node without a parent is only retagged.
		parent.insert(tagNode, this);
	}
}


/**
 * Match elements retrieved with this child nodes. Remove useless nodes and
 * rename child if elements are updated. So update node children.
 *
 * @param elements Elements to match children below this current node.
 * @param filling Indicate if we depends children on previous retrieve.
 */
synchronized public void updateChildren(Vector elements, boolean filling) {
	int     i;

	// One marker per element: 0 is pending, 1 is kept, 2 is created or needs filling.
	byte[]  el = new byte[elements.size()];

	Arrays.fill(el, 0, elements.size(), (byte)0);

	if (filling) {
		Iterator children = getChildren();

		// Only the first child whose name matches an element decides that child's fate. A child
		// with no match, or whose user object differs from the match, is removed. Its element
		// stays pending and is recreated below.
		while (children.hasNext()) {
			TreeNode nodeCache = (TreeNode)children.next();
			Object   uo        = nodeCache.getUserObject();
			boolean  swup      = true;

			for (i = 0; i < elements.size(); ++i) {
				Identifiable ei = (Identifiable)elements.elementAt(i);

				if (ei.isEqualName(nodeCache.getTagNode())) {
					// The child adopts the element. It is marked kept only if it was already fully
					// filled.
					if (null == uo) {
						nodeCache.setUserObject(ei);
						if (nodeCache.isFullFilled()) {
					el[i] = 1;
				} else {
					el[i] = 2;
				}
						swup = false;
					} else if (uo.equals(ei)) {
						el[i] = 1;
						swup = false;
					}
					break;
				}
			}
			if (swup) {
				// Removing through the values iterator removes the entry from the child map.
				children.remove();
				nodeCache.setParent(null);
			}
		}
	} else {
		// Without filling, every existing child is dropped and every element is recreated.
		removeAllChildren();
	}

	// Any element still pending gets a new node under its name. A later element with the same name
	// replaces the earlier node.
	for (i = 0; i < elements.size(); ++i) {
		Object       e1 = elements.elementAt(i);

		if (0 == el[i]) {
			el[i] = 2;

			KNodeTreeNamed nodeCache = new KNodeTreeNamed(e1);
			insert(((Identifiable)e1).getName(), nodeCache);
		}
	}

	// The node is marked full even when the list is empty.
	setFullFilled(true);
}


/**
 * Update one leaf, add it if it does not exist.
 *
 * @param id User object to add or update.
 */
synchronized public TreeNode update(Identifiable id) {
	String   name = id.getName();
	TreeNode ret  = getChild(name);

	// An existing child is kept if it has no user object, which it then adopts, or if its user
	// object is equal. Otherwise it is replaced by a new node.
	if (null != ret) {
		Object uo = ret.getUserObject();

		if (null == uo) {
			ret.setUserObject(id);
			return ret;
		} else if (uo.equals(id)) {
			return ret;
		}
		remove(name);
	}

	KNodeTreeNamed nodeCache = new KNodeTreeNamed(id);
	insert(name, nodeCache);
	return nodeCache;
}


/**
 * Normalize a key for a stable mechanism of processing.
 */
private final static Object normalizeKey(Object key) {
	if (key instanceof String) {
		// The no-argument toLowerCase uses the default locale. Keys that are not Strings are used
		// unchanged.
		key = ((String)key).toLowerCase();
	}
	return key;
}


/**
 * Implement an iterator on children.
 *
 */
private class ChildEnumeration implements Enumeration
{
	private Iterator iterator;


	public ChildEnumeration()
	{
		// A live view of the map values. children only builds it when the map exists.
		iterator = childMap.values().iterator();
	}


	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}


	public Object nextElement()
	{
		return iterator.next();
	}
}
}
