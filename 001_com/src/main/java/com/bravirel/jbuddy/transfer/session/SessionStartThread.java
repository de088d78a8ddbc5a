/*
 * For an incoming request, opens a transfer session off the caller's thread and wraps it as a
 * GroupSession. It then announces the session to the manager's listeners as an invitation from the
 * sender's contact.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.Contact;
import com.bravirel.protocol.FileHandle;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.messaging.session.SessionConfig;

class SessionStartThread extends Thread {

   private TransferRequest request;
   private SessionConfig sessionConfig;
   private final GroupSessionManager owner;


   public SessionStartThread(GroupSessionManager owner, TransferRequest request, SessionConfig sessionConfig) {
      this.owner = owner;
      this.setDaemon(true);
      this.request = request;
      this.sessionConfig = sessionConfig;
   }

   public void run() {
      try {
         // If opening, name resolution or firing throws, the error is printed and no invitation is
         // announced.
         FileHandle handle = this.owner.connection.getTransferService().open(this.sessionConfig);
         GroupSession session = new GroupSession(this.owner, handle, this.request);
         String sender = this.request.getSender();
         // The contact uses the resolved name, and the raw sender string becomes its nickname.
         Contact contact = new Contact(this.owner.connection, GroupSessionManager.getNameResolver(this.owner).resolve(sender));
         contact.setNickname(sender);
         TransferRequest current = this.request;
         this.owner.fireInvitation(session, contact, current.getMessage());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
