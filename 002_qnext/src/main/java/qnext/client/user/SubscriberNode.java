/*
 * Presents a PeerNodeSubscriber as a leaf in the contact tree, taking its name, online and known
 * state, and icon from the subscriber instead of the base descriptor and presence list.
 */
package qnext.client.user;

import javax.swing.ImageIcon;

import qnext.services.peernode.PeerNodeSubscriber;

public final class SubscriberNode extends ClientTreeNode
{
  private PeerNodeSubscriber subscriber;

  public SubscriberNode(NetworkTreeModel model, PeerNodeSubscriber subscriber, int id)
  {
    // Flags 2 is FLAG_FOLDER alone.
    super(model, subscriber.getDisplayName(), id, 2);
    this.subscriber = subscriber;
    setExpanded(true);
  }

  public PeerNodeSubscriber getSubscriber()
  {
    return this.subscriber;
  }

  public boolean isLeaf()
  {
    return true;
  }

  public String getKey()
  {
    return "PNX: " + this.subscriber.getClient().getClientName() + ":" + this.subscriber.getIdentifier();
  }

  /**
   * Range -99999 to -1000 inclusive: -1000 matches; -999 and -100000 do not.
   */
  public static boolean isSubscriberId(int id)
  {
    return (id <= -1000) && (id > -100000);
  }

  public String toString()
  {
    return getName();
  }

  public String getName()
  {
    return this.subscriber.getDisplayName();
  }

  public boolean isOnline()
  {
    return this.subscriber.isOnline();
  }

  public boolean isKnown()
  {
    return this.subscriber.isKnown();
  }

  public ImageIcon getStateIcon()
  {
    return this.subscriber.getStateIcon();
  }
}
