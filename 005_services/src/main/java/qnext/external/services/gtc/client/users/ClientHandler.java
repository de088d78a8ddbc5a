/*
 * Turns incoming server packets into GUI chat events and keeps a user list up to date from them,
 * while outgoing chat text is packed by a MessageFactory and sent through the packet sender.
 * dispatch picks one handler from the packet's content type; each handler looks up or changes the
 * registry inside synchronized(lock) and then queues an event through ComponentLayouts.runLater.
 * setListener and setPacketSender must be called before packets arrive or messages are sent, since
 * the queued runnable and handle use them unchecked. An Init packet stores the server-given user
 * id in the factory, which stamps it on every later outgoing packet.
 */
package qnext.external.services.gtc.client.users;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.ClientCallback;
import qnext.external.services.gtc.client.gui.ChatEvent;
import qnext.external.services.gtc.client.gui.ChatMessage;
import qnext.external.services.gtc.client.gui.MessageEvent;
import qnext.external.services.gtc.client.gui.SystemEvent;
import qnext.external.services.gtc.client.gui.UserEvent;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.external.services.gtc.common.protocol.ClearPacket;
import qnext.external.services.gtc.common.protocol.ErrorPacket;
import qnext.external.services.gtc.common.protocol.GuiAttachable;
import qnext.external.services.gtc.common.protocol.HelpPacket;
import qnext.external.services.gtc.common.protocol.InitPacket;
import qnext.external.services.gtc.common.protocol.MessagePacket;
import qnext.external.services.gtc.common.protocol.NotifyPacket;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketSender;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;
import qnext.external.services.skin.ComponentLayouts;

/**
 * Handler for client events... handles the handshake with the server, keeps an
 * up-to-date user list.
 */
public class ClientHandler implements ClientCallback
{
   /** The listener */
   private GuiAttachable listener;
   /** The packet sender */
   private PacketSender packetSender;

   /** The user registry */
   private final UserList userRegistry;
   /** The MessageFactory */
   MessageFactory messageFactory;
   /** The server */
   final ChatUser server;
   /** Lock */
   final Object lock;

   /** Client constructor */
   public ClientHandler(ChatUser server)
   {
      this.server = server;
      userRegistry = new UserList();
      // The factory's sender is the server user, so outgoing packets carry the server's id as
      // their from field.
      messageFactory = new MessageFactory(server);
      // Every read and write of userRegistry in this class happens under this lock, and listener
      // notification happens outside it.
      lock = new Object();
   }

   /** set the UI listener */
   public void setListener(GuiAttachable listener)
   {
      this.listener = listener;
   }

   /** set the packet sender */
   public void setPacketSender(PacketSender packetSender)
   {
      this.packetSender = packetSender;
   }

   /** Handle a user message */
   public void handle(ChatMessage msg)
   {
      // createSimpleMessage ignores uid; the packet carries the id from the last Init packet, or
      // -1 before one arrives.
      int uid = server.getId();
      Packet packet = messageFactory.createSimpleMessage(msg.getText(), uid);
      if (null != packet)
         packetSender.sendPackets(server, new Packet[] { packet });
      else
         GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "can not create seriazable " + "object for : " + msg, false);
   }

   /** This calls listener.attachToGui through ComponentLayouts.runLater */
   private void notifyListener(final ChatEvent ev)
   {
      // The event is delivered later; listener is read when the runnable runs, so it must be set
      // by then.
      ComponentLayouts.runLater(new Runnable()
      {
         public void run()
         {
            listener.attachToGui(ev);
         }
      });
   }

   /** Handle a chat message packet */
   private void handleJoin(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      ChatUser user;
      synchronized (lock)
      {
         // Handles MessagePacket content despite its name; a message from an id not in the
         // registry is dropped with a warning.
         user = userRegistry.findById(ev.getUidFrom());
      }
      if (null == user)
      {
         GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "Tring to disconnect disconnected client", true);
         return;
      }

      // Bit 1 marks a private message; a public one has type 0.
      int type = 0;
      if (ev.isPrivate())
         type |= 1; // private message

      // The cast holds because dispatch only routes MessagePacket content here.
      MessagePacket mp = (MessagePacket) ev.getContent();
      notifyListener(new MessageEvent(ev.getTimePacket(), ev.getTimeServer(), mp.getMessage(), type, user));
   }

   private void handleSetUserId(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      // Unlike the other handlers, no registry lookup is made, so a welcome is accepted from any
      // sender.
      InitPacket mp = (InitPacket) ev.getContent();
      int type = 1; // welcome
      ChatEvent sysEvent = new SystemEvent(ev.getTimePacket(), ev.getTimeServer(), mp.getText(), type);
      /*
       * Set the user id (needed for sending a message through the
       * messagefactory)
       */
      messageFactory.setUserId(mp.getUsid());
      // The factory id is updated synchronously, before the GUI ever sees the welcome event.
      notifyListener(sysEvent);
   }

   private void handleDisconnect(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      boolean found = false;
      synchronized (lock)
      {
         // Only checks membership; the registry entry is removed by a NotifyPacket with action 2,
         // not here.
         found = null != userRegistry.findById(ev.getUidFrom());
      }
      if (found)
      {
         int type = 3; // disconnect
         ChatEvent sysEvent = new SystemEvent(ev.getTimePacket(), ev.getTimeServer(), "", type);
         notifyListener(sysEvent);
      }
   }

   private void handleNotice(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      boolean found = false;
      synchronized (lock)
      {
         // An ErrorPacket from a known user becomes an info event (type 2) carrying its text.
         found = null != userRegistry.findById(ev.getUidFrom());
      }
      
      if (found)
      {
         ErrorPacket mp = (ErrorPacket) ev.getContent();
         int type = 2; // info
         ChatEvent sysEvent = new SystemEvent(ev.getTimePacket(), ev.getTimeServer(), mp.getText(), type);
         notifyListener(sysEvent);
      }
   }

   private void handleText(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      ChatUser user;
      synchronized (lock)
      {
         // Help text is shown with the same info type 2 as a notice.
         user = userRegistry.findById(ev.getUidFrom());
      }
      if (null != user)
      {
         HelpPacket hp = (HelpPacket) ev.getContent();
         String msg = hp.getText();
         int type = 2; // info
         ChatEvent sysEvent = new SystemEvent(ev.getTimePacket(), ev.getTimeServer(), msg, type);
         notifyListener(sysEvent);
      }
   }

   private void handleUserEvent(qnext.external.services.gtc.chat.ChatMessage ev)
   {
      NotifyPacket mp = (NotifyPacket) ev.getContent();
      /** Action */
      int action = 0;
      // Connect yields null from and the new user as to; disconnect yields the old user and null;
      // rename yields old and new.
      ChatUser fromUser = null;
      ChatUser toUser = null;
      synchronized (lock)
      {
         fromUser = userRegistry.findById(ev.getUidFrom());
         if (mp.getAction() == 1) // connection
         {
            // A repeated connect for a known id logs and returns with no event and no registry
            // change.
            if (null != fromUser)
            {
               GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "User already exists: " + fromUser + "/" + mp, false);
               return;
            }
            toUser = new ChatUser(ev.getUidFrom(), mp.getUsername(), mp.isOwner());
            userRegistry.add(toUser);
            action = 1; // user connected
         }
         else if (mp.getAction() == 2) // disconnection
         {
            if (null == fromUser)
            {
               GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "User does not exists: " + mp, false);
               return;
            }
            userRegistry.remove(fromUser);
            toUser = null;
            action = 2; // user disconnected
         }
         else if (mp.getAction() == 3) // rename
         {
            // The new entry is added before the old is removed, both inside the lock, so no locked
            // reader sees the id missing.
            toUser = new ChatUser(ev.getUidFrom(), mp.getUsername(), mp.isOwner());
            userRegistry.add(toUser);
            userRegistry.remove(fromUser);
            action = 3; // user renamed
         }
         else {
            // An unknown action produces no event.
            GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "Unhandled event message for  " + fromUser, false);
            return;
         }
      }
      notifyListener(new UserEvent(ev.getTimePacket(), ev.getTimeServer(), fromUser, toUser, action, mp.getMessageText()));
   }

   /** Dispatch a user packet */
   public void dispatch(int uid, qnext.external.services.gtc.chat.ChatMessage ev)
   {
      // uid is used only in the warning for a null message.
      if (null != ev)
      {
         ValidatedPacket packet = ev.getContent();
         // For example, a NotifyPacket with action 1 goes to handleUserEvent and adds a user;
         // content of any type not listed is ignored without a log.
         if (packet instanceof NotifyPacket)
            handleUserEvent(ev);
         else if (packet instanceof MessagePacket)
            handleJoin(ev);
         else if (packet instanceof InitPacket)
            handleSetUserId(ev);
         else if (packet instanceof HelpPacket)
            handleText(ev);
         else if (packet instanceof ClearPacket)
            handleDisconnect(ev);
         else if (packet instanceof ErrorPacket)
            handleNotice(ev);

      }
      else
         GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_PROTO, "Invlaid paket is receive from user id " + uid, false);
   }
}
