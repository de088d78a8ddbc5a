/*
 * Nests another value under an int key, with type tag -3. The wire form is the key, then the
 * nested value's tag byte, then the nested value's own data. read therefore rebuilds the nested
 * value through MessageFactory, and nesting may repeat.
 */
package qnext.external.services.common.message;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.TrackingDataInput;

public class KeyedValue extends Value
{
  private static final Byte TYPE_TAG = new Byte((byte) -3);
  private int key;
  private Value value;




  public Byte getTag()
  {
    return TYPE_TAG;
  }




  public void setKey(int k)
  {
    key = k;
  }




  public int getKey()
  {
    return key;
  }




  public Value getValue()
  {
    return value;
  }




  public void setValue(Value newValue)
  {
    value = newValue;
  }




  public void read(TrackingDataInput in) throws IOException
  {
    key = in.readInt();
    value = MessageFactory.getInstance().create(in.readByte());
    value.read(in);
  }




  /**
   * Requires a non-null nested value.
   */
  public void write(DataOutputStream out) throws IOException
  {
    out.writeInt(key);
    out.writeByte(value.getTag().byteValue());
    value.write(out);
  }
}
