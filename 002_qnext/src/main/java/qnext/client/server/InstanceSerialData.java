/*
 * Wraps a serialized byte array so it travels as one Serializable object.
 */
package qnext.client.server;

import java.io.Serializable;

public class InstanceSerialData implements Serializable {
   protected byte[] data;

   public InstanceSerialData(byte[] data) {
      this.data = data;
   }
}
