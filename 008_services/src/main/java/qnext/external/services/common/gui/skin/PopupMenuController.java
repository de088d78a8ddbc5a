/*
 * Keeps a fixed list of skinned menu entries and rebuilds a popup from them according to an int
 * bitmask, where bit i shows entry i. Subclasses supply the entry keys and say which entries are
 * separators or submenus. Submenu entries are built as menus whose popup events come back to this
 * controller. The controller then hands the menu to the submenu's own controller and applies the
 * mask it gives for that key. applyMask remembers the last mask in activeMask, and setPopup and
 * showContactPopup reset it to -1 so the next call rebuilds.
 */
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

public abstract class PopupMenuController extends AbstractSkinMenu
	implements MenuListener, PopupMenuListener {

	protected static final int NO_SELECTION = -1;

	private JComponent popup;

	protected SkinMenu skinMenu;

	/**
	 * Maps each submenu component built here to its entry key, so popup events can tell which
	 * submenu opened; created on the first submenu.
	 */
	private Map menuIdsByInvoker;

	/**
	 * Mask last applied to the popup; -1 means none yet and makes the next applyMask rebuild
	 * unless that mask is itself -1.
	 */
	private int activeMask = -1;

	public PopupMenuController(SkinAPI skinApi) {
		this(skinApi, true);
	}

	protected PopupMenuController(SkinAPI api, boolean constructMenuComponents) {

		this.skinApi = api;
		this.skinMenu = api.getUtility().getSkinMenu();

		// With false, buildMenuItems is left for the subclass to call.
		if (true == constructMenuComponents) {
			buildMenuItems();
		}

	}

	private void createPopup() {
		popup = new SkinPopupMenu();
		skinMenu.initializePopup((SkinPopupMenu) popup);
	}

	protected boolean isSeparator(String menuId) {
	    return false;
	}

	protected boolean isSubMenu(String menuId) {
	    return false;
	}

    protected PopupMenuController findSubMenu(String subMenuId) {
	    return null;
	}

    protected int getMaskFor(String menuId) {
	    return 0;
	}

    public int getMask() {
        return getMaskFor(null);
    }

	public boolean isPopupVisible() {
		if (null != popup) {
			return popup.isVisible();
		} else {
			return false;
		}
	}

    /**
     * Used for submenus: the previous popup's children are cleared, then the new menu is adopted
     * and activeMask is reset so the next applyMask fills it.
     */
    protected void setPopup(InstanceMenu popup) {
		if (null != this.popup)
			this.popup.removeAll();
		this.popup = popup;
		activeMask = -1;
	}

	@Override
	protected abstract int getItemCount();

	@Override
	protected abstract String getItemKey(int itemIndex);

	@Override
    protected JComponent createMenuComponent(String menuKey) {
		JComponent component;
		if (true == isSubMenu(menuKey)) {
			if (null == menuIdsByInvoker)
				menuIdsByInvoker = new HashMap();
			// This controller is passed as the submenu's listener, which is how the
			// popupMenuWill... methods below receive its events.
			component = skinMenu.constructMenu(menuKey, null, this, this);
			menuIdsByInvoker.put(component, menuKey);
		} else {
			component = skinMenu.constructMenuItem(menuKey, null, null, null, 0);
		}

		// An entry without text is still added, with only a warning logged; its action command is
		// set to its key so handlers can tell which entry fired.
		if ((((AbstractButton)component).getText() == null) || 
			    (((AbstractButton)component).getText().length() <= 0)) {
			DebugLog.log("Menu item has not text: " + menuKey, DebugLog.LogLevel.WARNING,
					false);
		}
		
		((AbstractButton)component).setActionCommand(menuKey);
		return component;
	}

	/**
	 * Only a top-level controller shows its own popup, and an empty popup is not shown at all.
	 */
	public void showPopup(Component invoker, int x, int y) {
		if (popup instanceof InstanceMenu)
			throw new IllegalStateException(
					"SubMenus are shown automatically.");

		if (menuItems.size() <= 0)
			throw new IllegalStateException("Menu is not loaded properly!");

		if (0 < popup.getComponents().length)
			((SkinPopupMenu) popup).show(invoker, x, y);
	}

	public final void showContactPopup(ClientAPI connection, int uid,
			MouseEvent mouseEvent) {
		if (menuItems.size() <= 0)
			throw new IllegalStateException("Menu is not loaded properly!");

		if (uid <= 0)
			throw new IllegalArgumentException("Invalid uid: " + uid);

		// The current mask is re-applied after activeMask is reset, so the popup is rebuilt; an
		// empty popup is passed on as null.
		int mask = activeMask;
		activeMask = -1;
		applyMask(mask);

		connection.performContactPopup((0 < popup.getComponents().length) ? (SkinPopupMenu) popup
				: null, uid, mouseEvent);


	}

	@Override
	public void applyMask(int menuItemMask) {

		if (false == SwingUtilities.isEventDispatchThread())
			DebugLog.log("NO Event Dispatch Thread", 
			        DebugLog.LogLevel.ERROR, true);

		if (null == popup)
			createPopup();

		// Same mask as last time: the existing children are kept.
		if (menuItemMask == activeMask)
			return;

		activeMask = menuItemMask;

		// A visible popup is hidden while its children are replaced, and shown again only if the
		// new mask is non-zero.
		boolean wasVisible = false;
		if (popup.isVisible()) {
			wasVisible = true;
			popup.setVisible(false);
		}

		popup.removeAll();

		boolean separator = false;
		// m walks the bits 1, 2, 4 and so on; after 32 shifts it becomes zero, so only the first
		// 32 entries can be shown.
		for (int i = 0, m = 1; i < getItemCount(); i++, m <<= 1) {

			boolean visible = (0 != (m & menuItemMask)) ? true : false;

			if (true == visible) {
				AbstractButton uiItem = (AbstractButton) menuItems.get(i);
				if (null != uiItem) {
					popup.add(uiItem);
					// Records that an item was added since the start or the last separator, so no
					// separator leads the popup or doubles up.
					separator = true;
				}
			}

			// A separator key adds a line only when a later entry will be shown before the next
			// separator. With entries A, B, separator, C, mask 0b1011 gives A, B, line, C, while
			// mask 0b0011 gives A, B and no line.
			if ((true == isSeparator(getItemKey(i))) && true == separator) {

				boolean found = false;
				for (int j = i + 1; j < getItemCount(); j++) {

					visible = (0 != ((1 << j) & menuItemMask)) ? true : false;

					if (false == visible)
						continue;
					// A visible entry with no component whose key is a separator ends the search.
					if (null != (AbstractButton) menuItems.get(j)) {
						found = true;
						break;
					} else if (true == isSeparator(getItemKey(j)))
						break;
				}

				if (true == found) {
					skinMenu.addSeparator(popup);
					separator = false;
				}

			}

		}

		if ((true == wasVisible) && (0 != menuItemMask)) {
			popup.setVisible(true);
			popup.revalidate();
			popup.repaint();
		}

	}


	/**
	 * Bit i sets the state of entry i, and every entry is cast to InstanceMenuItem.
	 */
	public void setItemStates(int menuItemStates) {

		if (false == SwingUtilities.isEventDispatchThread())
			DebugLog.log("NO Event Dispatch Thread", DebugLog.LogLevel.ERROR,
					true);

		for (int i = 0, m = 1; i < menuItems.size(); i++, m <<= 1)
			((InstanceMenuItem) menuItems.get(i)).setState((0 != (m & menuItemStates)) ? true : false);

	}


	@Override
    public void menuCanceled(MenuEvent e) {}

	@Override
    public void menuDeselected(MenuEvent e) {}

	@Override
    public void menuSelected(MenuEvent e) {}

	@Override
    public void popupMenuCanceled(PopupMenuEvent e) {

	}

	@Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// The invoker of the closing popup is the submenu built in createMenuComponent; its
		// controller drops and clears that menu.
		InstanceMenu instanceMenu = (InstanceMenu) ((JPopupMenu)e.getSource()).getInvoker();
		PopupMenuController controller = findSubMenu((String) menuIdsByInvoker.get(instanceMenu));
		controller.setPopup((InstanceMenu)null);
	}

	@Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		InstanceMenu instanceMenu = (InstanceMenu)((JPopupMenu)e.getSource()).getInvoker();

		String menuKey = (String) menuIdsByInvoker.get(instanceMenu);
		PopupMenuController controller = findSubMenu(menuKey);
		// The mask comes from this controller for the submenu key, while the items come from the
		// submenu's own controller.
		int menuMask = getMaskFor(menuKey);
		controller.setPopup(instanceMenu);
		controller.applyMask(menuMask);

	}

}
