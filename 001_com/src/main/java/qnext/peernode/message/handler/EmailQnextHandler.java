/*
 * Handles instant messages for Qnext peers and email-only contacts through one shared instance.
 * For a Qnext peer, outgoing text and typing notices are wrapped in a MessageWrapper, serialized,
 * compressed, encrypted by the peer's broadcast node and broadcast; decodeMessage undoes the same
 * steps in reverse. For an email contact the text is posted as email instead, and the contact is
 * kept out of selection, dragging, transfers and the list. Per-contact logging and time display
 * flags live in the log settings of the MessageNode.
 */
package qnext.peernode.message.handler;

import com.zalrelix.utility.Toolbox;

import qnext.peernode.message.MessageHandler;
import qnext.peernode.message.MessageNode;
import qnext.peernode.message.SettingsParser;
import qnext.peernode.message.MessageWrapper;
import qnext.peernode.message.TransferTransport;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodeWrapper;

public class EmailQnextHandler implements MessageHandler
{
    /**
     * Holds the single instance: the first MessageNode passed to getInstance is kept, and later
     * arguments are ignored.
     */
    static EmailQnextHandler instance = null;
    private MessageNode messageNode = null;
    private PeerMenuAPI menuAPI = null;
    private String composeTitle = null;

    private EmailQnextHandler(MessageNode message)
    {
        messageNode = message;
        menuAPI = message.getPeerMenuAPI();
        // The compose label is read once here and returned by getSecondaryLabel for email
        // contacts.
        composeTitle = menuAPI.skin.getSkin().findStringTableEntry("im.email.compose");
    }

    public static EmailQnextHandler getInstance(MessageNode messageNode)
    {
        if (instance == null)
        {
            instance = new EmailQnextHandler(messageNode);
        }
        return instance;
    }

    public void setTyping(int instanceId, boolean typing)
    {
        // Typing notices go only to a peer that has a broadcast node; when it is null, nothing is
        // sent or stored. Typing true sends wrapper type 3 and false sends type 4, with no text.
        BroadcastNode bdn = menuAPI.getBroadcastNode(instanceId);
        if (bdn != null)
        {
            MessageWrapper mw = new MessageWrapper(null, (typing) ? 3 : 4, 0L, false, 0);
            sendBroadcast(mw, bdn);
        }
    }

    public int getMaxMessageLength(int instanceId)
    {
        return 8192;
    }

    public void sendMessage(int instanceId, String message, long composeTime, boolean compressed, int encryptionType)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        // Email contacts skip the broadcast path entirely and receive the text through postEmail.
        if (pnw.isEmailClient())
        {
            menuAPI.postEmail(pnw.getEmail(), pnw.getName(), message);
        }
        else
        {
            BroadcastNode bdn = menuAPI.getBroadcastNode(instanceId);
            if (bdn != null)
            {
                MessageWrapper mw = new MessageWrapper(message, composeTime, compressed, encryptionType);
                sendBroadcast(mw, bdn);
            }
            else // Store the pending message
            {
                // With no broadcast node, the message is serialized and queued as a pending object
                // under this node's name, with the compose time set to zero.
                MessageWrapper mw = new MessageWrapper(message, 0L, compressed, encryptionType);
                menuAPI.addPendingObject(messageNode.getName(), instanceId, Toolbox.objectToBytes(mw));
            }
        }
    }

    public String getTitle(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        // Fills %1 with the contact name and %2 with the email address for email contacts or the
        // numeric UID otherwise. For example, "Ann" with UID 42 in a template "%1 - %2" gives "Ann
        // - 42".
        return Toolbox.replaceAll(Toolbox.replaceAll(menuAPI.skin.getSkin().findStringTableEntry(
                                                             (pnw.isEmailClient()) ? "im.email.title" : "im.qnext.title"),
                                                     "%1", pnw.getName()),
                                  "%2", (pnw.isEmailClient()) ? pnw.getEmail() : Integer.toString(pnw.getUID()));
    }

    public boolean isAllowed(int instanceId)
    {
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        return mp.logEnabled;
    }

    /**
     * Reports the timeEnabled flag of the log settings, and setHidden writes the same flag.
     */
    public boolean isHidden(int instanceId)
    {
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        return mp.timeEnabled;
    }

    public void setAllowed(int instanceId, boolean isAllowed)
    {
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        mp.logEnabled = isAllowed;
    }

    public void setHidden(int instanceId, boolean isHidden)
    {
        SettingsParser.LogSettings mp = messageNode.getParameters(instanceId);
        mp.timeEnabled = isHidden;
    }

    /**
     * Email contacts are identified by address; every other case, including an unknown id, uses
     * the instance id as text.
     */
    public String getSubscriberId(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null && pnw.isEmailClient())
        {
            return pnw.getEmail();
        }
        else
        {
            return Integer.toString(instanceId);
        }
    }

    /**
     * Only a known email contact returns false; unknown ids are treated like Qnext peers.
     */
    public boolean isSelectable(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw == null || !pnw.isEmailClient())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reverses sendBroadcast: decrypt with the node, decompress, then deserialize through the
     * class check in HandlerFactory. A null node or any failure gives null.
     */
    public static MessageWrapper decodeMessage(TransferTransport tt, BroadcastNode bn)
    {
        if (bn == null)
        {
            return null;
        }
        try
        {
            return (MessageWrapper) HandlerFactory.deserialize(Toolbox.decompressData(
                                                                       bn.decryptToBytes(tt.data)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The order is serialize, compress, then encrypt, and decodeMessage relies on undoing exactly
     * this order. Failures are printed and the message is dropped.
     */
    public static void sendBroadcast(MessageWrapper inMessage, BroadcastNode bn)
    {
        if (bn == null)
        {
            return;
        }
        try
        {
            byte[] buf = bn.encryptToBytes(Toolbox.compressData(Toolbox.objectToBytes(inMessage)));
            TransferTransport tt = new TransferTransport(buf);
            bn.broadcast(tt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public boolean isMenuEnabled(int instanceId)
    {
        return true;
    }

    public boolean isDraggable(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw == null || !pnw.isEmailClient())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isTransferable(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw == null || !pnw.isEmailClient())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isVisibleInList(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw == null || !pnw.isEmailClient())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Qnext peers follow the node-wide send-on-Enter setting; email contacts never send on Enter.
     */
    public boolean sendsOnEnter(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw == null || !pnw.isEmailClient())
        {
            return messageNode.getSendOnEnter();
        }
        else
        {
            return false;
        }
    }

    public String getSecondaryLabel(int instanceId)
    {
        PeerNodeWrapper pnw = menuAPI.getNode(instanceId);
        if (pnw != null && pnw.isEmailClient())
        {
            return composeTitle;
        }
        else
        {
            return null;
        }
    }
}
