/*
 * Per-session FIFO of packets awaiting a web client, together with the time of its last poll. Only
 * drain refreshes that time, so incoming traffic alone never keeps a client alive. It does no
 * locking; SessionRegistry calls it inside its lock.
 */
package qnext.external.services.gtc.session;

import java.util.LinkedList;
import java.util.Queue;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketList;

class ClientEntry {
   
   private Queue queue;
   private long timeoutMs;
   private long lastAccess;
   

   ClientEntry(long timeoutMs) {
      queue = new LinkedList();
      this.timeoutMs = timeoutMs;
      lastAccess = System.currentTimeMillis();
   }

   
   boolean enqueue(Packet[] packets) {
      for (int i = 0; i < packets.length; i++) {
         Packet p = packets[i];
         if (!queue.offer(p)) {
            GtcLog.logWarning(GtcLog.CATEGORY_CLIENT_QUEUE, "Queue is full the packet :" + p + "will be skiped", false);
            return false;
         }
      }
      return true;
   }
  
   
   boolean isExpired() {
      return (System.currentTimeMillis() - lastAccess >= timeoutMs);
   }
   
   
   PacketList drain(int maxNumberPackets) {
      lastAccess = System.currentTimeMillis();
      // With 7 packets queued and max 5, five are returned and 2 are reported remaining. max must
      // not be negative, or the array allocation throws.
      int max = Math.min(maxNumberPackets, queue.size());
      Packet[] data = new Packet[max];
      for (int i = 0; i < max; i++) {
         data[i] = (Packet)queue.poll();
      }
      
      return new PacketList(data, queue.size());
   }
   
}
