package qnext.client.pending;

import java.io.Serializable;

/** This class is the basic definition for a single pending event.
  */
 
public class PendingEvent implements Serializable
 {
 protected Object data=null;
 protected int UID=0;
 /**
  * Milliseconds since the epoch, compared against MAX_AGE_MILLIS to expire the event.
  */
 protected long registered=0;
 protected String owner=null;
 
 /**
  * The registration time is stamped at construction, so an event restored from disk keeps its
  * original age.
  */
 public PendingEvent(String o, int u, Object d)
  {
   owner=o;
   UID=u;
   data=d;
   // put the date on today
   registered=System.currentTimeMillis();
  } // end constructor

/** Return the UID of the recipient */ 
public int getUID()
 {
  return UID;
 }

/** Return the payload for this pending event */
public Object getData()
 {
  return data;
 }

/** Return the time this event was registered */
public long getTime()
 {
  return registered;
 }

/** Return the owner of this pending event */
public String getOwner()
 {
  return owner;
 }

 } // end PendingEvent
