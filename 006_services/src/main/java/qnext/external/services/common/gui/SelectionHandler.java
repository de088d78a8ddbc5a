package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The <code>SelectionHandler</code> percolates selection events up to the client.
 * Subcomponents of containers (i.e. frames in a servicearea) segregate the
 * selection mechanism from the container.  This allows selection models not to
 * worry about geometry changes in their containers, notifying the selection model
 * should be handled by the component itself.
 */
public interface SelectionHandler
{
  /**
   * Most of the time any control can be selected, but sometimes this needs to
   * be controlled by the client.
   * 
   * @return Return true if the client allows this component to be selected.
   */
  public boolean canSelectAt(Point e);
  
  /**
   * Called when a selection has been started.  
   * 
   * @param MouseEvent The mouse event that caused this
   */
  public void startSelection(MouseEvent e);
  
  /**
   * Called when the selection bounds have changed.
   * 
   * @param MouseEvent   The mouse event that caused this
   * @param Component    The container component.
   * @param Rectangle    Rectangle defining the current selection area.
   */
  public void updateSelection(MouseEvent e, Component comp, Rectangle selection);
  
  /**
   * The selection window is no longer shown; this indicates the selection
   * has been committed or canceled.
   * 
   * @param MouseEvent The mouse event that caused this
   * @param boolean    Flag indicating if the selection was committed or canceled.
   */
  public void endSelection(MouseEvent e, boolean commit);
}
