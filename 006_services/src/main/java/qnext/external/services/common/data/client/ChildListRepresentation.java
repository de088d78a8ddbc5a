/*
 * Keeps a child list in step with tree updates and passes each change to the output listener as a
 * DuidRecord. When an update for the subtree root arrives, every child Duid is queued in
 * pendingDuids2 and that list is sent through the inner listener. When the list comes back to its
 * removeMessage, a capped batch moves from the queue into loadedDuids, and each Duid in it is
 * subscribed. Each later update for one child takes it out of loadedDuids and can ask for the next
 * batch.
 */
package qnext.external.services.common.data.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.CloseListener;
import qnext.external.services.common.data.interf.CompletionListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class ChildListRepresentation
    extends Representer
{
   // local event handlers

   private class ChildListListener
       extends AbstractChannel
       implements CompletionListener
   {
      public ChildListListener(GraphOwner owner)
      { super(owner);
      }

      // CompletionListener methods

      public void onComplete(Message message)
      { send(message);
      }

      /**
       * Sets the subtree root that handleUpdate compares each incoming node against.
       */
      public void onJob(Duid duid)
      { setSubTreeRoot(duid);
      }

      /**
       * Dispatches on the type of the message value: a String[] triggers subscribe, and the
       * pending list sent by handleUpdate triggers the next batch of child subscriptions.
       */
      public void removeMessage(Message message)
      { Object value = message.getValue();
        if (value instanceof String[])
        { subscribe();
           
        }
        else if (value instanceof LinkedList)
        { // We sent our duidlist to our loader
          // Clearing the flag lets handleUpdate request another batch later.
          loading = false;
          //if we have pending and unsubscribed duids we subscribe to them
          if (0 < pendingDuids2.size())
          { // find duids that we want to load now
            // The batch fills loadedDuids up to 3000 entries. Example: 2500 loaded and 1200
            // pending gives min(500,1200) = 500 moves, leaving 700 queued; with 3000 or more
            // loaded, nothing moves.
            int loadedCount = loadedDuids.size();
            int maximum = 3000;
            if (loadedCount < maximum)
            { int max = Math.min(maximum - loadedCount,pendingDuids2.size());
              for(int i=0;i<max;i++)
              { Duid duid;
                // Each Duid is removed under the list's own lock, because handleUpdate appends to
                // the same list under that lock.
                synchronized (pendingDuids2)
                { duid = (Duid)pendingDuids2.remove(0);
                }
                loadedDuids.add(duid);
                updateDuidSubscription2(duid,true);
              }
              
            }
          }
        }
      }
   }

   // static attributes

   private static final TreeSet listeners = new TreeSet();

   // object attributes

   private CloseListener nodeUpdater;
   private ChildListListener selectRepresentation;
   private NodeContainer parentNode;

   /**
    * Children currently subscribed; a child leaves this set when an update for it arrives, which
    * makes room in the next batch.
    */
   private Set loadedDuids = Collections.synchronizedSet(new HashSet());
   /**
    * True while a batch request is outstanding, so handleUpdate does not send a second one.
    */
   private boolean loading = false;


   /**
    * Queue of child Duids not yet loaded; this same list object is the value of every batch
    * request message.
    */
   private List pendingDuids2 = new LinkedList();
   /**
    * 0 until destroy runs, then 1.
    */
   private int state = 0;

   /**
    * Relies on getInSelectRepresentation having created selectRepresentation before registration.
    */
   protected void registerListener()
   { super.registerListener();
     taskHandle.addTask(selectRepresentation);
   }

   protected ExecutionContext createStateMachine()
   { return new ChildListInitializer(this);
   }

   public void setOutUpdateRepresentation(Marked outNode)
   { nodeUpdater = (CloseListener)outNode;
   }

   public JobListener getInSelectRepresentation()
   { if (null == selectRepresentation)
          selectRepresentation = new ChildListListener(this);
     return selectRepresentation;
   }

   protected void handleUpdate(Message message)
   { TreeNode2 changedNode = (TreeNode2)message.getValue();
   
     
     Duid changedDuid = changedNode.getDuid();
     // Any node other than the subtree root is handled as an update for one child.
     if (false == changedDuid.equals(getSubTreeRoot()))
     { loadedDuids.remove(changedDuid);
       // update the list for a child
       PropertyBag property = null;
     
       if (true == changedNode instanceof PropertyHolder)
       { property = ((PropertyHolder)changedNode).getProperty();
         // An error code of 256 is copied into the property bag as the Error string before
         // notification.
         if (256 == changedNode.getErrorCode())
            property.setString("Error","256");
       }
       NodeContainer.ChildList childList = parentNode.getChildList();
       // The child's position comes from the current child list, so parentNode must already have
       // been set by a root update.
       notifyChildChange(property,changedNode,childList.find(changedDuid),childList.getCount());
       
       // Watched nodes (those whose Tuid is in the shared listeners set) get
       // updateDuidSubscription2 called with false.
       if (true == isWatched(changedNode)) 
            updateDuidSubscription2(changedDuid,false);

      
       // With fewer than 1000 children loaded and no request outstanding, the pending queue is
       // sent again to start the next batch. Example: 999 loaded sends a request, and 1000 does
       // not.
       if(loadedDuids.size()<1000 && false == loading)
       { loading = true;
         selectRepresentation.send(new Message(pendingDuids2));   
       }
       
     }
     else
     { // a new child list arrived update
       // A root update replaces parentNode and reports the whole list with index -1 and the child
       // count.
       parentNode = (NodeContainer)changedNode;
       NodeContainer.ChildList childList = parentNode.getChildList();
       int count = childList.getCount();
       PropertyBag property = null;
       
       if (changedNode instanceof PropertyHolder)
            property = ((PropertyHolder)changedNode).getProperty();
       notifyChildChange(property,changedNode,-1,count);
              
       // Every child is queued, including ones already loaded or queued by an earlier root update;
       // nothing here removes duplicates.
       synchronized (pendingDuids2)
       { for (int index = 0; index < count; index++)
         { Duid childDuid = childList.getDuid(index);  
           pendingDuids2.add(childDuid);                   
         }
       }
       // This send does not check loading, so every root update asks for a batch.
       selectRepresentation.send(new Message(pendingDuids2));
      
       
     }
   }

   /**
    * Wraps one NodeRef in a DuidRecord keyed by the subtree root and hands it to nodeUpdater,
    * which setOutUpdateRepresentation must have set.
    */
   private void notifyChildChange(PropertyBag childProperty,TreeItem childNode,int index,int count)
   { NodeRef[] handles = new NodeRef[1];
     NodeRef handle = new NodeRef(childProperty,childNode,index,count);
     handles[0] = handle;
     DuidRecord record = new DuidRecord(getSubTreeRoot(),handles);
     nodeUpdater.onClose(new Message(record));
   }

   // processing methods

   public void destroy()
   { if (0 == state)
     { synchronized(this)
       { if (0 == state)
              state = 1;
       }
     }
     else if (1 == state)
          return; // Only allow one thread to enter destroyed state.
     // Reached by the call that moved state from 0 to 1; a call that finds state already at 1
     // returns above. The parent teardown runs before the references are dropped.
     super.destroy();
     MemoryUtil.release((Object)new Object[]{ selectRepresentation});
     nodeUpdater        = null;
     selectRepresentation = null;
     parentNode         = null;
   }

   /**
    * The watched set is static, so all instances share it, and as a TreeSet it needs Tuid values
    * that compare with each other.
    */
   public static void addListener(Tuid tuid)
   { listeners.add(tuid);
   }

   public static void removeListener(Tuid tuid)
   { listeners.remove(tuid);
   }

   /**
    * True when the node's Tuid was added with addListener and has not been removed since.
    */
   public static boolean isWatched(TreeNode2 node)
   { return listeners.contains(node.getTuid());
   }

   protected class ChildListInitializer extends Representer.LifecycleHandler
   {
      public ChildListInitializer(BaseComponent owner)
      { super(owner);
      }

      /**
       * Removes the task added in registerListener before the parent stop state runs.
       */
      public State getStopState()
      { if (null != selectRepresentation)
            taskHandle.removeTask(selectRepresentation);
        return super.getStopState();
      }
   }
}
