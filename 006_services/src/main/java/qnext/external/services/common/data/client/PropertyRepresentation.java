/*
 * Shows the property bag of the selected node and merges in edits received by navigation. The
 * inner channel stores any PropertyBag it is given and forwards the message. Each node update then
 * merges the stored bag into the node's own bag, caches the node and passes the bag to the display
 * target.
 */
package qnext.external.services.common.data.client;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.DisplayListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.NavigationListener;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class PropertyRepresentation
    extends Representer
    implements Destroyable
{
   // local event handler

   private class PropertySelect
       extends AbstractChannel
       implements NavigationListener
   {
      public PropertySelect(GraphOwner owner)
      { super(owner);
      }

      // NavigationListener
      public void onNavigate(Message message)
      { Object value = message.getValue();
        // Only PropertyBag values replace the stored edits; other values are forwarded unchanged.
        if (value instanceof PropertyBag)
            property = (PropertyBag)value;
        send(message);
      }

      public void onJob(Duid duid)
      { setSubTreeRoot(duid);
      }

      /**
       * Any value triggers subscribe.
       */
      public void removeMessage(Message message)
      { subscribe();
      }
   }

   // object attributes

   private DisplayListener propertyTarget;
   /**
    * Last bag received by navigation; it is never cleared, so every later update merges it again.
    */
   private PropertyBag property;

   private PropertySelect propertySelect;
   private int state = 0;


   /**
    * Relies on getInSelectRepresentation having created propertySelect before registration.
    */
   protected void registerListener()
   { super.registerListener();
     taskHandle.addTask(propertySelect);
   }

   protected ExecutionContext createStateMachine()
   { return new PropertyInitializer(this);
   }

   public void setOutUpdateRepresentation(Marked outNode)
   { propertyTarget = (DisplayListener)outNode;
   }

   public JobListener getInSelectRepresentation()
   { if (null == propertySelect)
          propertySelect = new PropertySelect(this);
     return propertySelect;
   }

   /**
    * A node without a property bag ends in IllegalStateException instead of being skipped.
    */
   protected void handleUpdate(Message message)
   { TreeNode2 selectedNode = (TreeNode2)message.getValue();

     // prerequisite for this module is that the node contains a property bag
     if (true == selectedNode instanceof PropertyHolder)
     { PropertyBag propertyBag = ((PropertyHolder)selectedNode).getProperty();

       // update properties
       if (null != property)
       { propertyBag.mergeFrom(property);
         // The node is cached only when something was merged into it.
         selectedNode.storeInCache();
       }

       // display properties
       propertyTarget.onShow(new Message(propertyBag));
     }
     else throw new IllegalStateException(
         "PropertyRepresenter received a node that doesn't implement PropertyInterface");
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
     // Reached only by the call that moved state from 0 to 1; the parent teardown runs before the
     // channel is released and the references are cleared.
     super.destroy();
     MemoryUtil.release((Object)new Object[]{ propertySelect});
     propertyTarget = null;
     propertySelect = null;
   }

   protected class PropertyInitializer extends Representer.LifecycleHandler
   {
      public PropertyInitializer(BaseComponent owner)
      { super(owner);
      }

      /**
       * Removes the task added in registerListener, if the channel exists, before the parent stop
       * state runs.
       */
      public State getStopState()
      { if (null != propertySelect)
            taskHandle.removeTask(propertySelect);
        return super.getStopState();
      }

   }
}
