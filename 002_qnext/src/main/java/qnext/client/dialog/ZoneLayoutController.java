/*
 * Connects the skin window's ZONE area to the layout tabs that the server context holds. The
 * constructor loads the background image and puts the tab container into the ZONE.content panel.
 * getSelectedTab maps the container's selected component back to its ZoneLayoutTab, and
 * parseAction and resetLayout act on that tab. refreshTab passes the tab's changed flag to the
 * skin as a state action.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;

import qnext.client.layout.ZoneLayoutTab;
import qnext.client.server.QNextServer;

/**
 * The layout editor's part of the main window: holds the zone layout tabs, the background image
 * the service panels draw on, and passes the window's ZONE actions to the selected tab. An action
 * names a ZoneLayoutTab action code ("ZONE:11" toggles the selected panel), or "close".
 */
public class ZoneLayoutController implements ApplicationCallback
{
	private QNextServer context;
	private SkinWindow window;
	private InstancePanel contentPanel = null;

	/** Drawn behind the service panels of a layout. */
	public ImageIcon backgroundImage = null;

	public ZoneLayoutController(QNextServer context, SkinWindow window)
	{
		this.context = context;
		this.window = window;
		backgroundImage = Skin.findImage("Layout.Background", true);
		contentPanel = (InstancePanel)window.findComponent("ZONE.content", InstancePanel.class, true);
		if (contentPanel != null)
		{
			contentPanel.setLayout(new BorderLayout());
			// If the content panel is missing, the tab container is never placed in the window.
			contentPanel.add(context.getLayoutTabs(), BorderLayout.CENTER);
		}
	}

	public SkinWindow getZoneContainer()
	{
		return window;
	}

	/**
	 * The selected layout tab, or null.
	 */
	public ZoneLayoutTab getSelectedTab()
	{
		Component selected = context.getLayoutTabs().getSelectedComponent();
		// Searches the member manager in order, matching each tab's panel to the selected
		// component by identity; returns null when nothing is selected or no tab matches.
		for (int i = 0; i < context.getMemberManager().count(); i++)
		{
			ZoneLayoutTab tab = context.getMemberManager().getItem(i);
			if (tab.getTabPanel() == selected) return tab;
		}
		return null;
	}

	/**
	 * Lays the tab out again and repaints it.
	 */
	public void refreshTab(ZoneLayoutTab tab)
	{
		Component panel = tab.getTabPanel();
		// Calling invalidate and then validate makes the layout be computed again before the
		// repaint.
		panel.invalidate();
		panel.validate();
		panel.repaint();
		// Sends "ZoneLayoutChanged=true" or "ZoneLayoutChanged=false" to tell the skin whether the
		// tab is changed.
		context.skin.performStateAction("ZoneLayoutChanged=" + tab.isChanged());
	}

	/**
	 * The editor's Close: closes the selected tab, as the "close" action does.
	 */
	public void resetLayout()
	{
		ZoneLayoutTab tab = getSelectedTab();
		if (tab != null) tab.registerTab();
	}

	public void parseAction(InstanceQuery query, String[] commands, int count)
	{
		if (count < 3) return;
		ZoneLayoutTab tab = getSelectedTab();
		// Without a selected tab every action is ignored, including "close".
		if (tab == null) return;
		if (commands[2].equalsIgnoreCase("close"))
		{
			tab.registerTab();
			return;
		}
		try
		{
			// The code is trimmed first, so " 11" reaches performAction as 11; a word that is not
			// a number is only logged.
			tab.performAction(Integer.parseInt(commands[2].trim()));
		}
		catch (NumberFormatException e)
		{
			System.err.println("Unknown layout action: " + commands[2]);
		}
	}
}
