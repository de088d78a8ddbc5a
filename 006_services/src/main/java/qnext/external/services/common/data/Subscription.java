/*
 * Pairs a Duid with a CancelListener and an active flag; two subscriptions are equal when their
 * Duids are equal and they hold the very same listener object.
 */
package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.CancelListener;

/**
 * Represents a singular subscription
 */
public class Subscription
{
  protected Duid duid;
  private CancelListener target;
  protected boolean active;
  private int hash;

  /**
   * Leaves duid null and the hash zero, for subclasses that set duid later.
   */
  protected Subscription(){}
	
  public Subscription(Duid duid,
		  	    CancelListener _target,
		  	    boolean active)
  {
	  this.duid = duid;
	  this.target = _target;
	  // Both duid and target must be non-null, since the hash computed next calls methods on them.
	  this.active = active;
	  
	  //pre-calculate a hash value
	  this.hash  =duid.intValue()+target.hashCode();
  }
  
  /**
   * Get the duid
   * @return duid
   */
  public Duid getDuid(){ return duid; }

  /**
   * Get the target
   * @return target
   */
  public CancelListener getTarget(){ return target; }

  /**
   * Check if this sub is active at the moment.
   */
  public boolean isActive()
  {
    return( active );
  }

  /**
   * Compare two subscriptions
   * @param o subscription to compare
   * @return true if they are the same
   */
  public boolean equals( Object o )
  {
	  Subscription sub = (Subscription)o;
	      if(false == duid.equals( sub.getDuid()) ||
	    	  target != sub.getTarget())
	          return( false );
	  
	  return( true );
  }
  
  public int hashCode()
  {
	  return(hash);
  }
}
