/*
 * Combines serializability with a public clone and an enabled flag setter.
 */
package qnext.external.services.skin;

import java.io.Serializable;

public interface Settable extends Serializable, Cloneable {
  public void setEnabled(boolean enabled);
  
  public Object clone() throws CloneNotSupportedException;
}
