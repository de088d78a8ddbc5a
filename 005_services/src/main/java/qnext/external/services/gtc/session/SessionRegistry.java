/*
 * Keeps one ClientEntry per web session, keyed by a random negative int id, which queues packets
 * for that client until it polls and tracks expiry using the timeout given at construction.
 * createSession adds an entry, enqueuePackets and takePackets move packets in and out, and
 * getExpiredIds with removeSession let a periodic caller drop stale entries. Reads and writes of
 * the map are mostly made while holding one shared lock object.
 */
package qnext.external.services.gtc.session;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketList;

public class SessionRegistry {

   /**
    * Raw map from Integer session id to ClientEntry.
    */
   private Map sessions  = new HashMap();
   /**
    * Holds the id last drawn by nextId; clear resets it to 0.
    */
   private int lastId = 0;
   private final Object lock = new Object();
   private final long timeoutMs;
   private final SecureRandom random = new SecureRandom();
   
   private static final int MAX_ID_ATTEMPTS = 1000;
   
   public SessionRegistry(long timeoutMs) {
      this.timeoutMs = timeoutMs;
   }
   
   public void removeSession(int id) {
      synchronized (lock) {
         sessions.remove(Integer.valueOf(id));
      }
   }
   
   
   /**
    * Returns a snapshot so the caller can remove the ids afterwards without holding the lock;
    * whether an entry has expired is decided by ClientEntry.
    */
   public final Integer[] getExpiredIds() {
      final ArrayList result = new ArrayList();
      synchronized (lock) {
         Set h = sessions.keySet();
         for (Iterator i = h.iterator();i.hasNext();) {
            Integer sid = (Integer) i.next();
            ClientEntry client = (ClientEntry) sessions.get(sid);
            if (client.isExpired()) {
               result.add(sid);
            }
         }
      }
      
      return (Integer[])result.toArray(new Integer[result.size()]);
   }

   /**
    * get next free id, chosen at random below 0
    * @return next free id
    * if amount of attempts is more than 1000 throw new illegalStateException
    */
   private int nextId() throws IllegalStateException {

      int result = 0;
      int cAttempts = 0;
      do {
         // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so ids run from -1 down to
         // -2147483647 and are never zero or positive.
         lastId = -1 - random.nextInt(Integer.MAX_VALUE);
         result = lastId;
         cAttempts++;
         // Up to 1000 draws are checked against existing ids; the 1001st draw throws before it is
         // checked.
         if (cAttempts > MAX_ID_ATTEMPTS) {
            throw new IllegalStateException(
                  "Cannot generate web UID after : " + MAX_ID_ATTEMPTS +
                  " iterations:" + sessions.size());
         }
      } while (sessions.containsKey(result));

      return result;
   }

   public int createSession() throws IllegalStateException {

      int id = nextId();
      Integer iId = Integer.valueOf(id);
      // Each entry gets its own expiry clock built from timeoutMs.
      ClientEntry client = new ClientEntry(timeoutMs);
      synchronized (lock) {
         sessions.put(iId, client);
      }

      return id;
   }

   public void enqueuePackets(ChatUser from, Packet[] packets) {
      // A null packet array is logged and ignored, not queued.
      if (null == packets) {
         GtcLog.logWithFlag(GtcLog.CATEGORY_RESPONSE_QUEUE,
               "dummy packet is received for client :" + from, false);
         return;
      }

      synchronized (lock) {
         if (sessions.containsKey(from.getId())) {
            ((ClientEntry)sessions.get(from.getId())).enqueue(packets);
         } else {
            // Packets for an unknown id are dropped with a warning rather than creating a session.
            GtcLog.logWarning(GtcLog.CATEGORY_RESPONSE_QUEUE, "Trying to add data for not existing client: " + from, false);
         }
      }
   }

   /**
    * Removes up to max packets through drain; a missing id throws ERROR_NOT_FOUND, which
    * WebGtcHandler answers with a chat room message.
    */
   public PacketList takePackets(int id, int max) throws GtcException {

      PacketList result;
      synchronized (lock) {
         if (sessions.containsKey(id)) {
            ClientEntry client = (ClientEntry)sessions.get(id);
            result = client.drain(max);
         } else {
            throw new GtcException(GtcException.ERROR_NOT_FOUND);
         }
      }

      return result;
   }

   public void clear() {
      synchronized (lock) {
         // Drops every session; later createSession calls still draw random ids.
         sessions.clear();
         lastId = 0;
      }
   }
}
