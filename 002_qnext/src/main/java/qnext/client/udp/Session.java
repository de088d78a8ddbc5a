/*
 * Runs one UDP data session with a peer whose control messages travel over a PeerThread, as
 * initiator or responder depending on which constructor built it. The session thread drains a
 * queue of outgoing datagrams to the peer's address and port, or through an attached TCP bridge. A
 * ReceivePump thread hands incoming data to the service callback in arrival order. A ReceiveTest
 * sends an empty probe and waits for confirmation; if none comes, or TCP was requested, it opens a
 * peer connection and attaches it as the bridge. close runs once, unregisters the session and
 * wakes both threads so they exit.
 */
package qnext.client.udp;

import com.zalrelix.utility.Toolbox;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.services.api.UDPInterface;

public final class Session extends Thread implements PeerThread.ShutdownListener {
    
    private PeerThread owner = null;
    private boolean closed = false;
    private UDPInterface callback = null;
    private UdpManager manager = null;
    private QNextServer server = null;
    private String sessionName = "";
    /**
     * A responder stores the negated id from the peer's message, so 7 becomes -7 and each side
     * holds the opposite sign.
     */
    private int sessionId = 0;
    private boolean initiator = true;
    private DatagramSocket socket = null;
    /**
     * Outgoing datagrams consumed by run. Waiting and notifying on this queue use the session's
     * own monitor.
     */
    private List pendingPackets  = Collections.synchronizedList(new ArrayList());
    /**
     * Incoming payloads consumed by the pump. Waiting and notifying on this queue use the pump's
     * monitor.
     */
    private List receivedData = Collections.synchronizedList(new ArrayList());
    private ReceivePump pump = null;
    private InetAddress address = null;
    /**
     * Set by activate. Until then, incoming data is answered with a message instead of being
     * delivered.
     */
    private boolean receiving = false;
    private ReceiveTest receiveTest = null;
    /**
     * The attached TCP bridge. Once set, outgoing packets go over it instead of the datagram
     * socket.
     */
    private PeerThread proxy = null;
    private boolean forceTcp = false;
    /**
     * The peer's UDP port. Zero means unknown and makes sendPacket drop packets.
     */
    private int port = 0;
    
    public Session(UdpManager manager, PeerThread owner, String sessionName,
       int sessionId, boolean forceTcp) throws SocketException {

        // The constructor doesn't start the thread, so start() must still be called. run then
        // starts the pump.
        super(manager.threadGroup, "UDP Sesssion - " + sessionName);
        if (manager.getClient().isDebugEnabled("udp")) 
            System.out.println("Attaching UDP (initiator) session:" + sessionId + " on " + owner);
        this.manager = manager;
        this.server = manager.getClient();
        this.owner = owner;
        this.sessionName = sessionName;
        this.callback = manager.getInterface(sessionName);
        this.sessionId = sessionId;
        this.forceTcp = forceTcp;
        this.pump = new ReceivePump();
        openSocket();
        // The listener is registered only after the socket opened, so a constructor that throws
        // leaves no listener on the owner.
        owner.addListener(this);
    }

    public Session(UdpManager manager, UdpMessage message, PeerThread owner) throws SocketException {
        super(manager.threadGroup, "UDP Responder Sesssion - " + message.getName());
        if (manager.getClient().isDebugEnabled("udp")) 
            System.out.println("Attaching UDP (responder) session:" + -message.getSessionId() + " on " + owner);
        this.manager = manager;
        this.server = manager.getClient();
        this.owner = owner;
        this.sessionName = message.getName();
        this.callback = manager.getInterface(sessionName);
        this.sessionId = -message.getSessionId();
        this.initiator = false;
        this.forceTcp = message.isRetry();
        // The responder learns the peer's port from the message, while the initiator gets it later
        // through setPort.
        this.port = message.getExtra();
        this.pump = new ReceivePump();
        openSocket();
        owner.addListener(this);
    }
    
    private void openSocket() throws SocketException {
        // The socket is bound to an ephemeral local port.
        socket = new DatagramSocket();
        try {
            // Type-of-service hint. A platform that rejects it throws, and that failure is
            // ignored.
            socket.setTrafficClass(0x10);
        }
        catch (Exception e) {}
    }
    
    protected void setPort(int port) {
        this.port = port;
    }
    
    public void setThreadPriority(int pri) {
        setPriority(pri);
        pump.setPriority(pri);
    }
    
    public int getSessionId() {
        return this.sessionId;
    }
    
    protected UDPInterface getCallback() {
        return this.callback;
    }
    
    protected void setCallback(UDPInterface callback) {
        this.callback = callback;
    }
    
    protected PeerThread getOwner() {
        return this.owner;
    }
    
    protected boolean isInitiator() {
        return this.initiator;
    }
    
    protected String getSessionName() {
        return this.sessionName;
    }
    
    /**
     * Called when the owner, or an attached bridge, shuts down. Either way the session closes.
     */
    public void threadShutDownCallback(PeerThread thread) {
        if (!closed)
            close();
    }
    
    public boolean isOpen() {
        return (!closed);
    }
    
    public void close() {
        synchronized(this) {
            // Only the first caller gets past this point, so the cleanup and sessionClosed run
            // once.
            if (closed) return;
            closed = true;
        }
        if (proxy != null) {
            proxy.closeAndAbort();
        }
        if (server.isDebugEnabled("udp")) System.out.println("Closing UDP Session ID:" 
           + sessionId + " on " + owner);        
        manager.removeSession(this);
        owner.removeListener(this);
        pendingPackets.clear();
        receivedData.clear();
        callback.sessionClosed(getSessionId());
        // Wakes the pump out of take so it sees closed and ends. The notifyAll below does the same
        // for run waiting in takeNextPacket and for any sendPacket caller waiting on its queue.
        pump.wakeUp();
        synchronized(this) {
            notifyAll();
        }
    }
    
    /**
     * Applies to the bridge's socket when one is attached, otherwise to the datagram socket.
     * Errors are ignored.
     */
    public synchronized void setSendBufferSize(int newSize) {
        try {
            if (proxy != null) {
                proxy.getSocketHandler().setSendBufferSize(newSize);
            } else {
                socket.setSendBufferSize(newSize);
            }
        }
        catch (Exception e) {}
    }
    
    protected synchronized void activate() {
        receiving = true;
        if (server.isDebugEnabled("udp")) System.out.println("UDP session receive has been activatated " + getSessionId());       
        getOwner().sendObject(new UdpMessage(getSessionName(), getSessionId(), 6));
    }
    
    protected void confirmReceive() {
        // Does nothing before startReceiveTest has run. complete(true) takes effect only if the
        // test hasn't already settled, but the message is sent either way.
        if (receiveTest != null) {
            receiveTest.complete(true);
            synchronized(this) {
                if (server.isDebugEnabled("udp")) {
                    System.out.println("UDP packets originating from " + getSessionId() + ": passed");
                }
                getOwner().sendObject(new UdpMessage(getSessionName(), getSessionId(), 5));
            }
        }
    }
    
    protected synchronized void startReceiveTest() {
        // Runs at most once per session, and never after close.
        if (receiveTest == null && !closed) {
            if (server.isDebugEnabled("udp")) System.out.println("Session: " + getSessionId() 
               + " testing receiver ability of endpoint at port: " + port);
            
            if (isInitiator()) 
                getOwner().sendObject(new UdpMessage(getSessionName(), getSessionId(), 3));
            
            receiveTest = new ReceiveTest();
            receiveTest.start();
            // With forceTcp set, no probe is sent and ReceiveTest moves to the TCP path at once.
            if (!forceTcp)
              manager.sendPacket(getSessionId(), new byte[0]);
        }
    }
    
    /**
     * Resolves lazily on the first send. If resolution throws, address stays null and the next
     * sendPacket tries again.
     */
    private void resolveAddress() {
        try {
            // When the owner's uid equals the current session id, the local host is used instead
            // of the owner's remote address.
            if (server.getUserAccounts().getCurrentSessionId() == owner.getUid())
                address = QNextServer.networkHosts.localHost();
            else
                address = InetAddress.getByName(owner.getSocketHandler().getHostAddress2());
            if (server.isDebugEnabled("udp")) System.out.println("Resolving session: " + getSessionId() + " to IP -> " 
               + address.getHostAddress());
        }
        catch (Exception e) {
        }        
    }
    
    protected synchronized void sendPacket(byte packet[], boolean send) {
        
        if (closed) return;
        // Packets sent before the peer's port is known are dropped, not queued.
        if (port == 0) return;
        if (address == null) 
            resolveAddress();
        if (address != null) {
            DatagramPacket pack = new DatagramPacket(packet, packet.length, address, port);
            // Queued for run, and notifyAll wakes run out of takeNextPacket.
            pendingPackets.add(pack);
            notifyAll();
            if (send)
                try {
                    // With send set, the caller blocks until the sender thread next finds the
                    // queue empty or the session closes. Any other notifyAll on this session also
                    // ends the wait.
                    wait();
                }
                catch (InterruptedException ie) {}
        }
    }

    protected void handleData(byte data[]) {
        if (closed) return;
        // the peer's empty probe (startReceiveTest) is answered even once the peer has activated
        // this session, or the peer never gets its own activation
        if (receiving && data.length > 0)
            pump.enqueue(data);
        else {
            // Reached for empty probes and for any data that arrives before activate. That data is
            // answered with a message and never delivered.
            if (server.isDebugEnabled("udp")) System.out.println(getSessionId() + " is broadcasting received");
            getOwner().sendObject(new UdpMessage(getSessionName(), getSessionId(), 4));
        }
    }

    private synchronized DatagramPacket takeNextPacket() {
        while (pendingPackets.size() == 0) {
            // Notifying on an empty queue releases sendPacket callers that are waiting for their
            // packets to go out.
            notifyAll();
            // Returns null only once the queue is empty and the session is closed, which lets run
            // exit its loop.
            if (closed) return null;
            try {
                wait();
            }
            catch (InterruptedException ie) {}
        }
        DatagramPacket pack = (DatagramPacket) pendingPackets.get(0);
        pendingPackets.remove(0);
        return pack;
    }

    public synchronized void attachSimulation(PeerThread client, boolean tracked) {
        if (server.isDebugEnabled("udp")) System.out.println("UDP Simulation: " + getSessionId() + " owner=" + tracked + " " + client);
        // Names the bridge thread from a skin string-table entry, with %1 replaced by the session
        // name.
        client.setName(Toolbox.replaceAll(server.skin.findStringTableEntry("status.udp.tcp.bridge"), "%1", sessionName));
        client.setEnabled(false);
        UdpSimulationParser parser = new UdpSimulationParser();
        // Installs as the bridge's data parser a UdpSimulationParser that holds this session.
        client.setDataParser(parser);
        parser.setSession(this);
        // A shutdown of the bridge also closes this session.
        client.addListener(this);
        // Only a tracked client becomes the outgoing path. An untracked one is set up but not used
        // for sending.
        if (tracked) {
            proxy = client;
            getOwner().sendObject(new UdpMessage(getSessionName(), getSessionId(), 5));
        }
    }
    
    public void run() {
        pump.start();
        if (initiator) {
            if (server.isDebugEnabled("udp")) System.out.println("Broadcasting UDP Port Negotiation: " + sessionId);
            // The initiator opens negotiation, sending the forceTcp flag and the manager's local
            // UDP port.
            owner.sendObject(new UdpMessage(sessionName, sessionId, 0,
               forceTcp, manager.getLocalPort()));
        }
        while (!closed) {
            DatagramPacket packet = takeNextPacket();
            if (packet != null) {
                try {
                    // Bridge sends skip the first 4 bytes of each packet, so a 100-byte datagram
                    // sends 96 bytes.
                    if (proxy != null) 
                        proxy.sendBytes(packet.getData(), 4, packet.getLength() - 4);
                    else
                        socket.send(packet);
                }
                catch (Exception e) {  
                    e.printStackTrace();
                    if (server.isDebugEnabled("udp")) System.out.println("UDP Host connection reset");
                    // A send failure closes the session, which runs sessionClosed, and then
                    // reports -1 through sessionCallback.
                    close();
                    callback.sessionCallback(getSessionId(), -1);

                } 
            }
        }
        // Reached once the session is closed. Only this thread closes the datagram socket.
        socket.close();
    }

    private class ReceivePump extends Thread {
        public ReceivePump() {
            super(manager.threadGroup, "UDP Receive Pump - " + sessionName);
        }
        
        /**
         * Called from handleData. It locks the pump, not the session, so enqueuing never waits on
         * senders.
         */
        private void enqueue(byte data[]) {
            if (closed) return;
            synchronized(this) {
                receivedData.add(data);
                notifyAll();
            }
        }
        
        private synchronized void wakeUp() {
            notifyAll();
        }
        
        private synchronized byte[] take() {
            while (receivedData.size() == 0) {
                // Returns null only when nothing is queued and the session is closed.
                if (closed) return null;
                try {
                    wait();
                }
                catch (InterruptedException ie) {}
            }
            byte data[] = (byte[]) receivedData.get(0);
            receivedData.remove(0);
            return data;
        }
        
        public void run() {
            if (server.isDebugEnabled("udp")) System.out.println("UDP Session receive queue pump started: " + getSessionId());
            while (!closed) {
                byte data[] = take();
                // Deliveries run on this thread one at a time, in arrival order.
                if (data != null)
                    callback.parseUDPData(getSessionId(), data);
            }
        }
    }
    
    private class ReceiveTest extends Thread implements PeerRequest.RequestCallback  {
        
        private boolean responded = false;
        /**
         * pending makes complete count only the first outcome, and responded holds that outcome.
         */
        private boolean pending = true;
        
        public ReceiveTest() {
            super(manager.threadGroup, "UDP Receive Test - " + sessionName);
        }
        
        /**
         * Called when the TCP peer connection requested by run finishes.
         */
        public void connectCallback(PeerRequest request, boolean success) {
            if (success) {
                String serviceTag = Toolbox.replaceAll(server.skin.findStringTableEntry("status.udp.tcp.bridge"), "%1", sessionName);
                request.getThread().setName(serviceTag);
                // Tells the peer which session the bridge serves by sending this id with its sign
                // flipped, which is the peer's own id for the session.
                request.getThread().sendObject((Object) new PeerWrapper(19,
                   Integer.toString(-getSessionId()), request.getThread().outbox));
                attachSimulation(request.getThread(), true);
            }
            else {
                if (server.isDebugEnabled("udp")) System.out.println("UDP spawn for simulated connect " + getSessionId() + ": failed");
                manager.disconnect(getSessionId());
            }
        }        
        
        public synchronized void  complete(boolean passed) {
            if (pending) {
                pending = false;
                responded = passed;
                notifyAll();
            }
        }
        
        /**
         * Synchronized so that wait releases the monitor and confirmReceive can call
         * complete(true) to end the wait early.
         */
        public synchronized void run() {
            
            if (!forceTcp)
                try {
                    // Waits up to 3.5 seconds for confirmation, unless TCP was forced.
                    wait(3500);  
                }
                catch (InterruptedException ie) {}
                
            // Settles the result as failed if nothing arrived. It has no effect if complete(true)
            // already ran.
            complete(false);
            
            if (!responded) { 
                
                if (server.isDebugEnabled("udp")) {
                    if (forceTcp)
                        System.out.println("UDP packets originating from " + getSessionId() + ": TCP enforced due to request");
                    else 
                        System.out.println("UDP packets originating from " + getSessionId() + ": failed");
                }
            
                //=== Create tcp replacement through user tree ==/
                
                ClientTreeNode node = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(owner.getUid());                
                // The node is looked up by the owner's uid in the selected session's peer tree.
                // Only a client node can be connected, and any other node is treated as not found.
                if (node != null) {
                    if (node.isClientNode()) {
                        PeerRequest request = server.getPeerRequests().createRequest(3);
                        request.setCallback(this);
                        // The request's unique id ties the new connection back to connectCallback
                        // on this object.
                        server.connectToPeer((PeerNodeClient) node, 0x04, request.getUniqueId(), true);
                    }
                    else node = null;
                }
                if (node == null) {
                    if (server.isDebugEnabled("udp")) System.out.println("UDP spawn for simulated connect " + getSessionId() + ": failed");
                    // With no usable node, the session is disconnected through the manager.
                    manager.disconnect(getSessionId());
                }
            }
        }
    }
}
