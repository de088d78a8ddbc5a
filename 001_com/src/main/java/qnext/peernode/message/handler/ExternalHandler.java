/*
 * Routes instant messages for contacts on external protocols such as AIM and ICQ to the matching
 * ExternalClient. One handler is kept per protocol name in a static table, and each handler talks
 * to the client it found on the first contact it was created for. Per-contact lookups go through
 * the subscriber of the PeerNodeWrapper, which is cast to ExternalPeerNode. Log and time display
 * flags are read from that node when it exists, and written both to it and to the log settings of
 * the MessageNode.
 */
package qnext.peernode.message.handler;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;

import qnext.peernode.message.MessageHandler;
import qnext.peernode.message.MessageNode;
import qnext.peernode.message.SettingsParser;
import qnext.peernode.message.external.ExternalClient;
import qnext.peernode.message.external.ExternalPeerNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodeWrapper;

public class ExternalHandler implements MessageHandler
{
    private MessageNode messageNode = null;
    private PeerMenuAPI menuAPI = null;
    /**
     * Keyed by protocol name, shared across all MessageNodes and never cleared.
     */
    private static Hashtable handlers = new Hashtable();
    private ExternalClient client = null;

    private ExternalHandler(MessageNode message, PeerNodeWrapper pnw)
    {
        messageNode = message;
        menuAPI = message.getPeerMenuAPI();

        ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
        client = (ExternalClient)epnw.getClient();
    }

    public static ExternalHandler getInstance(MessageNode messageNode, PeerNodeWrapper pnw)
    {
        ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
        ExternalClient ecl = (ExternalClient)epnw.getClient();

        // A second contact on the same protocol reuses the existing handler, so its own client is
        // not looked at again after this lookup.
        ExternalHandler eh = (ExternalHandler)handlers.get(ecl.getProtocolName());
        if(eh==null)
        {
            eh = new ExternalHandler(messageNode, pnw);
            handlers.put(ecl.getProtocolName(),eh);
        }

        return(eh);
    }

    public void setTyping(int instanceId, boolean typing)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        client.sendTyping(pnw, typing);
    }

    /**
     * Codes 20, 10, 30 and 40 get limits of 450, 1024, 388 and 762; any other protocol returns 0.
     */
    public int getMaxMessageLength(int instanceId)
    {
        // limit per protocol code (10 is AIM, 20 is ICQ)
        if (client.getProtocol() == 20)
        {
            return 450;
        }
        else if (client.getProtocol() == 10)
        {
            return 1024;
        }
        else if (client.getProtocol() == 30)
        {
            return 388;
        }
        else if (client.getProtocol() == 40)
        {
            return 762;
        }
        else
        {
            return 0;
        }
    }

    public void sendMessage(int instanceId, String message, long composeTime, boolean compressed, int encryptionType)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
            // The contact's node identifier is the address handed to the client; an unknown
            // instance id sends nothing.
            client.sendMessage(epnw.getNodeIdentifier(), message,true);
        }
    }

    public String getTitle(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
            String protocol = client.getProtocolName();
            String nick = epnw.getDisplayName();
            String id = epnw.getNodeIdentifier();
            // Adds the identifier only when it differs from the display name, ignoring case. For
            // example, nick "Bob" with id "bob99" gives "Bob (bob99)", while "BOB" with id "bob"
            // stays "BOB".
            if (!nick.equalsIgnoreCase(id))
            {
                nick = nick + " (" + id + ")";
            }
            return Toolbox.replaceAll(Toolbox.replaceAll(menuAPI.skin.getSkin().findStringTableEntry("im.external.title"),
                                                         "%1", nick),
                                      "%2", protocol);
        }
        // Unknown instance ids get a fixed placeholder title.
        return "???";
    }

    public boolean isAllowed(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
            return epnw.isLog();
        }
        else
        {
            // Without a node, the value comes from the log settings of the MessageNode instead.
            SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
            return mp.logEnabled;
        }
    }

    public boolean isHidden(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ExternalPeerNode epnw = (ExternalPeerNode) pnw.getPeerNodeSubscriber();
            return epnw.isTimeDisplay();
        }
        else
        {
            SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
            return mp.timeEnabled;
        }
    }

    public void setAllowed(int instanceId, boolean isAllowed)
    {
        // The log settings are always updated, and the peer node is updated too when it can be
        // found, so isAllowed sees the new value through either path.
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        mp.logEnabled = isAllowed;

        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ((ExternalPeerNode) pnw.getPeerNodeSubscriber()).setLog(isAllowed);
        }
    }

    public void setHidden(int instanceId, boolean isHidden)
    {
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        mp.timeEnabled = isHidden;

        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            ((ExternalPeerNode) pnw.getPeerNodeSubscriber()).setTimeDisplay(isHidden);
        }
    }

    public String getSubscriberId(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null)
        {
            // Returns the peer's full key, or null for an unknown id.
            return ((ExternalPeerNode) pnw.getPeerNodeSubscriber()).getFullKey();
        }
        else
        {
            return null;
        }
    }

    /**
     * External contacts cannot be selected, dragged, transferred, listed or given the menu; each
     * of these methods returns false whatever the id.
     */
    public boolean isSelectable(int instanceId)
    {
        return false;
    }

    public boolean isMenuEnabled(int instanceId)
    {
        return false;
    }

    public boolean isDraggable(int instanceId)
    {
        return false;
    }

    public boolean isTransferable(int instanceId)
    {
        return false;
    }

    public boolean isVisibleInList(int instanceId)
    {
        return false;
    }

    /**
     * Follows the node-wide send-on-Enter setting for every external contact.
     */
    public boolean sendsOnEnter(int instanceId)
    {
        return messageNode.getSendOnEnter();
    }

    public String getSecondaryLabel(int instanceId)
    {
        return null;
    }

}
