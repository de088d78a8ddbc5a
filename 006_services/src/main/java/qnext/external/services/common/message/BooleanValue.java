/*
 * Message value holding one boolean under type tag -1; write emits it as a single byte via
 * writeBoolean, and read restores it with readBoolean.
 */
package qnext.external.services.common.message;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.TrackingDataInput;

public class BooleanValue extends Value
{
  /**
   * MessageFactory registers this prototype under this tag.
   */
  private static final Byte TYPE_TAG = new Byte((byte) -1);
  private boolean value;




  public Byte getTag()
  {
    return TYPE_TAG;
  }




  public boolean getValue()
  {
    return value;
  }




  public void setValue(boolean b)
  {
    value = b;
  }




  public void read(TrackingDataInput in) throws IOException
  {
    value = in.readBoolean();
  }




  public void write(DataOutputStream out) throws IOException
  {
    out.writeBoolean(value);
  }
}
