/*
 * Immutable chat event that records a source and a target user, a kind code and a message; the
 * time, id and message are passed to ChatEvent.
 */
package qnext.external.services.gtc.client.gui;

import qnext.external.services.gtc.common.chat.ChatUser;

// Class qnext.external.services.gtc.client.gui.UserEvent
public final class UserEvent extends ChatEvent
{
  /**
   * Kind codes for getKind; the constructor stores any int without checking it against these.
   */
  public static final int KIND_ONE = 1;
  public static final int KIND_TWO = 2;
  public static final int KIND_THREE = 3;

  public UserEvent(long originTime, long targetId, ChatUser from, ChatUser to,
    int kind, String message)
  {
    super(originTime, targetId, message);
    this.from = from;
    this.to = to;
    this.kind = kind;
  }

  private final ChatUser from;
  private final ChatUser to;
  private final int kind;

  public ChatUser getFrom()
  {
    return from;
  }

  public ChatUser getTo()
  {
    return to;
  }

  public int getKind()
  {
    return kind;
  }

  @Override
  public String toString()
  {
    // The text shows the kind, then the direction from one user to the other, then the base event
    // text.
    return "User event " + kind + " [" + from + "->"  + to + "]: " + super.toString();
  }
}
