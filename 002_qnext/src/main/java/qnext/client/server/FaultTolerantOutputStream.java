package qnext.client.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class will provide a threaded output writer which insulates the
 * message processing and socket communication thread from communication
 * faults. All write requests will be queued up for a permenant worker
 * thread to process.
 */
public final class FaultTolerantOutputStream
                    extends Thread
                 implements IntEventListener {

  // Class constants
  protected static final int DEFAULT_TIMEOUT = 12000;

  // Instance data
  private PeerThread    peer;             // Owner peer thread
  /**
   * Upper bound, in bytes, of data that may be queued before enqueue blocks; onStateChanged can
   * replace it.
   */
  private long          window;
  private long          queuedBytes;      // Amount of queued data
  private ArrayList     queue;            // Write queue
  private OutputStream  out;              // Output stream
  private Exception     error;            // Error state
  private boolean       stopped;          // Worker thread state
  private boolean       closed;

  /**
   * Creates a new output writer based on the given peer thread and a low
   * level byte oriented stream. The peer thread is used for error handling
   * and recovery
   */
  protected FaultTolerantOutputStream( PeerThread pParent,
                                       OutputStream pOut ) {

      super();
      setName( "Fault Tolerant Output Stream" );
      out   = pOut;
      error = null;
      stopped = false;
      closed = false;
      peer  = pParent;
      // The initial window comes from the peer's socket handler, so the peer must already have
      // one.
      window = peer.getSocketHandler().getSendBufferSize();
      queuedBytes = 0;
      queue = new ArrayList();
      updateName();

      // As a daemon thread it does not keep the JVM alive, and unsent queued data may be lost on
      // exit.
      setDaemon( true );
      }

  public void onCountChanged( int newCount ) {

      }

  public void onStateChanged( int newState ) {

      // The new state value is taken as the new window size in bytes.
      window = newState;
      }
      
  public String toString() {

      return "Fault Tolerant Output Stream: " + peer;
      }

  /**
   * Installs a new output stream into the output writer.
   */
  protected void setOutput( OutputStream pOut ) {

      out = pOut;
      }

  /**
   * This method will perform a fully synchronous write to the output stream.
   * <pre><b>Cautionary Notes:</b></pre>
   * This method is not to be considered threadsafe and no synchronization
   * will be performed in this non-virtual implementation.
   */
  protected void write( byte[] pBuffer )
     throws Exception {

      writeDirect( pBuffer, 0, pBuffer.length );
      }

  /**
   * This method will perform a fully synchronous write to the output stream.
   * <pre><b>Cautionary Notes:</b></pre>
   * This method is not to be considered threadsafe and no synchronization
   * will be performed in this non-virtual implementation.
   */
  protected void writeDirect( byte[] pBuffer, int pOffset, int pSize )
     throws Exception {

      out.write( pBuffer, pOffset, pSize );
      }

  /**
   * This method will update the worker thread name to the current owner
   * peer node name. The updated name is used to aid debugging facilities.
   */
  protected void updateName() {

     setName( "FT-Output Stream: " + peer );
     }

  /* Will await the socket window communication to be ready again. This method
   * blocks the current queueing method, but allows the worker thread to
   * process.
   */
  private void awaitWindow( int pByteCount ) {

      // Must be called while holding this monitor, because it waits on it.
      while (error == null && !stopped && (queuedBytes + pByteCount) > window) {

         // A block larger than the whole window is still let through once the queue is empty, so
         // it cannot block forever.
         if (queuedBytes == 0) {
             break;
             }

         try {wait();}
         catch (InterruptedException int3) {
           }
         }
      }

  /**
   * Enqueues a copy of the given data block for transmission on the
   * associated output stream. The call blocks while the queued data would
   * exceed the current window.
   */
  synchronized private void enqueue( byte[] pBuffer, int pOffset, int pSize )
     throws Exception {

      if (error != null) {
          throw error;
          }

      if (closed) {
          throw new IOException( "Output stream closed" );
          }

      // Awaiting the window happens before the copy, so no buffer is allocated while the caller is
      // blocked.
      awaitWindow(pSize);
      byte[] data = new byte[ pSize ];
      // The data is copied, so the caller may reuse its buffer as soon as enqueue returns.
      System.arraycopy( pBuffer, pOffset, data, 0, pSize );

      queue.add( data );
      queuedBytes = queuedBytes + pSize;
      notifyAll();
      }

  /* Returns the next write request from the request queue without removing
   * it. If no request is in the queue, then this method will await
   * notification. Null is returned when stopped or on an error.
   */
  private byte[] dequeue() {

      // Called under this monitor by run(); the head element stays queued until it has been
      // written.
      while (queue.size() == 0) {

            if (error != null) {
                return null;
                }

            if (stopped) {
                return null;
                }

            try {wait();}
            catch (InterruptedException int3) {
              }
            }

      // An error raised while waiting discards even a non-empty queue.
      return (error != null) ? null : (byte[]) queue.get( 0 );
      }

  /* Will perform the actual write request on the current output stream. This
   * method will be called by the worker thread to perform the actual write.
   */
  private Exception writeChunk( byte[] pBlock ) {

      try {
          out.write( pBlock, 0, pBlock.length );
          out.flush();
          return null;
          }

      catch (Exception error) {
          return error;
        }
      }

  /**
   * Awaits the removal of all pending requests on this worker queue. This
   * method will return once the queue is empty. Additionally, if an error
   * is set to indicate a communication failure, this method will also
   * return.
   */
  private void awaitDrain( int pTimeout ) {

      long current = System.currentTimeMillis();

      // Caller must hold the monitor. Example: with a timeout of 12000 ms, it gives up once 11960
      // ms or more have passed.
      while (queue.size() > 0 && error == null) {
            try {wait( pTimeout );}
            catch (InterruptedException int2) {
              }

            if ((pTimeout - (System.currentTimeMillis() - current)) <= 40) {
                return;
                }
            }
      }

  /* Request for the current output stream to be flushed, once the queue has drained or the
   * timeout (in milliseconds; 0 for the default timeout) has passed.
   */
  protected void flushOutput( int pOffset )
     throws IOException {

      synchronized ( this ) {
        awaitDrain( pOffset > 0 ? pOffset : DEFAULT_TIMEOUT );
        }
      out.flush();
      }

  /**
   * Queues a copy of the given data block for the worker thread to write.
   */
  protected void writeQueued( byte[] pBuffer, int pOffset, int pSize )
     throws Exception {
      enqueue( pBuffer, pOffset, pSize );
      }

  /**
   * Stops the worker thread; queued data not yet written is dropped.
   */
  protected synchronized void shutdown() {
      stopped = true;
      closed = true;
      notifyAll();
      }

  /* Requests for the output stream to be closed, unless it is possibly
   * shared.
   */
  protected void closeOutput( boolean pPossiblyShared )
     throws IOException {

      if (!pPossiblyShared) {
           out.close();
           }
      }

  /**
   * Implementation of the thread operation for this specialized worker
   * thread. This thread will continually write queued data until it is
   * stopped or a write error cannot be handled.
   */
  public void run() {

      Exception       error;
      byte[]          block;

      while (!stopped) {

            synchronized ( this ) {
              block = dequeue();
              // Wakes waiters on every pass, even when nothing was dequeued.
              notifyAll();
              }

            if (block == null) {
                break;
                }

            if ((error = writeChunk( block )) != null) {

                 // Once the peer is finished, a write error is recorded and ends the thread; later
                 // enqueue calls rethrow it.
                 if (peer.isFinished()) {
                     this.error = error;
                     break;
                     }

                 try {

                   // Let the write state of the peer handle the failure
                   peer.getWriteState().handleError( error );
                   }

                 catch (Exception handleError) {
                   this.error = handleError;
                   }

                 // The failed block stays at the head of the queue and is retried, possibly on an
                 // output installed by setOutput.
                 continue;
                 }

            synchronized ( this ) {
              queue.remove( 0 );
              // Removing the block and lowering the byte count together releases writers blocked
              // in awaitWindow.
              queuedBytes = queuedBytes - block.length;
              notifyAll();
              }
            }

      synchronized ( this ) {
          // Anything left unsent is discarded when the thread ends.
          queue.clear();
          queuedBytes = 0;
          notifyAll();
          }
      }
  }
