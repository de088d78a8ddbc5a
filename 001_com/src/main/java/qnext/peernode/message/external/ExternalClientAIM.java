/*
 * Supplies the AIM-specific look of an external protocol client: localized status strings, account
 * and state icons, the status menu, and the mapping from the program-wide global state to an AIM
 * status. Each lookup first checks whether the connection state is 2, then switches on the numeric
 * status of the connection or on the given state. Icons are loaded from the skin on first use and
 * cached in static fields, so all AIM client instances share one copy of each image.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientAIM extends ExternalClient
{
    private static ImageIcon onlineIcon = null;
    private static ImageIcon offlineIcon = null;
    private static ImageIcon connectingIcon = null;
    private static ImageIcon awayIcon = null;
    private static ImageIcon invisibleIcon = null;

    private static ImageIcon stateOnlineIcon = null;
    private static ImageIcon stateOfflineIcon = null;
    private static ImageIcon stateAwayIcon = null;
    private static ImageIcon stateInvisibleIcon = null;

    protected ExternalClientAIM(ExternalProtocolManager manager, NodeDescriptor nd, boolean connect)
    {
        super(manager, nd, connect);
    }

    @Override
    protected String getConnectionStatusText()
    {
        // A connection state of 2 is checked before the reported status, so it wins over any
        // status code the connection still holds.
        if (getConnectionState() == 2)
            return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connecting");
        // Status codes 0, 2, 3 and 15 have their own strings; every other code reads as online.
        switch (connection.getStatus())
        {
            case 0:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.offline");
            case 2:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.away");
            case 3:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.idle");
            case 15:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.invisible");
            default:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.online");
        }
    }

    @Override
    protected String getStatusText(int state)
    {
        // Uses the same code set as getConnectionStatusText but with per-protocol state keys,
        // except offline, which shares the generic key.
        switch (state)
        {
            case 0:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.state.Offline");
            case 2:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.aim.state.Away");
            case 3:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.aim.state.Idle");
            case 15:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.aim.state.Invisible");
            default:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.aim.state.Online");
        }
    }

    @Override
    protected void addMenuItems(InstanceMenu menu)
    {
        // The numbers 1001 and 1002 are passed to manager.iconListener along with the items, so
        // any change here must match what that listener expects.
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.AIM.State.Online", "???", manager.iconListener, menu, 1001);
        manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(menu);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.AIM.State.Away", "???", manager.iconListener, menu, 1002);
    }

    @Override
    protected ImageIcon getIcon()
    {
        // Defers to the parent class icon while the connection state is 2.
        if (getConnectionState() == 2)
            return super.getIcon();
        switch (connection.getStatus())
        {
            case 0:
                // Asks getAccountIcon for state 1, which falls to its default branch and returns
                // the offline image.
                return getAccountIcon(getClass(), 1);
            case 2:
            // Idle shares the away image.
            case 3:
                if (awayIcon == null)
                    awayIcon = Skin.findImage("Protocol.AIM.Account.Away");
                return awayIcon;
            case 15:
                if (invisibleIcon == null)
                    invisibleIcon = Skin.findImage("Protocol.AIM.Account.Invisible");
                return invisibleIcon;
            default:
                return getAccountIcon(getClass(), 0);
        }
    }

    @Override
    protected ImageIcon getStatusIcon(int state)
    {
        switch (state)
        {
            case 0:
                if (stateOfflineIcon == null)
                    stateOfflineIcon = Skin.findImage("Protocol.AIM.State.Offline");
                return stateOfflineIcon;
            case 2:
            case 3:
                if (stateAwayIcon == null)
                    stateAwayIcon = Skin.findImage("Protocol.AIM.State.Away");
                return stateAwayIcon;
            case 15:
                if (stateInvisibleIcon == null)
                    stateInvisibleIcon = Skin.findImage("Protocol.AIM.State.Invisible");
                return stateInvisibleIcon;
            default:
                if (stateOnlineIcon == null)
                    stateOnlineIcon = Skin.findImage("Protocol.AIM.State.Online");
                return stateOnlineIcon;
        }
    }

    /**
     * State 0 gives the online image, 2 the connecting image and any other value the offline
     * image; each is fetched from the skin on first use and reused afterwards.
     */
    protected static ImageIcon getAccountIcon(Class clazz, int state)
    {
        switch (state)
        {
            case 0:
                if (onlineIcon == null)
                    onlineIcon = Skin.findImage("Protocol.AIM.Account.Online");
                return onlineIcon;
            case 2:
                if (connectingIcon == null)
                    connectingIcon = Skin.findImage("Protocol.AIM.Account.Connecting");
                return connectingIcon;
            default:
                if (offlineIcon == null)
                    offlineIcon = Skin.findImage("Protocol.AIM.Account.Offline");
                return offlineIcon;
        }
    }

    /**
     * Protocol code 10 is the value ExternalHandler checks to choose the AIM message length limit.
     */
    public static int getClientProtocol()
    {
        return 10;
    }

    public static String getClientProtocolName()
    {
        return "AIM";
    }

    @Override
    public void setGlobalState(int state, String message)
    {
        // Global state 0 becomes status 1, and states 1 through 5 all become status 2; any other
        // value leaves the status unchanged.
        switch (state)
        {
            case 0:
                setStatus(1, message);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                setStatus(2, message);
                break;
        }
    }
}
