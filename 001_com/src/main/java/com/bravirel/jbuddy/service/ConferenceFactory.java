/*
 * Creates conference sessions for a protocol client. Outgoing sessions get a fresh connection.
 * Incoming ones wrap an invitation and are announced to listeners with the sender's contact and
 * message.
 */
package com.bravirel.jbuddy.service;

import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.conference.AbstractConferenceManager;
import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.protocol.client.ConferenceConnection;
import com.bravirel.protocol.client.ConferenceInvitation;

public class ConferenceFactory extends AbstractConferenceManager {

   protected final ProtocolClient parent;


   public ConferenceFactory(ProtocolClient parent) {
      super(parent);
      this.parent = parent;
   }

   /**
    * The factory lock is held while the client's connection creates the conference connection that
    * the new session wraps.
    */
   public synchronized Conference conferenceFactory() {
      ConferenceConnection connection = this.parent.getConnection().createConference();
      return new ConferenceSession(this, connection);
   }

   protected synchronized void onTransferRequest(ConferenceInvitation invitation) {
      // Keeping the invitation makes the session pending, so it must be joined through
      // acceptInvitation, and sendFile will throw.
      ConferenceSession session = new ConferenceSession(this, invitation.getConnection(), invitation);
      Contact sender = new Contact(this.client, invitation.getSender());
      String message = invitation.getMessage();
      this.fireInvitation(session, sender, message);
   }
}
