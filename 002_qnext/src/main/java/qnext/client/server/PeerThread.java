/*
 * Runs one peer socket connection on its own thread. run checks the connection throttle, creates
 * the protocol handler, and has an initiator send a greeting line. It then loops over incoming
 * messages: the first message picks a data parser through the context, and that parser handles
 * each later message. Read timeouts expire pending searches and check liveness. connectAs gives
 * the thread a uid, and the tree flag setters publish changes to the tree model. shutdown runs
 * once, guarded by closed, to report searches, notify listeners, update presence, close streams
 * and possibly reconnect.
 */
package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.internal.PeerDataParser;
import qnext.client.search.SearchManager;
import qnext.client.search.SearchRequest;
import qnext.client.search.SearchResponse;
import qnext.client.server.parser.PeerData;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ColonTokens;
import qnext.client.user.HostAddress;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.zone.ServiceConnector;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionStore;

public final class PeerThread extends Thread {
   /**
    * Tree node whose user object is this thread; notifyNodeChanged fires change events for this
    * node whenever a displayed flag changes.
    */
   private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
   private PeerRegistry owner = null;
   private PeerProtocolHandler pipe = null;
   private boolean proxy = false;
   private PeerThread proxyThread = null;
   private String peerName = null;
   private boolean initiator;
   private boolean outbound;
   private boolean mainPipe = false;
   private int connectMode = 0;
   private boolean aborted = false;
   private boolean suppressed = false;
   private PeerDataParser dataParser = null;
   private int externalProxyId;
   /**
    * Zero means no peer identity yet; connectAs sets it, and toString, isFinished and shutdown
    * treat zero as unconnected.
    */
   private int uid = 0;
   private int lastUid = 0;
   private boolean cService = false;
   private boolean sService = false;
   private boolean zone = false;
   /**
    * Synchronized list, and shutdown also locks it while calling listeners, so adding or removing
    * cannot interleave with the callbacks.
    */
   private List listeners = Collections.synchronizedList(new ArrayList());
   private Object privateData = null;
   private ClassLoader classLoader = null;
   /**
    * Pending searches keyed by SearchManager.keyFor, paired with searchEntries, which holds each
    * request with its start time. addSearch adds to both lists, removeSearch removes from both,
    * and expireSearches drops only the timing entry.
    */
   private Hashtable searchRequests = new Hashtable();
   private ArrayList searchEntries = new ArrayList();
   /**
    * Set only by shutdown. Once it is set, every send method returns false and readBytes returns
    * null.
    */
   private boolean closed = false;
   private boolean ready = false;
   private int version = 0;
   private long connectTime = 0L;
   private long startTime = 0L;
   private boolean enabled = true;
   private int sessionStatus = 2;
   private HostAddress userContext;
   private boolean finished = false;
   private boolean failed = false;
   private SocketWrapper connection;
   /**
    * Replaced by resetOutbox; the status, network info and description messages are built against
    * the current instance.
    */
   public ForeignKeyCrypto outbox = null;
   private ElementUtils readState = new ElementUtils(this);
   private FaultTransferHandler writeState = new FaultTransferHandler(this);
   /**
    * Starts at a random value below 100,000,000, and each constructor call takes the next number,
    * which toString shows in brackets.
    */
   private static int threadCounter = (int)(Math.random() * 1.0E8);
   private int threadNumber;
   private int callState = 0;

   public PeerThread(
      PeerRegistry owner,
      Socket socket,
      boolean initiator,
      int externalProxyId,
      qnext.client.server.Zone zone,
      boolean isProxy,
      int uid,
      HostAddress userContext
   ) {
      // The thread joins the context's socketThreads group. Its name starts as the
      // private-connection text, which isShareable compares against later.
      super(owner.getContext().socketThreads, "");
      this.threadNumber = threadCounter++;
      this.owner = owner;
      this.initiator = initiator;
      this.outbound = initiator;
      this.externalProxyId = externalProxyId;
      this.proxy = isProxy;
      this.lastUid = uid;
      this.userContext = userContext;
      this.connection = new SocketWrapper(socket);
      this.setName(this.getPrivateStatusText());
      // Links a pending request with this uid to the thread; the same uid is kept in lastUid so
      // getServiceEntry and shutdown can find that request.
      PeerRequest request = this.getContext().getPeerRequests().findById(uid);
      if (request != null) {
         request.setThread(this);
      }

      try {
         // Reads on this socket time out after 5 seconds. run treats an InterruptedIOException
         // from readMessage as a tick rather than an error.
         socket.setSoTimeout(5000);
      } catch (SocketException e) {
      }

      this.outbox = new ForeignKeyCrypto();
   }

   private String getPrivateStatusText() {
      return this.getContext().skin.findStringTableEntry("status.private.connection");
   }

   /**
    * True when a proxy thread is attached, or when the name no longer equals the
    * private-connection text, as after promoteToMain or attachProxy renamed it.
    */
   protected boolean isShareable() {
      if (this.getProxyThread() != null) {
         return true;
      } else {
         return !this.getName().equals(this.getPrivateStatusText());
      }
   }

   @Override
   public String toString() {
      // Before connectAs sets a uid, only the host address is shown. For thread 42 with uid 77, a
      // main proxy pipe with external proxy id 5 reads [42]HOST:77:Main:Proxy:5.
      if (this.connection == null) {
         return "No Socket";
      } else if (this.uid == 0) {
         return this.connection.getHostAddress2();
      } else {
         String desc = this.connection.getHostAddress2() + ":" + this.uid;
         if (this.mainPipe) {
            desc = desc + ":Main";
         }

         if (this.proxy) {
            desc = desc + ":Proxy:" + this.externalProxyId;
         }

         if (this.zone) {
            desc = desc + ":Zone";
         }

         if (this.cService) {
            desc = desc + ":C-Service";
            if (this.privateData != null) {
               desc = desc + ":Private";
            }
         }

         if (this.sService) {
            desc = desc + ":S-Service";
         }

         desc = "[" + this.threadNumber + "]" + desc;
         return desc;
      }
   }

   public QNextServer getContext() {
      return this.owner.getContext();
   }

   public DefaultMutableTreeNode getTreeNode() {
      return this.treeNode;
   }

   public int getThreadNumber() {
      return this.threadNumber;
   }

   public int getCallState() {
      return this.callState;
   }

   public void setCallState(int state) {
      this.callState = state;
   }

   /**
    * Swaps the socket inside the wrapper, then has the protocol handler rebind its streams; pipe
    * must already exist, so this belongs after run has created it.
    */
   protected void attachSocket(Socket socket) {
      this.getSocketHandler().replaceSocket(socket);
      this.pipe.rebindStreams();
   }

   public SocketWrapper getSocketHandler() {
      return this.connection;
   }

   public ElementUtils getReadState() {
      return this.readState;
   }

   public FaultTransferHandler getWriteState() {
      return this.writeState;
   }

   public void resetOutbox() {
      this.outbox = new ForeignKeyCrypto();
   }

   public HostAddress getUserContext() {
      return this.userContext;
   }

   public boolean isAborted() {
      return this.aborted;
   }

   public boolean isClosed() {
      return this.closed;
   }

   protected long getConnectTime() {
      return this.connectTime;
   }

   protected long getStartTime() {
      return this.startTime;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void applyVersion(PeerWrapper packet) {
      this.version = packet.version;
   }

   public int getVersion() {
      return this.version;
   }

   /**
    * Only for a positive uid: finds that uid's node in the selected session's peer tree and fires
    * nodeChanged on its tree model.
    */
   public void refreshNode() {
      if (this.uid > 0) {
         NetworkTreeModel accounts = this.getContext().getUserAccounts().getSelectedSession().getPeers();
         ClientTreeNode userNode = accounts.findNodeByType(this.uid);
         if (userNode != null) {
            accounts.getTreeModel().nodeChanged(userNode.getTreeNode());
         }
      }
   }

   /**
    * Returns false for null, or once the thread is aborted or closed, so a late listener learns it
    * will not be called. A duplicate is not added twice but still returns true.
    */
   public boolean addListener(ShutdownListener listener) {
      if (listener != null) {
         synchronized (this) {
            if (this.isAborted() || this.isClosed()) {
               return false;
            }

            if (!this.listeners.contains(listener)) {
               this.listeners.add(listener);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public void removeListener(ShutdownListener listener) {
      if (listener != null) {
         this.listeners.remove(listener);
      }
   }

   public boolean isOutbound() {
      return this.outbound;
   }

   public boolean isInitiator() {
      return this.initiator;
   }

   public void setInitiator(boolean initiator) {
      this.initiator = initiator;
   }

   public Object getPrivateData() {
      return this.privateData;
   }

   /**
    * Locks the context tree model around nodeChanged so the event does not interleave with other
    * updates to that model.
    */
   private void notifyNodeChanged() {
      synchronized (this.getContext().getTreeModel()) {
         this.getContext().getTreeModel().nodeChanged(this.treeNode);
      }
   }

   public void setPrivateData(Object data) {
      this.privateData = data;
      this.notifyNodeChanged();
   }

   private void sendUserStatus() {
      UserAccount account = this.getContext().getUserAccounts().getSelectedSession();
      this.sendStatusUpdate(account.getStatus(), account.getCurrentStatusMessage());
   }

   /**
    * Does nothing while the context is closing. Otherwise it sends the clamped status and the
    * message, joined by PeerData.joinParams, in a PeerWrapper with code 29 built on the outbox.
    */
   public void sendStatusUpdate(int status, String msg) {
      if (!this.getContext().isClosing()) {
         Object[] data = new Object[]{new Integer(UserAccount.clampStatus(status)), msg};
         if (msg.length() == 0) {
            msg = " ";
         }

         String statusString = PeerData.joinParams(data);
         this.sendObject(new PeerWrapper(29, statusString, this.outbox));
      }
   }

   public void sendNetworkInfo() {
      if (!this.getContext().isClosing()) {
         Object[] data = new Object[]{this.getContext().getPeerNodeRegistry().getNetworkInfo()};
         String encoded = PeerData.joinParams(data);
         this.sendObject(new PeerWrapper(39, encoded, this.outbox));
      }
   }

   /**
    * Nothing is sent if no description is stored. Without fullInfo, the object returned by
    * copyDescription has its avatar dropped and ignoreAvatar set before sending.
    */
   public void sendContactDescription(boolean fullInfo) {
      PeerDescription desc = PeerDescriptionStore.getDescription(this.getContext().getUserAccounts().getCurrentSessionId());
      if (desc != null) {
         desc = PeerDescriptionStore.copyDescription(desc);
         if (!fullInfo) {
            desc.ignoreAvatar = true;
            desc.avatar = null;
         }

         this.sendObject(new PeerWrapper(33, desc, this.outbox));
      }
   }

   public boolean isCService() {
      return this.cService;
   }

   public void setCService(boolean cService) {
      this.cService = cService;
      this.notifyNodeChanged();
   }

   public boolean isZone() {
      return this.zone;
   }

   public void setZone(boolean zone) {
      this.zone = zone;
      this.notifyNodeChanged();
   }

   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   public boolean isSuppressed() {
      return this.suppressed;
   }

   public boolean isReady() {
      return this.ready;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }

   public boolean isSService() {
      return this.sService;
   }

   public void setSService(boolean sService) {
      this.sService = sService;
      this.notifyNodeChanged();
   }

   public ClassLoader getClassLoader() {
      return this.classLoader;
   }

   public void setClassLoader(ClassLoader loader) {
      this.classLoader = loader;
   }

   public int getExternalProxyId() {
      return this.externalProxyId;
   }

   public void setExternalProxyId(int extProxyID) {
      this.externalProxyId = extProxyID;
   }

   public String getPeerName() {
      return this.peerName;
   }

   public void setPeerName(String peerName) {
      this.peerName = peerName;
   }

   public boolean isMainPipe() {
      return this.mainPipe;
   }

   /**
    * Refuses a second promotion. If a node exists for uid, it also refuses when that node already
    * has an idle thread and its id exceeds the active account id. When uid is the active account
    * itself, it refuses if any available thread has the same initiator role. On success it renames
    * the thread with the uid in place of %1, refreshes the tree and sends the user status.
    */
   public boolean promoteToMain() {
      if (this.mainPipe) {
         Toolbox.reportException("Attempt to set a main pipe that has been previously marked");
         return false;
      } else {
         ClientTreeNode node = this.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(this.uid);
         if (node != null) {
            if (node.presence.getIdleThread() != null && node.getNodeId() > this.getContext().getActiveAccountId()) {
               return false;
            }

            if (this.uid == this.getContext().getActiveAccountId()) {
               ArrayList threads = node.presence.getAvailableThreads();

               for (int index = 0; index < threads.size(); index++) {
                  PeerThread thread = (PeerThread)threads.get(index);
                  if (thread.isInitiator() == this.isInitiator()) {
                     return false;
                  }
               }
            }
         }

         this.mainPipe = true;
         this.setName(Toolbox.replaceAll(this.getContext().skin.findStringTableEntry("status.main.connection"), "%1", Integer.toString(this.getUid())));
         this.notifyNodeChanged();
         this.refreshNode();
         this.sendUserStatus();
         return true;
      }
   }

   public boolean isProxy() {
      return this.proxy;
   }

   /**
    * Sets the proxy id before raising the flag, so the tree event fired afterwards shows both
    * values.
    */
   public synchronized void enableProxy(int externalProxyId) {
      this.externalProxyId = externalProxyId;
      this.proxy = true;
      this.notifyNodeChanged();
   }

   public synchronized void disableProxy() {
      this.proxy = false;
      this.notifyNodeChanged();
   }

   public synchronized PeerRequest getServiceEntry() {
      return this.getContext().getPeerRequests().findById(this.lastUid);
   }

   /**
    * Rebinds lastUid only when a request with that id exists, so a failed call keeps the earlier
    * binding; returns whether a request was found.
    */
   public synchronized boolean bindService(int uid) {
      PeerRequest request = this.getContext().getPeerRequests().findById(uid);
      if (request != null) {
         this.lastUid = uid;
         request.setThread(this);
      }

      return request != null;
   }

   public synchronized void clearServiceBinding() {
      this.lastUid = 0;
   }

   public int getUid() {
      return this.uid;
   }

   public int getConnectMode() {
      return this.connectMode;
   }

   /**
    * Reports status 0 to the owning zone's server and passes the thread to the peer tree before
    * clearing uid, so both calls still see the old uid.
    */
   public synchronized void releaseUid() {
      if (this.uid >= 0) {
         this.getOwner().getOwner().getServer().updateStatus(this.getOwner().getOwner(), this, 0);
         this.getContext().getUserAccounts().getSelectedSession().getPeers().handlePeerThread(this.uid, this);
         this.uid = 0;
         this.notifyNodeChanged();
         this.refreshNode();
      }
   }

   public int getSessionStatus() {
      return this.sessionStatus;
   }

   /**
    * Refuses a uid that is on the session ban list. For an address in the local subnet whose
    * description names a different host, the registry entry is updated first. Then uid and connect
    * mode are set and the thread is added to that uid's nodes. An unknown node takes its name,
    * address, flags and service info from the arguments. Known nodes get pipe status 1, and the
    * others get 2.
    */
   public synchronized boolean connectAs(int newId, String name, String description, int flags, int age, String creed, boolean verified, int code) {
      if (this.getContext().getUserAccounts().getSelectedSession().getBanList().findPeerById(newId) != null) {
         if (this.getContext().isDebugEnabled("connect")) {
            System.out.println("{" + this.toString() + "} Thread (set) UID ban detected for - " + newId);
         }

         return false;
      } else {
         boolean localAddress = this.getContext().checkSubnet(this.connection.getHostAddress2()) == 1;
         boolean hostDiffers = this.getContext().getLocalHost() != ColonTokens.parseHost(description);
         if (localAddress && hostDiffers) {
            this.getContext().getPeerNodeRegistry().updatePeer(newId, null, false);
         }

         this.uid = newId;
         this.connectMode = code;
         this.getContext().getUserAccounts().getSelectedSession().getPeers().addThreadToNodes(this.uid, this);
         PeerNodeClient client = (PeerNodeClient)this.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(newId);
         if (this.uid > 0 && client != null) {
            if (!client.isKnown()) {
               this.updateNodeNames(name);
               client.setAddress(description);
               client.setFlags2(flags);
               client.setServiceInfo(age, creed);
            }

            int sessionStatus = 2;
            if (client.isKnown()) {
               sessionStatus = 1;
            }

            this.setPipeStatus(sessionStatus);
            this.refreshNode();
            // The default session status of 2 is replaced only when a client node was found for a
            // positive uid.
            this.sessionStatus = this.getContext().classifyConnection(this, client);
         }

         // Flushes pending output through the protocol handler, then stamps connectTime, which
         // getConnectTime reports.
         this.pipe.flushOutput();
         this.notifyNodeChanged();
         this.connectTime = System.currentTimeMillis();
         return true;
      }
   }

   public PeerThread getProxyThread() {
      return this.proxyThread;
   }

   /**
    * Renames the thread with this uid as %1 and the other thread's uid as %2, then registers it
    * with the proxy registry. From then on, run hands its socket over instead of reading, and
    * shutdown aborts the other thread.
    */
   public synchronized void attachProxy(PeerThread thread) {
      this.setName(
         Toolbox.replaceAll(
            Toolbox.replaceAll(
               this.getContext().skin.findStringTableEntry("status.proxy"),
               "%1",
               Integer.toString(this.getUid())
            ),
            "%2",
            Integer.toString(thread.getUid())
         )
      );
      this.proxyThread = thread;
      this.getContext().getPeerNodeRegistry().getProxyRegistry().addProxy(this);
   }

   public synchronized void setOwner(PeerRegistry owner) {
      this.owner = owner;
   }

   public synchronized PeerRegistry getOwner() {
      return this.owner;
   }

   /**
    * Moves this thread under the group entry of the given zone, whose service slots it then asks
    * for; with no entry of that id it stays where it is.
    */
   public synchronized void setZoneId(int zoneId) {
      qnext.client.server.Zone entry = this.getContext().connectionManager.getGroupTree().findById(zoneId);
      if (entry != null && entry != this.getOwner().getOwner()) {
         this.getOwner().getOwner().containsThread(this);
         entry.addThread(this);
      }
   }

   /**
    * Marks the thread as an S-service pipe even when no slot is granted, then asks the session
    * zone that has the owning zone's id to route it. Returns false if the session has no such
    * zone.
    */
   public synchronized boolean tryAcquireSlot(int uid) {
      this.setSService(true);
      int zoneId = this.getOwner().getOwner().getId();
      Zone zone = this.getContext().getUserAccounts().getSelectedSession().getZones().findZoneById(zoneId);
      return zone == null ? false : zone.routeToService(this, uid);
   }

   /**
    * Reports the status to the owning zone's server and sets the zone flag for a status of 100 or
    * more; the 1 or 2 passed by connectAs clears it.
    */
   public synchronized void setPipeStatus(int status) {
      this.getOwner().getOwner().getServer().updateStatus(this.getOwner().getOwner(), this, status);
      this.setZone(status >= 100);
   }

   /**
    * Every node of this uid gets the name as its description, but only nodes that are not known
    * also take it as their name.
    */
   public synchronized void updateNodeNames(String name) {
      if (this.uid > 0) {
         ArrayList nodes = this.getContext().getUserAccounts().getSelectedSession().getPeers().getNodesOfType(this.uid);

         for (int index = 0; index < nodes.size(); index++) {
            ClientTreeNode node = (ClientTreeNode)nodes.get(index);
            if (!node.isKnown()) {
               node.setName(name);
            }

            node.setDescription(name);
         }
      }
   }

   /**
    * Sends close code 42 as a normal network close, then sets aborted so the read loop in run
    * stops. The socket is closed here only if shutdown has not run yet, and any error is ignored.
    */
   public void closeAndAbort() {
      this.sendClose(true, true);
      this.aborted = true;

      try {
         if (!this.closed && this.connection != null) {
            this.connection.closeSocket();
         }
      } catch (Throwable e) {
      }
   }

   /**
    * Waits up to timeout for the handler's output to flush. Any error is swallowed, including the
    * one raised when pipe is null.
    */
   public void waitForPipe(int timeout) {
      try {
         this.pipe.getOutputWriter().flushOutput(timeout);
      } catch (Throwable e) {
      }
   }

   public void waitForPipeDefault() {
      this.waitForPipe(0);
   }

   /**
    * Sends code 45 and gives the output up to 12 seconds to drain, then aborts and closes the
    * socket. notifyAll wakes any thread waiting on this object's monitor.
    */
   protected synchronized void abortWithTimeout(boolean isNormal) {
      this.sendCloseState(true, isNormal, 45);
      this.waitForPipe(12000);
      this.aborted = true;
      if (this.connection != null) {
         this.connection.closeSocket();
      }

      this.notifyAll();
   }

   /**
    * Like the other send methods, returns false once closed or before run has created pipe;
    * otherwise it returns the handler's result.
    */
   public boolean sendObject(Object obj) {
      if (this.closed) {
         return false;
      } else {
         return this.pipe == null ? false : this.pipe.writeObject(obj);
      }
   }

   public boolean sendStream(ByteArrayOutputStream stream, boolean flush) {
      if (this.closed) {
         return false;
      } else {
         return this.pipe == null ? false : this.pipe.writeStream(stream, flush);
      }
   }

   public boolean sendStream(ByteArrayOutputStream stream) {
      return this.sendStream(stream, true);
   }

   public boolean sendBytes(byte[] buffer, int start, int length, boolean encrypt) {
      if (this.closed) {
         return false;
      } else {
         return this.pipe == null ? false : this.pipe.writeBytes(buffer, start, length, encrypt);
      }
   }

   public boolean sendBytes(byte[] buffer, int start, int length) {
      return this.sendBytes(buffer, start, length, true);
   }

   public boolean sendString(String str, boolean encrypt, boolean flush) {
      if (this.closed) {
         return false;
      } else {
         return this.pipe == null ? false : this.pipe.writeLine(str, encrypt, flush);
      }
   }

   public boolean sendString(String str) {
      return this.sendString(str, true, false);
   }

   public boolean sendWithPrefix(String str, String prefix) {
      return this.sendString(prefix + str, true, false);
   }

   /**
    * Returns null when closed, when there is no pipe, or when the handler's read throws.
    */
   public byte[] readBytes(int numBytes) {
      if (this.closed) {
         return null;
      } else if (this.pipe == null) {
         return null;
      } else {
         try {
            return this.pipe.readBytes(numBytes);
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Iterates backwards so that removing an entry does not skip the next one. Each overdue entry
    * is reported to the search engine as a closed response with one more peer counted.
    */
   private synchronized void expireSearches() {
      for (int index = this.searchEntries.size() - 1; index >= 0; index--) {
         SearchEntry entry = (SearchEntry)this.searchEntries.get(index);
         long delta = System.currentTimeMillis() - entry.startTime;
         long remaining = entry.timeoutMs - delta;
         if (remaining <= 0L) {
            // Only the timing entry goes; the request stays in searchRequests, so shutdown reports
            // it again unless removeSearch drops it first.
            this.searchEntries.remove(entry);
            SearchResponse finished = new SearchResponse(entry.request, true);
            finished.incrementPeer();
            this.getContext().searchEngine.handleResponse(finished, this);
         }
      }
   }

   /**
    * Rejects a request whose key is already pending. The request is recorded only after sending
    * succeeds, so a failed send leaves no timer behind.
    */
   public synchronized boolean addSearch(SearchRequest request) {
      Long identity = SearchManager.keyFor(request);
      if (this.searchRequests.containsKey(identity)) {
         return false;
      } else if (this.sendObject(request)) {
         this.searchRequests.put(identity, request);
         this.searchEntries.add(new SearchEntry(request));
         return true;
      } else {
         return false;
      }
   }

   /**
    * Acts only on a closed response. It drops the request under its key and the first timing entry
    * holding that same request object, and returns whether a request was pending.
    */
   public synchronized boolean removeSearch(SearchResponse response) {
      boolean found = false;
      if (response.isClosed()) {
         Long keyFor = SearchManager.keyFor(response);
         SearchRequest request = (SearchRequest)this.searchRequests.get(keyFor);
         if (request != null) {
            found = true;
            this.searchRequests.remove(keyFor);

            for (int index = 0; index < this.searchEntries.size(); index++) {
               SearchEntry entry = (SearchEntry)this.searchEntries.get(index);
               if (entry.request == request) {
                  this.searchEntries.remove(entry);
                  break;
               }
            }
         }
      }

      return found;
   }

   public PeerDataParser getDataParser() {
      return this.dataParser;
   }

   /**
    * Closes the previous parser, then installs the new one with this thread as parent, initializes
    * it and clears the read state's waiting flag; the old parser is returned.
    */
   public PeerDataParser setDataParser(PeerDataParser parser) {
      PeerDataParser prev = this.dataParser;
      synchronized (this) {
         if (prev != null) {
            prev.close();
         }

         this.dataParser = parser;
         if (this.dataParser != null) {
            this.dataParser.setParent(this);
            this.dataParser.initialize();
            this.readState.setWaiting(false);
         }
      }

      return prev;
   }

   /**
    * On a normal close, gives the output up to 12 seconds to flush. It then shuts down with init
    * true, which clears the socket from the wrapper and leaves the data parser unclosed.
    */
   public void closeGracefully(boolean isNormal) {
      if (isNormal) {
         this.waitForPipe(12000);
      }

      this.shutdown(true);
   }

   /**
    * Runs for a non-proxy initiator, or whenever force is set. Every node of the given uid gets
    * the all-zero address string and flags 0. Returns whether any node changed, and an exception
    * keeps the result reached so far.
    */
   public boolean scrubInitiatorIps(int externalProxyId, boolean force) {
      boolean scrubbed = false;

      try {
         if (this.isInitiator() && !this.isProxy() || force) {
            ArrayList nodes = this.getContext().getUserAccounts().getSelectedSession().getPeers().getNodesOfType(externalProxyId);

            for (int index = 0; index < nodes.size(); index++) {
               PeerNodeClient node = (PeerNodeClient)nodes.get(index);
               if (node != null) {
                  node.setAddress("0.0.0.0-0:0.0.0.0-0");
                  node.setFlags2(0);
                  scrubbed = true;
               }
            }

            if (nodes.size() > 0 && this.getContext().isDebugEnabled("connect")) {
               System.out.println("PeerData Initiator IP scrub on UID: " + externalProxyId + " nodes = " + nodes.size());
            }
         }
      } catch (Exception e) {
      }

      return scrubbed;
   }

   public void notifyClient(PeerNodeClient client) {
      if (this.getDataParser() instanceof PeerData) {
         ((PeerData)this.getDataParser()).sendProxyPeerInfo(client);
      }
   }

   /**
    * Records finished from isNormal. For a network close, the status code is sent at most once,
    * guarded by failed, and only when there is no proxy and the parser is PeerData or
    * ServiceConnector.
    */
   private void sendCloseState(boolean isNormal, boolean isNetwork, int statusCode) {
      this.finished = isNormal;
      if (isNetwork && !this.failed) {
         this.failed = true;
         if (this.getProxyThread() == null
            && (this.getDataParser() instanceof PeerData || this.getDataParser() instanceof ServiceConnector)) {
            this.sendObject(new PeerWrapper(statusCode));
         }
      }
   }

   public void sendClose(boolean isNormal, boolean isNetwork) {
      this.sendCloseState(isNormal, isNetwork, 42);
   }

   /**
    * A closed thread, or one with uid 0, counts as finished; otherwise the last isNormal passed to
    * sendCloseState decides.
    */
   public boolean isFinished() {
      if (this.isClosed()) {
         return true;
      } else {
         return this.getUid() == 0 ? true : this.finished;
      }
   }

   /**
    * Order matters. closed is set first, so any send a listener attempts returns false. After
    * that, searches are reported, the proxy entry removed, failures recorded, the bound request
    * failed, listeners called and presence updated. Then the owner drops the thread, the streams
    * and parser close, external proxy suppression is decided, and finally reconnection may start.
    */
   private synchronized void shutdown(boolean init) {
      if (this.closed) {
         return;
      }

      this.closed = true;
      if (this.getContext().isDebugEnabled("connect")) {
         System.out.println("Pipe closing: " + this + " abort = " + this.aborted);
      }

      // Each still-pending request is reported to the search engine as a closed response with one
      // more peer counted.
      Enumeration enumeration = this.searchRequests.elements();

      while (enumeration.hasMoreElements()) {
         SearchRequest request = (SearchRequest)enumeration.nextElement();
         SearchResponse response = new SearchResponse(request, true);
         response.incrementPeer();
         this.getContext().searchEngine.handleResponse(response, this);
      }

      PeerThread proxy = this.getProxyThread();
      if (proxy != null) {
         this.getContext().getPeerNodeRegistry().getProxyRegistry().removeProxy(this);
      }

      // Only an unplanned close (init false, not aborted, no proxy) counts as a failed attempt.
      // The scrub that may follow a ban check applies only to a non-proxy initiator, since force
      // is false.
      if (!init && !this.aborted && proxy == null) {
         this.getContext().connectionThrottle.recordFailedAttempt(this);
         if (this.getUid() == 0
            && (this.getDataParser() instanceof PeerData || this.getDataParser() == null)
            && this.getContext().connectionThrottle.checkBan(this, this.initiator)) {
            this.scrubInitiatorIps(this.getExternalProxyId(), false);
         }
      }

      // The bound request, if any, is removed from the pending requests and its callback receives
      // false.
      PeerRequest request = this.getServiceEntry();
      if (request != null) {
         this.getContext().getPeerRequests().removeRequest(request);
         request.notifyCallback(false);
      }

      synchronized (this.listeners) {
         for (int index = 0; index < this.listeners.size(); index++) {
            ShutdownListener listener = (ShutdownListener)this.listeners.get(index);
            listener.threadShutDownCallback(this);
         }
      }

      // A proxy thread aborts its partner unless the partner is already aborted. Otherwise, for a
      // thread with a uid, the peer is marked offline unless its node still has an idle thread.
      // The peer tree is then called with this thread.
      if (proxy != null) {
         if (!proxy.isAborted()) {
            proxy.closeAndAbort();
         }
      } else if (this.uid != 0) {
         if (this.connection != null) {
            ClientTreeNode node = this.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(this.uid);
            if (node != null) {
               if (node.presence.getIdleThread() == null) {
                  this.getContext().getPeerNodeRegistry().markOffline(this.uid);
               }
            } else {
               this.getContext().getPeerNodeRegistry().markOffline(this.uid);
            }
         }

         this.getContext().getUserAccounts().getSelectedSession().getPeers().onPeerConnected(this.uid, this);
         this.getContext().getUserAccounts().getSelectedSession().getPeers().handlePeerThread(this.uid, this);
      }

      this.owner.removePeer(this);

      try {
         // With init true, the socket is cleared from the wrapper before the handler closes;
         // without a handler, the socket itself is closed. An IOException here leaves pipe and
         // connection set.
         if (init) {
            this.connection.clearSocket();
         }

         if (this.pipe != null) {
            this.pipe.close(init);
         } else {
            this.connection.closeSocket();
         }

         this.pipe = null;
         this.connection = null;
      } catch (IOException e) {
      }

      if (this.dataParser != null) {
         if (!init) {
            this.dataParser.close();
         }

         this.dataParser = null;
      }

      // When the external proxy id is registered as one and is unreachable, this thread is
      // suppressed, which blocks the reconnect below. The peer is removed and marked offline
      // unless its node still has an idle thread.
      if (this.externalProxyId != 0 && this.getContext().getPeerNodeRegistry().isExternalProxy(this.externalProxyId)) {
         NetworkTreeModel accounts = this.getContext().getUserAccounts().getSelectedSession().getPeers();
         if (this.getContext().getPeerNodeRegistry().isUnreachable(this.externalProxyId)) {
            if (this.getContext().isDebugEnabled("proxy")) {
               System.out.println("Suppressing reconnection attempt to external proxy: " + this.externalProxyId);
            }

            this.setSuppressed(true);
            ClientTreeNode node = accounts.findNodeByType(this.externalProxyId);
            if (node != null) {
               if (node.presence.getIdleThread() == null) {
                  this.getContext().getPeerNodeRegistry().removePeer(this.externalProxyId);
                  this.getContext().getPeerNodeRegistry().markOffline(this.externalProxyId);
               }
            } else {
               this.getContext().getPeerNodeRegistry().removePeer(this.externalProxyId);
               this.getContext().getPeerNodeRegistry().markOffline(this.externalProxyId);
            }
         }
      }

      // Reconnects only a non-proxy, non-suppressed thread that has a uid or an external proxy id,
      // and only when the context reports the configured reconnect mode. The external proxy id is
      // tried separately only when it differs from uid.
      if (proxy == null
         && (this.uid != 0 || this.externalProxyId != 0)
         && !this.isSuppressed()
         && this.getContext().isNodeConnected(this.getContext().getSettings().getReconnectMode())) {
         this.getContext().connectNode(this.uid, false);
         if (this.externalProxyId != this.uid) {
            this.getContext().connectNode(this.externalProxyId, false);
         }
      }
   }

   /**
    * A banned connection never gets a handler, so pipe stays null and every send returns false;
    * the finally block still runs shutdown.
    */
   public void run() {
      try {
         if (this.getContext().connectionThrottle.isBanned(this)) {
            if (this.isInitiator()) {
               this.scrubInitiatorIps(this.getExternalProxyId(), true);
            }

            if (this.getContext().isDebugEnabled("connect")) {
               System.out.println("{" + this.toString() + "} Connection monitor returned banned status");
            }
         } else {
            this.pipe = new PeerProtocolHandler(this.connection, this);
            this.startTime = System.currentTimeMillis();
            // An initiator sends this line first. If sending fails, the method returns and the
            // finally block shuts the thread down.
            if (this.initiator && !this.sendString("QN-I:UTF-16")) {
               if (this.getContext().isDebugEnabled("connect")) {
                  System.out.println("{" + this.toString() + "} Initiator broadcast failed");
               }

               return;
            }

            while (!this.aborted) {
               Object data = null;
               // Restarts the read state's timer before each read; its isAlive result decides what
               // a timeout does.
               this.readState.startTimer(this.readState.getInterval());

               try {
                  if (this.getProxyThread() != null) {
                     // Hand the connection over to the proxied peer and stop reading here
                     this.sendClose(true, false);
                     this.pipe.writeObject(this.getProxyThread().connection.getSocket());
                     return;
                  }

                  data = this.pipe.readMessage();
               } catch (InterruptedIOException e) {
                  this.expireSearches();
                  if (this.getProxyThread() != null || this.readState.isAlive()) {
                     continue;
                  }
                  break;
               }

               if (data == null) {
                  if (this.getContext().isDebugEnabled("connect")) {
                     System.out.println("{" + this.toString() + "} Data stream terminated");
                  }
                  break;
               }

               // The first message's text selects the parser through the context. A PeerData
               // parser on a socket that is not an SSLSocket ends the loop instead of being
               // installed.
               if (this.dataParser == null) {
                  PeerDataParser parser = this.getContext().findDataParser(this, (String)data);
                  if (parser == null) {
                     if (this.getContext().isDebugEnabled("connect")) {
                        System.out.println("{" + this.toString() + "} No parser available for protocol");
                     }
                     break;
                  }

                  if (parser instanceof PeerData && !(this.connection.getSocket() instanceof SSLSocket)) {
                     if (this.getContext().isDebugEnabled("connect")) {
                        System.out.println("{" + this.toString() + "} Attempt to transmit peer data on unsecured port: " + this.dataParser);
                     }
                     break;
                  }

                  this.setDataParser(parser);
               }

               // A false result from the parser ends the loop; a close is sent first unless
               // shutdown has already run.
               if (!this.dataParser.parseData(data)) {
                  if (!this.closed) {
                     this.sendClose(true, true);
                     if (this.getContext().isDebugEnabled("connect")) {
                        System.out.println("{" + this.toString() + "} Parser ordered shutdown: " + this.dataParser);
                     }
                  }
                  break;
               }
            }
         }
      } catch (Exception e) {
         // Exceptions are printed only when connect debugging is on and the thread is not yet
         // closed; returning from the catch still runs the finally block.
         if (this.closed || !this.getContext().isDebugEnabled("connect")) {
            return;
         }

         System.out.println("{" + this.toString() + "} Connection lost (" + e.getMessage() + ")");
      } finally {
         // A final expiry reports overdue searches. shutdown(false) then treats the close as
         // unplanned unless the thread was aborted.
         this.expireSearches();
         if (!this.closed) {
            this.shutdown(false);
         }
      }
   }

   /**
    * Example: a search path of 3 entries gets 60000 - 18000 = 42000 ms. From 7 entries upward the
    * formula gives 18000 ms or less, so the timeout is 20000 ms.
    */
   private class SearchEntry {
      private long startTime = 0L;
      private long timeoutMs = 0L;
      private SearchRequest request = null;

      public SearchEntry(SearchRequest request) {
         this.request = request;
         this.startTime = System.currentTimeMillis();
         // Longer search paths get less time, but never under 20 seconds
         this.timeoutMs = Math.max(60000L - 6000L * request.getSearchPath().length, 20000L);
      }
   }

   /**
    * Called once per registered listener by shutdown, after closed is set and while the listener
    * list is locked.
    */
   public interface ShutdownListener {
      void threadShutDownCallback(PeerThread thread);
   }
}
