/*
 * Registers itself with the UDP manager under a fixed name and opens a test session to a user on
 * request. Once that session reports ready (callback code 1), it starts a thread that closes the
 * session after a timed wait. Incoming data and close notices are ignored.
 */
package qnext.client.udp;

import qnext.client.server.QNextServer;
import qnext.services.api.UDPInterface;

final public class TestConnector implements UDPInterface
  {

  private QNextServer client = null;

  private static final String testMessage = "qnext UDP test connect";

  public TestConnector(QNextServer client)
    {
    super();

    this.client = client;
    // Registering here makes openSession with this name find this object, so a connector must be
    // built before sendTestData is called.
    client.udpManager.register(testMessage, this);
    }

  // disconnects the session after a 20 second wait
  private class ReadyTimer extends Thread
    {
    private int sessionId = 0;

    public ReadyTimer (int sessionId)
      {
      super();

      this.sessionId = sessionId;
      }

    public synchronized void run()
      {
      try
        {
        // An interrupt only ends the wait early; the disconnect below still runs.
        wait(20000);
        }
      catch (InterruptedException e)
        {
        // nothing to do
        }

      client.udpManager.disconnect(sessionId);
      }
    }

  public void sessionClosed(int sessionId)
    {
    }

  public void sendTestData(int sessionId)
    {
    client.udpManager.openSession(sessionId, testMessage, false);
    }

  public boolean acceptUser(boolean knownUser)
    {
    return true;
    }

  public void sessionCallback(int sessionId, int code)
    {
    if (code == 1)
      {
      if (client.isDebugEnabled("udp"))
        System.out.println("Session: " + sessionId + " reports READY in interface");

      new ReadyTimer(sessionId).start();
      }
    }

  public void parseUDPData(int id, byte[] data)
    {
    }
  }
