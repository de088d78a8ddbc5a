package qnext.peernode.message;

import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

import javax.swing.JFrame;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * The API for Instant Messages.
 */
public final class InstantMessageAPI extends PeerNodeAPI
{
    /**
     * Constructor for InstantMessageAPI.
     *
     * @param parent the parent Instant Message plugin to access private data
     */
    public InstantMessageAPI(PeerNodeMenu parent)
    {
        // The permission check runs after the parent is stored, so a caller without
        // "instantMessageAPI" permission gets a SecurityException from construction.
        super(parent);

        // check for permission
        System.getSecurityManager().checkPermission(new QnextPermission("instantMessageAPI"));
    }

    /**
     * Initiates an outgoing message.
     *
     * @param nodeId uid of the peer node to receive the message
     * @param message the message to send
     * @param carbon message flag forwarded to the chat panel
     * @param pendingTime time the message has been pending
     * @param sendFlag carbon copy flag of the message
     * @param carbonUID uid related to the carbon copy
     */
    public void sendMessage(final int nodeId, final String message, final boolean carbon,
                            final long pendingTime, final boolean sendFlag, final int carbonUID)
    {
        // The permission is checked again on every public entry point, not only at construction.
        System.getSecurityManager().checkPermission(new QnextPermission("instantMessageAPI"));

        // The node is looked up on the calling thread. A null node makes processInstantMessage
        // return null, so nothing is sent.
        final PeerNodeWrapper node = ((MessageNode)parent).getPeerMenuAPI().getNode(nodeId);

        // run it in order with other events
        Toolbox.invokeLater(new Runnable()
        {
            // This runs on the Toolbox queue, after events already queued.
            public void run()
            {
                // get the panel for the node without showing it
                InstantMessagePanel instantMessage =
                    ((MessageNode)parent).processInstantMessage(node, false);
                // Null only when the node lookup failed.
                if (instantMessage != null)
                {
                    instantMessage.queueMessage(message, carbon, pendingTime, sendFlag, carbonUID);
                }
            }
        });
    }

    /**
     * Adds a friend through the external client manager.
     *
     * @param parent the window you are acting from
     * @param name the name you'd like to connect to
     * @param message the message you'd like to send with the info
     */
    private void addFriend(JFrame parent, String name, String message)
    {
        // connect the account for the given name
        if (((MessageNode)this.parent).getExternalClientManager()
            .connectAccount(parent, name))
        {
            // show a message about the connection
            ((MessageNode)this.parent).getExternalClientManager()
                .showMessage(parent, name, message);
        }
    }

    /**
     * executes an action from the API
     *
     * @param argv Object[] of arguments (argv) is an array whose first
     * element is a String specifying the action, followed by any required
     * arguments
     *
     * @return Object is the result of the action, null if there is no result
     */
    public Object perform(Object [] argv)
    {
        // check for permission
        System.getSecurityManager().checkPermission(new QnextPermission("instantMessageAPI"));

        // this is the action to be performed, must be a String
        String action = (String)argv[0];

        // argv layout for addFriend is {action, JFrame, name, message}. Wrong element types throw
        // ClassCastException.
        if (action.equals("addFriend"))
        {
            addFriend((JFrame)argv[1], (String)argv[2], (String)argv[3]);
        }
        else if (action.equals("sendMessage"))
        {
            // argv layout for sendMessage is {action, Integer nodeId, String, Boolean carbon, Long
            // pendingTime, Boolean sendFlag, Integer carbonUID}. An unknown action is ignored and
            // null is returned.
            sendMessage(
                ((Integer)argv[1]).intValue(),
                (String)argv[2],
                ((Boolean)argv[3]).booleanValue(),
                ((Long)argv[4]).longValue(),
                ((Boolean)argv[5]).booleanValue(),
                ((Integer)argv[6]).intValue());
        }

        // nothing to return
        return null;
    }
}
