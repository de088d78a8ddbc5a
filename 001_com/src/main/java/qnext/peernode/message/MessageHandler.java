/*
 * Declares the operations a message handler must offer: int-keyed flag queries and setters, string
 * lookups, a typing toggle, a length limit and sendMessage. Only signatures appear here, so each
 * implementer decides what its int arguments select.
 */
package qnext.peernode.message;

/**
 * Base message handler for this node.
 */
public interface MessageHandler
{

  public void setTyping(int bit, boolean isSetting);

  public int getMaxMessageLength(int bit);

  public void sendMessage(int ageHours, String value, long from, boolean dataGood,
      int cost);

  public String getTitle(int time);

  public boolean isAllowed(int client);

  public boolean isHidden(int data);

  public void setAllowed(int option, boolean state);

  public void setHidden(int value, boolean state);

  public String getSubscriberId(int raw);

  public boolean isSelectable(int level);

  public boolean isMenuEnabled(int level);

  public boolean isDraggable(int level);

  public boolean isTransferable(int localError);

  public boolean isVisibleInList(int thirdEnd);

  public boolean sendsOnEnter(int i);

  public String getSecondaryLabel(int c);

}
