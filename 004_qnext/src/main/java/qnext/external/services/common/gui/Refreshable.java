/*
 * Contract for components offering no-argument refresh() and reset() operations.
 */
package qnext.external.services.common.gui;

public interface Refreshable
{
  public void refresh() ;

  public void reset() ;
}
