package qnext.client.pending;

import java.io.Serializable;

/**
 * Serializable so instances can be stored to disk and restored; exactly one of UID or uniquePath
 * is set, depending on which constructor was used.
 */
public class NodeEventPersist implements Serializable
 {
/** The UID that this data is to be sent to. */
 public int UID=0;
   /** The unique path of the user that this should be sent to */
 public String uniquePath=null;

public String handler;
public Object data;

/** Creates a persist object addressed to a UID. */
public NodeEventPersist(int UID, String handler, Object data)
 {
  this.handler=handler;
  this.data=data;
  this.UID=UID;
 }

 /**
  * Addresses by unique path, leaving UID at 0; dispatchEvents passes UID to readNodeEvent, so
  * path-addressed events reach the menu with UID 0.
  */
 public NodeEventPersist(String uniquePath, String handler, Object data)
 {
  this.handler=handler;
  this.data=data;
  this.uniquePath=uniquePath;
 }

 /** Stores the owner, if any, of this persist object */
protected String owner=null;

 } // end NodeEventPersist
