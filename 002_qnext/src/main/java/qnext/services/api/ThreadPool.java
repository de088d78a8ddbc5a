/*
 * Wraps a ThreadHandler so callers allocate work to it, and kill or release its threads, through
 * BroadcastNode values rather than the handler's own thread objects.
 */
package qnext.services.api;

import qnext.services.threadpool.ThreadHandler;
import qnext.services.threadpool.ThreadListener;

// the wrapper for the qnext thread handler
public final class ThreadPool {

  private ThreadHandler handler;
  
  /**
   * PeerMenuAPI.createThreadPool starts the handler before passing it here.
   */
  protected ThreadPool(ThreadHandler internalHandler) {
    // save the reference for external interface
    handler = internalHandler;
  }
  
  public void close() {
    handler.close();
  }
  
  public boolean allocate(ThreadListener threadCommunicator) {
    return handler.allocate(threadCommunicator);
  }
  
  public void kill(BroadcastNode node) {
    // A null node is passed on as a null thread instead of being dereferenced.
    handler.kill((node==null)?null:node.thread);
  }
  
  public void release(BroadcastNode node) {
    handler.release((node==null)?null:node.thread);
  }
  
}
