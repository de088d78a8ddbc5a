package qnext.services.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerServiceSession;
import qnext.client.zone.ServiceConnector;

// the official API for building QNext service objects
public final class ServiceAPI extends CommonAPI {
  
  // static commands for broadcast types
  public static final int BROADCAST_ALL     = -1;
  /**
   * All three constants are -1, so an invalid thread id passed as the exception thread means no
   * thread is excluded.
   */
  public static final int NO_EXCEPTION      = -1;
  public static final int INVALID_THREAD    = -1;
  
  // the thread registry used by the broadcast operations, null unless
  // supplied to the constructor
  private PeerServiceSession threadRegistry=null;
  public SkinAPI skin = null;
  
  public ServiceAPI(PeerServiceSession registry) {
    // Only this constructor sets the registry; with the other one, every broadcast and thread
    // lookup fails with a NullPointerException.
    threadRegistry=registry;
  }
  
  public ServiceAPI(QNextServer attachedServer) {
    // This constructor leaves threadRegistry null, so the broadcast and thread-lookup methods
    // can't be used on such an instance.
    skin = new SkinAPI(attachedServer);
  }
  
  public void setSkin() {
    if (skin == null) skin = new SkinAPI(server);
  }
  
  /**
   * Gets the active client thread 'id' for broadcasting
   * @param clientThread the client listener's cached thread reference
   * from the connection event
   */
  public synchronized int getActiveThreadID(BroadcastNode clientThread) {
    if (clientThread.thread==null) return INVALID_THREAD; else return clientThread.thread.getUid();
  }
  
  /**
   * Gets the server thread 'id' for broadcasting
   */
  public synchronized int getServerThreadID() {
    // return the same 
    return getClientThreadID();
  }
  
  /**
   * Broadcasts data to all currently connected clients
   * @param data the data to send
   * @param offset the start offset of the data
   * @param size the amount of data to send
   * @param destThread the thread to send data to - values below 1 mean to send to all active threads
   * @param exceptionThread thread ignored in the broadcast - -1 means no exception
   */
  public synchronized boolean broadcast(byte [] data,
                                        int offset, 
                                        int size, 
                                        int destThread, 
                                        int exceptionThread) {
    // if a specific thread is given, send only to this thread
    if (destThread>0) {
      PeerThread thread=threadRegistry.getThreadById(destThread);
      if (thread==null) return false;
      return thread.sendBytes(data,offset,size);
    } else {
      // now, loop through all of the threads registered and send the data to them
      for (int i=0;i<threadRegistry.getThreadCount();i++) {
        PeerThread thread=threadRegistry.getThread(i);
        if (thread.getUid()!=exceptionThread) thread.sendBytes(data,offset,size);
      }
      // result is OK
      return true;
    }
  }
  
  /**
   * Broadcasts a qnext object to all currently connected clients
   * @param obj the object to send
   * @param destThread the thread to send data to - values below 1 mean to send to all active threads
   * @param exceptionThread thread ignored in the broadcast - -1 means no exception
   */
  public synchronized boolean broadcast(Object obj, int destThread, int exceptionThread) {
    // if a specific thread is given, send only to this thread
    if (destThread>0) {
      PeerThread thread=threadRegistry.getThreadById(destThread);
      if (thread==null) return false;
      return thread.sendObject(obj);
    } else {
      // now, loop through all of the threads registered and send the data to them
      for (int i=0;i<threadRegistry.getThreadCount();i++) {
        PeerThread thread=threadRegistry.getThread(i);
        if (thread.getUid()!=exceptionThread) thread.sendObject(obj);
      }
      // result is OK
      return true;
    }
  }
  
  /**
   * Broadcasts data to all currently connected clients
   * @param info the data to send
   * @param destThread the thread to send data to - values below 1 mean to send to all active threads
   * @param exceptionThread thread ignored in the broadcast - -1 means no exception
   */
  public synchronized boolean broadcast(String info, int destThread, int exceptionThread) {
    // if a specific thread is given, send only to this thread
    if (destThread>0) {
      PeerThread thread=threadRegistry.getThreadById(destThread);
      if (thread==null) return false;
      return thread.sendString(info);
    } else {
      // now, loop through all of the threads registered and send the data to them
      for (int i=0;i<threadRegistry.getThreadCount();i++) {
        PeerThread thread=threadRegistry.getThread(i);
        if (thread.getUid()!=exceptionThread) thread.sendString(info);
      }
      // result is OK
      return true;
    }
  }
  
  public synchronized boolean broadcast(File file, int buffSize, int destThread, int exceptionThread) {
    try {
      // initialize a buffer for send
      byte   [] data=new byte[buffSize];
      // The file is streamed in chunks of buffSize bytes; each chunk goes through the byte-array
      // broadcast. A destination that rejects a chunk still yields true.
      FileInputStream stream = new FileInputStream(file);
      int offset = 0;
      while ((offset = stream.read(data))>=0) {
        // This calls the byte-array overload, not this method again.
        broadcast(data,0,offset,destThread,exceptionThread);
      };
      // The stream is closed only on success; an IOException mid-read leaves it open.
      stream.close();
      // note - looks recursive but not!
      return true;
    } catch (FileNotFoundException fnf) {
      return false;
    } catch (IOException ioe) {
      return false;
    }
  }
  
  public synchronized String getUser(int threadId) {
    // get the thread from the registry corresponding to the id
    PeerThread thread=threadRegistry.getThreadById(threadId);
    if (thread!=null) {
      // The node is looked up in the thread's own account tree, by the thread id used as the uid.
      ClientTreeNode node=thread.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(threadId);
      if (node!=null) return node.getDescription();
    }
    return null;
  }
  
  public synchronized int findUser(String displayName) {
    // loop through all of the threads registered
    for (int i=0;i<threadRegistry.getThreadCount();i++) {
      // get the thread in question
      PeerThread thread=threadRegistry.getThread(i);
      if (thread!=null) {
        // now, get the corresponding node for the thread id
        ClientTreeNode node=thread.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(thread.getUid());
        // threads without a node are skipped
        if (node!=null) {
          // now compare to the search for the named node ignoring case
          if (node.getDescription().compareToIgnoreCase(displayName)==0) {
            // if found, return the id
            return thread.getUid();
          }
        }
      }
    }
    return INVALID_THREAD;
  }
  
  /**
   * Gets the thread id (socket reference) corresponding to the numeric index
   * in the thread tree maintained by the server
   * @param threadIndex an integer index between 0 and the number of active threads-1
   *   this index may change over time so it should be used only in an immediate sense
   *   like a for enumeration
   * @return the thread id corresponding to the supplied index
   */
  public synchronized int getThread(int threadIndex) {
    // test for valid index
    if ((threadIndex>=threadRegistry.getThreadCount()) || (threadIndex<0)) {
      return INVALID_THREAD;
    } else {
      PeerThread thread=threadRegistry.getThread(threadIndex);
      if (thread!=null) {
        return thread.getUid();
      } else {
        return INVALID_THREAD;
      }
    }
  }
  
  public synchronized BroadcastNode [] getThreads(int threadId) {
    // count the matching threads
    int count=0;
    // loop through all of the threads registered and count the matching threads
    for (int i=0;i<threadRegistry.getThreadCount();i++) {
      PeerThread thread=threadRegistry.getThread(i);
      // Nulls are counted only when the uid matches, but the fill loop also needs a
      // ServiceConnector parser, so trailing slots can stay null.
      if ((thread!=null) && (thread.getUid()==threadId)) count++;
    }
    // array of broadcasting nodes
    BroadcastNode [] addList=new BroadcastNode[count];
    int index=0;
    // loop through all of the threads registered and put the correct threads
    // in the new array
    for (int i=0;i<threadRegistry.getThreadCount();i++) {
      PeerThread thread=threadRegistry.getThread(i);
      if ((thread!=null) && (thread.getUid()==threadId) &&
          (thread.getDataParser() instanceof ServiceConnector)) {
        ServiceConnector connector=(ServiceConnector)thread.getDataParser();
        addList[index++]=connector.getBroadcastNode();
      }
    }
    return addList;
  }
  
  /**
   * Gets an array of broadcast nodes called the thread list.
   * @return an array of broadcast nodes
   */
  public synchronized BroadcastNode [] getThreads() {
    // construct the array or broadcasting nodes and return it
    BroadcastNode [] addList=new BroadcastNode[threadRegistry.getThreadCount()];
    // loop through all of the threads registered and put the correct threads
    // in the new array
    for (int i=0;i<threadRegistry.getThreadCount();i++) {
      PeerThread thread=threadRegistry.getThread(i);
      if ((thread!=null) && (thread.getDataParser() instanceof ServiceConnector)) {
        addList[i]=((ServiceConnector)thread.getDataParser()).getBroadcastNode();
      }
    }
    return addList;
  }
  
  /**
   * Gets the current count of active client thread sockets this server
   * we can broadcast to
   * @return the number of available clients as an integer value
   */
  public synchronized int threadCount() {
    return threadRegistry.getThreadCount();
  }
}
