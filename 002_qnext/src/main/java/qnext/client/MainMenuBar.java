/*
 * Builds the skinned File, Tools and Help menu bar and routes item clicks to client actions. Each
 * item is made by the skin menu with one of the ACTION_* ids. actionPerformed asks the skin menu
 * for the clicked item's id and passes it to performAction, which other code can also call
 * directly. The constructor places the bar in the skin instance's base component and sizes both to
 * fit the three menus. A focus listener on the main window closes any open menu when focus moves
 * to a skin frame or to no window.
 */
package qnext.client;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplicationFrame;
import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.client.about.AboutDialog;
import qnext.client.dialog.FeedbackDialog;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.prompt.RestartPrompt;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.settings.ClientSettings;
import qnext.client.url.OpenUrlDialog;
import qnext.client.user.ClientTreeNode;
import qnext.services.proxy.LiveZonePanelCalls;

public class MainMenuBar extends JMenuBar implements ActionListener, MenuListener, PopupMenuListener
{
    private static final String LIVE_ZONE_LIST_NAME = "MIZONELIST";
    
	/**
	 * performAction switches on these exact values. File items use 1xx, Tools items 3xx, Help
	 * items 4xx and the list views 5xx.
	 */
	public static final int ACTION_NEW_FRIEND			= 101;
	public static final int ACTION_MANAGE_SHARES		= 102;
	public static final int ACTION_OPEN					= 103;
	public static final int ACTION_TOGGLE_ALWAYS_ON_TOP	= 104;
	public static final int ACTION_PROPERTIES			= 105;
	public static final int ACTION_CLOSE				= 106;
	public static final int ACTION_EDIT_ACCOUNT			= 107;
	public static final int ACTION_EDIT_CONTACT			= 108;
	
	public static final int ACTION_OPTIONS				= 301;
	public static final int ACTION_SEARCH				= 302;
	public static final int ACTION_FEEDBACK				= 303;
	public static final int ACTION_CONNECTION			= 304;
	
	public static final int ACTION_ABOUT				= 401;
	public static final int ACTION_CONTENTS				= 402;
	public static final int ACTION_README				= 403;
	public static final int ACTION_QNEXT_WEB			= 404;
	public static final int ACTION_QUICK_START          = 405;
	
	public static final int ACTION_SHOW_FRIENDS			= 501;
	public static final int ACTION_SHOW_LAYOUT			= 502;
	
	/**
	 * Positions in menus[], in the same order as the constructor adds the menus to the bar.
	 */
	private final static int FILE_MENU_INDEX	= 0;
	private final static int TOOLS_MENU_INDEX	= 1;
	private final static int HELP_MENU_INDEX	= 2;
	private final static int MENU_COUNT			= 3;

	private QNextServer context			= null;
	private InstanceMenu menus[]	= new InstanceMenu[MENU_COUNT];
	
	/**
	 * Kept so the File popup handlers can update these items when the popup opens or closes.
	 */
	private InstanceMenuItem alwaysOnTopItem = null;
	private InstanceMenuItem propertiesItem = null;
	
	/**
	 * Created by the first Open action and reused after that.
	 */
	private OpenUrlDialog openDialog = null;
	
	
	public MainMenuBar (QNextServer ctx, InstanceQuery instance)
	{
		this.context = ctx;
		
		setOpaque (false);
		// If the MainMenu.Border property is missing, or finding the border fails, the bar gets a
		// null border.
		SkinBorder border = null;
		{
			String refName = ctx.skin.getProperty("MainMenu.Border");
			if (refName != null)
				try {
					FrameBorder refBorder = ctx.skin.findBorder(refName);
					border = new SkinBorder(refBorder);
				} catch (Exception e) {
				}
		}
		setBorder (border);
		
		SkinMenu skinMenu = ctx.skin.skinMenu;
		InstanceMenu menu;
		InstanceMenuItem menuItem;
		
		// File
		menu = createMenu2 ("Menu.Main.File");
		menu.add (createMenuItem (menu, "Menu.Main.File.New.Friend", ACTION_NEW_FRIEND));
		menu.add (createMenuItem (menu, "Menu.Main.File.Manage.Shares", ACTION_MANAGE_SHARES));
		menu.add (createMenuItem (menu, "Menu.Main.File.Open", ACTION_OPEN));
		
        skinMenu.addSeparator(menu);
		
		menu.add (createMenuItem (menu, "Menu.Main.File.Edit.Contact", ACTION_EDIT_CONTACT));
		menu.add (createMenuItem (menu, "Menu.Main.File.Edit.Account", ACTION_EDIT_ACCOUNT));
		
        skinMenu.addSeparator(menu);
        
	    menuItem = createMenuItem (menu, "Menu.Main.File.Properties", ACTION_PROPERTIES);
	    propertiesItem = menuItem;
	    menu.add (menuItem);

	    skinMenu.addSeparator(menu);
        
		menu.add (createMenuItem (menu, "Menu.Main.File.Close", ACTION_CLOSE));
		
		add (menu);
		menus [FILE_MENU_INDEX] = menu;
		
        // Tools
		menu = createMenu2 ("Menu.Main.Tools");
		menu.add (createMenuItem (menu, "Menu.Main.Tools.Search", ACTION_SEARCH));
		// The extension submenu is built once here, from the extensions present at this point.
		// createPopupMenu builds a fresh one on each call.
		menu.add (buildExtensionMenu());

        skinMenu.addSeparator(menu);

        menu.add (createMenuItem (menu, "Menu.Main.Tools.Connection", ACTION_CONNECTION));
		menu.add (createMenuItem (menu, "Menu.Main.Tools.Feedback", ACTION_FEEDBACK));
        
        skinMenu.addSeparator(menu);
        
        menu.add (createMenuItem (menu, "Menu.Main.Tools.Options", ACTION_OPTIONS));
		
		add (menu);
		menus [TOOLS_MENU_INDEX] = menu;
		
		// Help
		menu = createMenu2 ("Menu.Main.Help");
		menu.add (createMenuItem (menu, "Menu.Main.Help.Contents", ACTION_CONTENTS));
		menu.add (createMenuItem (menu, "Menu.Main.Help.QuickStart", ACTION_QUICK_START));

        skinMenu.addSeparator(menu);
        
		menu.add (createMenuItem (menu, "Menu.Main.Help.ReadMe", ACTION_README));
		menu.add (createMenuItem (menu, "Menu.Main.Help.QnextOnTheWeb", ACTION_QNEXT_WEB));

        skinMenu.addSeparator(menu);
		
		menu.add (createMenuItem (menu, "Menu.Main.Help.About", ACTION_ABOUT));
		
		add (menu);
		menus [HELP_MENU_INDEX] = menu;
		
		// add to fit instance menu component
		instance.getBaseComponent().add (this);
		
		// set the minimum size to contain everything
		Dimension size = new Dimension (0, 0);
		// Width is the sum of the menus' preferred widths and height is the largest of their
		// heights. Menus of 40x20, 45x20 and 38x22 give 123x22. The size goes to the base
		// component and, as strings, to the instance's component bounds. The bar then takes that
		// size at its origin.
		for (int i = 0; i < this.getComponentCount(); i++) {
		    Dimension dim = this.getComponent(i).getPreferredSize();
		    size.width += dim.width;
		    size.height = Math.max (dim.height, size.height);
		}
		instance.getBaseComponent().setSize (size);
		instance.getComponentBounds().setWidth (Integer.toString (size.width));
		instance.getComponentBounds().setHeight (Integer.toString (size.height));
		setLocation (0, 0);
		setSize (instance.getBaseComponent().getSize());
		validate();
		
		// All three menus entries are assigned before this listener is added, so menus[i] is set
		// whenever it runs.
		ctx.qnextApp.getWindow().addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
            }

            public void windowLostFocus(WindowEvent e) {
                // hide open menus when focus goes to no window or to a skin frame
                boolean nullishOpposite = (
                    e.getOppositeWindow() == null ||
                    e.getOppositeWindow() instanceof SkinFrame ||
                    e.getOppositeWindow() instanceof SkinApplicationFrame
                );

                // Hiding only the popup would leave its menu shown as selected, so the menu is
                // deselected too.
                if (nullishOpposite) {
                    for (int i = 0; i < menus.length; i++)
                        if (menus[i].getPopupMenu().isVisible()) {
                            menus[i].getPopupMenu().setVisible(false);
                            menus[i].setSelected(false);
                        }
                }
            }
		});
	}
	
	/**
	 * Moves the items of a newly built extension menu into a new skinned popup. Each pass removes
	 * index 0 from the temporary menu before adding that item, so the count drops by one until the
	 * menu is empty. Null components are dropped.
	 */
	public SkinPopupMenu createPopupMenu() {
	    SkinPopupMenu result = new SkinPopupMenu();
	    context.skin.skinMenu.initializePopup(result);
	    
	    InstanceMenu tmp = buildExtensionMenu();
	    while (tmp.getMenuComponentCount() > 0) {
	        Component c = tmp.getMenuComponent(0);
	        tmp.remove(0);
	        
	        if (c != null) result.add(c);
	    }
	    
	    return result;
	}
	
	/**
	 * Extension panel items come first. A separator follows only if any extension items were
	 * added, then the HTTP applications' menus. A failure in one extension or application is
	 * printed and skipped, so the rest still appear.
	 */
	public InstanceMenu buildExtensionMenu() {
        InstanceMenu result = createMenu2 ("Menu.Main.Tools.Extension");
        
        ServiceManager extensions = context.getLiveExtensions();
        for (int i = 0; i < extensions.size(); i++) {
            try {
                LiveZonePanelCalls.createPanelMenu((LiveZonePanel)extensions.get(i), result);
            } catch (Throwable erm) {
                erm.printStackTrace();
            }
        }
        
        if (result.getMenuComponentCount() > 0)
            context.skin.skinMenu.addSeparator(result);
        
        ServiceManager snowballs = context.getHttpApplications();
        for (int i = 0; i < snowballs.size(); i++) {
            try {
                ((HTTPApplication)snowballs.get(i)).createMenu(result);
            } catch (Throwable erm) {
                erm.printStackTrace();
            }
        }
        
        return result;
	}
    
    public void menuCanceled(MenuEvent e) {
        
    }
    public void menuDeselected(MenuEvent e) {
    
    }
    public void menuSelected(MenuEvent e) {
    
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {
        
    }
    /**
     * Closing the File popup enables Properties again. ACTION_PROPERTIES checks PropertyRegister
     * itself, so the enabled item does nothing while the register is disabled.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if ((e.getSource() instanceof JPopupMenu) && (JPopupMenu)e.getSource() == menus[FILE_MENU_INDEX].getPopupMenu()) {
            propertiesItem.setEnabled(true);
        }
    }
    /**
     * Each time the File popup opens, the always-on-top check state is copied from the native
     * setting. Properties is enabled only when PropertyRegister allows it.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if ((e.getSource() instanceof JPopupMenu) && (JPopupMenu)e.getSource() == menus[FILE_MENU_INDEX].getPopupMenu()) {
            if (alwaysOnTopItem != null)
                alwaysOnTopItem.setState(context.qnextApp.getNativeAlwaysOnTop());
            if (propertiesItem != null)
                propertiesItem.setEnabled(PropertyRegister.isEnabled());
        }
    }
	
	/**
	 * skinName picks the skin entry, and this object is passed as the listener together with the
	 * id that actionPerformed later recovers.
	 */
	private InstanceMenuItem createMenuItem (InstanceMenu menu, String skinName, int id)
	{
		return context.skin.skinMenu.constructMenuItem (skinName, "???", this, menu, id);
	}
	
	private InstanceMenu createMenu2 (String skinName)
	{
		return context.skin.skinMenu.constructMenu (skinName, "???", this, this);
	}
	
	
	/**
	 * The event source must be an InstanceMenuItem. The skin menu maps it back to the id it was
	 * built with, so the item itself, not its text, selects the action.
	 */
	public void actionPerformed (ActionEvent evt)
	{
		int id = context.skin.skinMenu.getMenuItemID ((InstanceMenuItem) evt.getSource());
		performAction (id, evt);
	}

    /**
     * @param id see MainMenuBar.ACTION_*
     */
	public void performAction (int id, ActionEvent evt)
	{
		// Ids without a case are ignored. ACTION_SHOW_FRIENDS and ACTION_SHOW_LAYOUT have no item
		// in this bar.
		switch (id) {
		case ACTION_OPEN:
			if (openDialog == null)
				openDialog = new OpenUrlDialog (context);
			openDialog.show();
			break;
		case ACTION_NEW_FRIEND:
			context.qnextApp.getUserTree().showProperties ((ClientTreeNode) null, (Window) null);
			break;
		case ACTION_CONTENTS:
			// url is declared in this case but is in scope for the whole switch, so the README and
			// web cases assign it without declaring it. The first two elements are empty, the
			// third carries the page token, and the array length is passed along.
			String url [] = {"", "", "%QNURL_CONTENTS%"};
			context.applicationBridge.applicationBrowser (url, url.length);
			break;
		case ACTION_ABOUT:
			new AboutDialog (context).showThenDispose();
			break;
		case ACTION_QUICK_START:
		    context.getQuickstart().show();
		    break;
		case ACTION_FEEDBACK:
			new FeedbackDialog (context).showFeedback();
			break;
		case ACTION_SEARCH:
			context.searchEngine.showWindow();
			break;
		case ACTION_OPTIONS:
			context.qnextApp.editOptions();
			break;
		case ACTION_PROPERTIES:
			if (PropertyRegister.isEnabled())
			    PropertyRegister.trigger();
			break;
		case ACTION_SHOW_FRIENDS:
			context.skin.performStateAction("ShowList=Friend");
			break;
		case ACTION_SHOW_LAYOUT:
			context.skin.performStateAction("ShowList=Layout");
			break;
		case ACTION_EDIT_ACCOUNT:
			context.qnextApp.editAccountProperties();
			break;
		case ACTION_EDIT_CONTACT:
			context.qnextApp.editContactSettings();
			break;
		case ACTION_TOGGLE_ALWAYS_ON_TOP:
			boolean alwaysOnTop = context.qnextApp.getNativeAlwaysOnTop();
			context.qnextApp.setNativeAlwaysOnTop(!alwaysOnTop);
			break;
		case ACTION_CONNECTION:
			// Nothing changes unless the restart is confirmed. The configure flag and proxy
			// settings are saved before the restart is requested.
			if (RestartPrompt.confirmRestart(context)) {
			    ClientSettings.getInstance().setConfigure(true);
			    ClientSettings.getInstance().saveProxyConfig(context, null);
			    context.applicationBridge.applicationRestart();
			}
			break;
		case ACTION_MANAGE_SHARES:
			context.qnextApp.manageQcasts(null);
			break;
		case ACTION_CLOSE:
            // A new controller and dialog are built each time Close is chosen.
            new ShutdownDialogController(context, context.getMainFrame()).show();
			break;
		case ACTION_README:
			url = new String [] {"", "", "%QNURL_README%"};
			context.applicationBridge.applicationBrowser (url, url.length);
			break;
		case ACTION_QNEXT_WEB:
			url = new String [] {"", "", "%QNURL_QNEXT%"};
			context.applicationBridge.applicationBrowser (url, url.length);
			break;
		}
	}

}
