package qnext.external.services.common.message;

import qnext.external.services.lib.serial.Storable;

/**
 * An extension of {@link Storable Storable} interface with tag-based polymorphism
 * and cloning support. 
 * <p>
 * Implementation classes follow these guidelines:
 * <ul>
 * <li> Type tag is private to the class, it is a non-null {@link java.lang.Byte Byte} instance 
 *      and it is returned by {@link #getTag() getTag()} method;
 * <li> Cloning is handled through {@link java.lang.Cloneable Cloneable} interface
 *      and the public {@link #clone() clone()} method.
 * </ul>
 */
public abstract class Value implements Storable, Cloneable
{
  /**
   * No-op constructor.
   */
  public Value()
  {
  }




  /**
   * Returns the type tag under which the value is registered in {@link MessageFactory MessageFactory}.
   */
  abstract public Byte getTag();




  /**
   * Exposes {@link java.lang.Object#clone Object.clone()} publicly.
   */
  public Object clone() throws CloneNotSupportedException
  {
    // Shallow copy: subclasses holding references, such as KeyedValue, share the nested objects.
    return super.clone();
  }
}
