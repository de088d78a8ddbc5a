/*
 * Coordinates UDP sessions between this client and its peers. It keeps a table of named interfaces
 * that want UDP channels and a table of live sessions keyed by id, starts the listener thread when
 * first needed, and drives negotiation. openSession checks the peer and creates and starts a
 * Session. A peer's request arrives through dispatch into handleRequest, its response returns to
 * handleResponse, and START, ACTIVATE, RESET, READY and CLOSE messages follow. Control messages
 * and data headers carry a negated id, so lookups negate it back before searching the table.
 */
package qnext.client.udp;

import java.security.SecureRandom;
import java.util.Hashtable;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.services.api.UDPAPI;
import qnext.services.api.UDPInterface;

final public class UdpManager
{

  private QNextServer       client = null;
  /**
   * Maps an interface name to its UDPInterface; registering a name a second time replaces the
   * earlier entry.
   */
  private Hashtable         interfaces = new Hashtable();
  /**
   * Maps Integer ids built by toKey to Session objects; both tables are Hashtables, so each single
   * put, get and remove is synchronized.
   */
  private Hashtable         sessions = new Hashtable();

  private UdpListener        listener = null;

  private static final SecureRandom random = new SecureRandom();

  public UDPAPI udpApi = new UDPAPI(this);

  /**
   * Starting port only; createSession and handleRequest replace it with the configured port the
   * first time a listener is needed.
   */
  private int    localPort = 5237;
  
  protected ThreadGroup     threadGroup = new ThreadGroup ("Qnext UDP Sessions");

  public UdpManager (QNextServer client)
  {
    super();
    this.client = client;
  }

  protected QNextServer getClient()
  {
    return client;
  }

  public void register (String name, UDPInterface pif)
  {
    interfaces.put (name, pif);

    if (client.isDebugEnabled ("udp"))
      System.out.println ("Registered '" + name + "' with UDPManager");
  }

  public void unregister (String name)
  {
    interfaces.remove (name);
    
    if (client.isDebugEnabled ("udp"))
      System.out.println ("Unregistered '" + name + "' with UDPManager");
  }

  protected UDPInterface getInterface (String name)
  {
    return (UDPInterface) interfaces.get (name);
  }

  //--------------------------------------------------------------------------
  // Session Related
  //--------------------------------------------------------------------------

  private Object toKey (int id)
  {
    return new Integer (id);
  }

  private Object keyOf (Session session)
  {
    return toKey (session.getSessionId());
  }

  protected void removeSession (Session session)
  {
    sessions.remove (keyOf (session));
  }

  protected void addSession (Session session)
  {
    if (client.isDebugEnabled ("udp"))
      System.out.println ("Session added: " + session.getSessionId());

    sessions.put (keyOf (session), session);
  }

  public Session getSession (int id)
  {
    return (Session) sessions.get (toKey (id));
  }

  public boolean isValidId (int id)
  {
    // Only positive ids count as valid, which matches the 1..2147483646 range that createSession
    // draws from.
    return id > 0;
  }

  //--------------------------------------------------------------------------
  // Establish Listener
  //--------------------------------------------------------------------------

  public int getLocalPort()
  {
    return localPort;
  }

  public void setLocalPort (int newPort)
  {
    // The old listener is stopped first, but shutdown only sets a flag, so its socket closes when
    // that thread next wakes, within its receive timeout.
    if (listener != null)
    {
      listener.shutdown();
      listener = null;
    }

    if (client.isDebugEnabled ("udp"))
      System.out.println ("Local udp port set to: " + newPort);
    
    localPort = newPort;

    try
    {
      synchronized (this)
      {
        listener = new UdpListener (this);
        listener.start();
      }
    }
    catch (Exception e)
    {
      // If the socket cannot be bound, listener stays null, and the next createSession or
      // handleRequest tries again.
      if (client.isDebugEnabled("udp"))
        System.out.println("UDP Listener failed");
    }
  }

  //--------------------------------------------------------------------------
  // Create Addressing Information / Ids
  //--------------------------------------------------------------------------

  private int createSession (UDPInterface pif, PeerThread thread, String name, boolean forceTcp)
  {
    if (listener == null)
      setLocalPort (client.getSettings().getUdpPort());

    int id = 0;

    while (true)
    {
      // nextInt(2147483646) returns 0..2147483645, so adding 1 gives ids 1..2147483646 and never
      // 0, which callers treat as failure.
      id = random.nextInt (2147483647 - 1) + 1;
      if (sessions.contains (new Integer (id)) == false)
        break;
    }

    try
    {
      Session session = new Session (this, thread, name, id, forceTcp);
      addSession (session);
      session.start();
      return session.getSessionId();
    }
    catch (Exception e)
    {
      // A failure to build or start the session is reported with id 0 and code -7, and the method
      // then returns 0.
      pif.sessionCallback (0, -7);
    }

    return 0;
  }

  //--------------------------------------------------------------------------
  // Proactive creation of a channel
  //--------------------------------------------------------------------------

  public synchronized int openSession (int uid, String name, boolean forceTcp)
  {
    // Codes sent to sessionCallback below are -2 for an unknown user, -3 for an offline one and -4
    // for no usable messaging thread. An unregistered name has no callback to tell, so it only
    // returns 0.
    UDPInterface pif = getInterface (name);

    // return 0 to the user
    if (pif == null)
      return 0;

    ClientTreeNode node = client.getUserAccounts().getSelectedSession().getPeers().findNodeByType (uid);

    // user not found
    if (node == null)
    {
      pif.sessionCallback (0, -2);
      return 0;
    }

    // user offline
    if (node.isOnline() == false)
    {
      pif.sessionCallback (0, -3);
      return 0;
    }

    PeerThread   thread = node.presence.getIdleThread();
    
    // no usable messaging thread to the user
    if (thread == null)
    {
      pif.sessionCallback (0, -4);
      return 0;
    }

    if (thread.isAborted())
    {
      pif.sessionCallback (0, -4);
      return 0;
    }    

    return createSession (pif, thread, name, forceTcp);
  }

  private boolean closeSession (int sessionId, boolean notifyPeers)
  {
    Session session = getSession (sessionId);

    if (session == null)
      return false;

    // A session that is already closed returns false and sends no second close message.
    if (session.isOpen() == false)
      return false;
      
    // notifyPeers is false when the close came from the peer (TYPE_CLOSE in dispatch), so a close
    // is never echoed back.
    if (notifyPeers)
    {
      session.getOwner().sendObject (new UdpMessage (session.getSessionName(), sessionId, UdpMessage.TYPE_CLOSE));
    }
    
    session.close();
    return true;
  }

  public boolean setSessionStatus (int sessionId, int status)
  {
    Session session = getSession (sessionId);

    if (session == null)
      return false;

    // The status value is passed straight through as the session's send buffer size.
    session.setSendBufferSize (status);

    return true;
  }

  //--------------------------------------------------------------------------
  // PUBLIC API Methods
  //--------------------------------------------------------------------------

  public boolean setCallback (int sessionId, UDPInterface pif)
  {
    Session session = getSession (sessionId);

    if (session == null)
      return false;

    session.setCallback (pif);

    return true;
  }

  public boolean disconnect (int sessionId)
  {
    return closeSession (sessionId, true);
  }

  private void writeSessionId (int implId, byte[] data)
  {
    // Writes the id big-endian into bytes 0..3, the layout UdpListener.parseSession reads; for
    // example, 258 becomes 00 00 01 02.
    data[0] = (byte) ((implId & 0xFF000000) >> 24);
    data[1] = (byte) ((implId & 0x00FF0000) >> 16);
    data[2] = (byte) ((implId & 0x0000FF00) >> 8);
    data[3] = (byte) ((implId & 0x000000FF) >> 0);
  }

  public boolean sendData (int sessionId, byte[] data, int offset, int length, boolean partial)
  {
    Session session = getSession (sessionId);

    if (session == null)
      return false;
    
    // The payload is copied behind a 4-byte header into a fresh array, so the caller's array is
    // not kept by this method.
    byte[] realData = new byte[length + 4];
    System.arraycopy (data, offset, realData, 4, length);
    // The header carries the negated local id. The receiving listener looks that value up without
    // negating it, so the peer's session for this channel must be stored under -sessionId.
    writeSessionId (-sessionId, realData);
    
    session.sendPacket (realData, partial);                    

    return true;
  }

  public boolean sendData (int sessionId, byte[] data, int offset, int length)
  {
    return sendData (sessionId, data, offset, length, false);
  }

  public boolean sendData (int sessionId, byte[] data, boolean partial)
  {
    return sendData (sessionId, data, 0, data.length, partial);
  }

  public boolean sendPacket (int sessionId, byte[] data)
  {
    return sendData (sessionId, data, 0, data.length, false);
  }

  //--------------------------------------------------------------------------
  // Negotiation
  //--------------------------------------------------------------------------

  private boolean sendResponse (UdpMessage request, PeerThread thread, int code)
  {
    // The response negates the request's id and carries this side's listening port in extra; the
    // initiator stores that port with setPort.
    UdpMessage response = new UdpMessage (request, code, getLocalPort());
    thread.sendObject (response);
    
    return true;
  }

  //--------------------------------------------------------------------------
  // Negotiate Request (Incoming - Receiver's Perspective)
  //
  // Creates a session for an incoming request if the named interface
  // accepts the user, and answers the initiator with a response code.
  //--------------------------------------------------------------------------

  private boolean handleRequest (UdpMessage msg, PeerThread thread)
  {
    if (client.isDebugEnabled ("udp"))
      System.out.println ("Request from UDP session: " + msg.getSessionId());

    UDPInterface pif = getInterface (msg.getName());

    // this interface is not active
    if (pif == null)
      return sendResponse (msg, thread, UdpMessage.ERR_NO_INTERFACE);
    
    // determine if we know this user
    ClientTreeNode node = client.getUserAccounts().getSelectedSession().getPeers().findNodeByType (thread.getUid());

    if (node == null)
      return sendResponse (msg, thread, UdpMessage.ERR_REJECTED);
      
    // determine if this session is something we accept
    if (pif.acceptUser (node.isKnown()) == false)
      return sendResponse (msg, thread, UdpMessage.ERR_REJECTED);

    if (listener == null)
      setLocalPort (client.getSettings().getUdpPort());

    try
    {
      // This side's Session is built from the request message itself, and STATUS_OK is sent only
      // after the session is registered and started.
      Session session = new Session (this, msg, thread);
      addSession (session);
      session.start();

      return sendResponse (msg, thread, UdpMessage.STATUS_OK);
    }
    catch (Exception e)
    {
      return sendResponse (msg, thread, UdpMessage.ERR_FAILED);
    }
  }

  //--------------------------------------------------------------------------
  // Negotiate Response (Initiator's Perspective)
  //--------------------------------------------------------------------------

  private boolean handleResponse (UdpMessage msg, PeerThread thread)
  {
    // The response constructor negates the request's id, and negating again here restores it. For
    // example, a request carrying 42 comes back as -42 and is looked up as 42.
    Session session = getSession (-msg.getSessionId());

    if (session != null)
    {
      if (client.isDebugEnabled ("udp"))
        System.out.println ("Response from UDP Session: " + msg.getSessionId() + " = " + msg.getCode());

      switch (msg.getCode())
      {
        // Any code other than STATUS_OK removes the session from the table and reports -6 to its
        // callback; the session is not closed here.
        default:
          removeSession (session);
          session.getCallback().sessionCallback (session.getSessionId(), -6);
          break;

        case UdpMessage.STATUS_OK:
        {
          // extra holds the peer's listening port, set in sendResponse.
          session.setPort(msg.getExtra());
          if (client.isDebugEnabled ("udp"))
            System.out.println ("UDP-Stage 2: Comfirming transmission-receive abilities: " + session.getSessionId());

          session.getCallback().sessionCallback (session.getSessionId(), UdpMessage.STATUS_OK);
              
          session.startReceiveTest();
        }
      }
    }
    else if (client.isDebugEnabled ("udp"))
      System.out.println ("ERROR: Unknown session in processNegotiateResponse");

    return session != null;
  }

  //--------------------------------------------------------------------------
  // Session state changes requested by the peer
  //--------------------------------------------------------------------------

  private boolean startSession (int id)
  {
    Session session = getSession (id);

    if (session == null)
      return false;

    session.startReceiveTest();
    return true;
  }

  private boolean activateSession (int id)
  {
    Session session = getSession (id);

    if (session == null)
      return false;

    // the peer received this session's probe: its receive test has passed
    session.confirmReceive();
    session.activate();
    return true;
  }

  private boolean resetSession (int id)
  {
    Session session = getSession (id);

    if (session == null)
      return false;

    session.startReceiveTest();
    return true;
  }

  private boolean notifyReady (int id)
  {
    Session session = getSession (id);

    if (session == null)
      return false;

    // Code 1 tells the interface the session is ready; TestConnector, for one, reacts by
    // scheduling a disconnect.
    session.getCallback().sessionCallback (id, 1);
    return true;
  }

  // returns true for every known message type, whatever the handler reports
  public final boolean dispatch (UdpMessage msg, PeerThread thread)
  {
    // Every type except REQUEST and RESPONSE is looked up by the negated id in the message. An
    // unrecognised type returns false.
    switch (msg.getType())
    {
      case UdpMessage.TYPE_REQUEST:
        handleRequest (msg, thread);
        return true;

      case UdpMessage.TYPE_RESPONSE:
        handleResponse (msg, thread);
        return true;

      case UdpMessage.TYPE_CLOSE:
        closeSession (-msg.getSessionId(), false);
        return true;

      case UdpMessage.TYPE_START:
        startSession (-msg.getSessionId());
        return true;

      case UdpMessage.TYPE_ACTIVATE:
        activateSession (-msg.getSessionId());
        return true;

      case UdpMessage.TYPE_RESET:
        resetSession (-msg.getSessionId());
        return true;
        
      case UdpMessage.TYPE_READY:
        notifyReady (-msg.getSessionId());
        return true;
    }

    return false;
  }
}
