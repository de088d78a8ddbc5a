/*
 * Builds a skin popup menu from a list of item ids and shows only the items whose bit is set in an
 * int mask. Subclasses supply the ids and count and may mark ids as separators or submenus.
 * findSkinComponent turns each id into a button, and setEnabledMask rebuilds the popup from those
 * buttons, caching the last mask in visibleMask. A submenu is another AbstractSkinMenu whose popup
 * is the parent's InstanceMenu: it is attached and filled when that menu opens and detached when
 * it closes. The popup is created on the first setEnabledMask, so that call must come before
 * showPopup.
 */
package qnext.external.services.skin;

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

public abstract class AbstractSkinMenu extends MenuButtonGroup implements MenuListener, PopupMenuListener
{
    protected static final int NO_ITEM = -1;

    private JComponent popup;
    protected SkinMenu skinMenu; 
    
    /** Maps each submenu item (InstanceMenu) to its skin component id. */
    private Map itemNames;
    /**
     * Mask the popup was last built for; -1 marks it stale so the next setEnabledMask rebuilds.
     */
    private int visibleMask = -1;
    
    public AbstractSkinMenu(SkinAPI skinApi)
    {
        this(skinApi, true);
    }
    
    protected AbstractSkinMenu(SkinAPI skinApi, boolean initialize)
    {
        this.skinApi = skinApi;
        this.skinMenu = skinApi.getUtility().getSkinMenu();

        if (true == initialize)
        {
            initComponents();
        }
    }
    
    private void createPopup()
    {
        this.popup = new SkinPopupMenu();
        skinMenu.initializePopup((SkinPopupMenu) popup);
    }

    // OVERRIDE
    protected boolean isSeparator(String id)
    {
        return false;
    }
    
    // OVERRIDE
    protected boolean isSubMenu(String id)
    {
        return false;
    }
    
    // OVERRIDE
    protected AbstractSkinMenu getSubMenu(String id)
    {
        return null;
    }
    
    // OVERRIDE
    protected int getSubMenuMask(String id)
    {
        return 0;
    }
    
    /**
     * Asks the submenu-mask hook with a null id; with the base hook this is 0.
     */
    public int getDefaultMask()
    {
        return getSubMenuMask(null);
    }
    
    public boolean isPopupVisible()
    {
        if (null != popup)
        {
            return popup.isVisible();
        }

        return false;
    }
    
    /**
     * Submenus set the popup explicitly.
     */
    protected void setPopup(InstanceMenu popup)
    {
        // Items are stripped from the popup being detached, so the shared InstanceMenu does not
        // keep this menu's buttons.
        if (null != this.popup)
        {
            this.popup.removeAll();
        }

        this.popup = popup;
        this.visibleMask = -1; // invalidate
    }
    
    @Override
    protected abstract String getId(int n);
    
    @Override
    protected abstract int getCount();
    
    @Override
    protected JComponent findSkinComponent(String id)
    {
        AbstractButton button = null;

        // A submenu id gets a menu whose button is recorded in itemNames, so the popup listener
        // methods below can map the invoking menu back to its id; other ids get a plain menu item.
        if (true == isSubMenu(id))
        {
            if (null == itemNames)
            {
                itemNames = new HashMap();
            }
            button = skinMenu.constructMenu(id, null, this, this);
            itemNames.put(button, id);
        }
        else
        {
            button = skinMenu.constructMenuItem(id, null, null, null, 0);
        }
        
        // A missing text is only logged; the button is still returned.
        if (button.getText() == null || button.getText().length() <= 0)
        {
            DebugLog.log(
                    "Menu item has not text: " + id, DebugLog.Level.INFO, false);
        }
        
        // The skin id becomes the action command, letting action listeners tell the items apart.
        button.setActionCommand(id);
        
        return button;
    }
    
    /**
     * Show the popup at the position of the caller.
     * @param target
     * 		The component where the popup shall be aligned.
     * @param x
     * @param y
     * @see JPopupMenu#show(Component, int, int)
     */
    public void showPopup(Component target, int x, int y)
    {
        // A submenu's popup is its parent's InstanceMenu, which opens on its own, so showing it
        // here is refused.
        if (this.popup instanceof InstanceMenu)
        {
            throw new IllegalStateException(
                "SubMenus are shown automatically.");
        }
        if (buttons.size() <= 0)
        {
            throw new IllegalStateException(
                "Menu is not loaded properly!");
        }
        
        // An empty popup, such as after a zero mask, is not shown at all.
        if (0 < popup.getComponents().length)
        {
            ((SkinPopupMenu) popup).show(target, x, y);
        }
    }
    
    public final void showContactPopup(ClientAPI api, int uid, MouseEvent event)
    {
        if (buttons.size() <= 0)
        {
            throw new IllegalStateException(
                "Menu is not loaded properly!");
        }
        if (uid <= 0)
        {
            throw new IllegalArgumentException(
                "Invalid uid: " + uid);
        }
        
        // Resetting the cache before reapplying the same mask forces a full rebuild; for example a
        // cached mask of 5 is rebuilt with items 0 and 2.
        int mask = visibleMask;
        visibleMask = -1; // invalidate
        setEnabledMask(mask);
        
        // When no item is visible a null menu is handed on instead of an empty popup.
        SkinPopupMenu menu = (0 < popup.getComponents().length) 
            ? (SkinPopupMenu) popup : null;
            
        api.performContactPopup(menu, uid, event);
    }
    
    @Override
    public void setEnabledMask(int mask)
    {
        // Off the event thread this only logs a warning and goes on.
        if (false == SwingUtilities.isEventDispatchThread())
        {
            DebugLog.log("NO Event Dispatch Thread", DebugLog.Level.WARNING, true);
        }
        if (null == popup)
        {
            createPopup();
        }
        if (mask == visibleMask)
        {
            return;
        }
        
        visibleMask = mask;
        boolean wasVisible = false;
        // An open popup is hidden while its items are replaced and reopened afterwards only if the
        // mask is non-zero.
        if (popup.isVisible())
        {
            wasVisible = true;
            popup.setVisible(false);
        }
        popup.removeAll();
        
        int bit = 1;
        boolean separatorPending = false;

        // Bit i of the mask selects item i; for example with ids A, separator, B and mask 0b101, A
        // is added, the separator is checked, then B is added.
        for (int i = 0; i < getCount(); i++)
        {
            boolean bitSet = (0 != (bit & mask));
            if (bitSet)
            {
                AbstractButton button = (AbstractButton) buttons.get(i);
                if (null != button)
                {
                    popup.add(button);
                    separatorPending = true;
                }
            }
            
            // A separator is added only after at least one added item and only if a later set bit
            // has a non-null button; in the example the lookahead finds B at j=2 and adds it, then
            // clears the pending flag so two separators never follow each other.
            if (true == isSeparator(getId(i)))
            {
                if (true == separatorPending)
                {
                    boolean addSeparator = false;

                    for (int j = i + 1; j < getCount(); j++)
                    {
                        boolean bitSet2 = (0 != ((1 << j) & mask));
                        if (bitSet2)
                        {
                            AbstractButton c = (AbstractButton) buttons.get(j);
                            if (null != c)
                            {
                                addSeparator = true;
                                break;
                            }

                            // Stop at the next separator
                            if (true == isSeparator(getId(j)))
                            {
                                break;
                            }
                        }
                    }
                    
                    if (true == addSeparator)
                    {
                        skinMenu.addSeparator(popup);
                        separatorPending = false;
                    }
                }
            }
            
            bit = bit << 1;
        }
        
        if (wasVisible)
        {
            // We don't show an empty popup
            if (0 != mask)
            {
                popup.setVisible(true);
                popup.revalidate();
                popup.repaint();
            }
        }
    }
    
    public void setItemStates(int mask)
    {
        if (false == SwingUtilities.isEventDispatchThread())
        {
            DebugLog.log("NO Event Dispatch Thread", DebugLog.Level.WARNING, true);
        }
        int bit = 1;
        // Bit i sets the state of button i, so only the first 32 buttons can be switched on; every
        // button must be an InstanceMenuItem for the cast.
        for (int i = 0; i < buttons.size(); i++)
        {
            InstanceMenuItem buttonItem 
                = (InstanceMenuItem) buttons.get(i);
            boolean bitSet = (0 != (bit & mask));
        
            buttonItem.setState(bitSet);
         
            bit = bit << 1;
        }
    }
    
    /**
     * Menu and cancel events need no handling; only the popup show and hide events below matter.
     */
    public void menuCanceled(MenuEvent e)
	{}
    
    public void menuDeselected(MenuEvent e)
	{}
    
    public void menuSelected(MenuEvent e)
	{}
        
    public void popupMenuCanceled(PopupMenuEvent e)
	{}
  
    /**
     * Detach the popup of submenus when its popup will be hidden.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        
        // The invoker of the closing popup is the submenu item, whose id is looked up in itemNames
        // to find the submenu to detach.
        JPopupMenu menu = (JPopupMenu) e.getSource();
        InstanceMenu parentMenu = (InstanceMenu) menu.getInvoker();
        String skinId = (String) itemNames.get(parentMenu);
        getSubMenu(skinId).setPopup((InstanceMenu) null);
    }
    
    /**
     * Attach the popup of submenus and update its mask when its popup will be shown.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        JPopupMenu menu = (JPopupMenu) e.getSource();
        InstanceMenu parentMenu = (InstanceMenu) menu.getInvoker();
        String skinId = (String) itemNames.get(parentMenu);
        // The parent's InstanceMenu becomes the submenu's popup, which resets its cached mask, so
        // the following setEnabledMask refills it.
        AbstractSkinMenu subMenu = getSubMenu(skinId);
        int mask = getSubMenuMask(skinId);

        subMenu.setPopup(parentMenu);
        subMenu.setEnabledMask(mask);
    }
}
