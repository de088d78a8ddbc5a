/*
 * Wraps one protocol conference connection as an application conference. An inner listener turns
 * connection events into the base class's fire notifications, and outgoing calls go straight to
 * the connection. A session is either created fresh through sendFile or built from an invitation
 * that stays pending until acceptInvitation clears it. Each of those two paths throws when called
 * in the other's state. Members are reloaded from the connection on refresh and cleared on stop.
 */
package com.bravirel.jbuddy.service;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.Message;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.support.Clock;
import com.bravirel.jbuddy.support.Payload;
import com.bravirel.jbuddy.support.PayloadProcessor;
import com.bravirel.protocol.client.ConferenceConnection;
import com.bravirel.protocol.client.ConferenceInvitation;
import com.bravirel.protocol.client.event.ConferenceAdapter;
import com.bravirel.protocol.client.event.ConferenceEvent;

import java.io.IOException;

public class ConferenceSession extends AbstractConference {

   private ConferenceListenerAdapter listener;
   private static String[] errorMessages;
   private ConferenceConnection connection;
   /**
    * Non-null only while an invitation waits to be accepted; it decides whether sendFile or
    * acceptInvitation may run.
    */
   private ConferenceInvitation pendingTransfer;


   public ConferenceSession(ConferenceFactory factory, ConferenceConnection connection) {
      super(factory);
      this.listener = new ConferenceListenerAdapter();
      this.connection = connection;
      // After this registration, connection events reach the handlers below for the rest of the
      // session's life.
      connection.addListener(this.listener);
   }

   public ConferenceSession(ConferenceFactory factory, ConferenceConnection connection, ConferenceInvitation invitation) {
      this(factory, connection);
      this.pendingTransfer = invitation;
   }

   private void handleDecline(String user) {
      this.fireDeclined(user);
   }

   private void handleFileSend(String user, String text) {
      this.fireUserMessage(new Contact(this.client, user), text);
   }

   private void handleMessageSend(String sender, String text) {
      ChatMessage message = ChatMessage.create(this.getTarget(), 0, sender, null, text);
      // The timestamp comes from the local clock at the moment the event is handled.
      message.setTimestamp(Clock.now());
      this.fireMessage(message);
   }

   private void handleRefresh() {
      int flag = FileTransferSession.pendingCount;
      String[] members = this.connection.getMembers();
      int index = 0;
      while (index < members.length) {
         this.addMember(members[index]);
         index++;
         if (flag != 0) {
            break;
         }
      }

      // Members-changed fires before refreshed, so a listener handling the refresh sees the
      // reloaded member list.
      this.fireMembersChanged();
      this.fireRefreshed();
   }

   private void handleRequest(String user) {
      // addMember's return value is what the joined event reports.
      this.fireMemberJoined(this.addMember(user));
   }

   private void handleStop() {
      // Members are cleared before the closed event, so listeners handling the close find an empty
      // member list.
      this.clearMembers();
      this.fireClosed("");
   }

   private void handleVoid(String text) {
      this.fireNotice(text);
   }

   public String getDisplayName() {
      return null;
   }

   public String getName() {
      return this.connection.getName();
   }

   public synchronized boolean isOnline() {
      return this.connection.isOnline();
   }

   protected void sendFile(String name) throws IOException {
      if (this.pendingTransfer != null) {
         // A session built from an invitation cannot create the conference; it must go through
         // acceptInvitation.
         throw new IOException(errorMessages[0]);
      }

      // Creates the conference under the client's own name, then reports that this side has
      // joined.
      this.connection.create(this.client.getName(), "");
      this.fireJoined();
   }

   protected void acceptInvitation() throws IOException {
      if (this.pendingTransfer == null) {
         throw new IOException(errorMessages[1]);
      }

      // The invitation is cleared before the accept call, so this path runs once; any later call
      // throws even if accept failed.
      this.pendingTransfer = null;
      this.connection.accept();
      this.fireJoined();
   }

   protected void leaveConference() {
      this.connection.leave();
   }

   protected void processMessage(Message message) throws IOException {
      // Only message types 0 and 2 are sent; every other type returns without sending or error.
      switch (message.getType()) {
      case 0:
      case 2:
         // A failure while processing the payload is printed and ignored, so the message text is
         // still sent.
         try {
            Payload payload = message.getPayload();
            if (payload != null) {
               PayloadProcessor.getInstance().process(payload, message);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.connection.sendMessage(message.getText());
         break;
      default:
         break;
      }
   }

   public synchronized void decline(String reason) throws IOException {
      this.connection.decline(reason);
   }

   public synchronized void invite(String[] names, String message) throws IOException {
      // If checkInvite throws, no invite reaches the connection.
      this.checkInvite();
      this.connection.invite(names, message);
   }

   static {
      // Fills errorMessages by XOR-ing each character with a key picked by its index modulo 5,
      // then interning it. Slot 0 serves sendFile and slot 1 serves acceptInvitation.
      String[] decoded = new String[2];
      String[] encoded = new String[] {"", ""};
      for (int slot = 0; slot < encoded.length; slot++) {
         char[] chars = encoded[slot].toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
               key = 105;
               break;
            case 1:
               key = 100;
               break;
            case 2:
               key = 22;
               break;
            case 3:
               key = 14;
               break;
            default:
               key = 14;
            }

            chars[index] = (char) (chars[index] ^ key);
         }

         decoded[slot] = new String(chars).intern();
      }

      errorMessages = decoded;
   }

   /**
    * Pairs each connection event with an outer handler. onFileSend reports a member join,
    * onRequest a notice, and onVoid a user message.
    */
   private class ConferenceListenerAdapter extends ConferenceAdapter {

      private ConferenceListenerAdapter() {
      }

      public void onDecline(ConferenceEvent event) {
         handleDecline(event.getUser());
      }

      public void onFileSend(ConferenceEvent event) {
         handleRequest(event.getUser());
      }

      public void onMessage(ConferenceEvent event) {
         handleMessageSend(event.getUser(), event.getText());
      }

      public void onRefresh(ConferenceEvent event) {
         handleRefresh();
      }

      public void onRequest(ConferenceEvent event) {
         handleVoid(event.getText());
      }

      public void onStop(ConferenceEvent event) {
         handleStop();
      }

      public void onVoid(ConferenceEvent event) {
         handleFileSend(event.getUser(), event.getText());
      }
   }
}
