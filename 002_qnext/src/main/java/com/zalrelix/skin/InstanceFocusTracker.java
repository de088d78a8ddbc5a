package com.zalrelix.skin;

/**
 * This interface is implemented by a component that uses a mouse event
 * to change its focus and state.
 *
 */
public interface InstanceFocusTracker {

  /**
   * Set the mouse event when a focus has changed such as for a tab.
   * @param using boolean if true a mouse event has occurred
   *    for the current focus.
   */
  public void setMouseEvent(boolean using);

  /**
   * Get the current focus state for a mouse event.
   * @return boolean
   */
  public boolean getMouseEvent();
}
