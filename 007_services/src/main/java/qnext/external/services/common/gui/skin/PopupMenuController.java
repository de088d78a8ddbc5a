package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Controls component groups like menus and tool bars.
 * This is useful for adding algorithmic enable/disable functionality.
 */
public abstract class PopupMenuController extends ComponentGroup
   implements MenuListener, PopupMenuListener
{
   /**
    * The return value when a command ID is not found.
    */
   protected static final int NO_INDEX = -1;
   /**
    * The popup menu to display.
    * Note: implemented as JComponent so that all objects can implement this.
    */
   private JComponent popup;
   /**
    * This is the object to be used for loading menu components.
    */
   protected SkinMenu skinMenu;
   /**
    * Cache for popup->key lookups.
    */
   private Map popupKeys;
   /**
    * The last state flags for the popup.
    */
   private int currentFlags = NO_INDEX;

   /**
    * Constructor.
    * This constructor loads all components automatically.
    *
    * @param skinApi       The skin API used to load this menu.
    */
   public PopupMenuController(SkinAPI skinApi)
   {
      // Loads all components at once, so subclasses must be able to answer getComponentCount and
      // getComponentId before their own fields are initialised.
      this(skinApi, true);
   }

   /**
    * Constructor.
    *
    * @param skinApi   The skin API used to load this menu
    * @param doLoad    Load components?
    */
   protected PopupMenuController(SkinAPI skinApi, boolean doLoad)
   {
      super();
      this.skinApi = skinApi;
      // skinApi must be non-null; it is dereferenced right away.
      skinMenu = skinApi.getUtility().getSkinMenu();
      if (true == doLoad)
         addAllComponents();
   }

   /**
    * Create a new popup menu for this group, and its items when none are loaded yet: a subclass
    * that loads late (ExplorerMenu) calls this once its listeners are in place.
    */
   protected void createPopup()
   {
      // Otherwise created on first use by setEnabledState, not in the constructor.
      popup = new SkinPopupMenu();
      skinMenu.initializePopup((SkinPopupMenu)popup);
      if (components.isEmpty())
         addAllComponents();
   }

   /**
    * Check if this PopupMenuController represents a separator.
    *
    * @param id The uid of the component.
    * @return If this controller is a separator or not.
    */
   protected boolean isSeparator(String id)
   {
      return false;
   }

   /**
    * Check is this PopupMenuController represents a menu with child menus.
    *
    * @param id The uid of the component.
    * @return If this controller is a menu (and not just a menu item) or not.
    */
   protected boolean hasSubMenu(String id)
   {
      return false;
   }

   /**
    * Get a sub menu using its UID as an index.
    *
    * @param id The uid of the component.
    * @return The found menu.
    */
   protected PopupMenuController getSubMenu(String id)
   {
      return null;
   }

   /**
    * Get the flags that a menu uses for enabling itself.
    *
    * @param id The command to get the flags for.
    * @return The flags.
    */
   protected int getFlags(String id)
   {
      return 0;
   }

   /**
    * Get the default state flags for the menu (used for modeless menus).
    * Override if this is not 0.
    */
   public int getDefaultFlags()
   {
      // Uses the null id to get the flags for the whole menu.
      return getFlags(null);
   }

   /**
    * @return Whether the popup is displayed.
    */
   public boolean isPopupVisible()
   {
      if (null != popup)
         return popup.isVisible();
      return false;
   }

   /**
    * Dynamically set the popup during show / hide events.
    *
    * @param invoker The menu supplied by the caller.
    */
   protected void setPopup(InstanceMenu invoker)
   {
      // The old popup is emptied before being replaced so its items can be added to the new one.
      if (null != popup)
         popup.removeAll();
      popup = invoker;
      currentFlags = NO_INDEX;
   }

   /**
    * Get the number of components in this group.
    *
    * @return The number of components in this group (the maximum number of
    *         commands).
    */
   @Override
   protected abstract int getComponentCount();

   /**
    * Get the uid of a component in this set using its ordinal.
    *
    * @param index The 0 based ordinal of the component.
    * @return The found uid.
    */
   @Override
   protected abstract String getComponentId(int index);

   /**
    * Creates the menu or menu item for a uid.
    */
   @Override
   protected JComponent findComponent2(String uid)
   {
      JComponent component;
      // Sub-menus are remembered by component so the popup listeners can find their uid later.
      if (true == hasSubMenu(uid))
      {
         // check if the key array is initialized
         if (null == popupKeys)
            popupKeys = new HashMap();
         // create a sub-menu if necessary
         component = skinMenu.constructMenu(uid, null, this, this);
         // cache the menu with its UID
         popupKeys.put(component, uid);
      }
      else
         // create a menu item
         component = skinMenu.constructMenuItem(uid, null, null, null, 0);

      // set sanity command
      if ((null == ((AbstractButton)component).getText()) || (((AbstractButton)component).getText().length() <= 0))
         DebugLog.log("Menu item has not text: " + uid, DebugLog.LogLevel.WARNING, false);
      ((AbstractButton)component).setActionCommand(uid);
      // The uid becomes the action command so handlers can tell which item fired.
      return component;
   }

   /**
    * Displays the popup.
    */
   public void showPopup(Component invoker, int x, int y)
   {
      if (popup instanceof InstanceMenu)
         throw new IllegalStateException("SubMenus are shown automatically.");
      // Throws if nothing was loaded; an empty popup just does not show.
      if (components.size() <= 0)
         throw new IllegalStateException("Menu is not loaded properly!");

      // if there are no items, don't try and show
      if (0 < popup.getComponents().length)
         ((SkinPopupMenu)popup).show(invoker, x, y);
   }
   /**
    * Displays a contact popup.
    */
   public final void showContactPopup(ClientAPI clientApi, int uid, MouseEvent e)
   {
      if (components.size() <= 0)
         throw new IllegalStateException("Menu is not loaded properly!");
      if (uid <= 0)
         throw new IllegalArgumentException("Invalid uid: " + uid);

      // refresh the menu: reset the cached flags so the state is applied again
      int previousFlags = currentFlags;
      currentFlags = NO_INDEX;
      setEnabledState(previousFlags);

      // Passes null when the rebuilt menu is empty, so the caller can decide to show no menu.
      clientApi.performContactPopup
         ((0 < popup.getComponents().length) ?
          (SkinPopupMenu)popup : (SkinPopupMenu)null, uid, e);
   }

   /**
    * Rebuilds the popup with the items whose bits are set in the state.
    */
   @Override
   public void setEnabledState(int state)
   {
      // should we be running outside this thread?
      if (false == SwingUtilities.isEventDispatchThread())
        {
         DebugLog.log("NO Event Dispatch Thread", DebugLog.LogLevel.ERROR, true);
        }
      // create the popup if necessary
      if (null == popup)
         createPopup();
      // don't update unless the state is changing
      if (state == currentFlags)
         return;
      // Bit i of state controls item i, e.g. 0b101 shows items 0 and 2; only the first 32 items
      // can be addressed.
      currentFlags = state;
      // remove all items from the popup if any are visible
      boolean visible = false;
      if (popup.isVisible())
      {
         visible = true;
         // Hidden while it is rebuilt, and shown again only if it was visible and the new state is
         // non-zero.
         popup.setVisible(false);
      }
      // this will remove AND validate the popup size for the next time
      popup.removeAll();
      // add the shown items back in
      int mask = 0x00000001;
      // used to detect if separators between unshown items have any on items to
      // show
      boolean gotVisibleItem = false;
      int item;
      for (int i = 0; i < getComponentCount(); i++)
      {
         // is this item visible?
         boolean isVisible = (0 != (mask & state));
         // add the item if it is supposed to be visible
         if (isVisible)
         {
            item = i;
            // Null entries, such as separator slots, are skipped, and they do not count as visible
            // items.
            if (null != (AbstractButton)components.get(item))
            {
               gotVisibleItem = true;
               popup.add((AbstractButton)components.get(item));
            }
         }
         // add the separator if necessary
         if ((isSeparator(getComponentId(i))) && (true == gotVisibleItem))
         {
            // default to no separator
            boolean checkSeparators = false;
            // check to see if there is another item to display before the next seperator
            for (int j = i + 1; j < getComponentCount(); j++)
            {
               // if the item is currently visible...
               if (0 != ((1 << j) & state))
               {
                  // if the item is a component, the separator is needed
                  if (null != ((AbstractButton)components.get(j)))
                  {
                     // A separator is added only between visible items, so there are never
                     // leading, trailing or doubled separators.
                     checkSeparators = true;
                     break;
                  }
                  // if the item is a separator, check no more
                  if (isSeparator(getComponentId(j)))
                     break;
               }
            }
            // We are definately gonna need that seperator
            if (checkSeparators)
            {
               skinMenu.addSeparator(popup);
               // Reset so that another separator needs a visible item first.
               gotVisibleItem = false;
            }
         }
         // update the mask for the next item
         mask = mask << 1;
      }
      // put the menu back if it was visible...
      if ((true == visible) && (state != 0))
      {
         popup.setVisible(true);
         // refresh will propagate just in case
         popup.revalidate();
         popup.repaint();
      }
   }

   /**
    * Ensure that all of the items in the popup menu are in the right enabled or
    * disabled states.
    *
    * @param state A bitflag of enabled or disabled states.
    */
   public void updateItemStates(int state)
   {
      // should we be running outside this thread?
      if (false == SwingUtilities.isEventDispatchThread())
        {
         DebugLog.log("NO Event Dispatch Thread", DebugLog.LogLevel.ERROR, true);
        }
      // Bit i of state sets item i; every component must be an InstanceMenuItem or the cast
      // throws.
      int setMask = 0x00000001;
      for (int i = 0; i < components.size(); i++)
      {
         // set the item depending upon its state flag
         ((InstanceMenuItem)components.get(i)).setState
            (0 != (setMask & state));
         // move along...
         setMask = setMask << 1;
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
    */
   public void menuCanceled(MenuEvent e)
   { //do nothing
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent
    * )
    */
   public void menuDeselected(MenuEvent e)
   { // do nothing
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
    */
   public void menuSelected(MenuEvent e)
   { // do nothing
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event
    * .PopupMenuEvent)
    */
   public void popupMenuCanceled(PopupMenuEvent e)
   { // do nothing
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax
    * .swing.event.PopupMenuEvent)
    */
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
   {
      // remove the popup from the invoker...
      InstanceMenu invoker = (InstanceMenu)((JPopupMenu)e.getSource()).
         getInvoker();
      // Detaches the sub-menu controller from the popup that is closing.
      getSubMenu(((String)popupKeys.get(invoker))).setPopup((InstanceMenu)null);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing
    * .event.PopupMenuEvent)
    */
   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   { // set the invoker and state for the popup...
      InstanceMenu parent = (InstanceMenu)((JPopupMenu)e.getSource()).
         getInvoker();
      // Builds the sub-menu with the flags for its uid just before it opens.
      PopupMenuController controller = getSubMenu((String)popupKeys.get(parent));
      int flags = getFlags((String)popupKeys.get(parent));
      controller.setPopup(parent);
      controller.setEnabledState(flags);
   }
}
