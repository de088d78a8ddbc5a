/*
 * Tracks which duid each duid is related to and holds subscriptions until that related node is
 * ready. processUpdate either resolves a missing node, parks the subscription in pendingUpdates
 * until update() records the relation, or defers it to the related duid. An active subscription
 * also subscribes to the related duid with the cancel listener, whose onCancel puts that node's
 * container on the queue. The worker thread then takes the deferred subscriptions for the
 * container and finds each child node. The maps and pending collections are guarded by the tree
 * lock, and the queue by worker.lock.
 */
package qnext.external.services.common.data.node;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.holder.Message;

public class NodeRelationCache implements Destroyable
{
	/**
	 * Keyed by the first argument of addRelation; each value is either a single Duid or a
	 * Collection of them, and getRelated turns both forms into a collection.
	 */
	private HashMap duidToTuids = new HashMap();
	/**
	 * Maps a parent duid to a HashSet of duids, filled only when addRelation gets a root tuid and
	 * emptied by removeRelation or takeDuids.
	 */
	private HashMap tuidToDuids = new HashMap();
	/**
	 * 0 until destroy runs, then 1, so later destroy calls return at once.
	 */
	private int state = 0;
	private Thread thread;
	private RelationWorker worker;
	private TuidResolver resolver;
	/**
	 * Subscriptions parked because their duid had no related entry, keyed by that duid; update
	 * replays and clears them once the relation arrives.
	 */
	private Hashtable pendingUpdates=new Hashtable();
	/**
	 * Active subscriptions waiting for their related node, keyed by its duid; the worker takes the
	 * whole set when that node's container reaches the queue.
	 */
	private Map pendingChildren = new Hashtable();
	private NodeSet tree;
	/**
	 * Runs on whichever thread cancels the related-node subscription made in processUpdate, and
	 * only hands the container to the worker thread, which does the tree work.
	 */
	private CancelListener listener = new CancelListener()
	{
		@Override
		public void onCancel(Message message)
		{	
			NodeContainer data = (NodeContainer)message.getData();
			synchronized(worker.lock)
			{
				queue.add(data);
				worker.lock.notifyAll();
			}
		}
	};
	/**
	 * Containers waiting for the worker, guarded by worker.lock; with no comparator the TreeSet
	 * uses natural ordering, so NodeContainer values must be mutually comparable and ones that
	 * compare equal are kept once.
	 */
	private TreeSet queue = new TreeSet();
	
	/**
	 * The worker thread starts here, so the cache must be released with destroy to stop that
	 * thread.
	 */
	public NodeRelationCache(NodeSet fac)
	{
		tree = fac;
		worker = new RelationWorker();
		thread=new Thread(worker);
		thread.start();
	}
	
	/**
	 * Returns the stored collection itself when the value is one, or a new one-element LinkedList
	 * for a single Duid; null when the duid has no entry.
	 */
	public Collection getRelated(Duid duid)
	{
		synchronized(tree)
		{
			Object obj=duidToTuids.get(duid);
			if(null==obj)
				return null;
			Collection c=null;
			
			if(obj instanceof Collection)
				c=(Collection)obj;
			else if(obj instanceof Duid)
			{
				c=new LinkedList();
				c.add(obj);
			}
			return c;
		}
	}
	
	public NodeContainer getNode(Duid duid)
	{
		synchronized(tree)
		{
			Collection c=getRelated(duid);
			if(c==null)
				return null;
			// Only the first related duid is used.
			Duid value=(Duid)(c.iterator().next());
			return (NodeContainer)tree.duidToNode(value);
		}
	}

	/**
	 * Example: update(P, record R) calls this with duid=P and parent=R's duid, so P maps to R; a
	 * later call for P with another record leaves P mapped to R because the single-Duid branch
	 * does nothing.
	 */
	private void addRelation(Duid duid,Duid parent,Tuid tuid)
	{
		Object obj=duidToTuids.get(duid);
		if(null==obj)
			duidToTuids.put(duid,parent);
		else if(obj instanceof Collection)
		{
			Collection c=(Collection)obj;
			c.add(parent);
		}
		else if(obj instanceof Duid)
		{
			;
		}
		// Only root tuids also record the reverse entry, in a HashSet created on first use.
		if(NodeSet.isRootTuid(tuid))
		{
			Object obj_=tuidToDuids.get(parent);
			HashSet set;
			if(null==obj_)
			{
				set=new HashSet();
				tuidToDuids.put(parent,set);
			}
			else
				set=(HashSet)obj_;
			if(false==set.contains(parent))
				set.add(duid);
		}			
	}

	/**
	 * Removes child from parent's forward entry, dropping the entry when it empties or when it
	 * holds a single Duid of any value, then removes parent from the set stored under child.
	 */
	public void removeRelation(Duid parent,Duid child)
	{
		synchronized(tree)
		{
		Object obj=duidToTuids.get(parent);
		if(null!=obj)
		{
			if(obj instanceof Duid)
				duidToTuids.remove(parent);
			else if(obj instanceof Collection)
			{
				Collection c=(Collection)obj;
				c.remove(child);
				if(0==c.size())
					duidToTuids.remove(parent);
			}
		}

		HashSet set=(HashSet)tuidToDuids.get(child);
		if(null!=set)
		{
			set.remove(parent);
			if(0==set.size())
				tuidToDuids.remove(child);
		}
		}
	}
	
	public void destroy()
	{
		// The guard is checked again inside the monitor; a call that finds state already 1 returns
		// without touching the worker.
		if(state==0)
		{
			synchronized(this)
			{
				if(state==0)
				{
					state=1;
				}
			}
		}
		else
		if(state==1)
			return;
		
		// Setting stopped under the lock and notifying wakes a worker blocked in lock.wait so it
		// sees the flag and exits.
		synchronized(worker.lock)
		{
			worker.stopped = true;
			worker.lock.notifyAll();
		}
		
		synchronized(worker.lock)
		{
				
			// wait(30) releases worker.lock while waiting, which the worker needs in order to
			// leave its synchronized block; the loop ends only once the thread has died.
			while(true==thread.isAlive())
			{
				try
				{
					worker.lock.wait(30l);
				}catch(InterruptedException x)
				{
					DebugLog.report(x);
				}						
						
			}
		}
		// Fields are cleared only after the worker has exited.
		thread=null;
		worker=null;
		if(null!=duidToTuids)
		{
			duidToTuids.clear();
			duidToTuids=null;
		}
		if(null!=tuidToDuids)
		{
			tuidToDuids.clear();
			tuidToDuids=null;
		}
		if(null!=listener)
			listener=null;
		if(null!=pendingChildren)
		{
			pendingChildren.clear();
			pendingChildren=null;
		}
		if(null!=pendingUpdates)
		{
			pendingUpdates.clear();
			pendingUpdates=null;
		}
	}
	
	/**
	 * Records the relation, then replays subscriptions parked under parent; each replay through
	 * processUpdate now finds parent's related duid and defers to it instead of parking again.
	 */
	public void update(Duid parent,NodeContainer record)
	{
		synchronized(tree)
		{
			addRelation(parent,record.getDuid(),record.getTuid());
			
			Collection c=(Collection)pendingUpdates.remove(parent);
			if(null!=c)
			{
				Iterator itr=c.iterator();
				while(true==itr.hasNext())
				{
					Subscription subscription = (Subscription)itr.next();
					processUpdate(subscription);			
				}
				c.clear();
			}
		}
	}
	
	public void removeDuid(Duid duid)
	{
		synchronized(tree)
		{
			duidToTuids.remove(duid);
		}
	}
	
	public void removeAll(Collection c)
	{
		synchronized(tree)
		{
			Iterator itr = c.iterator();
			while(true==itr.hasNext())
			{
				Duid duid = (Duid)itr.next();
				duidToTuids.remove(duid);
			}
		}
	}
	
	/**
	 * Removes and returns the set stored under tuid, so a second call for the same key returns
	 * null.
	 */
	public Collection takeDuids(Duid tuid)
	{
		synchronized(tree)
		{
			Collection c =(Collection)tuidToDuids.remove(tuid);
			if(null==c)
				return null;
			return c;
		}
	}
	
	public TuidResolver getResolver()
	{
		return resolver;
	}
	public void setResolver(TuidResolver resolver)
	{
		this.resolver = resolver;
	}
	
	void processUpdate(Subscription subscription)
	{
		Duid DUID = subscription.getDuid();
		Duid parentDuid=null;
		synchronized(tree)
		{
			Collection c = getRelated(DUID);
			if(null!=c)
				parentDuid = (Duid)(c.iterator().next());
			
			if(null==parentDuid)
			{
				// No related node known yet: try to resolve one, otherwise park the subscription
				if(null!=resolver)
				{
					Tuid tuid = resolver.resolveTuid(DUID);
					if(null!=tuid)
					{
						// A zero data version is used for the newly created item.
						TreeItem item = new TreeItem(tuid,DUID,DataVersion.getZero());
						try
						{
							// Resubscribes only when createNodeAs returns a node; a DataException
							// is printed, and the method returns in every case once a tuid is
							// resolved.
							if(null!=tree.createNodeAs( item,null,tree.getSide()))
							{
								tree.updateSubscription(subscription);
							}
						}catch(DataException x)
						{
							x.printStackTrace();
						}
						
						return;
					}				
				}
				// One Vector per duid, so several subscriptions for one duid replay in arrival
				// order.
				c=(Collection)pendingUpdates.get(DUID);
				if(null==c)
				{
					c = new Vector();
					pendingUpdates.put(DUID,c);
				}
				c.add(subscription);
				return;
			}
		
			deferChild(parentDuid,subscription);
		}
		// Only active subscriptions subscribe to the related duid with listener attached, so its
		// cancellation later feeds that node's container to the worker queue.
		if(true==subscription.isActive())
		{
			Subscription sub = new Subscription(parentDuid,listener,true);			
			tree.updateSubscription(sub);	
		}
	}
	
	/**
	 * Inactive subscriptions never create a set and are never added, but a set already present for
	 * duid is left unchanged.
	 */
	protected void deferChild(Duid duid,Subscription subscription)
	{
		// Only active subscriptions are queued for the node
		boolean remove=!subscription.isActive();
		synchronized(tree)
		{
			Collection set=(Collection)pendingChildren.get(duid);
			if(null==set)
			{
				if(true==remove)
					return;
				
				// LinkedHashSet keeps arrival order and holds an equal subscription once.
				set=new LinkedHashSet();
				pendingChildren.put(duid,set);
			}
			
			if(false==remove)
				set.add(subscription);
		}
	}
	
	protected LinkedHashSet takePending(Duid duid)
	{
		synchronized(tree)
		{
			return (LinkedHashSet)pendingChildren.remove(duid);
		}
	}
	/**
	 * Only a SendNodeFactory tree can be idle: true when it has no active nodes, at least one
	 * subscription is parked and the worker queue is empty.
	 */
	public boolean isIdle()
	{
		if(false==tree instanceof SendNodeFactory)
			return false;
		
		if(0==((SendNodeFactory)tree).getActiveCount() && 0!=pendingUpdates.size() && 0==queue.size())
			return true;
		return false;
	}
	
	/**
	 * Returns a snapshot array of the parked duids, or null when none are parked; the empty check
	 * runs before taking the tree lock.
	 */
	public Duid [] getPendingDuids()
	{
		if(0==pendingUpdates.size())
			return null;
		Duid [] set = null;
		synchronized(tree)
		{
			Set keyset = pendingUpdates.keySet();
			set = new Duid [ keyset.size()];
			Iterator keys = keyset.iterator();
			int index=0;
			while(true==keys.hasNext())
			{
				set[index]=(Duid)keys.next();
				index++;
			}
		}
		return set;
	}
	
	/**
	 * Drops parked subscriptions without replaying them.
	 */
	public void clearPending()
	{
		synchronized(tree)
		{
			pendingUpdates.clear();
		}
	}
	/**
	 * Consumer for queue: waits on lock until a container arrives or stopped is set, then under
	 * the tree lock handles each subscription deferred to that container's duid.
	 */
	private class RelationWorker implements Runnable
	{

		public Object lock = new Object();
		public boolean stopped; 
		
		public void run()
		{	
			while(false==stopped)
			{

				NodeContainer container=null;
				synchronized(lock)
				{
					while(false==stopped && 0 == queue.size() )
					{
						try
						{
							lock.wait();
						}catch(InterruptedException x)
						{
							DebugLog.report(x);
						}
					}
					// Exit now.  Notify anyone waiting on the worker thread
					if(true == stopped)
					{
						synchronized(lock)
						{
							lock.notifyAll();	
						}
						return;
					}
					// The first container in TreeSet order is taken and removed while the lock is
					// still held.
					container = (NodeContainer)queue.first();
					queue.remove(container);
				}
				
		        synchronized(tree)
		  		{

		        	Duid duid = container.getDuid();
		    		
		    		LinkedHashSet set = takePending(duid);
		    
		    		// continue leaves the tree lock; a container with nothing pending is dropped.
		    		if(null==set)
		    			continue;
		    		Iterator itr = set.iterator();
		    		while(true==itr.hasNext())
		    		{
		    			Subscription subscription =(Subscription)itr.next();
		
		    			Duid childDuid = subscription.getDuid();
		  								    			
		    			TreeNode2 node =tree.duidToNode(childDuid);
		    			// Children already in the tree are skipped; only missing ones are looked
		    			// up through the container.
		    			if(null == node)
		    			{	
			    			try
			    			{    
				    			node = container.findNode(childDuid);  
			
			    				if(null==node)
			    				{
		    						DebugLog.log("createChild returns null @ DuidParentNodeRelaton for " + 
		    								childDuid + "  parent: " + container.getDuid() + "  " + container.getTuid()
		    								,DebugLog.LogLevel.WARNING,true);
			    				}
			    				else
			    				{  
					    			tree.notifyListener(node);
			    			    	
									// On the receiver side, a child whose cache is loaded triggers
									// a yield and then a sweep of free nodes.
									if(true==node.isCacheLoaded() &&
									   NodeSide.RECEIVER == tree.getSide())
									{
										Thread.yield();
										tree.collectFreeNodes();
									}
											
			    				}
			    			}catch(DataException x)
			    			{
			    				// A failure for one child is logged and the loop moves on to the
			    				// next.
			    				DebugLog.logException(x,DebugLog.LogLevel.ERROR);
			    			}	    		
		    			}
		    		}
		      	}			
			}
			
			// Reached when stopped turns true between iterations; notifying wakes destroy's wait
			// loop before its 30 ms timeout.
			synchronized(lock)
			{
				lock.notifyAll();	
			}				
		}	
	}
}
