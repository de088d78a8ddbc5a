package qnext.external.services.common.gui.skin;

import java.io.Serializable;

/**
 * Interface of objects which are used to collect configuration parameters.
 * 
 */
public interface GuiConfiguration extends Serializable, Cloneable {
  /**
   * Set internal configuration modification status.
   * 
   * @param status true for any modification.
   */
  public void setDirty(boolean status);
  /**
   * Redeclared as public so callers can copy a configuration through this interface.
   */
  public Object clone() throws CloneNotSupportedException;
}
