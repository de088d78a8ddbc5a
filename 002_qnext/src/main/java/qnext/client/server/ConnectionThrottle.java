/*
 * Bans client addresses that produce too many connection events in a short window. Failed
 * authentication attempts are counted per address in one table. When the count reaches the failure
 * limit, the count is dropped and checkBan receives a burst of events large enough to ban at once.
 * checkBan keeps one SessionBan per address in a second table, each holding timestamps of recent
 * events, and isBanned only reads that ban state. Bans lapse lazily: expiry is checked, and the
 * event history cleared, whenever isBanActive is asked.
 */
package qnext.client.server;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tracks failed connection attempts per client address.
 */
public class ConnectionThrottle
{
   /**
    * Ban threshold: this many events whose oldest and newest lie less than WINDOW_MILLIS apart,
    * for example 24 events inside 24 seconds.
    */
   private static final int EVENTS_PER_WINDOW    = 24;
   private static final int WINDOW_MILLIS        = 24000;
   public static final int MAX_SESSION_EVENTS = 8;
   public static final int MAX_SESSION_WINDOW = 8;
   private static final int MIN_EVENTS           = 4;
   /**
    * A ban holds until more than 240000 ms (four minutes) have passed since it was set.
    */
   private static final int BAN_MILLIS           = 240000;
   /**
    * Number of consecutive unauthenticated failures from one address that forces a ban.
    */
   private static final int FAILURE_LIMIT        = 12;
   private QNextServer server;
   /**
    * Maps each address to its SessionBan; entries are created on first check and are not removed
    * anywhere in this class.
    */
   private Hashtable sessions = new Hashtable();
   /**
    * Maps each address to an Integer count of failures since the last successful parse or forced
    * ban.
    */
   private Hashtable attempts = new Hashtable();

   public ConnectionThrottle(QNextServer server)
   {
      this.server = server;
   }

   public void recordFailedAttempt(PeerThread peerThread)
   {
      String clientAddress = peerThread.getSocketHandler().getHostAddress2();
      //
      // Check if we attempted this already
      if (peerThread.getDataParser() != null)
      {
         // Yes we are already tried to authenticate this user
         // and have been successful so clear any previous errors
         attempts.remove(clientAddress);
         return;
      }
      // Count failures
      int count = 0;
      // A missing entry means no earlier failures, so the count starts at zero and becomes 1 here.
      Integer icount = (Integer)attempts.get(clientAddress);
      if (icount != null) count = icount.intValue();
      count++;
      attempts.put(clientAddress, new Integer(count));
      // On the 12th failure the counter resets and checkBan receives 24 events at one timestamp.
      // Their spread is 0 ms, under the 24000 ms window, so the address is banned immediately
      // unless it matches the device name.
      if (count >= FAILURE_LIMIT)
      {
         attempts.remove(clientAddress);
         checkBan(peerThread, peerThread.isInitiator(), EVENTS_PER_WINDOW);
      }
   }
   /**
    * Records a single event for the peer's address through the three-argument form.
    */
   public boolean checkBan(PeerThread peerThread, boolean alreadyBanned)
   {
      return checkBan(peerThread, alreadyBanned, 1);
   }
   public synchronized boolean checkBan(PeerThread peerThread,
                                        boolean alreadyBanned,
                                        int increment)
   {
      String clientAddress = peerThread.getSocketHandler().getHostAddress2();
      SessionBan ban = (SessionBan)sessions.get(clientAddress);
      if (ban == null)
      {
         ban = new SessionBan(clientAddress);
         sessions.put(clientAddress, ban);
      }
      // An active ban returns early, so events that arrive during a ban are not recorded and
      // cannot extend it.
      if (ban.isBanActive()) return true;
      ban.recordEvents(increment);
      boolean banned = ban.isBanActive();
      if (banned && server.isDebugEnabled("connect"))
      {
         System.out.println(clientAddress + " session banned");
      }
      return banned;
   }
   public synchronized boolean isBanned(String deviceName)
   {
      SessionBan ban = (SessionBan)sessions.get(deviceName);
      if (ban == null) return false;
      return ban.isBanActive();
   }
   public synchronized boolean isBanned(PeerThread peerThread)
   {
      return isBanned(peerThread.getSocketHandler().getHostAddress2());
   }

   private class SessionBan
   {
      private ArrayList eventTimes = new ArrayList();
      private boolean banned = false;
      private long bannedAt = 0;
      private String sessionName = "";
      public SessionBan(String name)
      {
         sessionName = name;
      }
      /**
       * Compares the address key with the server's configured device name; a match exempts this
       * entry from recording any events.
       */
      public boolean matchesSession()
      {
         return sessionName.equals(server.getSettings().getDeviceName());
      }
      public int getEventCount()
      {
         return eventTimes.size();
      }
      public void recordEvents(int count)
      {
         // Always allow a matching device name
         if (matchesSession()) return;
         // Remove events that have fallen out of the throttle window
         long timeNow = System.currentTimeMillis();
         // Events are appended in arrival order, so pruning stops at the first one still inside
         // the window.
         while (eventTimes.size() != 0)
         {
            long firstTime = ((Long)eventTimes.get(0)).longValue();
            if (timeNow - firstTime < WINDOW_MILLIS) break;
            eventTimes.remove(0);
         }
         // Record new events
         for (int i=0; i < count; i++)
         {
            eventTimes.add(new Long(timeNow));
         }

         //
         // Evaluate ban
         evaluateBan();
      }
      private void evaluateBan()
      {
         if (isBanActive()) return;
         if (eventTimes.size() < EVENTS_PER_WINDOW) return;
         // Picks the oldest of the newest 24 events. Example: 30 events, with the 7th at t=1000
         // and the 30th at t=20000, give a 19000 ms spread, which bans.
         long firstTime = ((Long)eventTimes.get(eventTimes.size() - EVENTS_PER_WINDOW)).longValue();
         long lastTime = ((Long)eventTimes.get(eventTimes.size() - 1)).longValue();
         if (lastTime - firstTime < WINDOW_MILLIS)
         {
            bannedAt = System.currentTimeMillis();
            banned = true;
         }
      }
      public boolean isBanActive()
      {
         // Expiry needs strictly more than BAN_MILLIS to pass. On expiry the history is cleared,
         // so the next ban needs a fresh run of 24 events.
         if (banned == false) return false;

         //
         // Check for expiration
         if (System.currentTimeMillis() - bannedAt > BAN_MILLIS)
         {
            if (server.isDebugEnabled("connect"))
            {
               System.out.println(sessionName + " session banned has expired");
            }
            banned = false;
            eventTimes.clear();
         }
         return banned;
      }
   }
}
