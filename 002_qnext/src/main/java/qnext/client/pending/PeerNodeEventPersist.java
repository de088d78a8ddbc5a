package qnext.client.pending;

import java.util.ArrayList;

import com.zalrelix.utility.Toolbox;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.services.peernode.PeerNodePersistListener;

/** This class collects and restores event persistence data for peer node menus.
  */

public final class PeerNodeEventPersist
 {
  /**
   * Shared by all instances; setServer must be called before add or preWrite, which dereference
   * it.
   */
  private static QNextServer server=null;
  private ArrayList pendingEvents=new ArrayList();
  /** Persist listeners */
  private static ArrayList listeners=new ArrayList();

 /** Sets the server object */
 public static void setServer(QNextServer s)
  {
   server=s;
  } 

/** Collects the events before the data is written */
public void preWrite()
 {
  // Rebuilds pendingEvents from the live tree and listeners, so whatever was restored earlier is
  // discarded first.
  collectEvents();
 }

/** Return the data to save to disk for the store command */
public Object getProxyObject()
 {
  return pendingEvents.toArray();
 }

 /** Add a peer node persist listener */
 public static void addListener(PeerNodePersistListener pl)
  {
   listeners.add(pl);
  }

/** Adds an array of event persist objects that will be processed. */
  public synchronized void add(Object[] pi)
  {
   // A null array is ignored and dispatches nothing; a non-null one, even empty, dispatches every
   // pending event again, including ones added earlier.
   if(pi!=null)
    {
     for(int loop=0; loop<pi.length; loop++)
      pendingEvents.add(pi[loop]);
     // now dispatch all the pending events.
     dispatchEvents();
    } // end if(pi!=null)
  }

/** Steps through the current list of pending restore events and dispatches them to the 
  * registered event handlers.
  */
 protected synchronized void dispatchEvents()
  {
   NodeEventPersist rep;
   PeerNodeMenu node;
   // Events are not removed after dispatch, so a later add re-delivers them; each element must be
   // a NodeEventPersist or the cast throws.
   for(int loop=0; loop<pendingEvents.size(); loop++)
    {
     rep=(NodeEventPersist)pendingEvents.get(loop);
     // Events whose handler has no menu are skipped but kept in the list.
     node=server.findMenuByName(rep.handler);
     // hey, any one care?
     if (node!=null)
      {
       // The data was read with the host's classes: read it again with those of the menu's plug-in.
       rep.data=Toolbox.bytesToObject(Toolbox.objectToBytes(rep.data), node.getClass().getClassLoader());
       // A null owner marks events collected from tree nodes; non-null ones came from a listener
       // and go back only to listeners whose ID matches.
       if (rep.owner==null)
        node.readNodeEvent(rep.UID, rep.data);
       else
        {
         // now process other listeners
         for (int c=0; c<listeners.size(); c++)
          {
           PeerNodePersistListener l=(PeerNodePersistListener)listeners.get(c);
           if (l.getID().equals(rep.owner))
            l.restoreEvent(rep);
          } // end for
        } // end        
      } // end if(node!=null)
    } // end for
  } // end dispatchEvents()

/** Runs through all of the pending persist events and sends them to the 
  * event writer function. 
  */ 
 protected synchronized void collectEvents()
  {
   // Cleared first so a save holds only the current pending state, not earlier restored or
   // collected entries.
   pendingEvents.clear(); // old news
   ArrayList nodes=server.getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(false, true);
   Object[] d;
   ClientTreeNode n;
   NodeEvent e;
   Object data;
   for(int loop=0; loop<nodes.size(); loop++)
    {
     n=(ClientTreeNode)nodes.get(loop);
     d=n.childList.toArray();
     for (int c=0; c<d.length; c++)
      {
       e=(NodeEvent)d[c];
       // get the data to write
       data=e.getHandler().writeNodeEvent(n.getNodeId(), e);
       // writeNodeEvent is called for every event, but the result is kept only when it is non-null
       // and the node is pending.
       if((data!=null)&&!n.isOnline())
        {
         // only write this data if the target is pending
         pendingEvents.add(new NodeEventPersist(n.getNodeId(),
                                                e.getHandler().getName(),
                                                data));
        }
      } // end for
    } // end for

   // now for other listeners
   for(int loop=0; loop<listeners.size(); loop++)
    {
     PeerNodePersistListener l=(PeerNodePersistListener)listeners.get(loop);
     // get the events
     NodeEventPersist[] p=l.setEvents();
     if(p!=null)
      {
       for (int c=0; c<p.length; c++)
        {
         // Tags each event with the listener's ID so dispatchEvents can route it back to the same
         // listener on restore.
         p[c].owner=l.getID();
         pendingEvents.add(p[c]);
        } // end for
      } // end if (p!=null)
    } // end for
  } // end collectEvents()


 } // end PeerNodeEventPersist
