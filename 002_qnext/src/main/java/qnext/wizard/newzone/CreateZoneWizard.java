package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.client.dialog.AlertDialog;
import qnext.client.events.LocalZoneEvent;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.layout.GridPanel;
import qnext.client.server.ConnectionRegistry;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneExtension;
import qnext.services.proxy.PeerConfigurationHelper;
import qnext.services.proxy.PeerServiceCalls;

/**
 * Wizard which allows the user to create a new zone - from scratch or from an existing zone
 */
public final class CreateZoneWizard extends Wizard implements CreateWizard
{
	/**
	 * Size of both data arrays. Slot zero is the root service, so at most 39 selected services
	 * have a slot.
	 */
	private static final int MAX_SERVICES = 40;
	private static final int SIDE_LEFT = 0;
	private static final int SIDE_TOP = 1;
	private static final int SIDE_RIGHT = 2;
	private static final int SIDE_BOTTOM = 3;
	
	private QNextServer client;
	
	private InstanceImage headerIcon = null;
	private InstanceLabel headerLabel = null;
	
	// zone details
	private String zoneName = "";
	private String description = "";
	private String tags = "";
	
	/**
	 * Stored in slot zero of dataValues and serverDataValues, apart from the services in
	 * selectedServices.
	 */
	private PeerService selectedService = null; // root service of the zone
	private boolean searchActive = true;
	private boolean searchContent = true;
	private List selectedServices = Collections.synchronizedList(new ArrayList()); // all services selected
	/**
	 * Selected service at list position k uses slot k + 1, so the list and this array stay one
	 * apart.
	 */
	private String[] dataValues = new String[MAX_SERVICES]; // index zero for the root service, the others for the selected services
	private String[] serverDataValues = new String[MAX_SERVICES]; // index zero for the root service, the others for the selected services
	
	// existing zone the new zone is created from, or null if a new zone is created from scratch
	private Zone sourceZone;
	// if the user elects to cancel modifying the zone the wizard does not display
	private boolean cancelled = false;
	// index of the data currently read and written by the configuration plugins
	private int index = 0;
	// area left free by the services laid out so far
	private Rectangle freeArea = new Rectangle(0,0,100,100);
	
	// zone created by the wizard
	private Zone createdZone = null;

// -------------------------------------------------------------------------------------------------------------------------		
	public CreateZoneWizard(QNextServer client, Skin skin, JFrame frame, Zone sourceZone, String serviceIdentity2)
	{
		// The wizard is already built here, so an early return below still leaves a valid, hidden
		// dialog.
		super(skin, "CREATE_WIZARD", frame, skin.findStringTableEntry("qcast.wizard.create.title"), null, true);
		this.client = client;
		this.sourceZone = sourceZone;
		final SkinDialog skinFrame = (SkinDialog)getSkinFrame();
		
		try
		{
			findSkinComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} // end try/catch

		// if sourcing data from an existing zone need to copy the services from the zone into 
		// the new one being created.
		// first and foremost make sure that the zone migration is expected and confirm with the user before doing anything.
		if(sourceZone != null)
		{
			// Asks only when migration was not already expected. Declining sets cancelled, so
			// show() never displays the wizard.
			if(!sourceZone.isWizard()) 
			{
				if(!confirmZone(sourceZone.getName()))
				{
					cancelled = true;
					return;
				} // end if
			} // end if
			
			loadSourceZone();
		} // end if

		// place wizard in the middle of the screen
		Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centred horizontally; vertically at a third of the free space plus 20, which puts it
		// slightly above centre.
		skinFrame.setLocation(
			(screenSize.width - skinFrame.getSize().width)/2, 
			(screenSize.height - skinFrame.getSize().height)/3 + 20);
		
		// if a specific service is requested and found the user is presented with its configuration plugin, or with the
		// details page if the plugin presents no options. Otherwise the first page of the wizard is shown allowing users
		// to select services.
		if(serviceIdentity2 != null)
		{
			selectedService = (PeerService)client.getHostServices().lookup(serviceIdentity2);
			if(selectedService != null)
			{
				// Slot zero belongs to the requested root service, so its plugin must see index 0.
				// If the plugin shows no page, the wizard goes straight to the details.
				PeerConfiguration configuration = (PeerConfiguration)client.getHostConfigurations().lookup(getSelectedService().getConfigurationIdentification());
				setIndex(0);
				if((configuration == null) || !configuration.showWizardConfiguration(this, this))
					new DetailsPane(this).initialize();
				return;				
			} // end if
		} // end if
		
		// start with the service selection page
		new ServiceSelectionPane(this).initialize();
	} // end method

// -------------------------------------------------------------------------------------------------------------------------		
	private boolean confirmZone(String zoneName)
	{
		// Button 0 is "continue". Only that choice confirms, and any other result counts as
		// cancel.
		String buttonNames[] = { client.skin.findStringTableEntry("continue"), client.skin.findStringTableEntry("cancel") };
		String message = client.skin.findStringTableEntry("qcast.wizard.confirm.message");
		message = Toolbox.replaceAll(message, "%1", zoneName);
		
		// confirm user wants to create new zone
		int result = AlertDialog.doAlert(
			client,
			Skin.findImage("Common.Warning"),
			"notify",
			client.getMainFrame(),
			message,
			client.skin.findStringTableEntry("qcast.wizard.confirm.title"),
			buttonNames,
			0);
		
		return result == 0;
	}// end method confirmZone
	
// -------------------------------------------------------------------------------------------------------------------------		
	public void setHeader(String newHeader)
	{
		headerLabel.setText(newHeader);
	} // end method setHeader

	public void setHeaderIcon(ImageIcon newImage)
	{
		headerIcon.setIcon(newImage);
		// A new icon can change the header size, so the window is re-laid out.
		SkinWindow.updateSizedWindow(this.sizedWindow, false, false);
	} // end method setHeaderIcon
	
// -------------------------------------------------------------------------------------------------------------------------		
	private void loadSourceZone()
	{
		// start off by setting name, description and individually selectable options
		zoneName = sourceZone.getName();
		description = sourceZone.getAdvertisement().getDescription();
		tags = sourceZone.getAdvertisement().getKeywords();
		searchActive = sourceZone.getAdvertisement().isActive();
		searchContent = sourceZone.getAdvertisement().isContent();
		
		// module zero is always root service so find it and configure the rest of the services
		PeerServiceSession rootSession = sourceZone.getMainService(getClient());
		// Without a root session, selectedService stays null and slot zero stays empty.
		if(rootSession != null)
		{
			selectedService = (PeerService)client.getHostServices().lookup(rootSession.getName2());
			dataValues[0] = rootSession.getData();
			serverDataValues[0] = rootSession.getServerData();
		} // end if
		
		// dump in remaining services
		Object[] keys = sourceZone.getServices();
		for(int a = 0; a < keys.length; a++)
		{
			PeerServiceSession session = (PeerServiceSession)keys[a];
			PeerService service = (PeerService)getClient().getHostServices().lookup(session.getName2());
			// Services not hosted locally are dropped without notice.
			if(service == null) continue;

			PeerConfiguration configuration = (PeerConfiguration)getClient().getHostConfigurations().lookup(PeerServiceCalls.getServiceConfigurationIdentification(service));
			
			// cannot migrate unsupported components
			if((configuration == null) || (configuration.isSupportingService() == false)) continue;
			
			// don't add the selected service again, set during initialisation
			if(service == selectedService) continue;

			// addService ignores duplicates, so a service with several sessions is added only
			// once.
			addService(service);

			// data is stored one position after the service's list position, index zero belongs to the root service
			int slot = selectedServices.indexOf(service) + 1;
			dataValues[slot] = session.getData();
			serverDataValues[slot] = session.getServerData();
		} // end for
	} // end method loadSourceZone

// -------------------------------------------------------------------------------------------------------------------------		
	private void findSkinComponents() throws Exception
	{
		headerIcon = (InstanceImage)getSkinFrame().getSkinContentPane().findComponent("header.icon", InstanceImage.class);
		headerLabel = (InstanceLabel)getSkinFrame().getSkinContentPane().findComponent("header", InstanceLabel.class);
	} // end method findSkinComponents
	
// -------------------------------------------------------------------------------------------------------------------------	
	public void dispose()
	{
		// Releases references. The wizard is not meant to be reused after dispose.
		selectedServices.clear();
		selectedService = null;
		sourceZone = null;
		
		super.dispose();
	} // end method dispose

// -------------------------------------------------------------------------------------------------------------------------		
	public Zone showAndGetZone()
	{
		// Blocks while the wizard is open. Returns null when the migration was cancelled or the
		// wizard closed without finishing.
		show();
		return createdZone;
	} // end method showAndGetZone

// -------------------------------------------------------------------------------------------------------------------------		
	public void show()
	{
		// only show the wizard if the user did not cancel the migration
		if(!cancelled) 
		{
			// Returns once the dialog closes, then disposes it at once, so show is single use.
			super.show();
			dispose();
		} // end if
	} // end method show

// -------------------------------------------------------------------------------------------------------------------------		
	protected QNextServer getClient()
	{
		return client;
	} // end method getClient

// -------------------------------------------------------------------------------------------------------------------------		
	protected Zone getSourceZone()
	{
		return sourceZone;
	} // end method getSourceZone

// -------------------------------------------------------------------------------------------------------------------------		
	public boolean hasSourceZone()
	{
		return sourceZone != null;
	} // end method hasSourceZone
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected String getZoneName()
	{
		return zoneName;
	} // end method getZoneName

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setZoneName(String newZoneName)
	{
		zoneName = newZoneName;
	} // end method setZoneName

// -------------------------------------------------------------------------------------------------------------------------		
	protected void addService(PeerService service)
	{
		// Keeps the list free of duplicates; the order of addition is the list position used for
		// the data slot.
		if(!selectedServices.contains(service)) selectedServices.add(service);
	} // end method addService

// -------------------------------------------------------------------------------------------------------------------------		
	protected boolean containsService(PeerService service)
	{
		return selectedServices.contains(service);
	} // end method containsService
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected void removeService(PeerService service)
	{
		if(selectedServices.contains(service)) selectedServices.remove(service);
	} // end method removeService

// -------------------------------------------------------------------------------------------------------------------------		
	protected PeerService getService(int index)
	{
		// Any out of range index yields null instead of an exception.
		try
		{
			return (PeerService)selectedServices.get(index);
		} // end try
		catch(Exception e)
		{
			return null;
		} // end catch
	} // end method getService
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected int getServiceCount()
	{
		return selectedServices.size();
	} // end method getServiceCount

// -------------------------------------------------------------------------------------------------------------------------		
	protected PeerService getSelectedService()
	{
		return selectedService;
	} // end method getSelectedService

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setSelectedService(PeerService newSelectedService)
	{
		this.selectedService = newSelectedService;
	} // end method setSelectedService
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected String getDescription()
	{
		return description;
	} // end method getDescription

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setDescription(String newDescription)
	{
		description = newDescription;
	} // end method setDescription
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected String getTags()
	{
		return tags;
	} // end method getTags

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setTags(String newTags)
	{
		this.tags = newTags;
	} // end method setTags
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected boolean isSearchActive()
	{
		return searchActive;
	} // end method isSearchActive

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setSearchActive(boolean newSearchActive)
	{
		searchActive = newSearchActive;
	} // end method setSearchActive
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected boolean isSearchContent()
	{
		return searchContent;
	} // end method isSearchContent

// -------------------------------------------------------------------------------------------------------------------------		
	protected void setSearchContent(boolean newSearchContent)
	{
		searchContent = newSearchContent;
	} // end method setSearchContent
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected void clearFirstData()
	{
		// Forgets the root service's plugin data, as when a different root is picked.
		dataValues[0] = null;
		serverDataValues[0] = null;
	} // end method clearFirstData

// -------------------------------------------------------------------------------------------------------------------------		
	protected void clearOtherData()
	{
		// Forgets the data of all selected services while keeping slot zero.
		for(int a = 1; a < dataValues.length; a++) dataValues[a] = null;
		for(int a = 1; a < serverDataValues.length; a++) serverDataValues[a] = null;
	} // end method clearOtherData

// -------------------------------------------------------------------------------------------------------------------------		
	private String nonNull(String string)
	{
		// Plugins and sessions always receive "" instead of null.
		return string != null ? string : "";
	} // end method nonNull
	
// -------------------------------------------------------------------------------------------------------------------------	
	public String getData()
	{
		return nonNull(dataValues[index]);
	} // end method getData

// -------------------------------------------------------------------------------------------------------------------------	
	public void setData(String data)
	{
		dataValues[index] = data;
	} // end method setData
	
// -------------------------------------------------------------------------------------------------------------------------	
	public String getServerData()
	{
		return nonNull(serverDataValues[index]);
	} // end method getServerData

// -------------------------------------------------------------------------------------------------------------------------	
	public void setServerData(String data)
	{
		serverDataValues[index] = data;
	} // end method setServerData
	
// -------------------------------------------------------------------------------------------------------------------------		
	public void performNext()
	{
		// Plugin pages are shown with the wizard's own privileges, whatever code triggered the
		// next step.
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				switch(index)
				{
					// From the root plugin's page, the next page is the details page.
					case 0 : new DetailsPane(CreateZoneWizard.this).initialize(); break;
					default :
						// Index is the current list position + 1, so continuing at index moves on
						// to the next service; when none shows a page the details follow.
						if(!navigate(index, 1)) new DetailsPane(CreateZoneWizard.this).initialize();
						break;
				} // end switch
				
				return null;
			} // end method run
		}); // end doPrivileged
		
	} // end method performNext

// -------------------------------------------------------------------------------------------------------------------------		
	public void performBack()
	{
		switch(index)
		{
			case 0 : new ServiceSelectionPane(this).initialize(); break;
			// Index - 1 is the current service, so index - 2 is the previous one. At the first
			// service this goes below zero and falls through to the details page.
			default : if(!navigate(index - 2, -1)) new DetailsPane(this).initialize(); break;
		} // end switch
	} // end method performBack
	
// -------------------------------------------------------------------------------------------------------------------------		
	protected void setIndex(int layoutIndex)
	{
		this.index = layoutIndex;
	} // end method setIndex
	
// -------------------------------------------------------------------------------------------------------------------------		
	/**
	 * Walks the selected services from index in the given direction and calls PeerConfiguration.showWizardConfiguration()
	 * for each of them. Returns true as soon as a configuration page is shown, false if none was.
	 */
	protected boolean navigate(int index, int direction)
	{
		// Stops at either end of the list. Services whose plugin shows no page are skipped.
		while((index < getServiceCount()) && (index >= 0))
		{
			PeerService service = getService(index);
			Object alert = null;
			
			PeerConfiguration configuration = (PeerConfiguration)getClient().getHostConfigurations().lookup(service.getConfigurationIdentification());
			// Set before showing the plugin so its getData/setData reach slot position + 1.
			setIndex(index + 1);
			index += direction;
			
			// A missing configuration is treated as a page not shown.
			if((configuration != null) && (configuration.showWizardConfiguration(this, this))) return true;
		} // end while
		
		return false;
	} // end method navigate

// -------------------------------------------------------------------------------------------------------------------------		
	protected String getStatusText()
	{
		return ZoneExtension.buildUrl(client.getActiveAccountId(), getZoneName());
	} // end method getStatusText

// -------------------------------------------------------------------------------------------------------------------------		
	/**
	 * Layout approach.
	 * 
	 * Each service which requires a component is assigned to the side (top, bottom, left or right half) which its anchor
	 * covers most. 
	 * 
	 * Each time a component is placed on the left the x position of the free area is moved and its width corrected. On the 
	 * right only the width is corrected. Left and right sessions are collected so they can be clamped afterwards.
	 * 
	 * Each time a component is placed on the top the y position is moved and the height corrected, on the bottom only 
	 * the height is corrected.
	 */
	private void layoutServices(Zone zone, ArrayList componentSessions)
	{
		synchronized(selectedServices)
		{
			for(int a = 0; a < selectedServices.size(); a++)
			{
				PeerService service = (PeerService)selectedServices.get(a);
				PeerClient peerClient = (PeerClient)getClient().getHostClients().lookup(PeerServiceCalls.getServiceClientIdentification(service));
				PeerConfiguration configuration = (PeerConfiguration)getClient().getHostConfigurations().lookup(PeerServiceCalls.getServiceConfigurationIdentification(service));
				PeerServiceSession session = new PeerServiceSession(client, zone);
				session.setName2(PeerServiceCalls.getServiceIdentification(service));
				session.setClientName(PeerServiceCalls.getServiceClientIdentification(service));
				session.setClientVersion(PeerServiceCalls.getServiceClientVersion(service));
				// Local ids 1..n follow list order. The root service gets n + 1 in
				// layoutSelectedService.
				session.setLocalId(a + 1);
				session.setData(nonNull(dataValues[a + 1]));
				session.setServerData(nonNull(serverDataValues[a + 1]));
				java.awt.Insets rectangle = PeerConfigurationHelper.getConfigurationDefaultLocation(configuration);
				// Insets are read as x, y, width, height of the anchor rectangle, not as margins.
				Rectangle anchor = new Rectangle(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
				GridPanel.clampRectangle(anchor);
				// anchor is in normalized space absolute values conversion is done during load/display. 
				session.setAnchor(anchor);
				session.setService(client.findService(service.getIdentification()));
				zone.addService(session);
				
				// Services without a component keep their anchor and take no space from the free
				// area.
				if(peerClient.requiresComponent())
				{
					int side = SIDE_TOP;
					int interestArea = 0;
					// calculate region sizes which can accommodate the component
					Rectangle topRegion = new Rectangle(0, 0, 100, 50).intersection(anchor);
					int topArea = topRegion.width * topRegion.height;
					Rectangle bottomRegion = new Rectangle(0, 50, 100, 50).intersection(anchor);
					int bottomArea = bottomRegion.width * bottomRegion.height;
					// Ties favour top over bottom and vertical over horizontal, since a side must
					// be strictly larger to win. Example anchor (0,0,30,100): top 1500, bottom
					// 1500, left 3000 and right 0, so it goes left.
					if(bottomArea > topArea) { side = SIDE_BOTTOM; interestArea = bottomArea; }
					else interestArea = topArea;
					
					Rectangle leftRegion = new Rectangle(0, 0, 50, 100).intersection(anchor);
					int leftArea = leftRegion.width * leftRegion.height;
					if(leftArea > interestArea) { side = SIDE_LEFT; interestArea = leftArea; }
					
					Rectangle rightRegion = new Rectangle(50, 0, 50, 100).intersection(anchor);
					int rightArea = rightRegion.width * rightRegion.height;
					if(rightArea > interestArea) { side = SIDE_RIGHT; interestArea = rightArea; }
					
					// shrink the free area by the space taken on the chosen side
					switch(side)
					{
						case SIDE_LEFT : 
							
							// Keeps the right edge fixed while the left edge moves past the
							// anchor. Example: free (0,0,100,100), anchor (0,0,30,100) gives free
							// (30,0,70,100).
							int ex = freeArea.x + freeArea.width;
							freeArea.x = Math.max(freeArea.x, anchor.x + anchor.width);
							freeArea.width = ex - freeArea.x;
							// Left and right sessions are clamped vertically later, once top and
							// bottom have claimed their space.
							componentSessions.add(session);
							break;
							
						case SIDE_TOP :
							
							int ey = freeArea.y + freeArea.height;
							// Math.max keeps the free area from growing back when an anchor ends
							// above the current top edge.
							freeArea.y = Math.max(freeArea.y, anchor.y + anchor.height); 
							freeArea.height = ey - freeArea.y;
							break;
						
						case SIDE_RIGHT :
							
							// Right edge drawn back to the anchor's left edge. Example: free x 30,
							// anchor x 75 gives width 45.
							freeArea.width = Math.min(freeArea.width,  anchor.x - freeArea.x);
							componentSessions.add(session);
							break;
							
						case SIDE_BOTTOM :
							
							// Bottom edge drawn up to the anchor's top. Example: free y 20, anchor
							// y 80 gives height 60.
							freeArea.height = Math.min(freeArea.height, anchor.y - freeArea.y);
							break;
					} // end switch
				} // end if
			} // end for
		} // end synchronized
		
	} // end method layoutServices

// -------------------------------------------------------------------------------------------------------------------------		
	private void clampLayout(ArrayList componentSessions)
	{
		for(int a = 0; a < componentSessions.size(); a++)
		{
			PeerServiceSession session = (PeerServiceSession)componentSessions.get(a);
			Rectangle anchor = session.getAnchor();
			// Fits side components vertically into the free area left by top and bottom
			// components. Example: free y 20, height 60 and anchor y 0, height 100 give y 20,
			// height 60.
			anchor.y = Math.max(freeArea.y, anchor.y);
			int anchorMaxY = freeArea.y + freeArea.height;
			// Height is at least 1, even when the anchor lies wholly outside the free band.
			anchor.height = Math.max(Math.min(anchor.y + anchor.height, anchorMaxY) - anchor.y, 1);
			session.setAnchor(anchor);
		} // end for
	} // end method clampLayout

// -------------------------------------------------------------------------------------------------------------------------		
	private void layoutSelectedService(Zone zone)
	{
		PeerService service = getSelectedService();
		PeerClient peerClient = (PeerClient)getClient().getHostClients().lookup(PeerServiceCalls.getServiceClientIdentification(service));
		PeerConfiguration configuration = (PeerConfiguration)getClient().getHostConfigurations().lookup(PeerServiceCalls.getServiceConfigurationIdentification(service));
		PeerServiceSession session = new PeerServiceSession(client, zone);
		session.setName2(PeerServiceCalls.getServiceIdentification(service));
		session.setClientName(PeerServiceCalls.getServiceClientIdentification(service));
		session.setClientVersion(PeerServiceCalls.getServiceClientVersion(service));
		// Numbered after all selected services, which hold 1..n.
		session.setLocalId(selectedServices.size() + 1);
		session.setData(nonNull(dataValues[0]));
		session.setServerData(nonNull(serverDataValues[0]));
		// Shares the freeArea object, so clamping and later changes to the anchor also change
		// freeArea.
		Rectangle anchor = freeArea;
		GridPanel.clampRectangle(anchor);
		// anchor is in normalized space absolute values conversion is done during load/display. 
		session.setAnchor(anchor);
		// Fixed size comes from the root configuration; a missing configuration is not checked
		// here.
		Point size = configuration.getFixedSize();
		session.setWidth(size.x);
		session.setHeight(size.y);
		session.setService(client.findService(service.getIdentification()));
		zone.addService(session);
	} // end method layoutSelectedService
	
// -------------------------------------------------------------------------------------------------------------------------		
	/**
	 * Creates the zone from the collected details and services, replacing the source zone if there is one.
	 */
	protected void createZone()
	{
		// The status shows the zone's URL, built from the active account and the current name.
		setStatus(Toolbox.replaceAll(skin.findStringTableEntry("qcast.wizard.create"), "%1", getStatusText()));
		
		// the selected services are laid out around the free area, the root service takes what remains of it
		Zone zone = new Zone(client);
		// new zones always active to allow users to access it
		zone.setRestricted(false);
		zone.setName(zoneName);
		
		if(sourceZone != null)
		{
			// The new zone replaces the source zone under the same id. The source is taken out of
			// the local tree before the new zone is added.
			zone.setUid(sourceZone.getUid()); // take over the id of the source zone
			zone.setOffsets(sourceZone.getOffsets()); // keep the offsets of the source zone
			zone.setSourceZone(sourceZone);
			client.qnextApp.getLocalZoneTree().removeZone(sourceZone, false, false, false);
		} // end if
		else
			zone.setUid(client.getUserAccounts().getSelectedSession().getZones().allocateId());

		// register a connection for the zone unless one already exists for its id
		ConnectionRegistry connectionRegistry = client.connectionManager.getGroupTree();
		// A migrated zone keeps its id, so its connection may already be registered.
		if(connectionRegistry.findById(zone.getUid()) == null)
			connectionRegistry.addEntry(zone.getName(), zone.getUid());
			
		// set description, tags and searching
		zone.getAdvertisement().setDescription(description);
		zone.getAdvertisement().setKeywords(tags);
		zone.getAdvertisement().setActive(searchActive);
		zone.getAdvertisement().setContent(searchContent);
		ArrayList componentSessions = new ArrayList();
		
		// iterate services and configure
		layoutServices(zone, componentSessions);
		// perform a clamp on any components which need it
		clampLayout(componentSessions);
		
		// the selected service takes the remaining free area
		layoutSelectedService(zone);
		
		// add the zone to the zones of the active account
		client.getUserAccounts().getSelectedSession().getZones().addZone(zone);
		// Refreshed only after being added to the account, with all sessions in place.
		zone.register();
		
		// fire a local zone event for the new zone
		client.eventHandler.postEvent(new LocalZoneEvent(zone.getUid(), 0));
		
		// add wires for local peer
		UserAccount activeAccount = client.getUserAccounts().getSelectedSession();
		// The local peer must carry the zone before wires are distributed to all peers.
		activeAccount.getPeers().findNodeByType(activeAccount.getUid()).nodeOptions.addIdToNodes(zone.getUid(), false);
		// trigger wire distribution
		client.updateZoneAccess(client.getUserAccounts().getSelectedSession().getPeers().getWorldNode(), zone, true, false);
		// Configuration is written only after the zone, its sessions and wires are complete.
		client.writeConfig();
		
		createdZone = zone;
		
		// Hiding ends the blocking show(), so showAndGetZone returns createdZone.
		super.hide();
	} // end method createZone
}
