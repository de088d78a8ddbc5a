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
    owner.getOptions().setOption(16);
    }

  public void sendPing(){
  	owner.getSender().sendPing(false);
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
