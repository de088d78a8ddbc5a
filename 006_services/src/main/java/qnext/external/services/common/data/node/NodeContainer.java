/*
 * Holds a tree node's ordered list of child records and keeps the data tree's child-to-parent
 * relation cache in step with it. ChildList stores TreeItem records in a Vector, with two
 * soft-referenced lookup maps keyed by Duid: one gives positions and one gives records. Both maps
 * are rebuilt from the Vector when they are dropped or collected. Every ChildList operation locks
 * on the NodeSet from getDataTree(), so list edits and relation-cache updates happen under the
 * same lock. Children are written after the superclass content, and reading them back relinks each
 * child to this container in the relation cache.
 */
package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.data.interf.ItemsHolder;
import qnext.external.services.common.data.send.NodeListSender;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

public class NodeContainer extends TreeNode2	implements Storable, ItemsHolder,
																									Destroyable
{
	final static private String typeName = "NodeContainer" ;
	final static private HashedKey nullLinkA = null ;
	final static private HashedKey nullLinkB = null ;
	/**
	 * Runtime class of NodeListSender, captured once in the static block so setSendListener can
	 * compare a listener's declaring class against it.
	 */
	final static private Class senderClass ;
	static
	{
		NodeListSender sendA = new NodeListSender() ;
		senderClass = sendA.getClass() ;
	}
	
	protected ChildList childList ;
	protected void initChildList()
	{
		childList = new ChildList() ;
	}
	
	public ChildList getChildList()
	{
		return childList ;
	}
	
	public String toString()
	{
		String textSuper = super.toString() ;
		StringBuffer textA = new StringBuffer() ;
		textA.append(textSuper) ;
		textA.append("| ") ;
		String textB ;
		if(null != childList)
		{
			textB = childList.toString() ;
			textA.append(textB) ;
		}
		else
		{
			textA.append("null") ;
		}
		return textA.toString() ;
	}
	
	/**
	 * Resolves a child by position: the index gives a Duid, which the data tree maps to a live
	 * node; an index outside the list fails in the Vector lookup.
	 */
	protected TreeNode2 getChildNode(int index)
	{
		Duid childDuid = childList.getDuid(index) ;
		return getDataTree().duidToNode(childDuid) ;
	}
	
	public TreeNode2 findNode(Duid a_duid) throws DataException
	{
		/* If the duid is one of the children, a node of the
		 * child's type is created.
		 */		
		if(false == childList.containsDuid(a_duid))
		{
			return null ;
		}
		else
		{
			// Builds a node of the child's recorded type rather than looking one up, passing this
			// node's Duid as parent and the tree's side.
			TreeItem child = childList.getEntryByDuid(a_duid) ;
			Duid nodeDuid = getDuid() ;
			NodeSet dtree = getDataTree() ;
			NodeSide side = dtree.getSide() ;
			return dtree.createNodeAs(child, nodeDuid, side) ;
		}
	}
	
	public NodeContainer(RelationRecord args)
	{
		super(args) ;
		initChildList() ;
	}
	
	public Object getKind()
	{
		return typeName ;
	}

	
	// Listener
	private transient NodeSetListener session ;
	public void setSendListener(NodeSetListener listener)
	{
		super.setSendListener(listener) ;
		// Only a listener declared inside the sender class is kept.
		Class clazz = listener.getClass() ;
		Class container = clazz.getDeclaringClass() ;
		if(container == senderClass)
		{
			session = listener ;
		}
	}
	
	protected NodeSetListener getSession()
	{
		return session ;
	}
	
	public NodeRef[] getHandles()	
	{
		return null ;
	}
	/**
	 * A null array sets error code 2 and adds nothing; each ref's owning TreeItem is appended at
	 * the end (-1), and insertChild skips any Duid already present.
	 */
	public void addChildren(NodeRef[] nodeRefs)
	{
		if(null == nodeRefs)
		{
			setErrorCode(2) ;
			return ;
		}
		for(int i = 0 ; i < nodeRefs.length ; i++)
		{
			NodeRef nodeRef = nodeRefs[i] ;
			TreeItem treeItem = nodeRef.getOwner() ;
			childList.insertChild(treeItem, -1) ;				
		}
	}
	
	public final static int MODE_CLEAR = 2 ;
	/**
	 * Ordered child records of the enclosing container. Positions in the Vector are the indices
	 * used by getDuid, getTuid and getEntry, and the two maps only cache that Vector: any change
	 * that shifts positions must drop idIndexRef, while an append may patch it in place.
	 */
	public class ChildList implements Storable,
																		Destroyable, Serializable
	{
		/**
		 * Starts with room for 10 records and grows by 100 slots each time it fills.
		 */
		protected Vector children = new Vector(10, 100) ;
		private Reference idIndexRef ;
		private Reference entryCacheRef ;
		/**
		 * Returns the cached Duid-to-position map, or rebuilds it when it was never built, was
		 * dropped, or was cleared by the garbage collector; for children [a, b, c] the rebuilt map
		 * is {a=0, b=1, c=2}.
		 */
		private HashMap getIndexMap()
		{
			HashMap map = null ;
			if(null == idIndexRef)
			{
				map = newIndexMap() ;
			}
			else
			{
				map = (HashMap) idIndexRef.get() ;		
				if(null != map)
				{
					return map ;
				}
				else
				{
					map = newIndexMap() ;
				}
			}
			
			// Only a fresh, empty map reaches this loop, because a live cached map is returned
			// above.
			Iterator li = children.iterator() ;
			int pos = 0 ;
			while(li.hasNext())
			{
				TreeItem treeItem = (TreeItem) li.next() ;
				Duid duid = treeItem.getDuid() ;
				map.put(duid, new Integer(pos)) ;
				pos ++ ;
			}
			return map ;
		}
		private HashMap newIndexMap()
		{
			HashMap map = new HashMap() ;
			// Holding the map only through a SoftReference lets the collector reclaim it under
			// memory pressure; the next lookup then rebuilds it.
			idIndexRef = new SoftReference(map) ;
			return map ;		
		}
		
		/**
		 * Duid-to-record counterpart of getIndexMap, used by containsDuid, getEntryByDuid and
		 * removeEntryByDuid.
		 */
		private HashMap getEntryMap()
		{
			HashMap map = null ;
			if(null == entryCacheRef)
			{
				map = newEntryMap() ;
			}
			else
			{
				map = (HashMap) entryCacheRef.get() ;
				if(null != map)
				{
					return map ;
				}
				else
				{
					map = newEntryMap() ;
				}
			}
			Iterator mi = children.iterator() ;
			while(mi.hasNext())
			{			
				TreeItem entryA = (TreeItem) mi.next() ;
				Duid duid = entryA.getDuid() ;
				map.put(duid, entryA) ;
			}
			return map ;
		}
		private HashMap newEntryMap()
		{
			HashMap map = new HashMap() ;
			entryCacheRef = new SoftReference(map) ;
			return map ;
		}	
		/**
		 * Dropping the index map is needed because every later child moves down one place; the
		 * record map only loses the removed Duid, and only if it is still alive.
		 */
		public void removeAt(int a_pos)
		{
			NodeSet dtree = getDataTree() ;
			synchronized(dtree)
			{
				NodeRelationCache duidRelationCache = 
										dtree.getDuidParentNodeRelation() ;
				TreeItem entry = (TreeItem) children.remove(a_pos) ;
				Duid childDuid = entry.getDuid() ;
				Duid parentDuid = NodeContainer.this.getDuid() ;
				duidRelationCache.removeRelation(childDuid, parentDuid) ;
				idIndexRef = null ;
				if(null != entryCacheRef)
				{
					HashMap map = (HashMap) entryCacheRef.get() ;
					if(null != map)
					{
						map.remove(childDuid) ;
					}
				}
			}
		}	
		/**
		 * The Duid must be a current child: the record is taken from the record map first, and
		 * that same object is then removed from the Vector and unlinked in the relation cache.
		 */
		public void removeByDuid(Duid duid)
		{
			NodeSet dtree = getDataTree() ;
			synchronized(dtree)
			{
				NodeRelationCache duidRelationCache = 
										dtree.getDuidParentNodeRelation() ;
				TreeItem treeItem = removeEntryByDuid(duid) ;
				children.remove(treeItem) ;
				Duid childDuid = treeItem.getDuid() ;
				Duid parentDuid = NodeContainer.this.getDuid() ;
				duidRelationCache.removeRelation(childDuid, parentDuid) ;
				idIndexRef = null ;
			}
		}	

		/**
		 * Each child's relation to this container is removed before the Vector is emptied, then
		 * both caches are dropped.
		 */
		public void clearChildren()
		{
			NodeSet dtree = getDataTree() ;
			synchronized(dtree)
			{
				NodeRelationCache duidRelationCache = 
										dtree.getDuidParentNodeRelation() ;		
				for(int i = 0 ; i < children.size() ; i++)
				{
					TreeItem entryA = (TreeItem) children.get(i) ;
					Duid duid = entryA.getDuid() ;
					Duid parentDuid = NodeContainer.this.getDuid() ;
					duidRelationCache.removeRelation(duid, parentDuid) ;
				}
				children.clear() ;
				idIndexRef = null ;
				entryCacheRef = null ;
			}
		}	
		/**
		 * For children [a, b, c], find(b) gives 1.
		 */
		public int find(Duid a_uid)
		{
			synchronized(getDataTree())
			{
				/* If no entry is found, it returns a value less than 0.
				 */
				HashMap map = getIndexMap() ;
				Integer posA = (Integer) map.get(a_uid) ;
				if(null == posA)
				{
					return -1 ;
				}
				else
				{
					return posA.intValue() ;
				}
			}
		}
		
		public boolean containsDuid(Duid duid)
		{
			synchronized(getDataTree())
			{
				// HashMap implementation
				HashMap map = getEntryMap() ;
				return (null != map.get(duid)) ;
			}
		}
		
		/**
		 * A pos of -1 appends, so the index map can be patched with the new last position (a list
		 * of 2 becomes 3 and the new child gets index 2); any other pos shifts later children, so
		 * the index map is dropped.
		 */
		public void insertChild(TreeItem treeItem, int pos)
		{
			NodeSet dtree = getDataTree() ;
			synchronized(dtree)			
			{
				if(treeItem instanceof TreeNode2)
				{
					/* Make sure treeItem is a TreeItem record, not
					 * a TreeNode2, which is a subclass of TreeItem.
					 */
					treeItem = new TreeItem(treeItem) ;
				}
				
				// Make sure a same duid is not inserted twice.
				Duid duid = treeItem.getDuid() ;
				if(false == containsDuid(duid))
				{
					if(-1 == pos)
					{					
						children.add(treeItem) ;
						if(null != idIndexRef)
						{
							HashMap map = (HashMap) idIndexRef.get() ;
							if(null != map)
							{
								Integer indexA = new Integer(children.size() - 1);
								map.put(duid, indexA) ;
							}
						}
					}
					else
					{
						children.add(pos, treeItem) ;
						idIndexRef = null ;	
					}
					if(null != entryCacheRef)
					{
						HashMap map = (HashMap) entryCacheRef.get() ;
						if(null != map)
						{
							map.put(duid, treeItem) ;
						}
					}
					// The relation cache maps the child to this container unless the container has
					// the search-results tuid and is not a receiver.
					NodeRelationCache cache = dtree.getDuidParentNodeRelation() ;
					if
					(
						(true == isReceiver()) 
						|| 
						/* searchTuid.equals(tuid) is a check for the
						 * search results.
						 */
						(false == NodeContainer.this.tuid.equals(SearchResultsNode.searchTuid))
					)
					{
						cache.update(duid, NodeContainer.this) ;
					}					
				}
				else
				/* If the duid is already added, its parent is not
				 * changed; only a change of the type is reported.
				 */
				{					
					// For a duplicate Duid with a different Tuid, the stack trace of a locally
					// built exception is printed and the existing record stays as it is; nothing
					// reaches the caller.
					TreeItem myTreeItem = getEntryByDuid(duid) ;
					Tuid myTuid = myTreeItem.getTuid() ;
					Tuid newTuid = treeItem.getTuid() ;
					if(false == newTuid.equals(myTuid))
					{
						try
						{
							throw new Exception("Try to change the type of a child") ;							
						}
						catch(Exception e)
						{
							e.printStackTrace() ;
						}
					}
				}		
			}
		}
		
		public Duid getDuid(int a_pos)
		{
			synchronized(getDataTree())
			{
				TreeItem entryA = getEntry(a_pos) ;
				return entryA.getDuid() ;
			}
		}	
		
		public Tuid getTuid(int a_pos)
		{
			synchronized(getDataTree())
			{
				TreeItem entryA = getEntry(a_pos) ;
				return entryA.getTuid() ;
			}			
		}
		
		public DataVersion getVersionAt(int a_pos)
		{
			synchronized(getDataTree())
			{
				TreeItem entryA = getEntry(a_pos) ;
				return entryA.getVersion() ;	
			}
		}
		
		/**
		 * Every positional getter goes through here, so an index outside 0 to getCount()-1 throws
		 * from the Vector.
		 */
		public TreeItem getEntry(int a_pos)
		{
			synchronized(getDataTree())
			{
				return (TreeItem) children.get(a_pos) ;
			}
		}
		
		public TreeItem getEntryByDuid(Duid a_duid)
		{
			synchronized(getDataTree())
			{
				// HashMap implementation
				HashMap map = getEntryMap() ;
				return (TreeItem) map.get(a_duid) ;
			}
		}
		
		/**
		 * Only the record map changes here; the caller must also take the record out of the Vector
		 * and the relation cache, as removeByDuid does.
		 */
		protected TreeItem removeEntryByDuid(Duid a_duid)
		{
			synchronized(getDataTree())
			{
				// HashMap implementation
				HashMap map = getEntryMap() ;
				return (TreeItem) map.remove(a_duid) ;
			}
		}
		
		/**
		 * The Duid must be a current child, since the record found for it is dereferenced.
		 */
		public Tuid getTuidByDuid(Duid a_duid)
		{
			synchronized(getDataTree())
			{
				TreeItem treeItem = getEntryByDuid(a_duid) ;
				return treeItem.getTuid() ;
			}
		}

		/**
		 * Afterwards children is null, so the list must not be used again.
		 */
		public void destroy()
		{
			synchronized(getDataTree())
			{
				MemoryUtil.releaseAll(new Object[]{children}) ;
				children = null ;
				idIndexRef = null ;
			 	entryCacheRef = null ;
			}
		}

		public int getCount()
		{
			synchronized(getDataTree())
			{
				return children.size();
			}
		}
		
		/**
		 * Linear scan; with child Tuids [x, y, x], countTuid(x) gives 2.
		 */
		public int countTuid(Tuid tuidA)
		{
			synchronized(getDataTree())
			{
				int count = 0 ;
				Iterator li = children.iterator() ;
				while(li.hasNext())
				{
					TreeItem entry = (TreeItem) li.next() ;
					Tuid entryTuid = entry.getTuid() ;
					if(true == entryTuid.equals(tuidA))
					{
						count++ ;
					}
				}
				return count ;
			}
		}
		
		/**
		 * Each child is shown as " [i] tuid duid version"; the count is read through the enclosing
		 * container's childList field.
		 */
		public String toString()
		{
			synchronized(getDataTree())
			{
				StringBuffer buffer = new StringBuffer() ;
				int count = childList.getCount() ;
				for(int i = 0; i < count ; i++)
				{
					Tuid tuidA = getTuid(i) ;
					Duid duidA = getDuid(i) ;
					DataVersion versionA = getVersionAt(i) ;
					buffer.append(" [") ;
					buffer.append(i) ;
					buffer.append("] ") ;
					buffer.append(tuidA.toString()) ;
					buffer.append(" ") ;
					buffer.append(duidA.toString()) ;
					buffer.append(" ") ;
					buffer.append(versionA.toString()) ;
				}
				return buffer.toString() ;
			}
		}
		
		/**
		 * Points each child's entry in the relation cache at parent, and does nothing when the
		 * node has no data tree.
		 */
		public void relinkChildren(NodeContainer parent)
		{
			NodeSet dtree = getDataTree() ;
			if(null != dtree)
			{
				synchronized(dtree)
				{
					NodeRelationCache cache = dtree.getDuidParentNodeRelation() ;
					Iterator li = children.iterator() ;
					while(true == li.hasNext())
					{
						TreeItem treeItem = (TreeItem) li.next() ;
						Duid duidA = treeItem.getDuid() ;
						cache.update(duidA, parent) ;
					}
				}
			}		
		}
		
		/**
		 * Removes each child's Duid from the relation cache entirely, not only its link to this
		 * container.
		 */
		public void unlinkChildren()
		{
			synchronized(getDataTree())
			{
				NodeRelationCache cache = NodeContainer.this.getDataTree().getDuidParentNodeRelation() ;
				Iterator li = children.iterator() ;
				while(true == li.hasNext())
				{
					TreeItem treeItem = (TreeItem) li.next() ;
					Duid duidA = treeItem.getDuid() ;
					cache.removeDuid(duidA) ;
				}
			}
		}
		
		// Storable Implementation
		public void write(DataOutputStream writer) throws IOException
		{
			// The layout is a short count followed by three parallel arrays in child order: all
			// Duids, then all Tuids, then all versions. Because the count is a short, it holds at
			// most 32767 children.
			short childrenCount = (short) children.size() ;
			writer.writeShort(childrenCount) ;
			// UID array
			Iterator li = children.iterator() ;
			while(li.hasNext())
			{
				TreeItem child = (TreeItem) li.next() ;
				Duid duidA = child.getDuid() ;
				duidA.write(writer) ;
			}
			// Tuid array
			li = children.iterator() ;
			while(li.hasNext())
			{
				TreeItem child = (TreeItem) li.next() ;
				Tuid tuidA = child.getTuid() ;
				tuidA.write(writer) ;
			}	
			// Version array
			li = children.iterator() ;
			while(li.hasNext())
			{
				TreeItem child = (TreeItem) li.next() ;
				DataVersion version = child.getVersion() ;
				version.write(writer) ;
			}					
		}
		/**
		 * Reads the three arrays in the order write produced them and joins them by index, so
		 * child i gets the i-th Duid, Tuid and version; the relation cache is left to readContent,
		 * which calls relinkChildren afterwards.
		 */
		public void read(TrackingDataInput reader) throws IOException
		{
			ArrayList uids = new ArrayList() ; 
			short childrenCount = reader.readShort() ;
			for(int i = 0 ; i < childrenCount ; i++)
			{
				Duid duidA = Duid.readDuid(reader) ;				
				uids.add(duidA) ;
				
			}
			ArrayList tuids = new ArrayList() ;
			for(int i = 0 ; i < childrenCount ; i++)
			{
				Tuid tuidA = Tuid.readTuid(reader) ;	
				tuids.add(tuidA) ;
			}
			ArrayList versions = new ArrayList() ;
			for(int i = 0 ; i < childrenCount ; i++)
			{
				DataVersion version = DataVersion.read2(reader) ;
				versions.add(version) ;
			}			
			
			// The old children are replaced only after all input has been read, so an IOException
			// while reading leaves the current list unchanged.
			children.clear() ;
			for(int i = 0 ; i < uids.size() ; i++)
			{
				Duid uid = (Duid) uids.get(i) ;
				Tuid tuid = (Tuid) tuids.get(i) ;	
				DataVersion version = (DataVersion) versions.get(i) ;
				TreeItem record = new TreeItem(tuid, uid, version) ;
				children.add(record) ;
			}
			// Both caches described the old children, so they are dropped and rebuilt from the new
			// Vector on next use.
			idIndexRef = null ;
			entryCacheRef = null ;				
		}
	} // end of class ChildList	
	
	/**
	 * 0 until destroy first runs, then 1; a later call returns at once.
	 */
	private int destroyState2 = 0 ;
	public void destroy()
	{
		if(destroyState2 == 0)
		{
			synchronized(this)
			{
				if(destroyState2 == 0)
				{
					destroyState2 = 1 ;
				}
			}
		}
		else
		if(destroyState2 == 1)
		{
			return ;
		}		
		// Teardown runs in this order: superclass first, then the session listener, then the child
		// list.
		super.destroy() ;
		MemoryUtil.release(this.session) ;
		session = null ;
		childList.destroy() ;
		childList = null ;
	}
	/**
	 * Runs the superclass update, passes the session listener to accept, then dispatches to that
	 * same listener a Message wrapping this node.
	 */
	public void onUpdated()
	{
		super.onUpdated() ;	
		accept(session) ;
		session.dispatch(new Message(this)) ;
	}
	/**
	 * The child list follows the superclass content, so readContent must read in the same order.
	 */
	protected void writeContent(DataOutputStream writer) throws IOException
	{
		super.writeContent(writer) ;
		childList.write(writer) ;
	}
	protected void readContent(TrackingDataInput reader) throws IOException
	{
		super.readContent(reader) ;
		childList.read(reader) ;
		// Re-establishes each child's parent link to this container in the relation cache, which
		// read does not do itself.
		childList.relinkChildren(this) ;
	}
	
	/**
	 * Returns null for two or more children, an empty array for none, and for a single child a
	 * one-element array holding its Duid as the key; children [a] give {a}.
	 */
	final public CacheKey[] getChildCacheKeys()
	{
		CacheKey[] childKeys = null ;
		int childrenCount = childList.getCount() ;
		// Keys are only given for at most one child.
		if(1 < childrenCount)
		{			
			childKeys = null ;
		}
		else
		{
			childKeys = new CacheKey[childrenCount] ;
			for(int i = 0 ; i < childKeys.length ; i++)
			{
				CacheKey childKey = childList.getDuid(i) ;
				childKeys[i] = childKey ;
			}
		}
		return childKeys ;
	}
}
