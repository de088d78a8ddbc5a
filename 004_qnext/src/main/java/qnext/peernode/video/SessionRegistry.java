package qnext.peernode.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the UDP sessions of a PeerNode together with the stream use and ready flag of each. */
public final class SessionRegistry{

  /**
   * Rows are created only through addSession, so a session always starts with stream use -1 and
   * not ready until setStreamId and setReady run.
   */
  protected class Session{
    private int sessionId;
    private int streamId = -1;

    // A flag stating whether the stream behind this session is ready for data.
    private boolean ready = false;

    private Session(int sessionId) {
      this.sessionId = sessionId;
    }

    protected int getSessionId() {
      return sessionId;
    }

    protected boolean isReady(){
      return ready;
    }

    protected int getStreamId(){
      return streamId;
    }

  }// END INNER CLASS

  // List of sessions that this registry currently owns.
  private final List sessions = Collections.synchronizedList(new ArrayList());

  // METHODS

  /** Passes each session ID to the session router for closing, then clears the session table. */
  protected void reportAndClear(UdpSessionRouter udpManager){
    synchronized(sessions){
      // The loop and the clear share the list lock, so no session can be added between closing the
      // routed sessions and clearing the table.
      for(int i = 0; i < sessionCount(); i++){
        Session s = getSession(i);
        if(s!=null)udpManager.closeSession2(s.getSessionId());
      }
      clearSessions();
    }// END SYNCHRONISED
  }

  /** Returns the number of sessions in the table. */
  protected int sessionCount(){
    return sessions.size();
  }

  /** Returns the object at position index of the table. */
  protected Session getSession(int index){
    // Throws IndexOutOfBoundsException for an index outside 0 to sessionCount()-1, so callers
    // iterating must hold the list lock.
    return (Session) sessions.get(index);
  }

  /** Returns the object that matches the session ID provided, or null if not found. */
  protected Session findBySessionId(int sessionId){
    // The list lock is reentrant, so callers that already hold it, such as setStreamId, can call
    // this safely. The first match wins if two rows share an ID.
    Session s = null;
    synchronized(sessions){
      for(int i = 0; i < sessions.size(); i++){
        s = (Session) sessions.get(i);
        if(s.sessionId == sessionId)return s;
      }
    }// END SYNCHRONISED
    return null;
  }

  /** Adds a session with the specified ID to the table. */
  protected void addSession(int sessionId){
    // Duplicate IDs are not rejected; a second row with the same ID is never reached by
    // findBySessionId.
    Session s = new Session(sessionId);
    sessions.add(s);
  }

  /** Clears the session table. */
  protected void clearSessions(){
    sessions.clear();
  }

  /** Returns an Array of Session objects, one for each of the open sessions. */
  protected Session[] toSessionArray(){
    // Sizing and copying under one lock keeps the array length equal to the list size at that
    // moment.
    synchronized(sessions){
      Session[] sArray = new Session[sessions.size()];
      sessions.toArray(sArray);
      return sArray;
    }// END SYNCHRONISED
  }

  /** Returns the UDP session ID for the specified use, or 0 if there is none. */
  protected int getSessionIdByStreamId(int streamId){
    // Returns 0 both for no match and for a session whose ID is 0, so callers treat 0 as "no
    // session".
    synchronized(sessions){
      for(int i = 0; i < sessions.size(); i++){
        Session s = (Session) sessions.get(i);
        if(s.streamId == streamId)return s.sessionId;
      }
    }// END SYNCHRONISED
    return 0;
  }

  /** Sets the purpose of the specified UDP session. */
  protected void setStreamId(int sessionId, int streamId){
    synchronized(sessions){
      Session s = findBySessionId(sessionId);
      if(s!=null)s.streamId = streamId;
    }// END SYNCHRONISED
  }

  /** Returns the purpose for which the specified UDP session was used, or -1 if not found. */
  protected int getStreamIdBySessionId(int sessionId){
    synchronized(sessions){
      Session s = findBySessionId(sessionId);
      return s!=null?s.streamId:-1;
    }// END SYNCHRONISED
  }

  /** Sets the ready status of the specified UDP session. */
  protected void setReady(int sessionId, boolean ready){
    synchronized(sessions){
      Session s = findBySessionId(sessionId);
      if(s!=null)s.ready = ready;
    }// END SYNCHRONISED
  }

  /** Returns the ready status of a UDP session. */
  protected boolean isReady(int sessionId){
    synchronized(sessions){
      Session s = findBySessionId(sessionId);
      return s!=null&&s.ready;
    }// END SYNCHRONISED
  }// END METHOD

  /** Returns true if all of the current UDP sessions are ready (also if there are none), and false otherwise. */
  protected boolean allReady(){
    // An empty table yields true, so a node with no sessions counts as all ready.
    synchronized(sessions){
      for(int i = 0; i < sessions.size(); i++){
        Session s = (Session) sessions.get(i);
        if(!s.isReady())return false;
      }// END FOR
      return true;
    }// END SYNCHRONISED
  }// END METHOD

} // END CLASS
