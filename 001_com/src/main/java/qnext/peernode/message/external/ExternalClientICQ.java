/*
 * Supplies the ICQ-specific look of an external protocol client: localized status strings, account
 * and state icons, the status menu, and the mapping from the program-wide global state to an ICQ
 * status. It follows the same pattern as the AIM client but knows more statuses, with codes 2, 14,
 * 15, 16 and 17 each getting their own string and images. Connection state 2 is checked before the
 * reported status. Every image is fetched from the skin once and kept in static fields shared by
 * all ICQ instances.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

public final class ExternalClientICQ extends ExternalClient
{
    /**
     * Account icons reflect the current connection status, while the state icons below are keyed
     * by a status code passed in, so the two sets are cached separately.
     */
    private static ImageIcon connectingAccountIcon = null;
    private static ImageIcon onlineAccountIcon = null;
    private static ImageIcon offlineAccountIcon = null;
    private static ImageIcon awayAccountIcon = null;
    private static ImageIcon dndAccountIcon = null;
    private static ImageIcon naAccountIcon = null;
    private static ImageIcon invisibleAccountIcon = null;
    private static ImageIcon occupiedAccountIcon = null;

    private static ImageIcon stateOnlineIcon = null;
    private static ImageIcon stateOfflineIcon = null;
    private static ImageIcon stateAwayIcon = null;
    private static ImageIcon stateDndIcon = null;
    private static ImageIcon stateNaIcon = null;
    private static ImageIcon stateInvisibleIcon = null;
    private static ImageIcon stateOccupiedIcon = null;

    protected ExternalClientICQ(ExternalProtocolManager manager, NodeDescriptor nd, boolean connect)
    {
        super(manager, nd, connect);
    }

    /**
     * State 0 yields the online image, 2 the connecting image and anything else the offline image,
     * each loaded on first request and cached.
     */
    protected static ImageIcon getAccountIcon(Class clazz, int state)
    {
        switch (state)
        {
            case 0:
                if (onlineAccountIcon == null)
                    onlineAccountIcon = Skin.findImage("Protocol.ICQ.Account.Online");
                return onlineAccountIcon;
            case 2:
                if (connectingAccountIcon == null)
                    connectingAccountIcon = Skin.findImage("Protocol.ICQ.Account.Connecting");
                return connectingAccountIcon;
            default:
                if (offlineAccountIcon == null)
                    offlineAccountIcon = Skin.findImage("Protocol.ICQ.Account.Offline");
                return offlineAccountIcon;
        }
    }

    @Override
    protected String getConnectionStatusText()
    {
        // A connection state of 2 overrides the reported status, so the connecting text is shown.
        if (getConnectionState() == 2)
        {
            return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connecting");
        }
        // Codes 0, 2, 14, 15, 16 and 17 map to their own entries; any other code, such as 1, falls
        // to the online text.
        switch (connection.getStatus())
        {
            case 0:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.offline");
            case 2:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.away");
            case 14:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.dnd");
            case 15:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.invisible");
            case 16:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.na");
            case 17:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.occupied");
            default:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.online");
        }
    }

    @Override
    protected String getStatusText(int state)
    {
        // Offline uses the generic state key while the rest use ICQ keys. The default uses the key
        // protocol.icq.state.user.Online, which differs in shape from the AIM default key.
        switch (state)
        {
            case 0:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.state.Offline");
            case 2:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.Away");
            case 14:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.DND");
            case 15:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.Invisible");
            case 16:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.NA");
            case 17:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.Occupied");
            default:
                return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.icq.state.user.Online");
        }
    }

    @Override
    protected ImageIcon getIcon()
    {
        // While the connection state is 2, the parent class supplies the icon.
        if (getConnectionState() == 2)
            return super.getIcon();
        switch (connection.getStatus())
        {
            case 0:
                // Requesting account state 1 lands in the default branch of getAccountIcon and
                // returns the offline image.
                return getAccountIcon(getClass(), 1);
            case 2:
                if (awayAccountIcon == null)
                    awayAccountIcon = Skin.findImage("Protocol.ICQ.Account.Away");
                return awayAccountIcon;
            case 14:
                if (dndAccountIcon == null)
                    dndAccountIcon = Skin.findImage("Protocol.ICQ.Account.DND");
                return dndAccountIcon;
            case 15:
                if (invisibleAccountIcon == null)
                    invisibleAccountIcon = Skin.findImage("Protocol.ICQ.Account.Invisible");
                return invisibleAccountIcon;
            case 16:
                if (naAccountIcon == null)
                    naAccountIcon = Skin.findImage("Protocol.ICQ.Account.NA");
                return naAccountIcon;
            case 17:
                if (occupiedAccountIcon == null)
                    occupiedAccountIcon = Skin.findImage("Protocol.ICQ.Account.Occupied");
                return occupiedAccountIcon;
            default:
                // Every status not listed here, including 1, shows the online account image.
                return getAccountIcon(getClass(), 0);
        }

    }

    @Override
    protected ImageIcon getStatusIcon(int state)
    {
        // Unlike AIM, each of away, DND, invisible, NA and occupied has its own state image;
        // unknown codes fall back to the online image.
        switch (state)
        {
            case 0:
                if (stateOfflineIcon == null)
                    stateOfflineIcon = Skin.findImage("Protocol.ICQ.State.Offline");
                return stateOfflineIcon;
            case 2:
                if (stateAwayIcon == null)
                    stateAwayIcon = Skin.findImage("Protocol.ICQ.State.Away");
                return stateAwayIcon;
            case 14:
                if (stateDndIcon == null)
                    stateDndIcon = Skin.findImage("Protocol.ICQ.State.DND");
                return stateDndIcon;
            case 15:
                if (stateInvisibleIcon == null)
                    stateInvisibleIcon = Skin.findImage("Protocol.ICQ.State.Invisible");
                return stateInvisibleIcon;
            case 16:
                if (stateNaIcon == null)
                    stateNaIcon = Skin.findImage("Protocol.ICQ.State.NA");
                return stateNaIcon;
            case 17:
                if (stateOccupiedIcon == null)
                    stateOccupiedIcon = Skin.findImage("Protocol.ICQ.State.Occupied");
                return stateOccupiedIcon;
            default:
                if (stateOnlineIcon == null)
                    stateOnlineIcon = Skin.findImage("Protocol.ICQ.State.Online");
                return stateOnlineIcon;
        }
    }

    @Override
    protected void addMenuItems(InstanceMenu menu)
    {
        // Each item id is 1000 plus the status code used for the same label elsewhere in this
        // class, e.g. 1016 for NA and 1014 for DND. The ids go to manager.iconListener with each
        // item.
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Online", "???", manager.iconListener, menu, 1001);
        manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(menu);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Away", "???", manager.iconListener, menu, 1002);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.NA", "???", manager.iconListener, menu, 1016);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Occupied", "???", manager.iconListener, menu, 1017);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.DND", "???", manager.iconListener, menu, 1014);
        // The separators split the menu into three groups: online, the away-type statuses, and
        // invisible.
        manager.getPeerMenu().skin.getSkin().skinMenu.addSeparator(menu);
        manager.getPeerMenu().skin.getSkin().skinMenu.constructMenuItem("Menu.ICQ.State.Invisible", "???", manager.iconListener, menu, 1015);
    }

    /**
     * Protocol code 20 is the value ExternalHandler maps to a 450-character message limit.
     */
    public static int getClientProtocol()
    {
        return 20;
    }

    public static String getClientProtocolName()
    {
        return "ICQ";
    }

    @Override
    public void setGlobalState(int state, String message)
    {
        // Global state 0 becomes status 1, states 1, 4 and 5 become away (2), 2 becomes NA (16)
        // and 3 becomes DND (14); other values change nothing. For example, a global state of 3
        // calls setStatus(14, message).
        switch (state)
        {
            case 0:
                setStatus(1, message);
                break;
            case 1:
            case 4:
            case 5:
                setStatus(2, message);
                break;
            case 2:
                setStatus(16, message);
                break;
            case 3:
                setStatus(14, message);
                break;
        }
    }
}
