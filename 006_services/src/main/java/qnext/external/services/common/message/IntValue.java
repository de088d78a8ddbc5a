/*
 * Message value holding one int under type tag -2; write emits four big-endian bytes via writeInt,
 * and read restores them with readInt.
 */
package qnext.external.services.common.message;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.TrackingDataInput;

public class IntValue extends Value
{
  /**
   * MessageFactory registers this prototype under this tag.
   */
  private static final Byte TYPE_TAG = new Byte((byte) -2);
  private int value;




  public Byte getTag()
  {
    return TYPE_TAG;
  }




  public void setValue(int i)
  {
    value = i;
  }




  public int getValue()
  {
    return value;
  }




  public void read(TrackingDataInput in) throws IOException
  {
    value = in.readInt();
  }




  public void write(DataOutputStream out) throws IOException
  {
    out.writeInt(value);
  }
}
