package qnext.client.url;

import java.util.Hashtable;

import qnext.client.server.QNextServer;

/**
 * The UrlConnector class provides a single entry point for handling
 * Qnext remote URL requests. The connector will resolve it URL and then
 * open a connection to the URL.
 */
public class UrlConnector {

  // Instance data
  private QNextServer server = null;
  private Hashtable pending = new Hashtable();

  /**
   * Creates a new qnext URL collection handler.
   */
  public UrlConnector( QNextServer pContext ) {

      super();
      server = pContext;
      }

  /**
   * Opens the given URL and sets the callback now in the connector. The URL
   * string is a standard Qnext URL in the form of qn://uid/path
   * @param pURL The Qnext URL to open
   * @param pListener The listener notified of the connect progress
   * @exception UrlException if the specified URL does not result in a valid
   *    URL context.
   */
  public void openUrl( String pURL, ConnectionListener pListener )
     throws UrlException {

      // Allocate new URL from the given string for the connector and open the
      // connection now.
      QNURL pConnect = new QNURL( server, pURL );
      // Parse errors are thrown synchronously to the caller; connecting then runs on its own
      // thread.
      new ConnectWorker( pConnect, pListener ).start();
      }

  /**
   * Registers a pending URL operation with the specified UID. We only allow a
   * single open connect per UID to be active at once. Other connect operations
   * for the same UID will be forced to wait.
   */
  public synchronized void registerPending( QNURL pURL ) {

      Integer pKey = new Integer( pURL.getUID());
      // Connects to the same UID run one after another; each waiter blocks here until unregister
      // notifies.
      while (pending.get( pKey ) != null) {
            try {wait();}
            catch (InterruptedException pInterrupt) {}
            }

      pending.put( pKey, pURL );
      }

  /**
   * Unregisters the given pending URL operation and notifies future registrants.
   */
  public synchronized void unregisterPending( QNURL pURL ) {

      pending.remove( new Integer( pURL.getUID()));
      // Wakes every waiter, and each one checks again for its own UID.
      notifyAll();
      }

  /**
   * Public interface for the qnext URL connection notifications.
   * The notification interface defines the simple notification methods
   * for asynchronous connection handling.
   */
  public interface ConnectionListener {

    /**
     * Called to notify the caller that the final connection to the peer
     * zone has been completed.
     */
    public void onComplete( QNURL pURL );

    /**
     * Notifies the caller that the connection has reached an error point.
     * The status state can be polled during this notification.
     */
    public void onError( QNURL pURL, int pError );

    /**
     * Notifies the caller of a status change of the URL.
     */
    public void onStatusChanged( QNURL pURL, int pStatus );
    }

  /**
   * The Connect worker thread object will process a single connect request.
   * This thread registers the URL as pending, connects it and unregisters
   * it again.
   */
  private class ConnectWorker
     extends Thread {

    // Worker data
    QNURL url = null;
    ConnectionListener listener = null;

    // Construct a new connect worker
    public ConnectWorker( QNURL pURL, ConnectionListener pListener ) {

        super();

        setName( "Qnext URL connection worker thread: " + pURL );
        url = pURL;
        listener = pListener;
        }

    // Run method
    public void run() {

        registerPending( url );
        try {
            url.connect( listener );
            }
        finally {
            // This is in a finally block, so even if connect throws, the UID is released and later
            // opens for it can proceed.
            unregisterPending( url );
            }
        }
    }
  }
