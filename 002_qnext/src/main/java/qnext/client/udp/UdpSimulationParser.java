/*
 * Carries a UDP session's packets over a peer connection instead of a datagram socket. Byte arrays
 * read from the connection go to the attached session's handleData, while PeerWrapper objects,
 * which sendPing writes, are accepted and dropped. Without an attached session, data is rejected.
 */
package qnext.client.udp;

import qnext.client.server.BaseParser;
import qnext.client.server.PeerWrapper;

public final class UdpSimulationParser extends BaseParser
  {

  private Session session = null;

  public UdpSimulationParser()
    {
    super();
    }

  public String getName()
    {
    return "UDP Simulation Parser";
    }
  
  // This is hard-coded to be a UDP Packet
  public boolean isParseable(Object obj)
    {
    return true;
    }

  protected void setSession(Session session)
    {
    this.session = session;
    // Once a session is attached, the connection's own ping is turned off.
    owner.getReadState().setPingEnabled(false);
    }

  public void sendPing(){
  	owner.sendObject(new PeerWrapper(2));
  }

  public boolean parseData(Object obj)
    {
      if(obj instanceof PeerWrapper) return true;
      
    try
      {
      byte[] data = (byte[]) obj;

      if (session != null)
        session.handleData(data);
      else
        return false;
      }
    catch (Exception e)
      {
      e.printStackTrace();
      return false;
      }

    return true;
    }
}
