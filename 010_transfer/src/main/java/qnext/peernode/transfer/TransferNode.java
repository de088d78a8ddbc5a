/*
 * Receives file transfer traffic for peer nodes and keeps one transfer session per peer. Transport
 * packets are rebuilt into wrappers and screened against the local visitor setting and the peer's
 * session. A wrapper then either goes straight to the session or, if it is a send request that
 * needs confirmation, is queued as a node event that getNextMessage later takes one at a time.
 * Sessions are created on demand on the UI thread and stored in a table keyed by integer ID, with
 * saved auto-accept data applied as each session is created. Dropped file lists are expanded
 * recursively and queued into a session.
 */
package qnext.peernode.transfer;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.NodeEvent;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

public class TransferNode extends DefaultPeerNodeMenu implements PeerDataCallback 
{
    private static final String RESOURCE_PATH = "qnext/peernode/transfer/resource";
    /**
     * Each pair is a skin extension file and the frame name it defines; initialize loads a file
     * only when its frame does not exist yet.
     */
    private static final String[][] RESOURCE_FILES =
        new String[][]{{"main.xml",          "PN_FILE_TRANSFER" }, 
                       {"options.xml",       "PN_FILE_TRANSFER.PROPERTIES" }, 
                       {"confirmview.xml",   "CONFIRM_VIEW" }};

    private static final String PERFORM_ACTION = "perform";
    private static final String FILE_EVENT_IMAGE = "Image.Event.File";
    private static final String FILE_TRANSFER_MENU = "Menu.Friend.Communication.FileTransfer";
    private static final String FILE_TRANSFER_MENU_TEXT = "menu.file.transfers";
    public static final String NODE_NAME = "File Transfer";
    private static final int MENU_POSITION = 0;
    private static final String NODE_KEY = "node";
    /**
     * Minimum gap between alert sounds for incoming requests that wait for the user.
     */
    private static final long SOUND_INTERVAL_MS = 25000L; 

    private ImageIcon fileIcon = null;
    private boolean iconLoaded = false;
    private Hashtable configurations = new Hashtable();
    protected static ThreadGroup threadGroup = new ThreadGroup("Qnext File Transfer - Plugin");
    /**
     * Sessions keyed by Integer ID; createHandler adds entries and nodeRemove removes them.
     */
    private Hashtable handlers = new Hashtable();
    /**
     * Auto-accept settings restored through setNodeData; createHandler applies them when a session
     * for that ID is created.
     */
    private Hashtable savedNodeData = new Hashtable();
    private long lastSoundTime = 0;
    private FileTransferAPI peerNodeApi = null;
    private String fileSelectPath = "";  // last recorded path
    /**
     * Parent folder of the first top-level item in the current drop, used as the base for relative
     * paths; each dropData call resets it.
     */
    private String dropRootPath = "";
    /**
     * Session that receives the current drop's files; it is set when the first item is queued.
     */
    private TransferSession dropTarget = null;

    /**
     * Returns true when the body is a type this node takes and was consumed, even if it was
     * rejected or answered with a cancel.
     */
    public boolean parseData(BroadcastNode node, Object body)
    {
        // Parse an incoming datagram body.
        if (body instanceof TransferData) // normal file transfer
        {
            Object userObject = node.getUserObject();

            if (userObject == null)
                return false;

            if (!(userObject instanceof FileTransferSession))
                return false;

            // Runs the decrypt step on the body with this node before the session receives it.
            FileTransferSession.decryptData((TransferData)body, node);

            // hand the data to the session attached to the node
            ((FileTransferSession) userObject).handleData((TransferData) body);

            return true;
        }
        else if (body instanceof TransferTransport)
        {
            // The time is taken on arrival, so the sound throttle compares arrival times rather
            // than times after the message is rebuilt.
            long timeReceived = System.currentTimeMillis();

            // Reconstruct the message from packets...
            TransferWrapper message =
                TransferPacketCodec.receiveWrapper((TransferTransport)body, node); 

            // No wrapper could be built from this packet, so it is reported as not handled.
            if (message == null)
                return false;

            PeerNodeWrapper peer = api.getNode(node.getActiveThreadID());

            // A refused message still counts as consumed.
            if (!handleIncoming(node, peer, message))
                return true;

            // Messages the session handles itself skip the sound and event below; only send
            // requests that wait for confirmation reach them.
            if (dispatchTransfer(node, peer, message))
                return true;

            // After a sound at time T, a request at T+10000 ms stays silent and one at T+30000 ms
            // plays; lastSoundTime moves only when a sound actually plays.
            if ((timeReceived - lastSoundTime) > SOUND_INTERVAL_MS) {
                if (getActiveConfigurationParameters().getSound()) {
                    com.zalrelix.audio.SoundEffects.play("File Transfer");
                    lastSoundTime = timeReceived;
                }
            }

            // Queues the request as an event for this node's handler, where getNextMessage picks
            // it up.
            NodeEvent event = new NodeEvent(this, message, peer.getUID());

            api.addEvent(event);
            // Asks an existing session to poll, so it sees the request just queued.
            refreshHandler(peer);

            return true;
        }
        else
        {
            return false;
        }
    }

    protected String getFileSelectPath()
    {
        return fileSelectPath;
    }

    protected void setFileSelectPath(String val)
    {
        fileSelectPath = val;
    }

    /**
     * Synchronized so that two callers cannot claim the same event: it takes the first unprocessed
     * event for the thread, marks it processed and returns its wrapper.
     */
    protected synchronized TransferWrapper getNextMessage(int threadID)
    {
        if (api.getNode(threadID) == null)
            return null;

        NodeEvent nextEvent = null;
        NodeEvent[] events = api.getHandlerEvents(threadID, TransferNode.class);

        for (int a = 0; a < events.length; a++)
        {
            nextEvent = events[a];

            // Stops at the first null or unprocessed event. If every event is processed, the loop
            // ends on the last one and the check below returns null; an empty array leaves
            // nextEvent null.
            if (nextEvent == null || nextEvent.getProcessed() == false)
                break;
        }

        if (nextEvent == null)
            return null;

        if (nextEvent.getProcessed())
            return null;

        nextEvent.setProcessed(true);

        return (TransferWrapper) nextEvent.getData();
    }

    /**
     * Asks the peer's session, if one exists, to poll for queued messages; does nothing otherwise.
     */
    private void refreshHandler(PeerNodeWrapper peer)
    {
        TransferSession obj =
            (TransferSession) handlers.get(new Integer(peer.getUID()));

        if (obj != null)
            obj.pollMessages(peer, true);
    }

    /**
     * Makes sure the peer has a session, then lets it handle the wrapper directly unless the
     * wrapper is a send request without auto-accept; returns whether the session took it.
     */
    private boolean dispatchTransfer(
        final BroadcastNode node, final PeerNodeWrapper peer, final TransferWrapper message)
    {
        TransferSession obj = (TransferSession) handlers.get(new Integer(peer.getUID()));

        if (obj == null)
        {
            // The session is created on the UI thread while this thread waits, so the table read
            // just below sees it.
            Toolbox.invokeAndWait(new Runnable() {
                public void run() {
                    createHandler(peer);
                }
            });
        }

        if (obj == null)
            obj = (TransferSession) handlers.get(new Integer(peer.getUID()));
        
        // Reads as "not a single or multi send request, or autoAccept": every other opcode and
        // every auto-accepted request goes straight to the session.
        if (message.opcode != TransferWrapper.TW_SEND_REQUEST &&
            message.opcode != TransferWrapper.TW_SEND_MULTI_REQUEST ||
            message.autoAccept)
        {
            obj.handleWrapper(node, message);
            return true;
        }

        return false;
    }

    /**
     * Decides whether a message may go further; false makes parseData stop and report the message
     * as consumed.
     */
    private boolean handleIncoming(
        final BroadcastNode node, final PeerNodeWrapper peer, final TransferWrapper message)
    {
        if (peer == null)
            return false;

        // A sender passes when the local settings admit visitors or the peer is known.
        if (getActiveConfigurationParameters().getVisitors() || peer.isKnown())
        {
            // sender is allowed
        }
        else if (message.opcode == TransferWrapper.TW_SEND_REQUEST ||
                 message.opcode == TransferWrapper.TW_SEND_MULTI_REQUEST)
        {
            // Unsolicited send
            final TransferWrapper reply =
                new TransferWrapper(message.filename, message.destPath, message.size, TransferWrapper.TW_CANCEL, false);

            // A send request from any other sender is refused with a cancel wrapper that echoes
            // its filename, destination and size, sent later on the UI thread so this method does
            // not wait.
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    TransferPacketCodec.sendWrapper(reply, node);
                }
            });

            return false;  
        }

        // Allowed senders, and other opcodes from senders who are not allowed, reach the session
        // check.
        TransferSession obj =
            (TransferSession) handlers.get(new Integer(peer.getUID()));

        if (obj == null)
        {
            // With no session yet the message proceeds, and dispatchTransfer creates the session.
            return true;
        }
        else
        {
            return obj.canAccept(message);
        }
    }

    public String getName() 
    {
        return NODE_NAME;
    }

    public String toString() 
    {
        return getName();
    }

    /**
     * Creates the API object on the first call and returns that same object afterwards.
     */
    public PeerNodeAPI getPeerNodeAPI()
    {
        if (peerNodeApi == null)
            peerNodeApi = new FileTransferAPI(this);
        
        return peerNodeApi;
    }

    public void initialize()
    {
        try
        {
            // Registers this node as receiver for the two body types parseData handles.
            Class[] acceptableClasses = new Class[] {
                TransferTransport.class, TransferData.class
            };
            PeerDataRegistry.addPeerDataRegistryEntry(
                new PeerDataRegistryEntry(this, acceptableClasses));
        
            // load skin extensions
            for (int a = 0; a < RESOURCE_FILES.length; a++)
            {
                // Skips extensions whose frame is already present, so a second initialize does not
                // load a frame twice.
                if (!api.skin.getUtility().frameExists(RESOURCE_FILES[a][1]))
                    api.skin.loadSkinExtension(this, RESOURCE_PATH + "/" + RESOURCE_FILES[a][0], RESOURCE_PATH);
            }
        }
        catch (Exception ex)
        {
            // Any failure stops the remaining registration and loading and is only printed.
            ex.printStackTrace();
        }
    }

    public void nodeRemove(int threadID)
    {
        // Stops and disposes the removed thread's session and drops it from the table, so a later
        // message starts a new one.
        TransferSession obj = (TransferSession) handlers.get(new Integer(threadID));

        if (obj != null)
        {
            obj.stopTransfers();
            obj.dispose();

            handlers.remove(new Integer(threadID));
        }
    }

    public void nodeAdd(int threadID) 
    {
        // do nothing
    }

    public void nodeUpdate(int threadID, boolean isOnline)
    {
        TransferSession obj =
            (TransferSession) handlers.get(new Integer(threadID));

        if (obj != null)
        {
            // Polls with the flag false, whereas refreshHandler passes true.
            obj.pollMessages(api.getNode(threadID), false);
        }
    }

    public void nodeChanged(int threadID)
    {
        TransferSession obj = (TransferSession) handlers.get(new Integer(threadID));

        if (obj != null)
        {
            obj.updateTitle(api.getNode(threadID));
        }
    }

    /**
     * Builds and registers a session, then applies any auto-accept flag saved by setNodeData;
     * callers run it on the UI thread through Toolbox.invokeAndWait.
     */
    private TransferSession createHandler(PeerNodeWrapper peer)
    {
        TransferSession obj = new TransferSession(this, peer);

        handlers.put(new Integer(peer.getUID()), obj);

        AutoAcceptParser.AutoAcceptSettings settings = (AutoAcceptParser.AutoAcceptSettings)
            savedNodeData.get(new Integer(peer.getUID()));

        if (settings != null)
            obj.setAutoAccept(settings.autoAccept);
            
        return obj;
    }

    /**
     * Returns the peer's session, creating it on the UI thread if it is missing, and refreshes it
     * only when raiseHandler is true; dropData passes false and refreshes once all files are
     * queued.
     */
    public TransferSession processFileTransfer(PeerNodeWrapper peer, boolean raiseHandler)
    {
        TransferSession obj = (TransferSession) handlers.get(new Integer(peer.getUID()));

        final PeerNodeWrapper finalPeer = peer;

        Runnable run = new Runnable() {
            public void run() {
                createHandler(finalPeer);
            }
        };

        if (obj == null)
        {
            Toolbox.invokeAndWait(run);
            obj = (TransferSession) handlers.get(new Integer(peer.getUID()));
        }

        if (raiseHandler)
            obj.refresh(peer);

        return obj;
    }

    protected PeerMenuAPI getPeerMenuAPI()
    {
        return api;
    }

    private TransferConfig getConfigurationParameters(int threadID)
    {
        Integer threadKey = new Integer(threadID);
        TransferConfig parameters =
            (TransferConfig) configurations.get(threadKey);

        // Configuration parameters set here are the default
        // parameters that will be used if no properties have been
        // loaded for this thread
        if (parameters == null)
        {
            // The first request for a thread stores default settings, so later changes to that
            // object last until setConfigurationData replaces it.
            SettingsXmlHandler handler = new SettingsXmlHandler();
            parameters = handler.getSettings();
            
            // Save the reference to be kept indefinitely.
            configurations.put(threadKey, parameters);
        }

        return parameters;
    }
    
    /**
     * Settings of the local client thread; parseData reads its visitor and sound flags from them.
     */
    protected TransferConfig getActiveConfigurationParameters()
    {
        return getConfigurationParameters(api.getClientThreadID());
    }
    
    public String getConfigurationData(int threadID)
    {
        return getConfigurationParameters(threadID).toXml();
    }

    public void setConfigurationData(int threadID, String xml)
    {
        Integer threadKey = new Integer(threadID);
        SettingsXmlHandler handler = new SettingsXmlHandler();
        TransferConfig parameters = handler.parseSettings(xml);

        // The parsed settings replace any earlier object for this thread, defaults included.
        configurations.put(threadKey, parameters);
    }

    public void actionPerformed(int threadID, String action)
    {
        PeerNodeWrapper peer = api.getNode(threadID);

        // Acts only for Qnext client peers: "perform" gets and refreshes the peer's session, and
        // "properties" opens the settings dialog.
        if (peer.isQnextClient()) 
        {
            if (action.equals(PERFORM_ACTION)) 
            {
                processFileTransfer(peer, true);
            }
            else if (action.equals("properties") == true) 
            {
                TransferSettingsDialog pf =
                    new TransferSettingsDialog(this, api.skin.getSkinFrame(0));
                pf.show();
            }
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        // The thread ID is read from the NODE_KEY property that createNodeMenu put on the menu
        // item.
        int threadID = ((Integer) ((InstanceMenuItem) event.getSource()).getClientProperty(NODE_KEY)).intValue();
        actionPerformed(threadID, PERFORM_ACTION);
    }

    public void createNodeMenu(JComponent p, int threadID)
    {
        PeerNodeWrapper peer = api.getNode(threadID);
        Skin skin = api.skin.getSkin();
        
        // Attaches the thread ID to the new menu item, so a click can find the peer again.
        skin.skinMenu.constructMenuItem(
            FILE_TRANSFER_MENU, skin.findStringTableEntry(
            FILE_TRANSFER_MENU_TEXT), this, p, MENU_POSITION)
            .putClientProperty(NODE_KEY, new Integer(threadID));
    }

    public boolean eventActivated(int threadID, NodeEvent event)
    {
        // Only events that carry a wrapper are claimed; they raise that peer's session.
        if (event.getData() instanceof TransferWrapper)
        {
            processFileTransfer(api.getNode(threadID), true);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void initializeSkinRegistry(SkinRegistry skin)
    {
        // nothing to register
    }

    public Icon getTreeNodeImage(int threadID, NodeEvent event)
    {
        // lazy loading of main images
        if (!iconLoaded)
        {
            try 
            {
                fileIcon = Skin.findImage(FILE_EVENT_IMAGE);
            }
            catch (Exception ex)
            {
                fileIcon = null;
            }
            
            iconLoaded = true;
        }
        
        return fileIcon;
    }

    public String getNodeData(int threadID)
    {
        // does the peer have an open session?
        TransferSession obj = (TransferSession) handlers.get(new Integer(threadID));

        // Without a live session the saved settings are returned, or null if none were stored;
        // with one, its current auto-accept flag is what gets saved.
        if (obj == null)
        {
            AutoAcceptParser.AutoAcceptSettings settings = (AutoAcceptParser.AutoAcceptSettings)
                savedNodeData.get(new Integer(threadID));

            if (settings != null)
                return settings.toXml();
            else
                return null;
        }

        AutoAcceptParser.AutoAcceptSettings settings = new AutoAcceptParser.AutoAcceptSettings();
        settings.autoAccept = obj.isAutoAccept();

        return settings.toXml();
    }

    public void setNodeData(int threadID, String data)
    {
        AutoAcceptParser xml = new AutoAcceptParser();

        // Data that fails to parse leaves any earlier saved settings in place.
        if (xml.parse2(data) != null)
            savedNodeData.put(new Integer(threadID), xml.settings);
    }

    public int getDropStatus(Object data)
    {
        // Returns 1 for a List, the only kind dropData acts on, and 2 for anything else.
        if (data instanceof List)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    /**
     * Queues a file, or a folder and all its contents, into the drop target; items that are not
     * Files are skipped.
     */
    private void addDroppedFiles(PeerNodeWrapper peer, Object data, boolean isIterator, StatusBatcher batcher)
    {
        if (!(data instanceof File))
            return;

        File item = (File) data;

        // defines the root folder that is parent to the first item dropped
        // for relative path construction
        if (isIterator && dropRootPath.length() == 0)
        {
            File parent = item.getParentFile();

            if (parent != null)
                dropRootPath = parent.getAbsolutePath();
        }

        // Children are queued before their folder: dropping C:/docs/pics holding b.png queues
        // pics/b.png and then pics itself.
        if (item.isDirectory())
        {
            File[] fileChildren = item.listFiles();

            if (fileChildren != null)
                for (int a = 0; a < fileChildren.length; a++)
                    addDroppedFiles(peer, fileChildren[a], false, batcher);
        }

        // The first queued item fixes the target session for the rest of this drop.
        if (dropTarget == null)
            dropTarget = processFileTransfer(peer, false);
            
        batcher.enqueue(item.getAbsolutePath(), dropRootPath);
    }

    public void dropData(int threadID, Object data)
    {
        PeerNodeWrapper peer = api.getNode(threadID);

        if (data instanceof List)
        {
            // Clears the previous drop's root and target, so this drop works out its own.
            dropRootPath = "";
            dropTarget = null;
            
            StatusBatcher batcher = new StatusBatcher(
                processFileTransfer(peer, false));

            List files = (List) data;

            // add dropped files and folders along with any
            // children to the transfer queue
            for (int a = 0; a < files.size(); a++)
                addDroppedFiles(peer, files.get(a), true, batcher);

            // Every file is queued before refresh and flush run, so one flush covers the whole
            // drop.
            dropTarget.refresh(peer);  // launch window
            batcher.flush();  // propagate updates
        }
    }
}
