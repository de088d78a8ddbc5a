package qnext.client.implement;

import java.net.Socket;

import qnext.client.http.HTTPConnect;

/**
 * <p>This Interface is one that defines how an HTTP based Service is handled.</p>
 */

public interface HTTPService
{
  /**
   * Support levels returned by getSupportLevel.
   */
  public static final int SUPPORT_NONE = 0;
  public static final int SUPPORT_HTML = 1;

  public String getIdentification();
  public boolean processResourceRequest(HTTPConnect connect);
  public boolean processPost(HTTPConnect connect);
  public boolean processGet(HTTPConnect connect);
  public boolean sendingResource(HTTPConnect connect, String resourceUrl);
  /**
   * Handles a socket opened as a child stream of an existing parent connection, identified by
   * streamId.
   */
  public void processChildConnection(HTTPConnect parent, int streamId, Socket connection);
  public int getSupportLevel();
}
