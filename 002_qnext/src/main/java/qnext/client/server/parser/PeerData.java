/*
 * Runs the message protocol spoken on one peer connection thread: it accepts raw tokens and
 * wrapped messages, walks both ends through a greeting, key exchange and identify handshake, and
 * then routes numbered messages to handlers that maintain the peer tree, zone lists, descriptions
 * and relay links. parseData is the single entry point; it tries registered callbacks and the base
 * parser first, turns the two greeting strings into messages 0 and 1, and sends every wrapper
 * through dispatchMessage's switch. Handlers share the connection held in peer and the server
 * layer reached through it, and most answer by sending a new PeerWrapper back on the same thread.
 * Handlers that take over a connection for HTTP or zone traffic install a different data parser on
 * the thread. Relay set-ups span several messages and machines and are tracked by PeerRequest
 * objects that carry arguments and report back through connectCallback.
 */
package qnext.client.server.parser;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import qnext.client.events.PeerDescriptionEvent;
import qnext.client.internal.QNextServerLayer;
import qnext.client.search.SearchRequest;
import qnext.client.search.SearchResponse;
import qnext.client.server.BaseParser;
import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.udp.Session;
import qnext.client.udp.UdpMessage;
import qnext.client.url.QNURL;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.HostAddress;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerEntry;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneParser;
import qnext.client.zone.ZoneXmlHandler;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionStore;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;

/**
 * One instance serves one peer thread. It also receives completion reports for the PeerRequests it
 * registers through connectCallback. Handlers return false to reject a message; true covers both
 * handled and deliberately ignored messages.
 */
public class PeerData extends BaseParser implements PeerRequest.RequestCallback
{
// variables declaration
    private String lastContactList = "";

    // state constants
    public static final int STATE_NEW = 0;
    /**
     * Handshake progress values kept in state. The accepting end (not the initiator) moves through
     * 1, 2 and 3 as it handles greeting, key exchange and key response; the initiating end moves
     * through 51, 52 and 53; both reach 100 once an identify message is accepted. The two ranges
     * let getState tell which side of the handshake a thread is on.
     */
    public static final int STATE_HANDSHAKE_INITIATED = 1;
    public static final int STATE_HANDSHAKE_KEYED = 2;
    public static final int STATE_HANDSHAKE_CONFIRMED = 3;
    public static final int STATE_RESPONDER_STARTED = 51;
    public static final int STATE_RESPONDER_KEYED = 52;
    public static final int STATE_RESPONDER_CONFIRMED = 53;
    public static final int STATE_IDENTIFIED = 100;

    /**
     * Starts at STATE_NEW and is written only by the handshake handlers. Nothing in the class
     * reads it except getState, so it records progress rather than deciding which messages
     * dispatchMessage accepts.
     */
    private int state = 0;

    /**
     * Sends message 2. When the far end runs this parser, its handlePing answers with message 3,
     * and handlePong on this side clears the read state's pending flag.
     */
    public void sendPing()
    {
        PeerWrapper wrapper = new PeerWrapper(2);
        peer.sendObject(wrapper);
    }

    public String getName()
    {
        return "Qnext Client Data Parser";
    }

    public int getState()
    {
        return state;
    }

    /**
     * Must agree with parseData, which routes what is accepted here in the same order: registry,
     * base parser, greeting strings, then wrapper, search and UDP types. Strings other than the
     * two greeting tokens are refused here, so parseData's invalid-token branch is reached only if
     * parseData is called without this check.
     */
    public boolean isParseable(Object data)
    {
        if (PeerDataRegistry.findPeerDataRegistryEntry(data.getClass()) != null)
            return true;
        if (super.isParseable(data))
            return true;
        if (data instanceof String)
        {
            String clientCommand = (String)data;
            if (clientCommand.equals("QN-I:UTF-16"))
                return true;
            else if (clientCommand.equals("QN-R:UTF-16"))
                return true;
        }
        else if (data instanceof PeerWrapper)
            return true;
        else if (data instanceof SearchRequest)
            return true;
        else if (data instanceof SearchResponse)
            return true;
        else if (data instanceof UdpMessage)
            return true;
        return false;
    }

    /**
     * Routing order matters. A PeerDataCallback registered for the object's class wins over
     * everything, then BaseParser gets a chance, and only then the built-in types. Any exception
     * from a handler, such as a NumberFormatException on a malformed field, is printed here and
     * turned into false, so it never leaves this method.
     */
    public boolean parseData(Object data)
    {
        try
        {
            PeerDataCallback callback = PeerDataRegistry.findPeerDataRegistryEntry(data.getClass());
            if (callback != null)
                return callback.parseData(parser, data);
            
            if (super.parseData(data)) return true;

            if (data instanceof qnext.client.server.PeerWrapper)
            {
                PeerWrapper wrapper = (PeerWrapper)data;
                // IDs outside 0..99 are refused before dispatch. IDs inside the range that
                // dispatchMessage has no case for, such as 30 or 46 to 99, fall to its default and
                // are accepted as handled.
                if ((wrapper.getMessageID() < 0) ||
                    (wrapper.getMessageID() > 99))
                    return false;
                return dispatchMessage(wrapper);
            }
            else if (data instanceof String)
            {
                String clientCommand = (String)data;
                // The greeting tokens arrive as plain strings before any wrapper exchange. Turning
                // them into wrappers 0 and 1 lets the handshake go through the same switch as
                // every other message.
                if (clientCommand.equals("QN-I:UTF-16"))
                    return dispatchMessage(new PeerWrapper(0));
                else if (clientCommand.equals("QN-R:UTF-16"))
                    return dispatchMessage(new PeerWrapper(1));
                else
                {
                    if (getServerLayer().isDebugEnabled("connect"))
                         System.out.println("{"+peer+"} Parser received invalid token:\n\t"+clientCommand+"\n\t"+data.getClass().getName());
                    return false;
                }
            }
            else if (data instanceof SearchRequest)
            {
                // Search requests, search responses and UDP messages are handed whole to the
                // server layer's engines, with this peer as the source, and their result becomes
                // the parse result.
                return getServerLayer().searchEngine.handleRequest((SearchRequest)data, peer);
            }
            else if (data instanceof SearchResponse)
            {
                return getServerLayer().searchEngine.handleResponse((SearchResponse)data, peer);
            }
            else if (data instanceof UdpMessage)
            {
                return getServerLayer().udpManager.dispatch((UdpMessage)data, peer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The server layer is fetched from the peer on every call rather than stored, so it always
     * follows the context the current peer thread reports.
     */
    protected QNextServer getServerLayer()
    {
        return peer.getContext();
    }

    /**
     * Splits on '&' and passes each piece through QNURL.paramDecode. StringTokenizer skips empty
     * tokens, so "a&&b" yields two entries and an empty string yields an empty array. Callers
     * check the array length against the field count they expect, so a missing or extra field
     * fails the message.
     */
    public static final String[] splitParams(String data)
    {
        StringTokenizer tokenizer = new StringTokenizer(data, "&");
        String params[] = new String[tokenizer.countTokens()];
        for (int i = 0; i < params.length; i++)
        {
            params[i] = QNURL.paramDecode(tokenizer.nextToken());
        }
        return params;
    }

    /**
     * Inverse of splitParams. Each element's toString is passed through QNURL.paramEncode, and the
     * results are joined by '&' with no leading or trailing separator; three values give A&B&C. A
     * null element would fail on toString.
     */
    public static final String joinParams(Object params[])
    {
        String result = "";
        for (int i = 0; i < params.length; i++)
        {
            result+=(i>0?"&":"")+QNURL.paramEncode(params[i].toString());
        }
        return result;
    }

    /**
     * Maps each wire message ID to its handler, and the handler's boolean becomes the result of
     * parseData. IDs with no case reach the default and return true, so they are ignored rather
     * than rejected.
     */
    public boolean dispatchMessage(PeerWrapper wrapper) throws Exception
    {
        switch (wrapper.getMessageID())
        {
            case 0:
                return handleGreeting(wrapper);
            case 1:
                return handleResponderCode(wrapper);
            case 2:
                return handlePing(wrapper);
            case 3:
                return handlePong(wrapper);
            case 4:
                return handleIdentify(wrapper);
            case 5:
                return handleUserListRequest(wrapper);
            case 6:
                return handleNameUpdate(wrapper);
            case 7:
                return handleMainPipe(wrapper);
            case 8:
                return handleProxyRequest(wrapper);
            case 9:
                return handleProxyResponse(wrapper);
            case 10:
                return handleProxyConnectRequest(wrapper);
            case 11:
                return handleDuplicateConnect(wrapper);
            case 12:
                return handleConnectionResponse(wrapper);
            case 13:
                return handleProxyToken(wrapper);
            case 14:
                return handleToken(wrapper);
            case 15:
                return handleTransferRequest(wrapper);
            case 16:
                return handleZoneTransfer(wrapper);
            case 17:
                return handleResync(wrapper);
            case 18:
                return handleConnectionRefused(wrapper);
            case 19:
                return handleUdpTransfer(wrapper);
            case 20:
                return handleHttpTransfer(wrapper);
            case 21:
                return handleKeyExchange(wrapper);
            case 22:
                return handleKeyResponse(wrapper);
            case 23:
                return handleProxyDenied(wrapper);
            case 24:
                return handleOnlinePeer(wrapper);
            case 25:
                return handleNewProxyNode(wrapper);
            case 26:
                return handleZoneJoin(wrapper);
            case 27:
                return handleZoneAuthentication(wrapper);
            case 28:
                return handleZoneListUpdate(wrapper);
            case 29:
                return handleZoneAssignment(wrapper);
            case 31:
                return handleNodeRelease(wrapper);
            case 32:
                return handleSynopsis(wrapper);
            case 33:
                return handlePeerDescription(wrapper);
            case 34:
                return handleZonePopulation(wrapper);
            case 35:
                return handleProxyCallbackRequest(wrapper);
            case 36:
                return handleCallbackFailure(wrapper);
            case 37:
                return handleCallbackDispatched(wrapper);
            case 38:
                return handleProxyMessageRequest(wrapper);
            case 39:
                return handleIpRefresh(wrapper);
            case 40:
                return handleReverseCallRequest(wrapper);
            case 41:
                return handleIpSet(wrapper);
            case 42:
                return handleDisconnectRequest(wrapper);
            case 43:
                return handleThreadId(wrapper);
            case 44:
                return handleFaultNotify(wrapper);
            case 45:
                return handlePeerClosing(wrapper);
            default:
                break;
        }
        return true;
    }

    /**
     * Message 31 is sent by handleIdentify on the far end when this client's UID is in that end's
     * proxy list. The relink below applies only when this side does not list the peer as a proxy
     * as well. Either way, every tree node of the peer's UID is then removed.
     */
    private boolean handleNodeRelease(PeerWrapper wrapper)
    {
        NetworkTreeModel tree = getServerLayer().getUserAccounts().getSelectedSession().getPeers();
        if (getServerLayer().getPeerNodeRegistry().getProxyList().contains(peer.getUid()) == false)
        {
            PeerNodeClient clientNode = (PeerNodeClient)tree.findNodeByType(peer.getUid());
            // Only a peer known from its link alone is moved under Anonymous; a contact's rows
            // share their status with a copy, which linking would overwrite.
            if (clientNode != null && !clientNode.isKnown())
            {
                PeerNodeClient newClientNode = (PeerNodeClient)clientNode.getRootContainer();
                newClientNode.setServiceInfo(0, "");
                tree.linkNodes(tree.getAnonymousNode(), newClientNode);
            }
        }
        tree.removeNodeByType(peer.getUid());
        return true;    
    }
    
    /**
     * Pings are answered immediately with message 3 without checking state, so they are answered
     * even before the handshake completes.
     */
    private boolean handlePing(PeerWrapper wrapper)
    {
        peer.sendObject(new PeerWrapper(3));
        return true;
    }

    /**
     * A pong carries no data. Its only effect is clearing the read state's pending flag.
     */
    private boolean handlePong(PeerWrapper wrapper)
    {
        peer.getReadState().setPending(false);
        return true;
    }

    /**
     * Accepting side of the handshake. An initiator never expects the greeting, so receiving one
     * means both ends believe they started the connection, and the handshake is refused. Otherwise
     * state becomes 1 and the responder token goes back as a plain string. The initiator turns
     * that token into message 1, and handleResponderCode continues from there.
     */
    private boolean handleGreeting(PeerWrapper wrapper)
    {
        if (peer.isInitiator())
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Initiator code received from non-initiator");
            return false;
        }
        state = STATE_HANDSHAKE_INITIATED;
        peer.sendString("QN-R:UTF-16");
        return true;                        
    }

    /**
     * Initiator's next step. It records 51 and opens the key exchange with message 21 carrying the
     * outbox's public key. Like the other key-exchange messages, the wrapper is built with null
     * instead of the outbox, and the receiver reads it with null too.
     */
    private boolean handleResponderCode(PeerWrapper wrapper)
        throws Exception
    {
        if (peer.isInitiator() == false)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Responder code received from initiator");
            return false;
        }
        state = STATE_RESPONDER_STARTED;
        peer.sendObject(new PeerWrapper(21, peer.outbox.getPublicKey(), null));
        return true;    
    }

    /**
     * Both ends send message 21, and both handle it here; applyVersion always runs first on the
     * incoming wrapper. The accepting side reads its own public key before parseKeyData stores the
     * initiator's salt and cookie, then replies with its own 21 and moves to state 2. The
     * initiator, receiving that reply, stores the accepting side's key data, moves to 52 and sends
     * message 22 with its session key. A payload that does not split into exactly two fields ends
     * the handshake.
     */
    private boolean handleKeyExchange(PeerWrapper wrapper)
        throws Exception
    {
        peer.applyVersion(wrapper);
        if (peer.isInitiator() == false)
        {
            String key = peer.outbox.getPublicKey();
            if (parseKeyData(wrapper) == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} "+"Key exchange failed");
                return false;
            }
            state = STATE_HANDSHAKE_KEYED;
            peer.sendObject(new PeerWrapper(21, key, null));
        }
        else
        {
            if (parseKeyData(wrapper) == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} "+"Key exchange failed");
                return false;
            }
            state = STATE_RESPONDER_KEYED;
            peer.sendObject(new PeerWrapper(22, peer.outbox.getSessionKey(), null));
        }
        return true;    
    }

    /**
     * Message 22 carries a session key read without an outbox. The accepting side adopts the
     * initiator's key, moves to 3 and echoes its session key back as 22. The initiator, receiving
     * that echo, sets the key, moves to 53 and starts identification. It sends its thread number
     * (43) before its identify record (4), so the far end gets the thread number first.
     */
    private boolean handleKeyResponse(PeerWrapper wrapper)
        throws Exception
    {
        if (peer.isInitiator() == false)
        {
            state = STATE_HANDSHAKE_CONFIRMED;
            peer.outbox.setSessionKey(wrapper.getStringData(null));
            peer.sendObject(new PeerWrapper(22, peer.outbox.getSessionKey(), null));
        }
        else
        {
            state = STATE_RESPONDER_CONFIRMED;
            peer.outbox.setSessionKey(wrapper.getStringData(null));
            sendThreadId();
            sendIdentify();
        }
        return true;    
    }

    /**
     * The payload is the single number written by sendThreadId, the sender's thread number, and it
     * is stored as this thread's call state. A non-numeric value throws, and parseData turns that
     * into false.
     */
    private boolean handleThreadId(PeerWrapper wrapper)
        throws Exception
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 1)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid thread identification data");
            return false;
        }
        peer.setCallState(Integer.parseInt(params[0]));
        return true;
    }

    /**
     * The payload is a single integer code, handed to the write state's handleFault; that call's
     * answer becomes the result of the message.
     */
    private boolean handleFaultNotify(PeerWrapper wrapper)
        throws Exception
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 1)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid fault notification data");
            return false;
        }
        return peer.getWriteState().handleFault(Integer.parseInt(params[0]));        
    }
    
    /**
     * Identification closes the handshake. If parsing fails and the connection throttle's checkBan
     * (called with 8) reports true, the initiator IPs recorded for the expected account are
     * scrubbed. On success the accepting side replies with its own thread number and identify
     * record. The initiator has already sent both, so it goes on to processConnectionIdentified
     * instead. Either side also sends message 31 when the peer's UID is in the local proxy list.
     */
    private boolean handleIdentify(PeerWrapper wrapper)
        throws Exception
    {
        if (parseIdentify(wrapper) == false)
        {
            if (getServerLayer().connectionThrottle.checkBan(peer,
                                                 peer.isInitiator(),
                                                 8))
                peer.scrubInitiatorIps(peer.getExternalProxyId(), false);
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Identification validation failed");
            return false;                
        }
        state = STATE_IDENTIFIED;
        if (peer.isInitiator() == false)
        {
            sendThreadId();
            sendIdentify();
            if (getServerLayer().getPeerNodeRegistry().getProxyList().contains(peer.getUid()))
                peer.sendObject(new PeerWrapper(31));
        }
        else
        {
            if (getServerLayer().getPeerNodeRegistry().getProxyList().contains(peer.getUid()))
                peer.sendObject(new PeerWrapper(31));
            if (processConnectionIdentified() == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Process connection identified returned false");
                return false;
            }
        }
        return true;    
    }

    /**
     * Resync is honoured only on an identified thread (UID not 0) that is the main pipe. It is
     * answered with the full contact list as message 7, which the far end's handleMainPipe parses
     * as a zone list.
     */
    private boolean handleResync(PeerWrapper wrapper)
    {
        if (peer.getUid() == 0)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Resync request from unidentified thread");
            return false;
        }

        if (peer.isMainPipe() == false)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Resync request from other than main pipe");
            return false;
        }
        
        sendContactList(7, false);    
        return true;
    }

    /**
     * True only for a remote node whose second address entry has port 443 and whose peer UID is in
     * the proxy list. A node with fewer than two address entries returns false before any parsing,
     * and the local node always returns false.
     */
    private boolean isPort443Node(PeerNodeClient clientNode)
    {
        if (clientNode != getServerLayer().getLocalNode())
        {
            String threadId[] = clientNode.getAddresses(false);
            if (threadId.length < 2)
                return false;
            HostAddress addr = new HostAddress(threadId[1]);
            if ((addr.getPort() == 443) &&
                (getServerLayer().getPeerNodeRegistry().getProxyList().get(peer.getUid()) != null))
                return true;
        }
        return false;
    }

    /**
     * Asks the peer to act as relay (message 8, handled by handleProxyRequest on the far end).
     * This happens only when this client needs a proxy and the peer's node passes isPort443Node.
     */
    private void requestProxyIfPort443()
    {
        if (getServerLayer().isProxyRequired())
        {
            PeerNodeClient clientNode = (PeerNodeClient)getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if ((clientNode != null) &&
                (isPort443Node(clientNode)))
                peer.sendObject(new PeerWrapper(8));    
        }
    }

    /**
     * Message 7 does double duty. On a thread that is not yet the main pipe, the first one
     * promotes it; if promotion fails, another main pipe already exists for the peer and this
     * thread is rejected. Once the zone list parses, the new main pipe runs its start-up sequence
     * in order: request the user name (5), send the CRC of the description stored for the peer
     * (32), return the contact list when this is the accepting side, ask for a proxy if needed,
     * announce the peer to contacts, send contacts to the peer, and hand the thread to the
     * registry.
     */
    private boolean handleMainPipe(PeerWrapper wrapper)
    {
        if (peer.isMainPipe() == false)
        {
            if (peer.promoteToMain() == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Duplicate main pipe removed");
                return false;                    
            }
            else
            {
                if (parseZoneList(wrapper) == false)
                {
                    if (getServerLayer().isDebugEnabled("connect"))
                        System.out.println("{"+toString()+"} Error parsing zones");
                    return false;
                }
            }
            peer.sendObject(new PeerWrapper(5));
            long newCrc = PeerDescriptionStore.computeCrcById(peer.getUid());
            String params = joinParams(new Object[] { new Long(newCrc) });
            peer.sendObject(new PeerWrapper(32,
                                            params,
                                            peer.outbox));
            if (peer.isInitiator() == false)
                sendContactList(7, false);
            requestProxyIfPort443();
            broadcastPeerConnection();
            sendProxyPeersToNewConnection();
            getServerLayer().getPeerNodeRegistry().getThreadRegistry().handOff(peer, peer.getUid());
        }
        else
        {
            // On an existing main pipe, message 7 only refreshes the zone list the peer
            // advertises.
            if (parseZoneList(wrapper) == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Error parsing zones");
                return false;
            }
        }
        // Any pending service request bound to this thread is completed on both paths. The waiting
        // party is notified of success only after the zone list has parsed.
        PeerRequest request = peer.getServiceEntry();
        if (request != null)
        {
            getServerLayer().getPeerRequests().removeRequest(request);
            request.notifyCallback(true);
        }
        return true;
    }

    /**
     * Answers with message 6 carrying the selected session's name, which the far end applies in
     * handleNameUpdate.
     */
    private boolean handleUserListRequest(PeerWrapper wrapper)
    {
        peer.sendObject(new PeerWrapper(6,
                                        getServerLayer().getUserAccounts().getSelectedSession().getName(),
                                        peer.outbox));
        return true;    
    }

    /**
     * A null or empty payload is ignored; anything else is passed whole to the peer to update its
     * node names.
     */
    private boolean handleNameUpdate(PeerWrapper wrapper)
    {
        String udpMap = wrapper.getStringData(peer.outbox);
        if ((udpMap != null) && (udpMap.length() > 0))
            peer.updateNodeNames(udpMap);
        return true;            
    }

    /**
     * The relay refused to carry this connection. IPs recorded for the intended account are
     * scrubbed with the flag set to true, and the message is rejected.
     */
    private boolean handleProxyDenied(PeerWrapper wrapper)
    {
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("{"+peer.toString()+"} Proxy was denied by proxy server");
        peer.scrubInitiatorIps(peer.getExternalProxyId(), true);
        return false;
    }

    /**
     * Grants relaying only when all of these hold: the requesting node is known, this client needs
     * no proxy itself, it listens on port 443, and bits 2 and 4 of the proxy mode are both clear.
     * For example, mode 1 passes (1 & 6 = 0) while mode 2 fails. Refusals for a known node are
     * written to standard error even without debug output enabled.
     */
    private boolean isProxyGrantable(ClientTreeNode localNode)
    {
        if ((localNode != null) &&
            (getServerLayer().isProxyRequired() == false) &&
            (getServerLayer().getSettings().getPort() == 443) &&
            ((getServerLayer().getProxyMode() & 6) == 0))
            return true;
        if (localNode != null)
            System.err.println("Proxy request rejected for: "+localNode.getNodeId()+" - "+localNode.getName()+" >> "+((PeerNodeClient)localNode).getAddress());        
        return false;
    }

    /**
     * The requester's nodes are removed from the tree in both branches. When the request is
     * granted, a ProxyDescription is built from the node, before its removal, and added to the
     * proxy list if that UID is not already present; the thread is then marked ready and message 9
     * confirms. A refusal sends nothing back and still returns true.
     */
    private boolean handleProxyRequest(PeerWrapper wrapper)
    {  
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Proxy request from "+peer.getUid());
        ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        if (isProxyGrantable(localNode))
        {
            if (getServerLayer().getPeerNodeRegistry().getProxyList().get(peer.getUid()) == null)
            {
                QNextServerLayer.ProxyDescription description = new QNextServerLayer.ProxyDescription();
                description.attributes = localNode.getFlags();
                description.ip = ((PeerNodeClient)localNode).getAddress();
                description.name = localNode.getName();
                description.UID = localNode.getNodeId();
                if (getServerLayer().isDebugEnabled("proxy"))
                {
                    System.out.println("Adding proxy on demand (proxy granted): ");
                    System.out.println("\t"+description.name+"("+description.UID+")\n\t"+description.ip);                    
                }
                getServerLayer().getPeerNodeRegistry().getProxyList().add(description.UID, description, false);
            }
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Proxy granted to "+peer.getUid());
            getServerLayer().getUserAccounts().getSelectedSession().getPeers().removeNodeByType(peer.getUid());
            peer.setReady(true);
            peer.sendObject(new PeerWrapper(9));                  
        }
        else
        {
            getServerLayer().getUserAccounts().getSelectedSession().getPeers().removeNodeByType(peer.getUid());
            if (getServerLayer().isDebugEnabled("proxy"))
            {
                System.out.println("Invalid proxy request: rejected");
                if (getServerLayer().isProxyRequired())
                    System.out.println("\tLocal client requires a proxy");
                if (getServerLayer().getSettings().getPort() != 443)
                    System.out.println("\tLocal client not listening on port: 443");
            }
        }
        return true;
    }

    /**
     * The confirmation is used only when this client needs a proxy and knows the peer as a client
     * node. In that case the node refreshes itself from the server, its address is recorded in the
     * registry, and message 25 tells the relay this client's public address; the relay handles it
     * in handleNewProxyNode. In every other case the response is only logged.
     */
    private boolean handleProxyResponse(PeerWrapper wrapper)
    {
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Proxy response from "+peer.getUid()+" Initiator - "+peer.isInitiator());
        if (getServerLayer().isProxyRequired())
        {
            ClientTreeNode node = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if (node != null)
            {
                if (node.isClientNode())
                {
                    ((PeerNodeClient)node).updateFromServer(getServerLayer());
                    getServerLayer().getPeerNodeRegistry().setNodeAddress(node.getNodeId(),
                                             ((PeerNodeClient)node).getAddress());        
                    if (getServerLayer().isDebugEnabled("proxy"))
                        System.out.println("Notifying our proxy ("+peer.getUid()+") of connection IP: "+
                                           getServerLayer().getPeerNodeRegistry().getPublicAddress());
                    peer.sendObject(new PeerWrapper(25,
                                                    getServerLayer().getPeerNodeRegistry().getPublicAddress(),
                                                    peer.outbox));
                }
            }
            else if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("\tUnknown peer...proxy response ignored from "+peer.getUid());
        }
        else if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("\tNo proxy required...proxy response ignored from "+peer.getUid());        
        return true;        
    }

    /**
     * Message 14 comes from a relay that has just linked two threads (see ProxyNotify). This end
     * drops its relay role and UID, becomes the accepting side, names the peer after the token
     * (the other end's host address as seen by the relay) and resets its outbox. It is then ready
     * for the greeting the other end sends through the relay.
     */
    private boolean handleToken(PeerWrapper wrapper)
    {
        String token = wrapper.getStringData(null);
        peer.disableProxy();
        peer.releaseUid();
        peer.setInitiator(false);
        peer.setPeerName(token);
        peer.resetOutbox();
        return true;
    }

    /**
     * Counterpart of handleToken for the end that asked for the relay, and only a thread in proxy
     * mode acts on it. It resets the same way but becomes the initiator and immediately sends the
     * greeting token, so a new handshake runs end to end through the relay. On any other thread
     * the token is logged and ignored.
     */
    private boolean handleProxyToken(PeerWrapper wrapper)
    {
        if (peer.isProxy())
        {
            String token = wrapper.getStringData(null);
            peer.disableProxy();
            peer.releaseUid();
            peer.setInitiator(true);
            peer.setPeerName(token);
            peer.resetOutbox();
            peer.sendString("QN-I:UTF-16");
        }
        else if (getServerLayer().isDebugEnabled("connect"))
            System.out.println("{"+peer.toString()+"} Proxy server token on a non proxied connect");
        return true;        
    }

    /**
     * Accepted only on the main pipe. Before parsing, each available thread of the peer's node is
     * reported to the tree again as connected; the payload is then applied through parseZoneList.
     */
    private boolean handleZoneListUpdate(PeerWrapper wrapper)
    {
        if (peer.isMainPipe() == false)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Zone list update reported outside of main pipe");
            return false;
        }
        
        ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        ArrayList connectedThreads = clientNode.presence.getAvailableThreads();
        for (int i = 0; i < connectedThreads.size(); i++)
            getServerLayer().getUserAccounts().getSelectedSession().getPeers().onPeerConnected(peer.getUid(),
                                                                 (PeerThread)connectedThreads.get(i));                
        
        if (parseZoneList(wrapper) == false)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Error parsing zone list update");
            return false;
        }
        
        return true;
    }

    /**
     * The far end sends the CRC of the description it holds for this client (see handleMainPipe).
     * That value is compared with the CRC of this session's own current description, and
     * sendContactDescription is told whether they differ. For example, incoming 1234 against local
     * 1234 passes false, and any mismatch passes true. A value that is not a long throws, and
     * parseData returns false.
     */
    private boolean handleSynopsis(PeerWrapper wrapper)
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 1)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid user synopsis request");
            return false;
        }
        long incomingCrc = Long.parseLong(params[0]);
        long newCrc = PeerDescriptionStore.computeCrcById(getServerLayer().getUserAccounts().getCurrentSessionId());
        peer.sendContactDescription(incomingCrc != newCrc);
        return true;        
    }
    
    /**
     * The payload is two integers: a service assignment and its population. Every tree node of the
     * peer's UID that has that service takes the population as its state. The tree model is told
     * of each change while this code holds the model's lock.
     */
    private boolean handleZonePopulation(PeerWrapper wrapper)
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 2)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid zone population data");
            return false;
        }
        int assignment = Integer.parseInt(params[0]);
        int population = Integer.parseInt(params[1]);
        ArrayList nodes = getServerLayer().getUserAccounts().getSelectedSession().getPeers().getNodesOfType(peer.getUid());
        for (int i = 0; i < nodes.size(); i++)
        {
            NodeEntry entry = ((PeerNodeClient)nodes.get(i)).findService(assignment);
            if (entry != null)
            {
                entry.setState(population);
                synchronized (getServerLayer().getTreeModel())
                {
                    getServerLayer().getTreeModel().nodeChanged(entry.getTreeNode());
                }
            }            
        }
        return true;
    }

    /**
     * The payload is a serialized object, and anything other than a PeerDescription is rejected.
     * When ignoreAvatar is set, the avatar of the stored description (if any) is kept and the flag
     * is cleared, so a stored description never carries the flag. The node is then refreshed and a
     * PeerDescriptionEvent posted.
     */
    private boolean handlePeerDescription(PeerWrapper wrapper)
    {
        Object obj = wrapper.getObjectData(peer.outbox);

        if (obj instanceof PeerDescription)
        {
            PeerDescription description = (PeerDescription)obj;
            if (description.ignoreAvatar)
            {
                PeerDescription existingDescription = PeerDescriptionStore.getDescription(peer.getUid());
                if (existingDescription != null)
                    description.avatar = existingDescription.avatar;
                description.ignoreAvatar = false;
            }
            PeerDescriptionStore.storeDescription(peer.getUid(), description);            
            peer.refreshNode();
            getServerLayer().eventHandler.postEvent(new PeerDescriptionEvent(peer.getUid(),
                    0));
        }
        else
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid peer description");
            return false;
        }
        return true;        
    }

    /**
     * The payload is zone XML. A parse failure sets the zone property to zeros and null and
     * rejects the message. Success records the zone under the peer's UID and the zone's own UID.
     */
    private boolean handleZoneAuthentication(PeerWrapper wrapper)
    {
        ZoneXmlHandler xmlHandler = new ZoneXmlHandler();
        Zone zone = new Zone(peer.getContext());
        if (xmlHandler.parseZone(wrapper.getStringData(peer.outbox), zone) == false)
        {
            peer.getContext().updateZoneProperty(0, 0, null);
            return false;
        }
        peer.getContext().updateZoneProperty(peer.getUid(), zone.getUid(), zone);
        return true;        
    }
    
    /**
     * A zone ID that does not parse is rejected. Otherwise the zone's XML goes back through
     * ZoneParser.sendZoneXml, passing 27, the ID that dispatchMessage routes to
     * handleZoneAuthentication.
     */
    private boolean handleZoneJoin(PeerWrapper wrapper)
    {
        int zoneID;
        try
        {
            zoneID = Integer.parseInt(wrapper.getStringData(peer.outbox));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return ZoneParser.sendZoneXml(getServerLayer(),
                                      peer,
                                      zoneID,
                                      true,
                                      27);
    }

    /**
     * Tells other online contacts that have an idle thread that this peer has connected, using
     * message 24 with four fields: node ID, connect mode, address and port. Nothing is sent for an
     * unknown peer, a non-client node or the local account. The peer itself and the local account
     * are skipped as recipients, and each message uses its recipient thread's own outbox.
     */
    private void broadcastPeerConnection()
    {
        ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        if (clientNode == null)
            return;
        if (clientNode.isClientNode() == false)
            return;
        if (clientNode.getNodeId() == getServerLayer().getUserAccounts().getCurrentSessionId())
            return;
        PeerNodeClient peerNode = (PeerNodeClient)clientNode;
        String params = joinParams(new Object[] {
            new Integer(clientNode.getNodeId()),
            new Integer(peer.getConnectMode()),
            peerNode.getAddress(),
            new Integer(peerNode.getPort())
        });
        
        ArrayList proxiedUsers = getServerLayer().getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(false, true);
        for (int i = 0; i < proxiedUsers.size(); i++)
        {
            PeerNodeClient node = (PeerNodeClient)proxiedUsers.get(i);
            PeerThread thread = node.presence.getIdleThread();
            if ((thread == null) ||
                (node.isOnline() == false) ||
                (node.getNodeId() == clientNode.getNodeId()) ||
                (node.getNodeId() == getServerLayer().getUserAccounts().getCurrentSessionId()))
                continue;
            if (getServerLayer().isDebugEnabled("peer"))
                System.out.println("Sending peer connection to "+node.getNodeId()+": "+clientNode.getNodeId()+" - "+peerNode.getAddress());
            thread.sendObject(new PeerWrapper(24, params, thread.outbox));
        }        
    }

    /**
     * Reverse of broadcastPeerConnection: the newly connected peer gets a message 24 for each
     * visible contact that has a ready idle thread. Threads belonging to the peer itself are
     * skipped, and nothing is sent when the peer is the local account.
     */
    private void sendProxyPeersToNewConnection()
    {
        if (peer.getUid() == getServerLayer().getUserAccounts().getCurrentSessionId())
            return;
        ArrayList proxiedUsers = getServerLayer().getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(false, true);
        for (int i = 0; i < proxiedUsers.size(); i++)
        {
            PeerNodeClient node = (PeerNodeClient)proxiedUsers.get(i);
            PeerThread thread = node.presence.getIdleThread();
            if ((thread == null) ||
                (thread.isReady() == false) ||
                (peer.getUid() == thread.getUid()))
                continue;
            if (getServerLayer().isDebugEnabled("peer"))
                System.out.println("Sending proxy peer ("+node.getNodeId()+") to new connection: "+peer.getUid());
            String params = joinParams(new Object[] {
                new Integer(node.getNodeId()),
                new Integer(thread.getConnectMode()),
                node.getAddress(),
                new Integer(node.getPort())
            });
            peer.sendObject(new PeerWrapper(24, params, peer.outbox));
        }
    }
    
    /**
     * Message 24 from broadcastPeerConnection or sendProxyPeersToNewConnection. Its four fields
     * are node ID, connect mode, address, and a fourth value those senders fill from the node's
     * port; all four are passed to startSignalThread together with true. A wrong field count or a
     * non-numeric value returns false.
     */
    private boolean handleOnlinePeer(PeerWrapper wrapper)
    {
        try
        {
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 4)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Invalid new user data");
                return false;                
            }
            int peerId = Integer.parseInt(params[0]);
            int connectMode = Integer.parseInt(params[1]);
            String ip = params[2];
            int currentCipher = Integer.parseInt(params[3]);
            if (getServerLayer().isDebugEnabled("peer"))
                System.out.println("Online peer notification ("+peer.getUid()+") : "+peerId+" : "+
                                   connectMode+" : "+ip);
            getServerLayer().getPluginController().startSignalThread(peerId, connectMode, ip, currentCipher, true);            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid new user data");
            return false;
        }
        return true;                
    }
    
    /**
     * Message 25 from a client this side relays for (see handleProxyResponse). That client's node
     * takes the reported address, and the change is broadcast to contacts. An unknown or
     * non-client node fails the message.
     */
    private boolean handleNewProxyNode(PeerWrapper wrapper)
    {
        try
        {
            ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if (localNode == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} New proxy connect node not found");
                return false;
            }
            if (localNode.isClientNode() == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} New proxy connect node not a peer client");
                return false;
            }
            String ip = wrapper.getStringData(peer.outbox);
            ((PeerNodeClient)localNode).setAddress(ip);
            broadcastPeerConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;            
    }

    /**
     * The payload is a zone ID, and the result is whether the peer could take a slot for that
     * zone. A malformed number is logged and refused.
     */
    private boolean handleZoneTransfer(PeerWrapper wrapper)
    {
        try
        {
            int zoneId = Integer.parseInt(wrapper.getStringData(peer.outbox));
            return peer.tryAcquireSlot(zoneId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid zone transfer data");
        }
        return false;
    }

    /**
     * Binds this connection to an existing UDP session by stream ID, calling attachSimulation with
     * false. An unknown stream is refused.
     */
    private boolean handleUdpTransfer(PeerWrapper wrapper)
    {
        try
        {
            int streamId = Integer.parseInt(wrapper.getStringData(peer.outbox));
            Session session = getServerLayer().udpManager.getSession(streamId);
            if (session == null)
                return false;
            session.attachSimulation(peer, false);            
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid UDP transfer data");
        }
        return false;
    }

    /**
     * Turns this thread into an HTTP relay. The three fields are mode, request ID and the first
     * chunk of data. The HTTPData parser is configured, given the peer as parent and installed as
     * the peer's data parser before the first chunk is parsed; the chunk's result becomes the
     * message result.
     */
    private boolean handleHttpTransfer(PeerWrapper wrapper)
    {
        try
        {
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 3)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Invalid HTTP transfer data");
                return false;
            }
            int mode = Integer.parseInt(params[0]);
            String requestId = params[1];
            String rawData = params[2];
            HTTPData httpData = new HTTPData();
            httpData.configure(mode, requestId);
            httpData.setParent(peer);
            peer.setDataParser(httpData);
            if (getServerLayer().isDebugEnabled("http"))
                System.out.println("{"+toString()+"} Proxy thread established for HTTP connection");
            return httpData.parseData(rawData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands this thread over to a zone connection. The payload names a zone UID, which must belong
     * to a zone this session knows for the peer. The thread takes that zone ID and a name built
     * from the skin string table, with %1 replaced by the peer's UID and %2 by the zone name, and
     * a ZoneParser becomes its data parser.
     */
    private boolean handleTransferRequest(PeerWrapper wrapper)
    {
        try
        {
            int oldUid = Integer.parseInt(wrapper.getStringData(peer.outbox));
            ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if (localNode == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Transfer request from unknown peer");
                return false;
            }
            Zone zone = getServerLayer().getUserAccounts().getSelectedSession().findZone(peer.getUid(), oldUid);
            if (zone == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Transfer request from "+localNode.getName()+" denied.");
                return false;                
            }
            peer.setZoneId(oldUid);
            String status = getServerLayer().skin.findStringTableEntry("status.zone.server.connection");
            status = Toolbox.replaceAll(status, "%1", Integer.toString(peer.getUid()));
            status = Toolbox.replaceAll(status, "%2", zone.getName());
            peer.setName(status);
            peer.setDataParser(new ZoneParser());
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid zone transfer data");
        }
        return false;
    }

    /**
     * Decides whether a relayed connection asks for a reverse call (35) rather than a plain relay
     * connect (10); it is never true when this client needs a proxy. Otherwise the node's port
     * value must have bits 2 and 4 clear, or bit 2 alone set while this client listens on 443. For
     * example, value 6 gives 6 & 6 = 6 and fails both tests, while value 2 passes only on 443.
     */
    private boolean isRouteUsable(PeerNodeClient clientNode)
    {
        if ((clientNode == null) ||
            (getServerLayer().isProxyRequired()))
            return false;                
        if ((clientNode.getPort() & 6) == 0)
            return true;
        if ((getServerLayer().getSettings().getPort() == 443) &&
            ((clientNode.getPort() & 6) == 2))
            return true;
        return false;
    }
    
    /**
     * Runs on the initiating side once identify succeeds. On a relay connection it asks for the
     * real target, either with a reverse call request (35) carrying this account's address, port
     * and name when isRouteUsable allows, or with a relay connect (10) naming the target UID.
     * Otherwise the pending request decides. Type 2 reports the relay's request ID with 12; types
     * 3 and 5 are completed; type 4 sends the contact list and keeps the request; any other type
     * is dropped. With no request pending, the contact list goes out as message 7.
     */
    private boolean processConnectionIdentified()
    {
        PeerRequest request = peer.getServiceEntry();

        if (peer.isProxy())
        {
            PeerNodeClient clientNode = (PeerNodeClient)getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getExternalProxyId());
            if (isRouteUsable(clientNode))
            {
                PeerNodeClient localNode = (PeerNodeClient)getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(getServerLayer().getUserAccounts().getCurrentSessionId());
                String params = joinParams(new Object[] {
                    new Integer(clientNode.getNodeId()),
                    new Integer(getServerLayer().getUserAccounts().getSelectedSession().getLastStatus()),
                    localNode.getAddress(),
                    new Integer(localNode.getPort()),
                    getServerLayer().getUserAccounts().getSelectedSession().getName()                
                });
                peer.sendObject(new PeerWrapper(35, params, peer.outbox));            
            }
            else
                peer.sendObject(new PeerWrapper(10, 
                                                Integer.toString(peer.getExternalProxyId()),
                                                null));
            return true;
        }

        if (request != null)
        {
            switch (request.getType())
            {
            case 2:
                {
                    getServerLayer().getPeerRequests().removeRequest(request);
                    // Type 2 requests come from handleDuplicateConnect, which stores the relay's
                    // request ID as their only int argument.
                    int params[] = request.getIntArguments();
                    if (params == null)
                    {
                        if (getServerLayer().isDebugEnabled("connect"))
                            System.out.println("{"+toString()+"} Unexpected data format-type in process connection identified");
                        return false;
                    }
                    peer.sendObject(new PeerWrapper(12,Integer.toString(params[0]),null)); 
                }
                break;
            case 3:
            case 5:
                {
                    getServerLayer().getPeerRequests().removeRequest(request);
                    request.notifyCallback(true);
                    // The result is the request's enabled flag after notification. A request
                    // already disabled, as sendReverseCallback does to the type 5 requests it
                    // served, makes identification fail.
                    return request.isEnabled();
                }
            case 4:
                {
                    sendContactList(7, false);
                }
                break;
            default:
                getServerLayer().getPeerRequests().removeRequest(request);
                break;
            }
        }
        else
            sendContactList(7, false);
        return true;
    }

    /**
     * Message 12 arriving on a relay; the payload is the ID of a request the relay created.
     * Unknown request IDs are refused. If the sender is unknown or not a client node, the request
     * is removed and failed. Type 1 links the waiting requester thread with this new thread. Type
     * 3 binds the service and completes the request. Any other type stays pending and the message
     * is accepted.
     */
    private boolean handleConnectionResponse(PeerWrapper wrapper)
    {
        try
        {
            int requestId = Integer.parseInt(wrapper.getStringData(null));
            PeerRequest request = getServerLayer().getPeerRequests().findById(requestId); 
            if (request == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Invalid connection response");
                return false;
            }

            ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if (clientNode == null)
            {
                getServerLayer().getPeerRequests().removeRequest(request);
                request.notifyCallback(false);
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Connection response from unknown peer");
                return false;
            }

            if (clientNode.isClientNode() == false)
            {
                getServerLayer().getPeerRequests().removeRequest(request);
                request.notifyCallback(false);
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Invalid connection request from "+clientNode.getName());
                return false;
            }

            switch (request.getType())
            {
            case 1:
                {
                    getServerLayer().getPeerRequests().removeRequest(request);
                    // handleProxyConnectRequest stored the requester's thread as the first
                    // argument. The thread this response arrived on becomes the other half of the
                    // relay.
                    PeerThread connectedClient = (PeerThread)request.getArguments()[0];
                    PeerThread connectedServer = peer;
                    if (getServerLayer().isDebugEnabled("proxy"))
                        System.out.println("Proxy redirect from "+connectedClient.getUid()+" to "+connectedServer.getUid());
                    return linkThreads(connectedClient, connectedServer);
                }
            case 3:
                {
                    if (peer.bindService(request.getUniqueId()))
                    {
                        getServerLayer().getPeerRequests().removeRequest(request);
                        request.notifyCallback(true);
                        return true;
                    }
                    else
                    {
                        if (getServerLayer().isDebugEnabled("connect"))
                            System.out.println("{"+toString()+"} Invalid connection response for client initiated connection");
                    }
                }
                break;
            default:
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both threads must still be alive, otherwise nothing is linked and false is returned. Each
     * thread is attached to the other, the server thread enters proxy mode for the client's UID,
     * and both socket handlers get a timeout of zero; exceptions from the timeouts are ignored, so
     * the link still stands. A ProxyNotify then tells each end the other's host address.
     */
    private boolean linkThreads(PeerThread connectedClient, PeerThread connectedServer)
    {
        if (connectedClient.isAlive() &&
            connectedServer.isAlive())
        {
            connectedServer.enableProxy(connectedClient.getUid());
            connectedClient.attachProxy(connectedServer);
            connectedServer.attachProxy(connectedClient);
            try
            {
                connectedClient.getSocketHandler().setSoTimeout(0);
                connectedServer.getSocketHandler().setSoTimeout(0);
            }
            catch (Exception e) {}
            String upstreamProxy = connectedClient.getSocketHandler().getHostAddress2();
            String downstreamProxy = connectedServer.getSocketHandler().getHostAddress2();
            ProxyNotify notify = new ProxyNotify(connectedServer, downstreamProxy,
                                                 connectedClient, upstreamProxy);
            notify.start();
            return true;
        }
        return false;
    }
    
    /**
     * Sends the two notification messages of a new relay link from its own daemon thread instead
     * of the thread that handled the connection response.
     */
    private class ProxyNotify extends Thread
    {
        private PeerThread firstThread;
        private PeerThread secondThread;
        private String firstToken;
        private String secondToken;

        public ProxyNotify(PeerThread firstThread,
                           String firstToken,                           
                           PeerThread secondThread,
                           String secondToken)
        {
            setName("Proxy notify worker thread");
            setDaemon(true);
            this.firstThread = firstThread;
            this.firstToken = firstToken;
            this.secondThread = secondThread;
            this.secondToken = secondToken;
        }

        /**
         * The 50 ms wait is on this worker's own monitor, and an interrupt only cuts it short. As
         * linkThreads builds it, firstThread is the target side and gets 14, handled by
         * handleToken as the accepting end. secondThread is the requester and gets 13, handled by
         * handleProxyToken, which restarts the handshake as initiator.
         */
        public synchronized void run()
        {
            try { 
                wait(50);
            } catch (InterruptedException e) {
            }
            // each side receives the address of the other side
            firstThread.sendObject(new PeerWrapper(14, 
                                                   secondToken, 
                                                   null));
            secondThread.sendObject(new PeerWrapper(13, 
                                                    firstToken, 
                                                    null));            
        }        
        
    }
        
    /**
     * Called when a request registered with this parser finishes. A failed type 2 request (the
     * duplicate connection toward a relay) sends 18 with the relay's request ID on the original
     * thread, so the relay fails its own request. Type 5 goes to sendReverseCallback. Other types
     * and any exception are otherwise ignored.
     */
    public synchronized void connectCallback(PeerRequest request, boolean status)
    {
        try
        {
            switch (request.getType())
            {
            case 2:
                if (status == false)
                {
                    int uid = request.getIntArguments()[0];
                    PeerThread sender = (PeerThread)request.getArguments()[0];                
                    sender.sendObject(new PeerWrapper(18,Integer.toString(uid),null));
                }
                break;
            case 5:
                sendReverseCallback(request, status);
                break;
            }            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * On an unidentified thread (UID 0) the message is accepted and ignored. Otherwise its two
     * fields, an assignment number and its string value, are stored on the peer's tree nodes.
     */
    private boolean handleZoneAssignment(PeerWrapper wrapper)
    {
        try
        {
            if (peer.getUid() == 0)
                return true;
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 2)
                return false;
            int assignment = Integer.parseInt(params[0]);
            String value = params[1];
            getServerLayer().getUserAccounts().getSelectedSession().getPeers().updateNodeSetting(peer.getUid(),
                                                                  assignment, value);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Closes the connection at the peer's request, calling sendClose with true and false.
     */
    private boolean handleDisconnectRequest(PeerWrapper wrapper)
    {
        peer.sendClose(true, false);
        return true;        
    }
    
    /**
     * Closes like handleDisconnectRequest, and also scrubs the initiator IPs stored for the peer's
     * UID with the flag set to false.
     */
    private boolean handlePeerClosing(PeerWrapper wrapper)
    {
        peer.sendClose(true, false);
        if (getServerLayer().isDebugEnabled("connect"))
            System.out.println("Peer reports closing: "+peer+
                               " (expected UID: "+peer.getExternalProxyId()+")");
        peer.scrubInitiatorIps(peer.getUid(), false);
        return true;
    }

    /**
     * Message 18, sent from connectCallback on the far end when a duplicate connection failed. The
     * named request is removed and failed; an unknown ID is refused.
     */
    private boolean handleConnectionRefused(PeerWrapper wrapper)
    {
        try
        {
            int requestId = Integer.parseInt(wrapper.getStringData(null));
            PeerRequest request = getServerLayer().getPeerRequests().findById(requestId); 
            if (request == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Invalid connection response - parse connect failure");
                return false;
            }
            getServerLayer().getPeerRequests().removeRequest(request);
            request.notifyCallback(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Message 11 from a relay that needs a second connection from this client. A type 2 request
     * records this thread and the relay's request ID, then a connection back to the peer starts in
     * mode 4, tagged with the new request's ID. When that connection identifies,
     * processConnectionIdentified sends 12; if it fails, connectCallback sends 18 on this thread.
     */
    private boolean handleDuplicateConnect(PeerWrapper wrapper)
    {
        try
        {
            int requestId = Integer.parseInt(wrapper.getStringData(null));
            ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if (clientNode == null)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Connection request from unknown peer");
                return false;
            }
            if (clientNode.isClientNode() == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+toString()+"} Invalid connection request from "+clientNode.getName());
                return false;
            }
            PeerRequest pendingRequest = getServerLayer().getPeerRequests().createRequest(2);
            Object arguments[] = new Object[] { peer };
            int intArguments[] = new int[] { requestId };
            pendingRequest.setArguments(arguments);
            pendingRequest.setIntArguments(intArguments);
            pendingRequest.setCallback(this);
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("Requesting duplicate connection for: "+clientNode.getNodeId());
            getServerLayer().connectToPeer((PeerNodeClient)clientNode,
                                 4,
                                 pendingRequest.getUniqueId(), 
                                 false);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives a contact up to ten polls of 300 ms, about three seconds, to come online, and the
     * handling thread is blocked meanwhile. The wait is on this parser's monitor, so a notify on
     * it ends a poll early; an interrupt is ignored and polling continues.
     */
    private void waitForOnline(ClientTreeNode node)
    {
        int tries = 0;
        while ((node.isOnline() == false) &&
               (++tries <= 10))
        {
            synchronized (this)
            {
                try { wait(300); } catch (InterruptedException e) {}                
            }
        }
    }
    
    /**
     * Message 37 on the requester's relay connection means the relay delivered the reverse call.
     * The pending request moves from this thread to the thread registry under the target UID, the
     * time is recorded in the callback times, and the relay connection is closed.
     */
    private boolean handleCallbackDispatched(PeerWrapper wrapper)
    {
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Proxy callback message response from ("+peer.getUid()+") for ("+
                               peer.getExternalProxyId()+") reports request dispatched");        
        PeerRequest request = peer.getServiceEntry();
        peer.clearServiceBinding();
        getServerLayer().getPeerNodeRegistry().getCallbackTimes().put(peer.getExternalProxyId(),
                                           System.currentTimeMillis());
        getServerLayer().getPeerNodeRegistry().getThreadRegistry().add(peer.getExternalProxyId(),
                                          request);
        peer.closeAndAbort();                            
        return true;        
    }
    
    /**
     * Message 36 means the relay could not reach the target. The target's initiator IPs are
     * scrubbed with the flag set to true, and this connection is closed.
     */
    private boolean handleCallbackFailure(PeerWrapper wrapper)
    {
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Proxy callback message response from ("+peer.getUid()+") for ("+
                               peer.getExternalProxyId()+") reports failure to deliver");
        peer.scrubInitiatorIps(peer.getExternalProxyId(), true);
        peer.closeAndAbort();        
        return true;        
    }
    
    /**
     * Relay side of a reverse call (35 from processConnectionIdentified). The first field names
     * the target, which must be known, come online within waitForOnline's window and have an idle
     * thread. The relay forwards 38 to the target with the requester's UID and the address fields,
     * then answers 37. Each failure answers 36. A target that is unknown or offline is also
     * recorded in the proxy failures, but a missing thread is not.
     */
    private boolean handleProxyCallbackRequest(PeerWrapper wrapper)
    {
        try
        {
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 5)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("{"+toString()+"} Invalid proxy message data");
                return false;
            }
            int requestorId = Integer.parseInt(params[0]);
            int requestorMode = Integer.parseInt(params[1]);
            String requestorIp = params[2];
            int requestorPort = Integer.parseInt(params[3]);
            String requestorName = params[4];
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Proxy callback message requested from ("+peer.getUid()+") to ("+requestorId+")");
            ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(requestorId);
            if (localNode == null)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Unknown proxy message client "+requestorId);
                getServerLayer().getPeerNodeRegistry().getProxyFailures().recordFailure(peer, requestorId);
                peer.sendObject(new PeerWrapper(36));                    
                return false;
            }            
            waitForOnline(localNode);
            if (localNode.isOnline() == false)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Proxy message client "+localNode.getName()+" is not online");
                getServerLayer().getPeerNodeRegistry().getProxyFailures().recordFailure(peer, requestorId);
                peer.sendObject(new PeerWrapper(36));                          
                return false;
            }            
            PeerThread mainThread = localNode.presence.getIdleThread();
            if (mainThread == null)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Proxy message client "+localNode.getName()+" main pipe not found");
                peer.sendObject(new PeerWrapper(36));                    
                return false;
            }
            getServerLayer().getPeerNodeRegistry().getProxyFailures().clearFailures(requestorId);
            sendReverseCall(mainThread,
                            peer.getUid(),
                            requestorMode,
                            requestorIp,
                            requestorPort,
                            requestorName);
            peer.sendObject(new PeerWrapper(37));
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("{"+toString()+"} Invalid proxy message data");
        }
        return false;        
    }

    /**
     * Relay side of message 10. The target checks are the same as for a reverse call, and every
     * failure, including an exception, answers 23. On success this thread enters proxy mode for
     * the target, and a type 1 request records it. The target's main thread is then asked for a
     * second connection with 11 carrying the request ID, and handleConnectionResponse links the
     * two threads when 12 comes back.
     */
    private boolean handleProxyConnectRequest(PeerWrapper wrapper)
    {
        try
        {
            int requestorId = Integer.parseInt(wrapper.getStringData(null));
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Proxy connection request for "+requestorId+" from "+peer);
            ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(requestorId);
            if (localNode == null)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Unknown proxy client "+requestorId);
                getServerLayer().getPeerNodeRegistry().getProxyFailures().recordFailure(peer, requestorId);
                peer.sendObject(new PeerWrapper(23));                    
                return false;
            }            
            waitForOnline(localNode);
            if (localNode.isOnline() == false)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Proxy client "+localNode.getName()+" is not online");
                getServerLayer().getPeerNodeRegistry().getProxyFailures().recordFailure(peer, requestorId);
                peer.sendObject(new PeerWrapper(23));                          
                return false;
            }            
            PeerThread mainThread = localNode.presence.getIdleThread();
            if (mainThread == null)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("Proxy client "+localNode.getName()+" main pipe not found");
                peer.sendObject(new PeerWrapper(23));                    
                return false;
            }
            getServerLayer().getPeerNodeRegistry().getProxyFailures().clearFailures(requestorId);
            peer.enableProxy(requestorId);
            PeerRequest pendingRequest = getServerLayer().getPeerRequests().createRequest(1);
            pendingRequest.setArguments(new Object[] { peer });            
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Proxy callback connection request to "+localNode.getName()+" for "+peer);
            mainThread.sendObject(new PeerWrapper(11,Integer.toString(pendingRequest.getUniqueId()),null));                    
            return true;                
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        peer.sendObject(new PeerWrapper(23));
        return false;
    }
    
    /**
     * Every address update goes through the plugin controller, together with the node's current
     * port and local flags.
     */
    private void updatePeerIp(PeerNodeClient clientNode, String ip)
    {
        getServerLayer().getPluginController().handleIpChange(clientNode,
                                   ip,
                                   clientNode.getPort(),
                                   clientNode.getLocalFlags());
    }

    /**
     * Message 39: the peer reports its own new address in a single field. The node of the active
     * account is never updated this way.
     */
    private boolean handleIpRefresh(PeerWrapper wrapper)
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 1)
        {
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("{"+toString()+"} Invalid proxy IP refresh data");
            return false;
        }
        String ip = params[0];
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Peer IP refresh for UID "+peer.getUid()+": "+ip);
        ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        if ((localNode != null) &&
            (getServerLayer().getActiveAccountId() != localNode.getNodeId())) // do not update local node
            updatePeerIp((PeerNodeClient)localNode, ip);
        return true;
    }

    /**
     * Message 41: a relay reports a new address for another UID. This handler catches Throwable,
     * so any failure, including a non-numeric UID, just rejects the message.
     */
    private boolean handleIpSet(PeerWrapper wrapper)
    {
        try
        {
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 2)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("{"+toString()+"} Invalid proxy IP set data");
                return false;
            }
            int uid = Integer.parseInt(params[0]);
            String ip = params[1];
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Peer IP refresh via proxy for UID "+uid+": "+ip);
            ClientTreeNode localNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);
            if ((localNode != null) &&
                (getServerLayer().getActiveAccountId() != localNode.getNodeId())) // do not update local node
                updatePeerIp((PeerNodeClient)localNode, ip);            
        }
        catch (Throwable t)
        {
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("{"+toString()+"} Invalid proxy IP set data");
            return false;
        }
        return true;
    }

    /**
     * Builds message 38 with five fields in the order handleProxyMessageRequest reads them, and
     * sends it on the given thread with that thread's own outbox.
     */
    private void sendReverseCall(PeerThread thread,
                                 int uid,
                                 int connectMode,
                                 String ipAddress,
                                 int currentCipher,
                                 String name)
    {
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Reverse call dispatched for "+uid+" to "+thread.getName()+"("+thread.getUid()+")");
        String params = joinParams(new Object[] {
            new Integer(uid),
            new Integer(connectMode),
            ipAddress,
            new Integer(currentCipher),
            name
        });
        thread.sendObject(new PeerWrapper(38,params,thread.outbox));        
    }
    
    /**
     * Finishes a type 5 request from handleReverseCallRequest once the relay connection exists.
     * The reverse call goes out on the request's thread, describing this peer's node, and the
     * request is disabled whether or not a call could be sent. A failed connection does nothing.
     */
    private void sendReverseCallback(PeerRequest pendingRequest, boolean result)
    {
        if (result)
        {
            int fqn = pendingRequest.getIntArguments()[0];
            PeerThread thread = pendingRequest.getThread();
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Proxy reverse callback returned by "+fqn+" for "+peer.getUid());            
            PeerNodeClient proxyNode = (PeerNodeClient)getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
            if ((proxyNode != null) &&
                (thread != null))
                sendReverseCall(thread, proxyNode.getNodeId(), proxyNode.getLocalFlags(), proxyNode.getAddress(),
                                proxyNode.getFlags(), proxyNode.getName());
            pendingRequest.setEnabled(false);
        }
    }
    
    /**
     * Message 40: the relay's UID, its address, a mode and its name. If the relay is already
     * connected with an idle thread, 38 describing this peer goes to it at once. Otherwise a
     * placeholder node marked unknown is built for the relay, and a type 5 request holding the
     * relay's UID is registered before connectPeerSync dials it; connectCallback completes the
     * call.
     */
    private boolean handleReverseCallRequest(PeerWrapper wrapper)
    {
        String params[] = splitParams(wrapper.getStringData(peer.outbox));
        if (params.length != 4)
        {
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("{"+toString()+"} Invalid proxy message reverse data");
            return false;
        }
        int initiatorId = Integer.parseInt(params[0]);
        String relayIp = params[1];
        int relayMode = Integer.parseInt(params[2]);
        String relayName = params[3];
        if (getServerLayer().isDebugEnabled("proxy"))
            System.out.println("Reverse call request for "+peer.getUid()+" to "+relayName+"("+initiatorId+") at "+relayIp);
        NetworkTreeModel model = getServerLayer().getUserAccounts().getSelectedSession().getPeers();
        PeerNodeClient clientNode = (PeerNodeClient)model.findNodeByType(peer.getUid());
        if (clientNode == null)
        {
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("Reverse call request for "+peer.getUid()+" aborted. Node for "+
                                   "request no longer exists");
            return false;
        }
        PeerNodeClient relayNode = (PeerNodeClient)model.findNodeByType(initiatorId);
        if (relayNode != null)
        {
            PeerThread thread = relayNode.presence.getIdleThread();
            if (thread != null)
            {
                sendReverseCall(thread, clientNode.getNodeId(),
                                clientNode.getLocalFlags(), clientNode.getAddress(),
                                clientNode.getFlags(), clientNode.getName());
                return true;
            }
        }
        relayNode = new PeerNodeClient(model, relayName, initiatorId, 16);
        relayNode.setAddress(relayIp);
        relayNode.setLocalFlags(relayMode);
        relayNode.setKnown(false);
        PeerRequest pendingRequest = getServerLayer().getPeerRequests().createRequest(5);
        pendingRequest.setIntArguments(new int[] { relayNode.getNodeId() });
        pendingRequest.setCallback(this);
        getServerLayer().connectPeerSync(relayNode,
                                4,
                                pendingRequest.getUniqueId());
        return true;
    }

    /**
     * Builds message 40, handled by handleReverseCallRequest on the far end, from the node's ID,
     * address, port and name.
     */
    public void sendProxyPeerInfo(PeerNodeClient proxyNode)
    {
        String params[] = new String[] {
            new Integer(proxyNode.getNodeId()).toString(),
            proxyNode.getAddress(),
            new Integer(proxyNode.getPort()).toString(),
            proxyNode.getName()
        };
        String packedParams = joinParams(params);
        peer.sendObject(new PeerWrapper(40, packedParams, peer.outbox));
    }

    /**
     * Message 38 on the target of a reverse call; five fields identify the requester. A requester
     * the tree does not know is added as an unknown node linked under the anonymous node. A signal
     * thread toward the requester is then started with false.
     */
    private boolean handleProxyMessageRequest(PeerWrapper wrapper)
    {
        try
        {
            String params[] = splitParams(wrapper.getStringData(peer.outbox));
            if (params.length != 5)
            {
                if (getServerLayer().isDebugEnabled("proxy"))
                    System.out.println("{"+toString()+"} Invalid proxy message request data");
                return false;
            }
            int requestorId = Integer.parseInt(params[0]);
            int requestorMode = Integer.parseInt(params[1]);
            String requestorIp = params[2];
            int requestorPort = Integer.parseInt(params[3]);
            String requestorName = params[4];
            NetworkTreeModel model = getServerLayer().getUserAccounts().getSelectedSession().getPeers();
            ClientTreeNode localNode = model.findNodeByType(requestorId);
            if (localNode == null)
            {
                localNode = new PeerNodeClient(model,requestorName,requestorId,16);
                localNode.setKnown(false);
                ((PeerNodeClient)localNode).setKnown(false);
                model.linkNodes(model.getAnonymousNode(), localNode);
            }
            getServerLayer().getPluginController().startSignalThread(requestorId,
                                       requestorMode,
                                       requestorIp,
                                       requestorPort,
                                       false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getServerLayer().isDebugEnabled("proxy"))
                System.out.println("{"+toString()+"} Invalid proxy message request data");
            return false;
        }
        return true;
    }
    
    /**
     * Sends each zone this session shares with the peer as four fields: name, description, zone
     * UID and the icon serialized to hex. Groups are separated by '&' like fields, so the
     * receiver's parseZoneList sees one flat list whose length must be a multiple of four. With
     * omitEqualEntries set, an unchanged list is not resent. Every list that is sent is remembered
     * for that comparison.
     */
    public void sendContactList(int messageId, boolean omitEqualEntries)
    {
        String data = "";
        StringBuffer contactStream = new StringBuffer();
        ArrayList contactZones = getServerLayer().getUserAccounts().getSelectedSession().collectZones(peer.getUid());
        for (int i = 0; i < contactZones.size(); i++)
        {
            Zone zone = (Zone)contactZones.get(i);
            ImageIcon contactSkin = null;
            if (zone != null)
            {
                try
                {
                    // A zone without a reachable main service or contact icon falls back to the
                    // skin image, and then to an empty ImageIcon, so every group has an icon
                    // field.
                    contactSkin = (ImageIcon)zone.getMainService(getServerLayer()).getService().getContactIcon();
                }
                catch (Exception e) {}
                if (contactSkin == null)
                {
                    contactSkin = Skin.findImage("Image.Friends.Node.External");
                    if (contactSkin == null)
                        contactSkin = new ImageIcon();
                }
                String title = zone.getAdvertisement().getDescription();
                // An empty description is sent as a single space, and the receiver trims it back.
                // An empty field between separators would be skipped by splitParams's
                // StringTokenizer and shift every later group of four.
                if (title.length() == 0)
                    title = " ";
                String params[] = new String[] {
                    zone.getName(),
                    title,
                    new Integer(zone.getUid()).toString(),
                    BitStream.objectToHexString(contactSkin)
                };
                contactStream.append(joinParams(params)+(i<contactZones.size()-1?"&":""));
            }
        }
        String newContactList = contactStream.toString();
        if (omitEqualEntries && lastContactList.equals(newContactList))
            return;
        lastContactList = newContactList;
        peer.sendObject(new PeerWrapper(messageId, newContactList, peer.outbox));
        ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        if (clientNode != null)
            getServerLayer().getUserAccounts().getSelectedSession().getPeers().refreshNodes(clientNode.getNodeId(), false);
    }

    /**
     * Returns true without changes when the peer's node is missing or not expandable. Returns
     * false for an unidentified thread or malformed data, which fails the calling handler. Each
     * group of four needs a zone UID of at least 100 and a non-empty name. A bad group stops the
     * loop but leaves earlier groups applied. For example, eight fields make two zones, while nine
     * are refused before any zone is applied.
     */
    private boolean parseZoneList(PeerWrapper wrapper)
    {
        String fragment = wrapper.getStringData(peer.outbox);

        if (peer.getUid() <= 0)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Zone share list received from unidentifed thread");
            return false;
        }

        ClientTreeNode clientNode = getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peer.getUid());
        if (clientNode == null)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Unable to find node for zone list");
            return true;
        }

        if (clientNode.isExpandable() == false)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Ignoring zone list from UID "+clientNode.getName());
            return true;
        }

        String params[] = splitParams(fragment);
        if ((params.length % 4) != 0)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Invalid zone data");
            return false;
        }
        try
        {
            for (int i = 0; i < params.length;)
            {
                String zoneName = params[i];
                String zoneDesc = (params[i+1]).trim();
                int zoneUid = Integer.parseInt(params[i+2]);
                ImageIcon zoneIcon = (ImageIcon)BitStream.hexStringToObject(params[i+3]);
                if ((zoneUid >= 100) &&
                    (zoneName.length() != 0))
                {
                    PeerEntry zone = new PeerEntry(peer, zoneName, zoneDesc, zoneUid, zoneIcon);
                    getServerLayer().getUserAccounts().getSelectedSession().getPeers().updateZone(peer.getUid(), zone);
                }
                else
                {
                    if (getServerLayer().isDebugEnabled("connect"))
                        System.out.println("{"+peer.toString()+"} Invalid zone data");
                    return false;
                }
                // The index advances one group per pass; the multiple-of-four check keeps i+3
                // within the array.
                i+=4;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Sends this thread's number as message 43, which the far end stores through handleThreadId.
     */
    private void sendThreadId()
        throws Exception
    {
        String params = joinParams(new Object[] {new Integer(peer.getThreadNumber())});
        peer.sendObject(new PeerWrapper(43, params, peer.outbox));
    }
    
    /**
     * Field order must match parseIdentify: UID, last status, proxy flag, own node name, public
     * address, clamped status, status message and proxy mode. The account's own node is found in
     * its tree by the account UID.
     */
    private void sendIdentify()
        throws Exception
    {
        UserAccount account = getServerLayer().getUserAccounts().getSelectedSession();
        PeerNodeClient clientNode = (PeerNodeClient)account.getPeers().findNodeByType(account.getUid());
        String params = joinParams(new Object[] {
            new Integer(account.getUid()),
            new Integer(account.getLastStatus()),
            new Boolean(peer.isProxy()),
            clientNode.getName(),
            getServerLayer().getPeerNodeRegistry().getPublicAddress(),
            new Integer(UserAccount.clampStatus(account.getStatus())),
            account.getCurrentStatusMessage(),
            new Integer(peer.getContext().getProxyMode())
        });
        peer.sendObject(new PeerWrapper(4,params,peer.outbox));
    }
    
    /**
     * The claimed account must be confirmed by the redirect layer for the socket's remote address.
     * Any answer other than Boolean.TRUE, including null, rejects it and scrubs the IPs for the
     * claimed UID. An initiator that dialled a specific account directly, not through a relay,
     * also requires the claimed UID to match that account. For a type 5 request naming an account
     * not in the tree, the connection is treated as proxied. connectAs then binds the thread to
     * the account, and a false result fails identification.
     */
    private boolean parseIdentify(PeerWrapper wrapper)
        throws Exception
    {
        String strData = wrapper.getStringData(peer.outbox);
        String params[] = splitParams(strData);
        if (params.length != 8)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+peer.toString()+"} Invalid data in identify >>"+strData);
            return false;
        }
        try
        {
            int externalId = Integer.parseInt(params[0]);
            int connectMode = Integer.parseInt(params[1]);
            // sendIdentify writes this flag with Boolean's toString, so it arrives as true or
            // false; any other text counts as false.
            boolean proxied =  params[2].equalsIgnoreCase("true");
            String name = params[3];
            String ip = params[4];
            int connectState = Integer.parseInt(params[5]);
            String peerId = params[6];
            int currentCipher = Integer.parseInt(params[7]);
            String remoteIp = peer.getSocketHandler().getHostAddress2();
            if (Boolean.TRUE.equals(getServerLayer().redirectLayer.userValidate(externalId, remoteIp, connectMode).getServerData()) == false)
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} Server reported false for identify");
                peer.scrubInitiatorIps(externalId, false);
                return false;
            }
            if (peer.isInitiator() &&
                (peer.isProxy() == false) &&
                (peer.getExternalProxyId() != externalId))
            {
                if (getServerLayer().isDebugEnabled("connect"))
                    System.out.println("{"+peer.toString()+"} External account does not match the initiator thread assertion >> "
                                       +peer.getExternalProxyId()+"!="+externalId);
                peer.scrubInitiatorIps(peer.getExternalProxyId(), false);
                return false;
            }
        
            PeerRequest request = peer.getServiceEntry();
            if (request != null)
                if (request.getType() == 5)
                    if ((PeerNodeClient)getServerLayer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(externalId) == null)
                        proxied = true;
        
            if (peer.connectAs(externalId, name,
                               ip,
                               currentCipher,
                               connectState, peerId,
                               proxied, connectMode))
                return true;
        
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Unable to set UID for identified thread");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * The key payload is exactly two fields, salt then cookie, stored in the outbox. It is read
     * without an outbox, like the rest of the key exchange.
     */
    private boolean parseKeyData(PeerWrapper wrapper)
        throws Exception
    {
        String strData = wrapper.getStringData(null);
        String params[] = splitParams(strData);
        if (params.length != 2)
        {
            if (getServerLayer().isDebugEnabled("connect"))
                System.out.println("{"+toString()+"} Invalid key data in identify >>"+strData);
            return false;                
        }
        String salt = params[0];
        String cookie = params[1];
        peer.outbox.setKeyData(salt, cookie);
        return true;
    }
}
