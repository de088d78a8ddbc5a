package qnext.client.properties;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Hashtable;

/** Contexts can register to get the link-to-property event.
  * Contexts can trigger their own property request.
  * If anyone listens.
  */
public final class PropertyRegister
 {
  public static interface PropertyListener
   {
    /** The context should act like a real context menu action. */
    public void propertyActionPerformed(Component owner);
    /** True if this request can be processed. */
    public boolean isPropertyEnabled(Component owner);
   }
  /**
   * Keyed by component, so one listener is kept per owner and re-adding the same owner replaces
   * it.
   */
  private static Hashtable listeners=new Hashtable();
  public static boolean add(Component owner, PropertyListener li)
   {
    try
     {
      // Hashtable rejects null keys and values; that failure comes back as false instead of an
      // exception.
      listeners.put(owner, li);
      return true;
     } catch(Throwable t)
     {
      return false;
     }
   }

  public static boolean remove(Component owner)
   {
    try
     {
      listeners.remove(owner);
      return true;
     } catch(Throwable t)
     {
      return false;
     }
   }

  public static boolean isEnabled()
   {
    try
     {
      // Only the component that currently holds permanent focus is consulted, so listeners for
      // other components are ignored.
      Component owner=KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
      if (owner==null) return false;
      PropertyListener li=(PropertyListener)listeners.get(owner);
      if (li==null) return false;
      return li.isPropertyEnabled(owner);
     } catch(Throwable t)
     {
      return false;
     }
   }

  public static void trigger()
   {
    try
     {
      Component owner=KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
      // Does nothing when focus is elsewhere or no listener is registered, and any Throwable from
      // the listener is swallowed.
      if (owner==null) return;
      PropertyListener li=(PropertyListener)listeners.get(owner);
      if (li!=null)
       li.propertyActionPerformed(owner);
     } catch(Throwable t)
     {
     }
   }

 }
