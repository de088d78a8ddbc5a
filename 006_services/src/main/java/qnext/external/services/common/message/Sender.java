/*
 * Sends values to one listener, nesting each in a KeyedValue with the given id unless the id is
 * NO_ID. setEnabled stores the flag and also sends it, unkeyed, as a BooleanValue.
 */
package qnext.external.services.common.message;

public class Sender
{
  public static final int NO_ID = -1;
  private final MessageListener sink;
  private boolean enabled;




  public Sender(MessageListener sink)
  {
    this.sink = sink;
  }




  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    sendFlag(NO_ID, enabled);
  }




  public boolean getEnabled()
  {
    return enabled;
  }




  public void sendWithId(int id, Value val)
  {
    Value msg;

    // sendFlag(7, true) arrives as a KeyedValue with key 7 holding a BooleanValue of true.
    if (id == NO_ID)
    {
      // Send the value as it is
      msg = val;
    }
    else
    {
      // Nest the message
      KeyedValue km = new KeyedValue();
      km.setKey(id);
      km.setValue(val);
      msg = km;
    }

    sink.onMessage(msg);
  }




  public void sendFlag(int id, boolean flag)
  {
    BooleanValue msg = new BooleanValue();
    // Sends the flag argument.
    msg.setValue(flag);
    sendWithId(id, msg);
  }
}
