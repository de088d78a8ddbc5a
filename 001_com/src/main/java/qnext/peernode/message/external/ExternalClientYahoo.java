/*
 * Turns a Yahoo account's numeric status codes into skin strings, icons and status menu entries
 * for the peer menu, covering more away-type states than the MSN client. Each icon is fetched with
 * Skin.findImage on first request and cached in a static field that all instances share. getIcon
 * and getConnectionStatusText check getConnectionState() for 2 (connecting) before switching on
 * connection.getStatus(). getStatusText and getStatusIcon map a status passed in by the caller.
 * setGlobalState converts a global state code into a Yahoo status code and hands it to setStatus.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

/**
 * This class is a Yahoo specific implementation of the ExternalClient.
 */
public final class ExternalClientYahoo extends ExternalClient {
	/**
	 * Account icons for the account's own status, each null until first needed and then reused.
	 */
	private static ImageIcon accountOnlineIcon = null;
	private static ImageIcon accountOfflineIcon = null;
	private static ImageIcon accountConnectingIcon = null;
	private static ImageIcon accountBrbIcon = null;
	private static ImageIcon accountBusyIcon = null;
	private static ImageIcon accountNotAtHomeIcon = null;
	private static ImageIcon accountNotAtDeskIcon = null;
	private static ImageIcon accountNotInOfficeIcon = null;
	private static ImageIcon accountOnPhoneIcon = null;
	private static ImageIcon accountOnVacationIcon = null;
	private static ImageIcon accountAtLunchIcon = null;
	private static ImageIcon accountSteppedOutIcon = null;
	private static ImageIcon accountInvisibleIcon = null;
	private static ImageIcon accountAwayIcon = null;
	
	/**
	 * Per-status icons for getStatusIcon, cached the same way.
	 */
	private static ImageIcon stateOnlineIcon = null;
	private static ImageIcon stateOfflineIcon = null;
	private static ImageIcon stateBrbIcon = null;
	private static ImageIcon stateBusyIcon = null;
	private static ImageIcon stateNotAtHomeIcon = null;
	private static ImageIcon stateNotAtDeskIcon = null;
	private static ImageIcon stateNotInOfficeIcon = null;
	private static ImageIcon stateOnPhoneIcon = null;
	private static ImageIcon stateOnVacationIcon = null;
	private static ImageIcon stateAtLunchIcon = null;
	private static ImageIcon stateSteppedOutIcon = null;
	private static ImageIcon stateInvisibleIcon = null;
	private static ImageIcon stateAwayIcon = null;
	
	public static int getClientProtocol() { return 40; }
	
	public static String getClientProtocolName() { return "Yahoo"; }
	
	/**
	 * Code 2 gives connecting, 0 gives online and every other value gives offline. These are not
	 * connection status codes, so getIcon passes 1 for an offline connection.
	 */
	protected static ImageIcon getAccountIcon(Class clazz, int status) {
		switch (status) {
		case 2:
			if (accountConnectingIcon == null)
				accountConnectingIcon = Skin.findImage("Protocol.YAHOO.Account.Connecting");
			return accountConnectingIcon;
		case 0:
			if (accountOnlineIcon == null)
				accountOnlineIcon = Skin.findImage("Protocol.YAHOO.Account.Online");
			return accountOnlineIcon;
		default:
			if (accountOfflineIcon == null)
				accountOfflineIcon = Skin.findImage("Protocol.YAHOO.Account.Offline");
			return accountOfflineIcon;
		}
	}
	
	protected ExternalClientYahoo(ExternalProtocolManager manager, NodeDescriptor regNodeDesc, boolean uiSupport) {
		super(manager, regNodeDesc, uiSupport);
	}
	
	@Override
	protected String getConnectionStatusText() {
		// A connecting account always shows the connecting text, whatever status the connection
		// holds.
		if (getConnectionState() == 2)
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connecting");
		
		// Status 2 has no case here, so it falls to the available text, and status 3 reads as
		// idle.
		switch (connection.getStatus()) {
		case 0:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.offline");
		case 7:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.busy");
		case 5:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.onphone");
		case 6:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.atlunch");
		case 4:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.brb");
		case 3:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.idle");
		case 15:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.invisible");
		case 8:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.notathome");
		case 9:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.notatdesk");
		case 10:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.notinoffice");
		case 11:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.onvacation");
		case 12:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.steppedout");
		}
		
		// Unmatched codes, including 1 and 2, read as available rather than online.
		return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.available");
	}
	@Override
	protected String getStatusText(int status)
	{
		switch (status)
        {
		case 0:
			// Offline uses the shared key, while every other state uses a Yahoo-specific key.
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.state.Offline");
		case 3:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Idle");
		case 4:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.BRB");
		case 7:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Busy");
		case 8:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotAtHome");
		case 9:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotAtDesk");
		case 10:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.NotInOffice");
		case 5:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.OnPhone");
		case 11:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.OnVacation");
		case 6:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.AtLunch");
		case 12:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.SteppedOut");
		case 15:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Invisible");
		default:
			// Status 2 has no case, so it lands here with 1 and any other unknown code.
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.yahoo.state.Online");
        }
  }
	
	@Override
	protected void addMenuItems(InstanceMenu instanceMenu) {
		// Each command id is 1000 plus the status code used for the same label in the switches,
		// e.g. NotAtHome is status 8 and id 1008, and SteppedOut is 12 and 1012; Invisible pairs
		// 15 with 1015.
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Online", "???", manager.iconListener, instanceMenu, 1001);
		// Separators set Online apart from the away-type states, and those from Invisible.
		manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(instanceMenu);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.BRB", "???", manager.iconListener, instanceMenu, 1004);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Busy", "???", manager.iconListener, instanceMenu, 1007);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotAtHome", "???", manager.iconListener, instanceMenu, 1008);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotAtDesk", "???", manager.iconListener, instanceMenu, 1009);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.NotInOffice", "???", manager.iconListener, instanceMenu, 1010);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.OnPhone", "???", manager.iconListener, instanceMenu, 1005);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.OnVacation", "???", manager.iconListener, instanceMenu, 1011);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.AtLunch", "???", manager.iconListener, instanceMenu, 1006);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.SteppedOut", "???", manager.iconListener, instanceMenu, 1012);
		manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(instanceMenu);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.YAHOO.State.Invisible", "???", manager.iconListener, instanceMenu, 1015);
	}
	
	@Override
	protected ImageIcon getIcon() {
		// While connecting, the superclass provides the icon.
		if (getConnectionState() == 2)
			return super.getIcon();
		
		switch (connection.getStatus()) {
		case 0:
			// Connection status 0 means offline, which getAccountIcon expects as any code other
			// than 0 or 2, so 1 is passed.
			return getAccountIcon(getClass(), 1);
		case 7:
			if (accountBusyIcon == null)
				accountBusyIcon = Skin.findImage("Protocol.YAHOO.Account.Busy");
			return accountBusyIcon;
		case 5:
			if (accountOnPhoneIcon == null)
				accountOnPhoneIcon = Skin.findImage("Protocol.YAHOO.Account.OnPhone");
			return accountOnPhoneIcon;
		case 6:
			if (accountAtLunchIcon == null)
				accountAtLunchIcon = Skin.findImage("Protocol.YAHOO.Account.AtLunch");
			return accountAtLunchIcon;
		case 4:
			if (accountBrbIcon == null)
				accountBrbIcon = Skin.findImage("Protocol.YAHOO.Account.BRB");
			return accountBrbIcon;
			
		// Status 3 shows the away account icon even though its text reads idle.
		case 3:
			if (accountAwayIcon == null)
				accountAwayIcon = Skin.findImage("Protocol.YAHOO.Account.Away");
			return accountAwayIcon;
		case 15:
			if (accountInvisibleIcon == null)
				accountInvisibleIcon = Skin.findImage("Protocol.YAHOO.Account.Invisible");
			return accountInvisibleIcon;
		case 8:
			if (accountNotAtHomeIcon == null)
				accountNotAtHomeIcon = Skin.findImage("Protocol.YAHOO.Account.NotAtHome");
			return accountNotAtHomeIcon;
		case 9:
			if (accountNotAtDeskIcon == null)
				accountNotAtDeskIcon = Skin.findImage("Protocol.YAHOO.Account.NotAtDesk");
			return accountNotAtDeskIcon;
		case 10:
			if (accountNotInOfficeIcon == null)
				accountNotInOfficeIcon = Skin.findImage("Protocol.YAHOO.Account.NotInOffice");
			return accountNotInOfficeIcon;
		case 11:
			if (accountOnVacationIcon == null)
				accountOnVacationIcon = Skin.findImage("Protocol.YAHOO.Account.OnVacation");
			return accountOnVacationIcon;
		case 12:
			if (accountSteppedOutIcon == null)
				accountSteppedOutIcon = Skin.findImage("Protocol.YAHOO.Account.SteppedOut");
			return accountSteppedOutIcon;
		}
		
		// Status 1, status 2 and any unknown code show the online account icon via code 0.
		return getAccountIcon(getClass(), 0);
	}
	
	@Override
	protected ImageIcon getStatusIcon(int status)
	{
		switch (status)
        {
		// There is no case for status 2, so it gets the online state icon from the default branch.
		case 3:
			if (stateAwayIcon == null)
				stateAwayIcon = Skin.findImage("Protocol.YAHOO.State.Away");
			return stateAwayIcon;
		case 4:
			if (stateBrbIcon == null)
				stateBrbIcon = Skin.findImage("Protocol.YAHOO.State.BRB");
			return stateBrbIcon;
		case 0:
			if (stateOfflineIcon == null)
				stateOfflineIcon = Skin.findImage("Protocol.YAHOO.State.Offline");
			return stateOfflineIcon;
		case 7:
			if (stateBusyIcon == null)
				stateBusyIcon = Skin.findImage("Protocol.YAHOO.State.Busy");
			return stateBusyIcon;
		case 8:
			if (stateNotAtHomeIcon == null)
				stateNotAtHomeIcon = Skin.findImage("Protocol.YAHOO.State.NotAtHome");
			return stateNotAtHomeIcon;
		case 9:
			if (stateNotAtDeskIcon == null)
				stateNotAtDeskIcon = Skin.findImage("Protocol.YAHOO.State.NotAtDesk");
			return stateNotAtDeskIcon;
		case 10:
			if (stateNotInOfficeIcon == null)
				stateNotInOfficeIcon = Skin.findImage("Protocol.YAHOO.State.NotInOffice");
			return stateNotInOfficeIcon;
		case 5:
			if (stateOnPhoneIcon == null)
				stateOnPhoneIcon = Skin.findImage("Protocol.YAHOO.State.OnPhone");
			return stateOnPhoneIcon;
		case 11:
			if (stateOnVacationIcon == null)
				stateOnVacationIcon = Skin.findImage("Protocol.YAHOO.State.OnVacation");
			return stateOnVacationIcon;
		case 6:
			if (stateAtLunchIcon == null)
				stateAtLunchIcon = Skin.findImage("Protocol.YAHOO.State.AtLunch");
			return stateAtLunchIcon;
		case 12:
			if (stateSteppedOutIcon == null)
				stateSteppedOutIcon = Skin.findImage("Protocol.YAHOO.State.SteppedOut");
			return stateSteppedOutIcon;
		case 15:
			if (stateInvisibleIcon == null)
				stateInvisibleIcon = Skin.findImage("Protocol.YAHOO.State.Invisible");
			return stateInvisibleIcon;
		// Covers 1, 2 and any code not listed, all shown with the online icon.
		default:
			if (stateOnlineIcon == null)
				stateOnlineIcon = Skin.findImage("Protocol.YAHOO.State.Online");
			return stateOnlineIcon;
        }
  }
	
	@Override
	public void setGlobalState(int state, String message) {
		// Global state 0 maps to status 1, 1 to 9, 2 to 8, 3 and 4 to 7, and 5 to 4. For example,
		// global 1 sets status 9, which getStatusText shows with the NotAtDesk key. Other states
		// make no call.
		switch (state) {
		case 0:
			setStatus(1, message);
			break;
		case 1:
			setStatus(9, message);
			break;
		case 2:
			setStatus(8, message);
			break;
		case 3:
		case 4:
			setStatus(7, message);
			break;
		case 5:
			setStatus(4, message);
			break;
		}
	}
}
