/*
 * Drives the Live content window. It binds the skin components, puts the server's zone tab
 * container in a scroll pane inside the content panel, and keeps the zone combo box, URL field,
 * previous/next buttons, search field and help pane matched to the selected tab. Tab changes and
 * connection errors call scheduleUpdate, which runs a ZoneRefresher on the event dispatch thread.
 * The refresher rebuilds the combo box from the tab titles and publishes skin state actions. While
 * the combo box is being rebuilt, updatingZones stops its listener from pushing those selections
 * back into the tabs. Skin actions arrive through parseAction and are handled only when
 * bindComponents found every required component.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import qnext.client.advertising.AdvertisePane;
import qnext.client.implement.LiveZonePanel;
import qnext.client.server.MenuListeners;
import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.client.url.UrlConnector.ConnectionListener;
import qnext.client.zone.ZoneExtension;
import qnext.gui.CustomTabbedPane.TabsChangedListener;
import qnext.services.proxy.LiveZonePanelCalls;

public final class LiveDialog implements ApplicationCallback, TabsChangedListener, ConnectionListener, ActionListener {
   private static final String CONTENT_KEY = "LiveContent";
	private QNextServer           context = null;
	private InstancePanel         advertisementPanel = null;
	private InstanceComboBox      zoneComboBox = null;
	private InstanceQuery         previousQuery = null;
	private InstanceQuery         nextQuery = null;
	private InstancePanel         contentPanel = null;
	private InstanceTextField     urlField = null;
	private InstanceLabel         statusLabel = null;
	private InstanceTextField     searchField = null;
	private InstanceTextPane      helpPane = null;
	private StatusControl         statusControl = null;
	/**
	 * This is true only when the advertisement panel, content panel, URL field, zone combo box and
	 * both navigation buttons were found. Until then, parseAction and ZoneRefresher.run return
	 * without doing anything.
	 */
	private boolean               ready = false;
	/**
	 * Starting at -1 makes the first refresh count as a change, because a real tab count is never
	 * negative.
	 */
	private int                   lastTabCount = -1;
	private int                   lastSelectedIndex = -1;
	/**
	 * Holds the panel shown at the last refresh. run and onZoneChanged compare it by identity, not
	 * with equals.
	 */
	private LiveZonePanel      currentPanel = null;
	private LiveDialog            self = this;
	private HelpPageDialog        helpNavigator = null;
	/**
	 * Set only while ZoneRefresher refills the combo box, so the combo box's action listener
	 * ignores the selections it makes.
	 */
	private boolean               updatingZones = false;
	private SkinWindow window;
	
/**
 * Creates a new instance of LiveDialog
 */
   public LiveDialog(QNextServer context,SkinWindow window) {
		this.context = context;
		this.window = window;
		ready = bindComponents(window);
	}
	
	public SkinWindow getWindow()
	{
		return this.window;
	}
	public void onStatusChanged(QNURL url,int reason) {}
	public void onComplete(QNURL url) {}
	/**
	 * A failed connection forces a refresh. It then shows the localized "live.error.connecting"
	 * text with %1 replaced by the URL's UID and %2 by its zone.
	 */
	public void onError(QNURL url,int error) {
		scheduleUpdate(true);
		showError(Toolbox.replaceAll(Toolbox.replaceAll(context.skin.findStringTableEntry("live.error.connecting"),"%1",Integer.toString(url.getUID())),"%2",url.getZone()));
	}

	/**
	 * The text is run through QNURL.paramDecode and opened with this object as the listener. Any
	 * exception forces a refresh and shows the exception message as an error.
	 */
	public void openUrl(String url) {
		try {
			context.urlFactory.openUrl(QNURL.paramDecode(url),this);
		} catch (Exception error) {
			scheduleUpdate(true);
			showError(error.getMessage());
		}
	}

   private boolean bindComponents(SkinWindow window) {
		// If the skin defines no minimum size, both dimensions default to 320.
		int minimumWidth = context.skin.resolveInteger("Content.Live.Minimum.Width",320);
		int minimumHeight = context.skin.resolveInteger("Content.Live.Minimum.Height",320);
		context.getZoneTabs().setMinimumSize(minimumWidth,minimumHeight);
		InstanceScrollPane scrollPane = context.skin.utility.createTemplateScrollPane("Default.ScrollPane",true);
		scrollPane.setViewportView(context.getZoneTabs());
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.setFocusable(false);
		advertisementPanel = (InstancePanel)window.findComponent("LIVE.advertisement",InstancePanel.class);
		if (advertisementPanel != null) {
			// The advertising pane loads the "URLSA" setting and is also registered as the
			// redirect layer's advertisement callback.
			AdvertisePane advertising = new AdvertisePane(context,context.urlSettings.getUrlOrDefault("URLSA"));
			advertisementPanel.setLayout(new BorderLayout());
			advertisementPanel.add(advertising,BorderLayout.CENTER);
			context.redirectLayer.setAdvertisementCallback(advertising);
		}
		helpPane = (InstanceTextPane)window.findComponent("LIVE.content.help",InstanceTextPane.class);
		InstanceQuery home = window.findComponent("LIVE.content.help.home");
		InstanceQuery backward = window.findComponent("LIVE.content.help.backward");
		InstanceQuery forward = window.findComponent("LIVE.content.help.forward");
		helpNavigator = new HelpPageDialog(context,helpPane,0,new InstanceQuery[] {home,backward,forward});
		contentPanel = (InstancePanel)window.findComponent("LIVE.content",InstancePanel.class);
		if (contentPanel != null) {
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(scrollPane,BorderLayout.CENTER);
		}
		zoneComboBox = (InstanceComboBox)window.findComponent("LIVE.zones",InstanceComboBox.class);
		if (zoneComboBox != null) {
			context.getZoneTabs().setChangeListener(this);
			// Picking combo item i selects tab i, but only outside a rebuild and when i is below
			// the tab count. With no tabs, the placeholder item sits at index 0 and 0 < 0 fails,
			// so it is ignored.
			zoneComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if ((!updatingZones) && (zoneComboBox.getSelectedIndex() < context.getZoneTabs().getTabCount())) {
						context.getZoneTabs().setSelectedIndex(zoneComboBox.getSelectedIndex());
					}
				}
			});
		}
		statusLabel = (InstanceLabel)window.findComponent("LIVE.status",InstanceLabel.class);
		if (statusLabel != null) {
			statusControl = new StatusControl(statusLabel);
			Color error = context.skin.resolveColor("Status.Error.Color",new Color(128,0,0));
			// Identity 2 is the error style, dark red by default; showError uses the same number.
			statusControl.registerIdentity(2,"error",error);
		}
		previousQuery = window.findComponent("LIVE.previous");
		nextQuery = window.findComponent("LIVE.next");
		searchField = (InstanceTextField)window.findComponent("LIVE.search",InstanceTextField.class);
		if (searchField != null) {
			// The trimmed text goes to the panel at the combo box's index under the key "search".
			// Blank text or no matching panel sends nothing, and the field is cleared in every
			// case.
			searchField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String criteria = searchField.getText().trim();
					if (criteria.length() > 0) {
						int index = zoneComboBox.getSelectedIndex();
						if ((index >= 0) && (context.getZoneManager().size() > 0)) {
							LiveZonePanel zoneInfo = context.getZoneManager().getPanel(index);
							if (zoneInfo != null) {
								Hashtable ht = new Hashtable();
								ht.put("search",criteria);
								LiveZonePanelCalls.setPanelSearchCriteria(zoneInfo,ht);
							}
						}
					}
					searchField.setText("");
				}
			});
		}
		urlField = (InstanceTextField)window.findComponent("LIVE.url",InstanceTextField.class);
		if (urlField != null) {
			urlField.setText("qn://");
			urlField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					openUrl(urlField.getText());
				}
			});
		}
		context.getZoneTabs().setContentBorderInsets(new Insets(0,0,0,0));
		// The help pane, status label and search field are optional here; only these six decide
		// readiness.
		return ((advertisementPanel != null) && (contentPanel != null) && (urlField != null) && (zoneComboBox != null) && (previousQuery != null) && (nextQuery != null));
	}

	/**
	 * The help page is refreshed only when the changed zone is the panel currently shown.
	 */
	public void onZoneChanged(ZoneExtension extension) {
		if (extension == currentPanel)
			helpNavigator.showLiveHelp(extension);
	}

	public void parseAction(InstanceQuery source,String arguments[],int argumentCount) {
		if ((argumentCount > 2) && (ready)) {
			// arguments[2] names the action. "favorites" and "history" return without effect, and
			// any other word falls through all branches.
			if (arguments[2].equalsIgnoreCase("home")) {
				context.getJavaHttpWrapper().setURL(context,context.urlSettings.getUrlOrDefault("URLWL"),context.skin.findStringTableEntry("http.live.welcome.url"),context.skin.findStringTableEntry("http.live.welcome.name"),true);
			} else if (arguments[2].equalsIgnoreCase("list")) {
				MenuListeners.attachMenu(context,source,1);
			} else if ((arguments[2].equalsIgnoreCase("favorites")) || (arguments[2].equalsIgnoreCase("history"))) {
				return; // ignored
			} else if (arguments[2].equalsIgnoreCase("help")) {
				if (argumentCount > 3) {
					if (arguments[3].equalsIgnoreCase("home"))
						helpNavigator.goToFirstPage();
					else if (arguments[3].equalsIgnoreCase("backward"))
						helpNavigator.goBack();
					else if (arguments[3].equalsIgnoreCase("forward"))
						helpNavigator.goForward();
				}
			} else if (arguments[2].equalsIgnoreCase("previous")) {
				// Previous and next move relative to the tab container's own selection, not the
				// combo box's.
				context.getZoneTabs().setSelectedIndex(context.getZoneTabs().getSelectedIndex()-1);
			} else if (arguments[2].equalsIgnoreCase("next")) {
				context.getZoneTabs().setSelectedIndex(context.getZoneTabs().getSelectedIndex()+1);
			} else if (arguments[2].equalsIgnoreCase("close")) {
				// The combo box index is used directly as the zone manager's panel index for
				// removal.
				int index = zoneComboBox.getSelectedIndex();
				if ((index >= 0) && (context.getZoneManager().size() > 0)) {
					LiveZonePanel zoneInfo = context.getZoneManager().getPanel(index);
					if (zoneInfo != null)
						context.getZoneManager().removePanel(zoneInfo);
				}
			}
		}
	}

	/**
	 * The steady status is cleared first, so the timed error message under identity 2 is the only
	 * text shown.
	 */
	public void showError(String message) {
		if (statusControl != null) {
			statusControl.setStatus("");
			statusControl.setTimedStatus(2,message);
		}
	}

	public void setStatus(String message) {
		if (statusControl != null)
			statusControl.setStatus(message);
	}

	/**
	 * The menu item's ID is its position p from buildZoneMenu, so choosing item p selects tab p.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		int zoneID = context.skin.skinMenu.getMenuItemID((InstanceMenuItem)actionEvent.getSource());
		context.getZoneTabs().setSelectedIndex(zoneID);
	}

	/**
	 * Builds one item per combo entry with the entry's position as its ID. The result is null only
	 * when the combo box is empty; with no tabs, the placeholder entry still gives a one-item
	 * menu.
	 */
	public SkinPopupMenu buildZoneMenu() {
		SkinPopupMenu rootMenu = new SkinPopupMenu();
		context.skin.skinMenu.initializePopup(rootMenu);
		int zoneCount = zoneComboBox.getItemCount();
		for (int p=0;p<zoneCount;p++)
			context.skin.skinMenu.constructMenuItem(null,zoneComboBox.getItemAt(p).toString(),this,rootMenu,p);
		return zoneCount == 0 ? null : rootMenu;
	}

/**
 * refreshes the zone controls on the event dispatch thread
*/
	public void scheduleUpdate(boolean force) {
		// On the dispatch thread the refresh runs at once; otherwise it is queued with
		// invokeLater. Any exception is silently dropped.
		ZoneRefresher refresher = new ZoneRefresher(force);
		try {
			if (EventQueue.isDispatchThread())
				refresher.run();
			else
				EventQueue.invokeLater(refresher);
		} catch (Exception e) {}
	}

   /**
    * A plain tab change does not force a refresh, so the refresh returns early when nothing
    * differs from the last one.
    */
   public void onTabsChanged() {
		scheduleUpdate(false);
	}

	private class ZoneRefresher implements Runnable {
		/**
		 * Despite its name, this flag forces the rebuild even when the tab count, selection and
		 * panel are unchanged.
		 */
		private boolean visible;

		public ZoneRefresher(boolean visible) {
			this.visible = visible;
		}

		public void run() {
		   if (!ready)
			   return;
			int tabCount = context.getZoneTabs().getTabCount();
			// The tab selection is clamped to the range -1 to tabCount-1. For example, 3 tabs with
			// index 5 gives 2, and 0 tabs gives -1.
			int selected = Math.min(Math.max(-1,context.getZoneTabs().getSelectedIndex()),tabCount-1);
			LiveZonePanel zoneInfo = null;
			if (selected >= 0)
				zoneInfo = context.getZoneManager().getPanel(selected);
			boolean updated = false;
			// unchanged since the last refresh: only rebuild when forced
			if ((selected != lastSelectedIndex) || (tabCount != lastTabCount) || (zoneInfo != currentPanel)) {
				updated = true;
			} else if (!visible)
				return;
			updatingZones = true;
			zoneComboBox.removeAllItems();
			for (int z=0;z<tabCount;z++) {
				ZoneItem item = new ZoneItem(context.getZoneTabs().getTitleAt(z));
				zoneComboBox.addItem(item);
			}
			// An index of -1 leaves the combo box with no selection.
			zoneComboBox.setSelectedIndex(selected);
			updatingZones = false;
			String name = context.skin.findStringTableEntry("live.content");
			String zoneURL = "qn://";
			boolean hasVoice = false;
			boolean hasSearch = false;
			if ((tabCount != 0) && (selected >= 0)) {
				if (zoneInfo != null) {
					name = LiveZonePanelCalls.getPanelTitle(zoneInfo);
					zoneURL = LiveZonePanelCalls.getPanelURL(zoneInfo);
					hasVoice = LiveZonePanelCalls.hasVoiceChat(zoneInfo);
					hasSearch = LiveZonePanelCalls.isSearchEnabled(zoneInfo);
				}
			} else if (tabCount == 0)
				zoneComboBox.addItem(context.skin.findStringTableEntry("live.no.zone.active"));
			urlField.setText(zoneURL);
			zoneComboBox.setEnabled(tabCount > 0);
			// Previous and next are enabled only when there are at least two tabs.
			nextQuery.getBaseComponent().setEnabled(tabCount > 1);
			previousQuery.getBaseComponent().setEnabled(tabCount > 1);
			searchField.getBaseComponent().setEnabled(hasSearch);
			// These values are saved so the next unforced refresh can tell whether anything
			// changed.
			lastTabCount = tabCount;
			lastSelectedIndex = selected;
			currentPanel = zoneInfo;
			// State actions such as "LiveContentActive=true" and the help page update are sent
			// only when something changed, not on a forced refresh of identical state.
			if (updated) {
				context.skin.performStateAction("LiveContentSearchEnabled=" + hasSearch);
				context.skin.performStateAction("LiveContentVoiceEnabled=" + hasVoice);
				context.skin.performStateAction("LiveContentActive=" + (tabCount > 0));
				helpNavigator.showLiveHelp(zoneInfo);
			}
		}
	}

	/**
	 * Wraps a tab title so the combo box displays it through toString.
	 */
	protected static class ZoneItem {
		String title;

		public ZoneItem(String title) {
			this.title = title;
		}

		public String toString() {
			return title;
		}
	}

}
