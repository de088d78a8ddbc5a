/*
 * Keeps the current subscriptions of one Duid, one per listener, and can send a node snapshot to
 * every listener. The registry takes its Duid from the first subscription it sees and reports
 * itself active while any stored subscription is active. The table is copied under the lock before
 * iterating, so listeners are called without the lock held. destroy clears the table and marks the
 * registry finished.
 */
package qnext.external.services.common.data;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.holder.Message;

/**
 * Maintains a collection of subscriptions to a certain Duid.
 * Subscriptions to different Duids can not be added.
 */
public class SubscriptionRegistry
    extends Subscription
    implements ServiceConstants, Destroyable
{
  /**
   * Keyed by listener, so each CancelListener has at most one entry; a newer active subscription
   * replaces the older one.
   */
  private Hashtable subscriptions = new Hashtable();

  /**
   * 0 until destroy first runs, 1 afterwards.
   */
  private int state = 0;

  public SubscriptionRegistry()
  {

  }

  /**
   * Clear the subscription
   */
  public void clearSubscriptions()
  { subscriptions.clear(); }

  /**
   * Inserts active subscriptions into the collection.
   * Removes inactive ones of them.
   */
  public void updateSubscription( Subscription subscription )
  {
    boolean canceled = !subscription.isActive();
    CancelListener target = subscription.getTarget();

    synchronized( this )
    {
      if( ! canceled )
      {
        subscriptions.put( target, subscription );
      }
      else
      {
        subscriptions.remove( target );
      }

      // The first subscription fixes the Duid; one for a different Duid is only logged, and has
      // already been stored or removed above.
      if( null == duid )
        duid = subscription.getDuid();
      else if( false == duid.equals( subscription.getDuid()))
      {
        DebugLog.logError(
          "Can't handle subscriptions for different DUIDs" );
      }

      updateActiveFlag();
    }
  }

  private void updateActiveFlag()
  {
    Collection values = new LinkedList();

    // The monitor is reentrant, so taking it again inside updateSubscription's synchronized block
    // does not block; the loop then works on a snapshot.
    synchronized( this )
    { values.addAll( subscriptions.values() ); }

    // Only active subscriptions are put, so while their flags are unchanged this flag is true
    // exactly when the table is non-empty.
    active = false;

    for( Iterator it = values.iterator();
         it.hasNext(); )
    {
      Subscription subscription =
             (Subscription)
             it.next();

      if( true == subscription.isActive() )
      {
        active = true;
        break;
      }
    }
  }

  /**
   * Sends a snapshot of the given cached node to one target,
   * if the node is initialized.
   * @param treeNode cached node, to send the snapshop
   * @param target the listener to notify
   */
  public static final void dispatchTo( TreeNode2 treeNode,
                                     CancelListener target )
  {
    // A missing or uninitialized node is skipped without notice, so no listener receives an empty
    // snapshot.
    if( null == treeNode || ! treeNode.isInitialized() )
    {
      return;
    }

    Message message = new Message( treeNode );
    target.onCancel( message );
  }

  /**
   * Method to be invoked to send a snapshot of
   * this subscription cached node.
   * @param treeNode cached node, to send the snapshop
   */
  public void dispatchAll( TreeNode2 treeNode )
  {
    Collection values = new LinkedList();

    // Listeners are copied under the lock and called after it is released, so a listener that
    // calls updateSubscription neither blocks nor disturbs this loop.
    synchronized( this )
    { values.addAll( subscriptions.keySet() ); }

    for( Iterator it = values.iterator();
         it.hasNext(); )
    {
      CancelListener
        target = (CancelListener) it.next();

      dispatchTo( treeNode, target );
    }

  }

  /**
   * Check if this subscription is empty
   * @return true if it is
   */
  public boolean isEmpty()
  {
    return( subscriptions.size() == 0 );
  }

  /**
   * Get subscription count
   * @return number of clients
   */
  public int getSubscriptionCount()
  {
    return( subscriptions.size() );
  }

 /**
  * Finalize the obejct 
  * @see Destroyable#destroy()
  */
  public void destroy()
  {
    // The first call moves state from 0 to 1 and releases the table; a later call sees 1 and
    // returns.
    if( state == 0 )
    {
     synchronized( this )
      {
        if( state == 0 )
        { state = 1;}
      }
    }
    else if( state == 1 )
      return;

    if( null != subscriptions )
    {
      subscriptions.clear();
      subscriptions = null;
    }
  }//destroy
}
