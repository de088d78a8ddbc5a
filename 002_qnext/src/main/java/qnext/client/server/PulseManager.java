/*
 * Manages the connection initiators toward peer nodes and refreshes the addresses of offline peers
 * from the server. Initiators live in one list guarded by this object's monitor, each flagged
 * primary or standby and ready or not; lookups pick alive, ready entries by node id. refreshPulse,
 * run under pulseLock, asks the redirect layer for the current address of each offline client
 * node. It applies each reply either through a live initiator or by writing it onto the node and
 * starting a connection. Connect signals follow the same path on short-lived daemon threads, at
 * most one per uid, and consecutive pulse failures trigger an application restart at twenty.
 */
package qnext.client.server;

import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import qnext.client.dialog.RestartDialog;
import qnext.client.internal.QNextServerLayer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ConnectionManager;
import qnext.client.user.PeerNodeClient;

public class PulseManager
{
   /**
    * Holds ConnectionInitiator entries; the list is read and changed only inside methods
    * synchronized on this manager.
    */
   private ArrayList connections = new ArrayList();
   private QNextServer server;
   /**
    * Consecutive failed pulses counted from the user-module path; any pulse that passes its checks
    * resets it.
    */
   private int pulseErrorCount = 0;
   /**
    * Pending ConnectSignalThread entries, locked on the list itself rather than on the manager.
    */
   private ArrayList signalThreads = new ArrayList();
   private boolean restarting = false;
   /**
    * Held across each refreshPulse call: taken with waitForLock and released in its finally block.
    */
   private LockObject pulseLock = new LockObject();
   /**
    * Initializes a new instance of a PulseManager
    *
    */
   public PulseManager(QNextServer server)
   {
      this.server = server;
   }
   public QNextServer getServer()
   {
      return server;
   }
   public synchronized void pulseAll()
   {
      // Holds the manager lock while pulsing, so no other synchronized method can change the list
      // mid-loop.
      for (int i=0; i < connections.size(); i++)
      {
         ConnectionInitiator c = (ConnectionInitiator)connections.get(i);
         c.pulse();
      }
   }
   /**
    * Returns true if the application is restarting due to too many pulse errors
    */
   public boolean isRestarting()
   {
      return restarting;
   }
   private void clearPulseErrors()
   {
      if (pulseErrorCount != 0) System.err.println("Pulse errors cleared");
      pulseErrorCount = 0;
   }
   private void logPulseError(boolean callingFromUserModule)
   {
      // Failures from other callers are not counted, so only user-module pulses can lead to a
      // restart.
      if (callingFromUserModule == false) return;
      System.err.println("Pulse Error: " + ++pulseErrorCount + " conseq. failures");
      // Equality rather than >= makes the restart fire once, on the 20th consecutive failure. The
      // counter is not reset here, so failures 21 and later only log.
      if (pulseErrorCount == 20)
      {
         System.err.println("*** Restarting due to redirect pulse error count");
         restarting = true;
         server.applicationBridge.applicationRestart();
      }
   }
   /**
    * Returns the first initiator for the node that is alive, ready and primary. It returns null
    * when none qualifies, for example when the only one is a standby or not yet ready.
    */
   public synchronized ConnectionInitiator findLiveConnection(int nodeId)
   {
      for (int i=0; i < connections.size(); i++)
      {
         ConnectionInitiator thread = (ConnectionInitiator)connections.get(i);
         if (thread.getPeerNode().getNodeId() == nodeId &&
             thread.isAlive() &&
             thread.ready &&
             thread.primary) return thread;
      }
      return null;
   }
   /**
    * Counts alive, ready, non-primary initiators for the same node as exclude, skipping exclude
    * itself by identity. exclude must not be null because its node id is read.
    */
   public synchronized int countStandbyConnections(ConnectionInitiator exclude)
   {
      int count = 0;
      for (int i=0; i < connections.size(); i++)
      {
         ConnectionInitiator thread = (ConnectionInitiator)connections.get(i);
         if (thread == exclude) continue;
         if (thread.getPeerNode().getNodeId() == exclude.getPeerNode().getNodeId() &&
             thread.isAlive() &&
             thread.ready &&
             thread.primary == false) count++;
      }
      return count;
   }
   public synchronized ConnectionInitiator addConnection(PeerNodeClient peerNodeClient,
                                                         boolean duplicateCheck)
   {
      // When canConnectNode refuses, null is returned before the list is touched.
      if (getServer().canConnectNode(peerNodeClient) == false)
      {
         if (server.isDebugEnabled("initiator"))
         {
            // The debug message is skipped for this one fixed address string.
            if (peerNodeClient.getAddress().equals("0.0.0.0-0:0.0.0.0-0") == false)
            {
               System.out.println("Unable to add new initiator to connect to UID " +
                                  peerNodeClient.getNodeId()+" - "+peerNodeClient.getAddress());
            }
         }
         return null;
      }
      // The duplicate check rejects the node when any primary initiator exists for it, whether or
      // not that initiator is alive or ready.
      if (duplicateCheck)
      {
         for (int i=0; i < connections.size(); i++)
         {
            ConnectionInitiator curThread = (ConnectionInitiator)connections.get(i);
            if (curThread.getPeerNode().getNodeId() ==
                peerNodeClient.getNodeId() &&
                curThread.primary) return null;
         }
      }
      // The new initiator is listed before it is returned, so lookups can see it as soon as the
      // caller has it.
      ConnectionInitiator newThread = new ConnectionInitiator(this, peerNodeClient);
      connections.add(newThread);
      return newThread;
   }
   public synchronized boolean removeConnection(ConnectionInitiator thread)
   {
      boolean removed = connections.remove(thread);
      // When a trigger initiator leaves, the remaining list is scanned for another trigger. The
      // removed thread is switched live only when no other trigger remains.
      if (thread.isTrigger())
      {
         boolean triggerFound = false;
         for (int i=0; i < connections.size(); i++)
         {
            ConnectionInitiator curThread = (ConnectionInitiator)connections.get(i);
            if (curThread.isTrigger())
            {
               triggerFound = true;
               if (server.isDebugEnabled("initiator"))
               {
                  System.out.println("Trigger pending: " +
                                     curThread.getPeerNode().getName());
               }
               break;
            }
         }
         if (triggerFound == false)
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println("Server listener activating...going live");
            }
            thread.setLive(true);
         } else
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println(connections.size() + " active trigger initiators");
            }
         }
      }
      return removed;
   }
   private void notifyIpChange()
   {
      // The restart dialog is built and shown through Toolbox.invokeLater rather than directly on
      // the pulse thread.
      Toolbox.invokeLater(new Runnable()
      {
         public void run()
         {
            RestartDialog rd = new RestartDialog(server);
            String text = server.skin.findStringTableEntry("restart.IPChange");
            rd.showRestart(text);
         }
      });
   }
   private void handleServerAction(int action)
   {
      switch (action)
      {
         // Action code 16 from the pulse reply shows the IP-change restart dialog; any other code
         // is ignored.
         case 16:
         {
            notifyIpChange();
            break;
         }
      }
   }
   private String stripTrailingColon(String remoteIp)
   {
      // Removes at most one trailing colon, so "x:" and "x" compare equal while "x::" becomes
      // "x:".
      if (remoteIp.endsWith(":") == false) return remoteIp;
      return remoteIp.substring(0, remoteIp.length()-1);
   }
   /**
    * Returns false when the address list is unchanged, which tells refreshPulse to write the reply
    * onto the node itself.
    */
   public boolean handleIpChange(PeerNodeClient peerNodeClient,
                                 String newIpAddress,
                                 int newAttributes,
                                 int sessionIdNew)
   {
      boolean handled = false;
      String existingIpList = peerNodeClient.getAddress();
      existingIpList = stripTrailingColon(existingIpList);
      if (existingIpList.equals(stripTrailingColon(newIpAddress)) == false)
      {
         //
         // IP change
         if (server.isDebugEnabled("initiator"))
         {
            System.out.println("IP change detected for: " +
                               peerNodeClient.getName() + " at " +
                               newIpAddress);
         }

         // A live primary initiator takes the new address itself, and its updateIp result becomes
         // the return value.
         ConnectionInitiator thread = findLiveConnection(peerNodeClient.getNodeId());
         if (thread != null)
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println("Notifying existing initiator of new ip: " +
                                  peerNodeClient.getName() + " at " +
                                  newIpAddress);
            }
            handled = thread.updateIp(newIpAddress, newAttributes);
         } else
         {
            // Without a live initiator the node is updated directly and the change always counts
            // as handled.
            handled = true;
            peerNodeClient.setFlags2(newAttributes);
            peerNodeClient.setAddress(newIpAddress);
            peerNodeClient.setLocalFlags(sessionIdNew);

            // A connection is started only when the node now has an address and is still offline;
            // without an address this only logs that the client went offline.
            if (peerNodeClient.hasAddress())
            {
               if (peerNodeClient.isOnline() == false)
               {
                  if (server.isDebugEnabled("initiator"))
                  {
                     System.out.println("Creating new initiator for: " +
                                        peerNodeClient.getName() + " at " +
                                        newIpAddress);
                  }
                  getServer().connectNode(peerNodeClient.getNodeId(), false);
               }
            } else
            {
               if (server.isDebugEnabled("initiator"))
               {
                  System.out.println("Client has gone offline: " +
                                     peerNodeClient.getName());
               }
            }
         }
      }
      return handled;
   }
   public int refreshPulse(boolean callingFromUserModule)
   {
      try
      {
         // The lock is taken inside the try, so the finally releases it on each early return
         // below.
         pulseLock.waitForLock();
         ConnectionManager cm = server.getUserAccounts();
         // uids and dowIps are parallel lists: index i of both refers to the same offline client
         // node, in peer order.
         ArrayList uids = new ArrayList();
         ArrayList dowIps = new ArrayList();
         Object[] allNodes = cm.getSelectedSession().getPeers().getNodes();
         for (int i=0; i < allNodes.length; i++)
         {
            ClientTreeNode node = (ClientTreeNode)allNodes[i];
            if (node.isClientNode() == false) continue;
            if (node.isOnline()) continue;
            //
            // Looks like a candidate because client node is offline
            // Verify that not already on list
            Integer curNodeId = new Integer(node.getNodeId());
            // A node id that appears twice is requested once, so the reply array must match the
            // number of unique ids.
            if (uids.contains(curNodeId))
            {
               continue;
            }
            uids.add(curNodeId);
            dowIps.add(node);
         }

         // Call server
         QNextServerLayer.ServerResponse response = server.redirectLayer.userRedirect(uids);
         // Any error code other than 1 counts as a failed pulse, and 0 is returned in place of
         // nextPulse.
         if (response.getErrorCode() != 1)
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println("Error - Server pulse: " +
                                  response.getErrorString());
            }
            logPulseError(callingFromUserModule);
            return 0;
         }

         // Try to cast our results
         QNextServerLayer.PulseResponse pulseResponse = (QNextServerLayer.PulseResponse)response.getServerData();
         if (pulseResponse == null)
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println("Error: Server returned a null pulse response for ip refresh");
            }
            logPulseError(callingFromUserModule);
            return 0;
         }

         // Expect one entry per requested node
         if (pulseResponse.peers.length != uids.size())
         {
            if (server.isDebugEnabled("initiator"))
            {
               System.out.println("Error: Server returned an invalid sized array for ip refresh");
            }
            logPulseError(callingFromUserModule);
            return 0;
         }

         // Errors are cleared only after the reply has passed all three checks: the error code,
         // non-null data and the array size.
         clearPulseErrors();

         // Assign the returned status to each requested node
         for (int i=0; i < dowIps.size(); i++)
         {
            // Entries in dowIps are ClientTreeNode objects cast to PeerNodeClient here; peers[i]
            // belongs to the i-th requested node.
            PeerNodeClient curNode = (PeerNodeClient)dowIps.get(i);
            String oldIp = curNode.getAddress();
            String newIp = pulseResponse.peers[i].ipList;
            int newAtt = pulseResponse.peers[i].attributes;

            boolean handled = false;
            // Only the user-module path may start or redirect connections; other callers just
            // store the new address, flags and session id.
            if (callingFromUserModule)
            {
               handled = handleIpChange(curNode, newIp, newAtt, pulseResponse.peers[i].sessionID);
            }
            // An unchanged address, or a live initiator whose updateIp returns false, falls
            // through to a plain store of the reply values.
            if (handled == false)
            {
               curNode.setFlags2(newAtt);
               curNode.setAddress(newIp);
               curNode.setLocalFlags(pulseResponse.peers[i].sessionID);
            }
         }
         if (callingFromUserModule)
         {
            // The server action in the reply is acted on only from the user-module path.
            handleServerAction(pulseResponse.message);
         }
         // A successful pulse returns the server's nextPulse value; every failure path above
         // returns 0.
         return pulseResponse.nextPulse;
      } finally
      {
         pulseLock.releaseLock();
      }
   }
   /**
    * startSignalThread already holds the signalThreads monitor when it calls this; the nested
    * synchronized block re-enters it.
    */
   private ConnectSignalThread findSignalThread(int uid)
   {
      synchronized (signalThreads)
      {
         for (int i=0; i < signalThreads.size(); i++)
         {
            ConnectSignalThread thread = (ConnectSignalThread)signalThreads.get(i);
            if (thread.uid == uid) return thread;
         }
         return null;
      }
   }
   public void startSignalThread(int uid, int port, String ipList, int att, boolean dt)
   {
      synchronized (signalThreads)
      {
         // Only one signal thread runs per uid: when one is already pending, this call's port,
         // addresses and flags are dropped.
         ConnectSignalThread thread = findSignalThread(uid);
         if (thread == null)
         {
            thread = new ConnectSignalThread(uid, port, ipList, att, dt);
            signalThreads.add(thread);
            thread.start();
         }
      }
   }
   private class ConnectSignalThread extends Thread
   {
      private int uid = 0;
      private int port = 0;
      private String ipList = null;
      private int att = 0;
      private boolean dt = false;
      public ConnectSignalThread(int uid, int port, String ipList, int att, boolean dt)
      {
         // Daemon status keeps a pending signal from holding the JVM open.
         this.setName("Connection signal worker thread");
         this.setDaemon(true);
         this.uid = uid;
         this.port = port;
         this.ipList = ipList;
         this.att = att;
         this.dt = dt;
      }
      /**
       * run is synchronized so that the wait below can use the thread's own monitor.
       */
      public synchronized void run()
      {
         try
         {
            if (server.isDebugEnabled("peer"))
            {
               System.out.println("Connect signal: " + uid + " - " +
                                  ipList);
            }

            // Optionally delay before acting on the signal
            if (dt)
            {
               try
               {
                  // With dt set, the signal waits 7500 ms (2500 * 3) unless notified or
                  // interrupted first. An interrupt is ignored and processing continues.
                  wait(2500 * 3);
               } catch (InterruptedException ie) { }
            }

            // If we are waiting above then could have gone offline
            ConnectionManager cm =
               PulseManager.this.getServer().getUserAccounts();
            ClientTreeNode node = null;
            node = cm.getSelectedSession().getPeers().findNodeByType(uid);
            // The node is looked up again after any wait; a missing, non-client or already online
            // node ends the signal without action.
            if (node == null) return;
            if (!node.isClientNode()) return;
            if (node.isOnline()) return;

            // Log the signal
            server.eventLogger.logConnectSignal(uid, ipList, port);

            // First see if there is an initiator
            ConnectionInitiator thread =
               findLiveConnection(uid);
            // A live primary initiator receives the new addresses; otherwise the node is updated
            // and a fresh connection is requested.
            if (thread != null)
            {
               //
               // Initiator is running so assign it
               thread.updateIp(ipList, att);
            } else {
               //
               // Initiator is not running so create new
               PeerNodeClient peerNode = (PeerNodeClient)node;
               peerNode.setAddress(ipList);
               peerNode.setFlags2(att);
               PulseManager.this.getServer().connectNode(peerNode.getNodeId(), false);
            }
            if (server.isDebugEnabled("peer"))
            {
               System.out.println("Connect signal successful for: " + uid + " - " +
                                  ipList);
            }
         } finally
         {
            // Removal runs in finally on every exit, so a later signal for the same uid can start
            // a new thread.
            synchronized (signalThreads)
            {
               signalThreads.remove(this);
            }
         }
      }
   }
}
