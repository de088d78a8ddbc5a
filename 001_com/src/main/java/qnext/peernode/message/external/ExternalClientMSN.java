/*
 * Turns an MSN account's numeric status codes into skin strings, icons and status menu entries for
 * the peer menu. Each icon is looked up with Skin.findImage the first time it is needed and then
 * kept in a static field, so all instances share one copy. getIcon and getConnectionStatusText
 * first check getConnectionState() for 2 (connecting) and then switch on connection.getStatus().
 * getStatusText and getStatusIcon instead work from a status that is passed in. setGlobalState
 * goes the other way, turning a global state code into an MSN status code for setStatus.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

/**
 * This class is an MSN specific implementation of the ExternalClient.
 */
public final class ExternalClientMSN extends ExternalClient {
	/**
	 * Account icons for the account's own status; each stays null until its first lookup and is
	 * reused after that.
	 */
	private static ImageIcon accountOnlineIcon = null;
	private static ImageIcon accountOfflineIcon = null;
	private static ImageIcon accountConnectingIcon = null;
	private static ImageIcon accountBusyIcon = null;
	private static ImageIcon accountBrbIcon = null;
	private static ImageIcon accountAwayIcon = null;
	private static ImageIcon accountOnPhoneIcon = null;
	private static ImageIcon accountAtLunchIcon = null;
	private static ImageIcon accountInvisibleIcon = null;
	
	/**
	 * Per-status icons returned by getStatusIcon, filled on first use in the same way.
	 */
	private static ImageIcon stateOnlineIcon = null;
	private static ImageIcon stateOfflineIcon = null;
	private static ImageIcon stateBusyIcon = null;
	private static ImageIcon stateBrbIcon = null;
	private static ImageIcon stateAwayIcon = null;
	private static ImageIcon stateOnPhoneIcon = null;
	private static ImageIcon stateAtLunchIcon = null;
	private static ImageIcon stateInvisibleIcon = null;
	
	public static int getClientProtocol() { return 30; }
	
	public static String getClientProtocolName() { return "MSN"; }
	
	/**
	 * Code 2 gives the connecting icon, 0 the online icon and every other value the offline icon.
	 * These codes differ from the connection status codes, where 0 means offline, so getIcon
	 * passes 1 to get the offline icon.
	 */
	protected static ImageIcon getAccountIcon(Class clazz, int status) {
		switch (status) {
		case 2:
			if (accountConnectingIcon == null)
				accountConnectingIcon = Skin.findImage("Protocol.MSN.Account.Connecting");
			return accountConnectingIcon;
		case 0:
			if (accountOnlineIcon == null)
				accountOnlineIcon = Skin.findImage("Protocol.MSN.Account.Online");
			return accountOnlineIcon;
		default:
			if (accountOfflineIcon == null)
				accountOfflineIcon = Skin.findImage("Protocol.MSN.Account.Offline");
			return accountOfflineIcon;
		}
	}
	
	protected ExternalClientMSN(ExternalProtocolManager manager, NodeDescriptor regNodeDesc, boolean uiSupport) {
		super(manager, regNodeDesc, uiSupport);
	}
	
	@Override
	protected void addMenuItems(InstanceMenu instanceMenu) {
		// Each command id is 1000 plus the status code that the switches below use for the same
		// label; for example Busy is status 7 and id 1007, and AppearOffline matches Invisible 15
		// with id 1015.
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Online", "???", manager.iconListener, instanceMenu, 1001);
		// Separators set online apart from the away-type states, and those from appear offline.
		manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(instanceMenu);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Busy", "???", manager.iconListener, instanceMenu, 1007);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.BRB", "???", manager.iconListener, instanceMenu, 1004);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.Away", "???", manager.iconListener, instanceMenu, 1002);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.OnPhone", "???", manager.iconListener, instanceMenu, 1005);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.AtLunch", "???", manager.iconListener, instanceMenu, 1006);
		manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(instanceMenu);
		manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.MSN.State.AppearOffline", "???", manager.iconListener, instanceMenu, 1015);
	}
	
	@Override
	protected String getConnectionStatusText() {
		// Connection state 2 takes precedence over whatever status the connection reports.
		if (getConnectionState() == 2)
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connecting");
		
		// Status 3 has no case here, so it falls through to the online text even though
		// getStatusText labels it Idle.
		switch (connection.getStatus()) {
		case 2:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.away");
		case 0:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.offline");
		case 15:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.invisible");
		case 7:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.busy");
		case 5:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.onphone");
		case 6:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.atlunch");
		case 4:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.brb");
		}
		
		// Reached for status 1, status 3 and any code not listed above.
		return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.online");
	}
	@Override
	protected String getStatusText(int status)
	{
		switch (status)
        {
		case 0:
			// Offline uses a shared key rather than an MSN-specific one, unlike the other states.
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.state.Offline");
		case 3:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.Idle");
		case 4:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.BRB");
		case 2:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.Away");
		case 7:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.Busy");
		case 5:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.OnPhone");
		case 6:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.AtLunch");
		case 15:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.Invisible");
		default:
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.msn.state.Online");
        }
  }
	
	@Override
	protected ImageIcon getIcon() {
		// While connecting, the superclass supplies the icon.
		if (getConnectionState() == 2)
			return super.getIcon();
		
		switch (connection.getStatus()) {
		case 2:
			if (accountAwayIcon == null)
				accountAwayIcon = Skin.findImage("Protocol.MSN.Account.Away");
			return accountAwayIcon;
		case 0:
			// Connection status 0 is offline, and getAccountIcon treats 1 as offline, hence the
			// argument 1.
			return getAccountIcon(getClass(), 1);
		case 15:
			if (accountInvisibleIcon == null)
				accountInvisibleIcon = Skin.findImage("Protocol.MSN.Account.Invisible");
			return accountInvisibleIcon;
		case 7:
			if (accountBusyIcon == null)
				accountBusyIcon = Skin.findImage("Protocol.MSN.Account.Busy");
			return accountBusyIcon;
		case 5:
			if (accountOnPhoneIcon == null)
				accountOnPhoneIcon = Skin.findImage("Protocol.MSN.Account.OnPhone");
			return accountOnPhoneIcon;
		case 6:
			if (accountAtLunchIcon == null)
				accountAtLunchIcon = Skin.findImage("Protocol.MSN.Account.AtLunch");
			return accountAtLunchIcon;
		case 4:
			if (accountBrbIcon == null)
				accountBrbIcon = Skin.findImage("Protocol.MSN.Account.BRB");
			return accountBrbIcon;
		}

		// Any other status, such as 1 or 3, shows the online account icon by way of code 0.
		return getAccountIcon(getClass(), 0);
	}
	
	@Override
	protected ImageIcon getStatusIcon(int status)
	{
		switch (status)
        {
		// Status 3 shares the away icon with status 2, so Idle and Away look the same.
		case 2:
		case 3:
			if (stateAwayIcon == null)
				stateAwayIcon = Skin.findImage("Protocol.MSN.State.Away");
			return stateAwayIcon;
		case 4:
			if (stateBrbIcon == null)
				stateBrbIcon = Skin.findImage("Protocol.MSN.State.BRB");
			return stateBrbIcon;
		case 0:
			if (stateOfflineIcon == null)
				stateOfflineIcon = Skin.findImage("Protocol.MSN.State.Offline");
			return stateOfflineIcon;
		case 7:
			if (stateBusyIcon == null)
				stateBusyIcon = Skin.findImage("Protocol.MSN.State.Busy");
			return stateBusyIcon;
		case 5:
			if (stateOnPhoneIcon == null)
				stateOnPhoneIcon = Skin.findImage("Protocol.MSN.State.OnPhone");
			return stateOnPhoneIcon;
		case 6:
			if (stateAtLunchIcon == null)
				stateAtLunchIcon = Skin.findImage("Protocol.MSN.State.AtLunch");
			return stateAtLunchIcon;
		case 15:
			if (stateInvisibleIcon == null)
				stateInvisibleIcon = Skin.findImage("Protocol.MSN.State.Invisible");
			return stateInvisibleIcon;
		default:
			if (stateOnlineIcon == null)
				stateOnlineIcon = Skin.findImage("Protocol.MSN.State.Online");
			return stateOnlineIcon;
        }
  }
	
	@Override
	public void setGlobalState(int state, String message) {
		// Global state 0 maps to status 1, 1 and 2 map to 2, 3 and 4 map to 7, and 5 maps to 4;
		// for example, global 4 calls setStatus(7, message). Any other state makes no call and
		// leaves the status as it was.
		switch (state) {
		case 0:
			setStatus(1, message);
			break;
		case 1:
		case 2:
			setStatus(2, message);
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
