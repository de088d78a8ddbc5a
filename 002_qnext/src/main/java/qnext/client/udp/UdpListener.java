/*
 * Receives datagrams on the manager's local port in its own thread and hands each payload to the
 * session named by its first four bytes. The socket is opened in the constructor and polled with a
 * short timeout, so the flag set by shutdown is seen within about that interval. The run loop
 * closes the socket itself once it exits. One buffer and one packet are reused for every receive,
 * so processPacket copies the payload out before passing it on.
 */
package qnext.client.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public final class UdpListener
  extends Thread
{

  private UdpManager manager = null;
  private DatagramSocket socket = null;
  private boolean stopped = false;

  private static final int MAX_PACKET_SIZE = 65508;
  private static final int SOCKET_TIMEOUT_MS = 80;
  
  private byte[] buffer = new byte [MAX_PACKET_SIZE];
  private DatagramPacket packet = new DatagramPacket (buffer, buffer.length);
  private DatagramPacket pendingPacket = null;

  protected UdpListener (UdpManager manager)
    throws Exception
  {
    super (manager.getClient().utilityThreads,
           "UDP Port Listener - " + manager.getLocalPort());

    this.manager = manager;
    this.socket = new DatagramSocket (manager.getLocalPort());
  }

  protected synchronized void shutdown()
  {
    if (stopped == true)
      return;

    stopped = true;
    notifyAll();
  }

 
  private void closeSocket()
  {
    if (socket == null)
      return;

    synchronized (this)
    {
      socket.close();
      socket = null;
    }
  }

 private int toUnsigned (byte b)
 	{
 	// Maps a signed byte to 0..255; for example, -1 becomes 255.
 	return b>=0?(int)b:(256+b);
 	}
 
 // the first four bytes of a packet carry the session id (big-endian)
 private Session parseSession(byte[] data, int offset)
 	{
 		// Assembles the id big-endian, so bytes 00 00 01 02 give 258; a set high bit in the first
 		// byte yields a negative id.
 		int bid = (toUnsigned(data[offset])<<24) +
 				  (toUnsigned(data[offset+1])<<16) +
 				  (toUnsigned(data[offset+2])<<8) +
 				  (toUnsigned(data[offset+3])<<0);
 		return manager.getSession(bid);
 	}
 
  private void processPacket()
  {
    if (packet.getLength() < 4)
    {
      if (manager.getClient().isDebugEnabled ("udp"))
        System.out.println ("Invalid incoming packet size:" + packet.getAddress());

      return;
    }

    // A packet whose id matches no session is dropped without a message.
    Session session = parseSession(packet.getData(), packet.getOffset());
    if (session != null)
      {
      	byte[] b = new byte[packet.getLength()-4];
      	System.arraycopy(packet.getData(), 4, b, 0, b.length);
      	session.handleData(b);
      }
  }

  public void run()
  {
    try
    {
      if (socket != null)
        socket.setSoTimeout (SOCKET_TIMEOUT_MS);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

    while (socket != null && stopped == false)
    {
      try
      {
        synchronized (this)
        {
          socket.receive (packet);
          processPacket();
        }
      }
      // just keep going around
      catch (SocketTimeoutException e)
      { }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }

    closeSocket();
  }
}
