/*
 * Builds skin menu items and submenus by id and fills a shared popup with only those items whose
 * bit is set in an int mask, inserting separators between visible groups. Submenus are registered
 * so that, when one opens, the matching child MenuGroup receives the submenu as its popup and
 * fills it from getStateFor. openState remembers the last applied mask, so repeated calls with the
 * same mask do nothing. showContextPopup resets it to force a rebuild before handing the popup to
 * the client API.
 */
package qnext.external.services.common.gui.layout;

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
 * Convenience class managing a set of menu items
 * in conjunction with a View.
 * 
 * @see SkinnedView
 * @see SkinMenu
 **/

public abstract class MenuGroup 
	extends ComponentGroup 
	implements MenuListener, PopupMenuListener {

	/**
	 * Marker for no mask applied yet; used as a mask, its value -1 has every bit set.
	 */
	protected static final int NO_ITEM = -1;

    /*
     * This is the current open popup menu.
     */
    private JComponent popup;
    protected SkinMenu skinMenu;
    /**
     * Maps each constructed submenu to its id so the popup listener methods can find the child
     * group; created when the first submenu is built.
     */
    private Map menuKeys;
    private int openState = NO_ITEM;
    
    public MenuGroup(SkinAPI skinApi) {
        this(skinApi, true);
    }
        
    /**
     * The no-arg superclass constructor leaves host, ids and frame unset, which is why getSize,
     * getName and findComponent2 are overridden here. With loadImmediately, addAllComponents runs
     * inside this constructor and calls those overrides before any subclass field initializers
     * have run.
     */
    protected MenuGroup(SkinAPI skinApi, boolean loadImmediately) {
		super();
        this.skinApi = skinApi;
        skinMenu = skinApi.getUtility().getSkinMenu();
        if(true == loadImmediately)
            addAllComponents();
    }
    
    private void createPopup() {
        popup = new SkinPopupMenu();
        skinMenu.initializePopup((SkinPopupMenu)popup);
    }
    
    protected boolean isSeparator(String id) {
        return false;
    }
    
    protected boolean isSubMenu(String id) {
        return false;
    }
    
    protected MenuGroup getSubMenu(String id) {
        return null;
    }
    
    protected int getStateFor(String id) {
        return 0;
    }
    
    public int getDefaultState() {
        return getStateFor(null);
    }
    
    public boolean isPopupVisible() {
        if(null != popup)
            return popup.isVisible();
        else
            return false;
    }
    
    /**
     * Empties the previous popup and takes the given submenu, or null, as the new one; resetting
     * openState makes the next setEnabledStates rebuild it.
     */
    protected void setPopup(InstanceMenu instance) {
        if(null != popup)
            popup.removeAll();
        popup = instance;
        openState = NO_ITEM;
    }
    
    @Override
    protected abstract int getSize();
    @Override
    protected abstract String getName(int index);
        
    @Override
    protected JComponent findComponent2(String id) {
        Object item = null;
        if(true == isSubMenu(id)){
            if(null == menuKeys)
                menuKeys = new HashMap();
            // The group passes itself as both menu and popup listener, which is how
            // popupMenuWillBecomeVisible learns that this submenu is opening.
            item = skinMenu.constructMenu(id, null, this, this);
            menuKeys.put((InstanceMenu)item, id);
        }
        else
            item = skinMenu.constructMenuItem(id, null, null, null, 0);
        if(((AbstractButton)item).getText() == null || ((AbstractButton)item).getText().length() <= 0)
        	DebugLog.logAt("Menu item has not text: "+id, DebugLog.Level2.WARN, false);
        ((AbstractButton)item).setActionCommand(id);
        return (JComponent)item;
    }
    
    /**
	* Shows the popup menu at the given location.
	* 
	* @param where
	*            the control to which menu belongs
	* @param x
	*            is the x coordinate of the menu's location.
	* @param y
	*            is the y coordinate of the menu's location.
	* 
	*/        
    public void showPopup(Component where, int x, int y) {
        // Submenu groups are displayed by their parent menu. For a top-level group, the popup is
        // created by setEnabledStates and is shown only when it holds at least one component.
        if(popup instanceof InstanceMenu)
            throw new IllegalStateException("SubMenus are shown automatically.");
        else if(components.size() <= 0)
            throw new IllegalStateException("Menu is not loaded properly!");
        else if(0 < popup.getComponents().length)
            ((SkinPopupMenu)popup).show(where,x,y);
    }
        
    /**
     * Post the contact popup menu to the user.
     */
    public final void showContextPopup(
        ClientAPI clientApi,
        int contactID, 
        MouseEvent triggerEvent
        ){
    	
        if (components.size() <= 0)
            throw new IllegalStateException("Menu is not loaded properly!");
        else if (0 >= contactID)
            throw new IllegalArgumentException("Invalid uid: " + contactID);
        // Clearing openState defeats the same-mask shortcut so the popup is rebuilt; if no mask
        // was ever applied, -1 enables every item.
        int state = openState;
        openState = NO_ITEM;
        setEnabledStates(state);
        // An empty popup is passed as null.
        clientApi.performContactPopup(
            0 < popup.getComponents().length ? 
            (SkinPopupMenu) popup : null, 
            contactID, triggerEvent);
    }         
    
    @Override
    public void setEnabledStates(int bitsForStates) {
		if (false == SwingUtilities.isEventDispatchThread()) {
	        DebugLog.logAt("NO Event Dispatch Thread", DebugLog.Level2.INFO, true);
		}
        if(null == popup)
            createPopup();
        // Same mask as the current content: the popup already matches, so it is left untouched.
        if(bitsForStates == openState)
            return; // already open...
        else
            openState = bitsForStates;
        int index = 1;
        boolean hasVisibleItems = false;
        // The popup is hidden while its children are replaced, and it is shown again only if it
        // was visible and the mask is non-zero.
        boolean popupVisible = true == popup.isVisible();
        if(popupVisible)
            popup.setVisible(false);
        popup.removeAll();
        for(int i = 0; i < getSize(); i++) {
            boolean enabled = 0 != (index & bitsForStates);
            if(true == enabled) {
                AbstractButton item  = (AbstractButton)components.get(i);
                if(null != item) {
                    hasVisibleItems = true;
                    popup.add(item);
                }
            }
            String name = getName(i);
            // A separator after position i is added only when an item was added since the last
            // separator and a later position has its bit set. Example: mask 1011 with position 2 a
            // separator adds items 0 and 1, then a separator, then item 3; mask 0011 adds no
            // trailing separator.
            if(true == isSeparator(name) && true == hasVisibleItems){
                /*
                 * Look ahead for visible items.
                 */
                boolean moreVisibleItems = false;
                int iteration = i + 1;
                /*
                 * Do not check passed items in 
                 * the current menu.
                 */
                while(iteration < getSize()) {
                    // 1 << iteration is the bit for that position, matching index in the outer
                    // loop.
                    if(0 != ((1 << iteration) & bitsForStates)) {
                        AbstractButton larger = (AbstractButton)components.get(iteration);
                        if(null != larger) {
                            moreVisibleItems = true;
                            break;
                        }
                        else if(true == isSeparator(getName(iteration)))
                            break;
                    }
                    iteration++;
                }
                if(true == moreVisibleItems){
                    skinMenu.addSeparator(popup);
                    hasVisibleItems = false;
                }
            }
            index <<= 1;
        }
        if(true == popupVisible && 0 != bitsForStates) {
            popup.setVisible(true);
            popup.revalidate();
            popup.repaint();
        }
    }

	/*
	 * Sets the check state of each item from the given bits.
	 */
	public void setItemStates(int bitsForStates) {
		if (false == SwingUtilities.isEventDispatchThread()) {
	        DebugLog.logAt("NO Event Dispatch Thread", DebugLog.Level2.INFO, true);
		}
		// Every component must be an InstanceMenuItem; bit i sets the check state of the item at
		// position i.
		int index = 1;
		for (int i = 0; i < components.size(); i++) {
			boolean enabled = 0 != (index & bitsForStates);
			((InstanceMenuItem) components.get(i)).setState(enabled);
			index <<= 1;
		}
	}
	
    public void menuCanceled(MenuEvent e) {}
    public void menuDeselected(MenuEvent e) {}
    public void menuSelected(MenuEvent e) {}
    public void popupMenuCanceled(PopupMenuEvent event) {}
    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        // On close, the child group gives up the submenu; getSubMenu must return a group for every
        // submenu id.
        InstanceMenu source = (InstanceMenu)((JPopupMenu)event.getSource()).getInvoker();
        getSubMenu((String)menuKeys.get(source))
            .setPopup((InstanceMenu)null);
    }
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        InstanceMenu source = (InstanceMenu)((JPopupMenu)event.getSource()).getInvoker();
        String id = (String)menuKeys.get(source);
        MenuGroup subgroup = getSubMenu(id);
        // The child's mask comes from this group's getStateFor with the submenu id.
        int states = getStateFor(id);
        subgroup.setPopup(source);
        subgroup.setEnabledStates(states);
    }
}
