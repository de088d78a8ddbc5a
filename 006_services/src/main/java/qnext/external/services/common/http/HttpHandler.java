package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * Handles one request on a connection, in a given mode.
 */
public interface HttpHandler
{
  public static final int MODE_STRING   = 0x01;
  public static final int MODE_BYTES    = 0x02;
  public static final int MODE_RESOURCE = 0x03; // Lookup a web file resource

  /** Handles an HTTP request
   * 
   * @return true if a response was sent and it is not flagged as finished
   */
  public boolean handle(HTTPConnect connect, int mode);
}
