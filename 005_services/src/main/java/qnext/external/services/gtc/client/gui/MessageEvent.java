/*
 * Chat message event that carries the sending user and an integer bit mask of properties; the flag
 * queries test single bits of that mask.
 */
package qnext.external.services.gtc.client.gui;

import qnext.external.services.flags.Flags;
import qnext.external.services.gtc.common.chat.ChatUser;

// Class qnext.external.services.gtc.client.gui.MessageEvent
public final class MessageEvent extends ChatEvent
{
  /**
   * The two flags occupy different bits, so a mask of 0x3 has both set.
   */
  public static final int FLAG_ONE = 0x1;
  public static final int FLAG_TWO = 0x2;

  public MessageEvent(long timestamp, long targetId, String message,
    int properties, ChatUser source)
  {
    super(timestamp, targetId, message);
    this.properties = properties;
    this.source = source;
  }

  private final int properties;
  private final ChatUser source;

  public int getProperties()
  {
    return properties;
  }

  public ChatUser getSource()
  {
    return source;
  }

  /**
   * The bit test is delegated to Flags.intersects with the stored mask.
   */
  private boolean hasFlag(final int flag)
  {
    return Flags.intersects(properties, flag);
  }

  public final boolean isFlagOne()
  {
    return hasFlag(FLAG_ONE);
  }

  public final boolean isFlagTwo()
  {
    return hasFlag(FLAG_TWO);
  }

  @Override
  public String toString()
  {
    return "Message event from " + source + " [props=" + properties + "]: " + super.toString();
  }
}
