/*
 * Holds a tagged data object with its last access time and an expiry flag, and serializes itself
 * into an InstanceSerialData byte wrapper. Expiry applies only when canExpire is set and the last
 * access is more than thirty days old; setAccessed restarts that clock.
 */
package qnext.client.server;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class InstanceDataCookie implements Serializable {
   private static final long expiryMillis = 2592000000L; // 30 days
   protected String tag;
   protected Object data;
   protected long lastAccessTime = System.currentTimeMillis();
   protected boolean canExpire;

   public InstanceDataCookie(String tag, Object data, boolean canExpire) {
      this.tag = tag;
      this.data = data;
      this.canExpire = canExpire;
   }

   protected void setAccessed() {
      this.lastAccessTime = System.currentTimeMillis();
   }

   protected boolean isExpired() {
      return this.canExpire && System.currentTimeMillis() - this.lastAccessTime > 2592000000L;
   }

   /**
    * Returns null if serialization throws, because the exception is swallowed and serialData stays
    * unset. A non-null argument is written in place of the stored data for this call only, and the
    * finally block puts the stored data back.
    */
   public InstanceSerialData createSerialData(Object data) {
      InstanceSerialData serialData = null;

      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(byteOut);
         if (data != null) {
            // Serialize with the given data in place of the stored one, then restore it
            Object tmp = this.data;
            this.data = data;
            try {
               out.writeObject(this);
            } finally {
               this.data = tmp;
            }
         } else {
            out.writeObject(this);
         }

         byte[] vec = byteOut.toByteArray();
         serialData = new InstanceSerialData(vec);
         out.close();
      } catch (Exception e) {
      }

      return serialData;
   }
}
