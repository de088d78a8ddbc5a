package qnext.peernode.message;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.peernode.message.external.ExternalProtocolManager;
import qnext.peernode.message.handler.EmailQnextHandler;
import qnext.peernode.message.handler.HandlerFactory;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * The core class for Instant Messages.
 */
public final class MessageNode extends DefaultPeerNodeMenu implements PeerDataCallback
{
    /** User interface resource folder. */
    private static final String RESOURCE_PATH = "qnext/peernode/message/resource";

    /** User Interface xml files to load. */
    private static final String [][] SKIN_RESOURCES = new String [][] {
        {"main.xml", "PN_INSTANT_MESSAGING"},
        {"options.xml", "PN_INSTANT_MESSAGING.PROPERTIES"},
        {"protocolacct.xml", "PROTOCOL_ACCT"},
        {"protocoladd.xml", "PROTOCOL_ADD"},
        {"protocoladmin.xml", "PROTOCOL_ADMIN"},
        {"protocolauth.xml", "PROTOCOL_AUTHORIZATION"},
        {"protocolauthview.xml", "PROTOCOL_AUTH_VIEW"},
    };

    /** Action connection to context menu in BroadcastNode context menu. */
    private static final String ACTION_PERFORM = "perform";

    /** MessageNode image resource. */
    private static final String IMAGE_EVENT_MESSAGE = "Image.Event.Message";

    /** Context menu path of the instant message item. */
    private static final String MENU_PATH = "Menu.Friend.Communication.InstantMessaging";

    /** String table key of the instant message menu item text. */
    private static final String MENU_ITEM_TEXT_KEY = "menu.instance.message";

    /** Plugin display name. */
    public static final String NODE_NAME = "Instant Message";

    /** Context menu item id for opening an instant message. */
    private static final int MENU_ITEM_ID = 0;

    /** Key to access the peer node property of the context menu item. */
    private static final String NODE_PROPERTY_KEY = "node";

    /** Minimum interval between message sounds. */
    private static final long SOUND_INTERVAL_MS = 6000;

    /** time of the last event, not used */
    private long lastEventTime = 0;

    /** api to allow clients to send messages to this plug-in */
    private InstantMessageAPI instantMessageAPI = null;

    /** last sound time - don't play too fast */
    private long lastSoundTime = 0;

    /** External Protocol Handler */
    private ExternalProtocolManager externalClientManager = null;

    /** contains settings for current active configuration */
    private Settings activeConfiguration = null;

    /**
     * This icon indicates a waiting message.
     */
    private ImageIcon messageIcon = null;

    /**
     * This flag indicates whether the icon has been loaded
     */
    private boolean iconLoaded = false;

    /**
     * configuration data related to each client, since there will be more than
     * one frame
     */
    private Hashtable configByThread = new Hashtable();

    /** Thread group of the plug-in. */
    protected static ThreadGroup threadGroup = new ThreadGroup("Examplesoft Instant Message - Plugin");

    /**
     * This table stores the instant message windows Integer(Peer Node UID) = InstantMessagePanel
     */
    private Hashtable conversations = new Hashtable();

    /**
     * This hashtable stores the node properties Integer(Peer Node UID) = SettingsParser.LogSettings
     */
    private Hashtable nodeParameters = new Hashtable();

    /**
     * Returns the peer menu API.
     *
     * @return the generic message API called to send messages
     */
    public PeerMenuAPI getPeerMenuAPI()
    {
        return this.api;
    }

    /**
     * Returns the Instant Message API, creating it on first use.
     *
     * @return the instant message API
     */
    public PeerNodeAPI getPeerNodeAPI()
    {
        // is this the first request?
        if (this.instantMessageAPI == null)
        {
            // The API is created on first request. Its constructor checks the permission, so the
            // first caller must hold it.
            this.instantMessageAPI = new InstantMessageAPI(this);
        }

        return this.instantMessageAPI;
    }

    /**
     * Initialize the Instance.
     */
    public void initialize()
    {
        // register the package prefix
        this.api.addPackage(MessageNode.class, "com.bravirel.");

        // Failures in transport registration or skin loading are printed, and initialization
        // continues.
        try
        {
            // register the peer data transport
            Class [] peerTransports = {
                TransferTransport.class
            };

            PeerDataRegistry.addPeerDataRegistryEntry(
                new PeerDataRegistryEntry(this, peerTransports));

            // load skin extension
            for (int i = 0; i < SKIN_RESOURCES.length; i++)
            {
                // Frames that already exist are skipped, so a second initialize does not load the
                // same extension twice.
                if (!this.api.skin.getUtility().frameExists(SKIN_RESOURCES[i][1]))
                {
                    this.api.skin.loadSkinExtension(this,
                        MessageNode.RESOURCE_PATH + "/" + SKIN_RESOURCES[i][0],
                        MessageNode.RESOURCE_PATH);
                }
            }
        }
        catch (Exception ex)
        {
            // show the exception trace
            ex.printStackTrace();
        }

        // The manager must exist before the configuration is loaded, because MessageConfigParser is
        // built with it.
        this.externalClientManager = new ExternalProtocolManager(this.api);

        // collect the protocol tool icons
        String [] toolIconNames = new String []
        {"Protocol.AIM", "Protocol.Yahoo", "Protocol.MSN", "Protocol.ICQ"};
        SkinWindow rootComponent = this.api.skin.getSkinFrame(0).getSkinContentPane();
        InstanceToolIcon [] toolIcons = new InstanceToolIcon[toolIconNames.length];

        // toolIcons[i] corresponds to toolIconNames[i], so the order of the names defines the
        // order passed to setIcons.
        for (int i = 0; i < toolIcons.length; i++)
        {
            toolIcons[i] = (InstanceToolIcon)rootComponent.findComponent(toolIconNames[i], InstanceToolIcon.class);
        }

        this.externalClientManager.setIcons(toolIcons);

        // load the configuration before reconnecting
        this.getActiveConfigurationParameters();
        // The configuration is loaded first so that reconnecting sees the stored settings.
        this.externalClientManager.reconnectAll();
    }

    /**
     * Close the Instance.
     */
    public void close()
    {
        // save the protocol state
        if (this.externalClientManager != null)
        {
            // This is null when close runs before initialize created the manager.
            this.externalClientManager.saveState();
        }
    }

    /**
     * Returns the External Protocol Manager.
     *
     * @return the external protocol manager
     */
    public ExternalProtocolManager getExternalClientManager()
    {
        return this.externalClientManager;
    }

    /**
     * Returns the Instance plug-in name.
     *
     * @return The PeerNode plug-in name.
     */
    public String getName()
    {
        return MessageNode.NODE_NAME;
    }

    /**
     * Returns the string value of the object.
     *
     * @return The plug-in name.
     */
    public String toString()
    {
        return this.getName();
    }

    /**
     * Will return true if this PeerDataCallback can parse the data.
     *
     * @param remoteNode Peer node the transport came from.
     * @param bytes The transport as received over the wire.
     * @return availability of this callback for parsing the transport.
     */
    public boolean parseData(BroadcastNode remoteNode, Object bytes)
    {
        // check the type
        if (bytes instanceof TransferTransport)
        {
            // try to process the transport
            MessageWrapper data = EmailQnextHandler.decodeMessage(
                (TransferTransport)bytes,
                remoteNode);

            // lookup the source peer node
            PeerNodeWrapper source = this.api.getNode(remoteNode.getActiveThreadID());

            // Transports from unknown nodes are rejected, but only after decoding.
            if (source == null)
            {
                // unknown source node
                return false;
            }

            // check to see if you're supposed to show the "typing" on or off
            if (data.isTyping())
            {
                // show the window
                this.processTyping(
                    source,
                    (data.type == Constants.TYPE_TYPING_ON) ? true : false);
            }
            else
            {
                // this is an incoming message, save a time stamp
                data.setMessageTime();
                // The sender builds the wrapper as outgoing. On receipt it is stored as incoming,
                // stamped with the local receive time.
                data.type = Constants.TYPE_INCOMING;

                // An unknown sender with visitors disallowed gets an automatic reply, and the
                // message is not posted. Returning true still marks the transport as consumed.
                if ((!source.isKnown()) && !this.getAllowVisitors())
                {
                    // tell the sender that visitors are not allowed
                    ((InstantMessageAPI)this.getPeerNodeAPI()).sendMessage(
                        source.getUID(),
                        this.api.skin.getSkin().findStringTableEntry("im.the.user.is.only"),
                        false,
                        0,
                        false,
                        0);

                    return true;
                }

                // post the message as a node event
                NodeEvent nodeEvent = new NodeEvent(this, data, source.getUID());
                // The event is posted before the sound and refresh, so the panel refresh can find
                // it.
                this.api.addEvent(nodeEvent);

                // should we be playing a sound?
                boolean soundActive = this.getPlaySound();

                if (soundActive)
                {
                    // With no open panel a sound is always wanted. Otherwise the panel's
                    // checkTimeout decides.
                    soundActive = this.isSoundRequired(source.getUID());
                }

                if (soundActive)
                {
                    // This throttles to one sound per 6000 ms. With messages at 0 s, 4 s and 7 s,
                    // sounds play at 0 s and 7 s only.
                    if ((System.currentTimeMillis() - this.lastSoundTime) > MessageNode.SOUND_INTERVAL_MS)
                    {
                        SoundEffects.play(MessageNode.NODE_NAME);
                        this.lastSoundTime = System.currentTimeMillis();
                    }
                }

                // force a refresh of the nodes
                this.nodeUpdate(source.getUID(), true);
            }

            // we're done with this transport.  it's our transport and we've dealt with it
            return true;
        }

        // we return false when we processed nothing
        return false;
    }

    /**
     * Returns the configuration properties from settings file
     * complete with all default settings added.
     *
     * @return parameters for current active configuration
     */
    protected Settings getActiveConfigurationParameters()
    {
        // create settings source
        if (this.activeConfiguration == null)
        {
            // The settings are built once per instance. A later setConfigurationData for this
            // thread does not replace the cached activeConfiguration.
            Integer key = new Integer(this.api.getClientThreadID());
            String data = (String)this.configByThread.get(key);

            // create settings wrapper
            Settings parameters = null;

            if (data == null)
            {
                // No stored data for the client thread means defaults are used.
                parameters = (new MessageConfigParser(this.externalClientManager)).getSettings();
            }
            else
            {
                parameters = (new MessageConfigParser(this.externalClientManager)).parseSettings(data);
            }

            this.activeConfiguration = parameters;
        }

        return this.activeConfiguration;
    }

    /**
     * Returns the configuration data for a given window.
     *
     * @param threadID the thread id of the window.
     * @return the data needed to set back up the data
     */
    public String getConfigurationData(int threadID)
    {
        // check to see if the passed threadID is the active thread
        if (threadID == this.api.getClientThreadID())
        {
            // For the active thread the XML is rebuilt from live settings plus manager state.
            // Other threads get their stored string, which may be null.
            StringBuffer buf = new StringBuffer();

            // open the configuration element
            buf.append("<" + Settings.SETTING_KEYS[8] + ">");

            // write the active parameters
            String data = this.getActiveConfigurationParameters().toXml();

            if (data != null)
            {
                buf.append(data);
            }

            if (this.externalClientManager != null)
            {
                this.externalClientManager.appendState(buf);
            }

            // The same SETTING_KEYS[8] element opens and closes the block, wrapping both the
            // settings and the protocol state.
            buf.append("</" + Settings.SETTING_KEYS[8] + ">");

            return buf.toString();
        }

        Integer key = new Integer(threadID);
        return (String)this.configByThread.get(key);
    }

    /**
     * Save the configuration parameters for the threadID given.
     *
     * @param threadID the thread id of the window.
     * @param configData the data needed to set back up the data
     */
    public void setConfigurationData(int threadID, String configData)
    {
        Integer key = new Integer(threadID);
        this.configByThread.put(key, configData);
    }

    /**
     * Creates a node menu item.
     *
     * @param menu The toolBarMenu component to add menu items to.
     * @param nodeIndex Index of the peer node in ContactCatalog.
     */
    public void createNodeMenu(JComponent menu, int nodeIndex)
    {
        // create the instant message menu item
        Skin skin = this.api.skin.getSkin();

        // The node index is stored as a client property. actionPerformed(ActionEvent) reads it
        // back from the menu item.
        skin.skinMenu.constructMenuItem(
            MENU_PATH,
            skin.findStringTableEntry(MENU_ITEM_TEXT_KEY), this, menu,
            MENU_ITEM_ID).putClientProperty(NODE_PROPERTY_KEY, new Integer(nodeIndex));
    }

    /**
     * Returns an image icon that can represent the
     * current NodeEvents handled by plug-in.
     *
     * @param nodeIndex index of ContactCatalog to retrieve icon for
     *
     * @return icon image to represent active event
     */
    public Icon getTreeNodeImage(int nodeIndex, NodeEvent ne)
    {
        // The load is attempted only once. A failure leaves messageIcon null for good.
        if (!this.iconLoaded)
        {
            // load the message icon
            try
            {
                this.messageIcon = Skin.findImage(IMAGE_EVENT_MESSAGE);
            }
            catch (Exception ex)
            {
                // this icon is optional
            }

            // don't try to load it again if it doesn't work the first time
            this.iconLoaded = true;
        }

        return this.messageIcon;
    }

    /**
     * Returns the flag for AutoRead parameter.
     *
     * @return flag to auto mark all messages read
     */
    public boolean getAutoRead()
    {
        return this.getActiveConfigurationParameters().autoRead;
    }

    /**
     * Sets the flag for AutoRead parameter.
     *
     * @param autoRead flag to auto mark all messages read
     */
    public void setAutoRead(boolean autoRead)
    {
        this.getActiveConfigurationParameters().autoRead = autoRead;

        // Only enabling autoRead refreshes the open panels. Disabling it just stores the flag.
        if (autoRead)
        {
            synchronized (this.conversations)
            {
                Enumeration enumeration = this.conversations.elements();
                while (enumeration.hasMoreElements())
                {
                    InstantMessagePanel nextPanel = (InstantMessagePanel)enumeration.nextElement();
                    nextPanel.scheduleRefresh();
                }
            }
        }
    }

    /**
     * Returns the flag for PlaySound parameter.
     *
     * @return flag to play a sound when message received
     */
    public boolean getPlaySound()
    {
        return this.getActiveConfigurationParameters().sound;
    }

    /**
     * Sets the flag for PlaySound parameter.
     *
     * @param sound flag to play a sound when message received
     */
    public void setPlaySound(boolean sound)
    {
        this.getActiveConfigurationParameters().sound = sound;
    }

    /**
     * Returns the flag for Emoticons parameter.
     *
     * @return flag to use emoticons
     */
    public boolean getEmoticons()
    {
        return this.getActiveConfigurationParameters().emoticons;
    }

    /**
     * Sets the flag for Emoticons parameter.
     *
     * @param emoticons flag to use emoticons
     */
    public void setEmoticons(boolean emoticons)
    {
        this.getActiveConfigurationParameters().emoticons = emoticons;

        // Open panels are updated under the conversations lock so the table is not changed while
        // it is walked.
        synchronized (this.conversations)
        {
            Enumeration enumeration = this.conversations.elements();
            while (enumeration.hasMoreElements())
            {
                InstantMessagePanel nextPanel = (InstantMessagePanel)enumeration.nextElement();
                nextPanel.refreshHistory();
            }
        }
    }

    /**
     * Returns the flag for Spell Checking parameter.
     *
     * @return spell checkable messages
     */
    public boolean getSpellChecking()
    {
        return this.getActiveConfigurationParameters().spellChecker;
    }

    /**
     * Sets the flag for Spell Checking parameter.
     *
     * @param spellChecker flag to use spell checking on messages
     */
    public void setSpellChecking(boolean spellChecker)
    {
        this.getActiveConfigurationParameters().spellChecker = spellChecker;

        synchronized (this.conversations)
        {
            Enumeration enumeration = this.conversations.elements();
            while (enumeration.hasMoreElements())
            {
                InstantMessagePanel nextPanel = (InstantMessagePanel)enumeration.nextElement();
                nextPanel.clearEmoticonHighlight();
            }
        }
    }

    /**
     * Returns the flag for allowing Visitors.
     *
     * @return flag to allow visitors to instant message
     */
    public boolean getAllowVisitors()
    {
        return this.getActiveConfigurationParameters().visitors;
    }

    /**
     * Sets the flag for allowing Visitors.
     *
     * @param visitors flag to allow visitors to instant message
     */
    public void setAllowVisitors(boolean visitors)
    {
        this.getActiveConfigurationParameters().visitors = visitors;
    }

    /**
     * Returns the flag for Displaying When User is Typing.
     *
     * @return flag to display when user is posting a message
     */
    public boolean getTyping()
    {
        return this.getActiveConfigurationParameters().typing;
    }

    /**
     * Sets the flag for Displaying When User is Typing.
     *
     * @param typing flag to display when user is posting a message
     */
    public void setTyping(boolean typing)
    {
        this.getActiveConfigurationParameters().typing = typing;
    }

    /**
     * Returns the flag for Enter Press Triggers Message.
     *
     * @return flag to use the enter key to send message
     */
    public boolean getSendOnEnter()
    {
        return this.getActiveConfigurationParameters().enter;
    }

    /**
     * Sets the flag for Enter Press Triggers Message.
     *
     * @param enter flag to use the enter key to send message
     */
    public void setSendOnEnter(boolean enter)
    {
        this.getActiveConfigurationParameters().enter = enter;
    }

    /**
     * Returns the flag for one message log per person.
     *
     * @return flag to have one log file for all communications with individual
     */
    public boolean getLogBlock()
    {
        return this.getActiveConfigurationParameters().logBlock;
    }

    /**
     * Sets the flag for one message log per person.
     *
     * @param logBlock flag to have one log file for all communications with individual
     */
    public void setLogBlock(boolean logBlock)
    {
        this.getActiveConfigurationParameters().logBlock = logBlock;

        // update any chats that are visible
        synchronized (this.conversations)
        {
            Enumeration enumeration = this.conversations.elements();
            while (enumeration.hasMoreElements())
            {
                InstantMessagePanel nextPanel = (InstantMessagePanel)enumeration.nextElement();
                nextPanel.updateLogCheckBox();
            }
        }
    }

    /**
     * Returns the flag for auto hiding instance panel.
     *
     * @return flag to auto hide instance panel
     */
    public boolean getAutoHide()
    {
        return this.getActiveConfigurationParameters().autoHide;
    }

    /**
     * Sets the flag for auto hiding instance panel.
     *
     * @param autohide flag to auto hide instance panel
     */
    public void setAutoHide(boolean autohide)
    {
        this.getActiveConfigurationParameters().autoHide = autohide;
    }

    /**
     * Shows whether the remote user is typing.
     *
     * @param source the source of the typing notice
     * @param typing boolean yes they're typing or no they've stopped
     */
    public void processTyping(PeerNodeWrapper source, boolean typing)
    {
        // A null source is ignored.
        if (source == null)
        {
            return;
        }

        // grab the window if you can
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(source.getUID()));

        if (instantMessage != null)
        {
            instantMessage.setTypingFlag(typing);
        }
    }

    /**
     * Returns boolean true if required to play a sound.
     *
     * @param nodeIndex Index of ContactCatalog which to check activity related to.
     */
    public boolean isSoundRequired(int nodeIndex)
    {
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(nodeIndex));

        // No open panel means the message is unseen, so a sound is wanted.
        if (instantMessage == null)
        {
            return true;
        }

        return instantMessage.checkTimeout();
    }

    /**
     * Signals from the core that this node was removed.
     *
     * @param nodeIndex Index of ContactCatalog which has been removed.
     */
    public synchronized void nodeRemove(int nodeIndex)
    {
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(nodeIndex));

        if (instantMessage != null)
        {
            // The panel is hidden and closed, then removed, so a later request for this uid builds
            // a new panel.
            instantMessage.hideWindow();
            instantMessage.closeWindow();

            this.conversations.remove(new Integer(nodeIndex));
        }
    }

    /**
     * Signals from the core that this node was added.
     *
     * @param nodeIndex Index of ContactCatalog which has been added.
     */
    public synchronized void nodeAdd(int nodeIndex)
    {
    }

    /**
     * Update the instant message panels
     *
     * @param nodeIndex Index of ContactCatalog which has been updated.
     * @param updateStatus false to clear the typing flag
     */
    public synchronized void nodeUpdate(int nodeIndex, boolean updateStatus)
    {
        // Every panel repaints its contact list, since each can show the updated node.
        Enumeration enumeration = this.conversations.elements();
        while (enumeration.hasMoreElements())
        {
            InstantMessagePanel nextPanel = (InstantMessagePanel)enumeration.nextElement();
            nextPanel.repaintContacts();
        }

        // look for a panel tracking the updated node
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(nodeIndex));

        if (instantMessage != null)
        {
            // if this comes through from an incoming message, it should keep processing
            if (!updateStatus)
            {
                // Only a non-message update clears the typing flag.
                instantMessage.setTypingFlag(false);
            }

            // refresh the incoming messages
            instantMessage.scheduleRefresh();
        }
    }

    /**
     * Signals from the core that this node changed status.
     */
    public void nodeChanged(int nodeIndex)
    {
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(nodeIndex));

        if (instantMessage != null)
        {
            instantMessage.updateTitle();
        }
    }

    /**
     * Signals from the core that the user
     * has selected this action from the plug-ins menu.
     *
     * @param uid of the peer node the action is concerned with
     * @param action of the menu item selected by the user
     */
    public void actionPerformed(int uid, String action)
    {
        // lookup the peer node
        PeerNodeWrapper activeNode = this.api.getNode(uid);

        if (activeNode == null)
        {
            // unknown peer node
            return;
        }

        // Only the "perform" and "properties" actions are handled. Others are ignored.
        if (action.equals(MessageNode.ACTION_PERFORM))
        {
            // only open a window on this action
            this.processInstantMessage(activeNode, true);
        }
        else if (action.equals("properties"))
        {
            // open the options dialog
            new MessagePreferencesDialog(this, this.api.skin.getSkinFrame(0)).close();
        }
    }

    /**
     * Signals from the core that the user
     * has selected this menu item
     *
     * @param actionEvent action event from menu item
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // This assumes the event source is an InstanceMenuItem. Any other source throws
        // ClassCastException.
        InstanceMenuItem instanceMenuItem = (InstanceMenuItem)actionEvent.getSource();

        // look up the menu item id
        int skinId = this.api.skin.getSkin().skinMenu.getMenuItemID(instanceMenuItem);

        // lookup the peer node wrapper
        PeerNodeWrapper peerNode = this.api.getNode((Integer)instanceMenuItem.getClientProperty(
            MessageNode.NODE_PROPERTY_KEY));

        if (peerNode == null)
        {
            // unknown peer node
            return;
        }

        switch (skinId)
        {
            // After opening the window, control falls into default, which only breaks.
            case MENU_ITEM_ID :
                // open the instant message window
                this.processInstantMessage(peerNode, true);

            default :
                break;
        }
    }

    /**
     * Signals from the core that the user
     * has activated this event
     *
     * @param nodeIndex index to active tree node.
     * @param nodeEvent event to process.
     * @return true if event has handled.
     */
    public boolean eventActivated(int nodeIndex, NodeEvent nodeEvent)
    {
        // is this a message wrapper?
        if (nodeEvent.getData() instanceof MessageWrapper)
        {
            // lookup the peer node object
            PeerNodeWrapper peerNode = this.api.getNode(nodeIndex);

            // show and refresh the content
            this.processInstantMessage(peerNode, true);

            // this event has been handled
            return true;
        }

        return false;
    }

    /**
     * Show an instant window.
     *
     * @param targetNode descriptor of the peer node to show the window for
     * @param show when true shows the window
     * @return associated window
     */
    public InstantMessagePanel processInstantMessage(PeerNodeWrapper targetNode, boolean show)
    {
        // verify the node is valid
        if (targetNode == null)
        {
            return null;
        }

        // There is one panel per uid. It is created and cached even when it is not shown.
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations.get(new Integer(targetNode.getUID()));
        if (instantMessage == null)
        {
            // Create the message panel
            instantMessage = new InstantMessagePanel(this, targetNode);

            // add to known conversations
            this.conversations.put(new Integer(targetNode.getUID()), instantMessage);
        }

        if (show)
        {
            // force the message to be shown
            instantMessage.showWindow();
            // The refresh after showing pulls any queued messages into the panel.
            instantMessage.scheduleRefresh();
        }

        return instantMessage;
    }

    /**
     * Retrieves the next message in an active thread
     *
     * @param uid index to active tree node.
     * @return next message for active thread.
     */
    public MessageWrapper getNextMessage(int uid)
    {
        // grab the next message
        NodeEvent nodeEvent = this.api.getNextHandlerEvent(uid, MessageNode.class);

        // Null means no pending message for this uid.
        if (nodeEvent == null)
        {
            return null;
        }

        // cast the event data
        MessageWrapper nextMessage = (MessageWrapper)nodeEvent.getData();

        // remove the event
        this.api.removeEvent(nodeEvent);

        // return the message
        return nextMessage;
    }

    /**
     * Retrieves the cached settings for an active thread
     *
     * @param uid index to active tree node.
     * @return settings for the indicated active tree node.
     */
    public SettingsParser.LogSettings getParameters(int uid)
    {
        // Per-node settings are created lazily and cached, so repeated calls return the same
        // object.
        SettingsParser.LogSettings parameters = (SettingsParser.LogSettings)this.nodeParameters
            .get(new Integer(uid));

        if (parameters == null)
        {
            // cache new parameters for the node
            parameters = new SettingsParser.LogSettings();
            this.nodeParameters.put(new Integer(uid), parameters);
        }

        return parameters;
    }

    /**
     * Signals from the core to request persistent information regarding the peer node.
     *
     * @param uid Index of ContactCatalog which should supply data.
     * @return data to persist in either local or public pool.
     */
    public String getNodeData(int uid)
    {
        InstantMessagePanel instantMessage = (InstantMessagePanel)this.conversations
            .get(new Integer(uid));

        // With no open panel, the cached settings are returned, or null when none exist.
        if (instantMessage == null)
        {
            // fall back to the cached parameters
            SettingsParser.LogSettings parameters = (SettingsParser.LogSettings)this.nodeParameters
                .get(new Integer(uid));

            if (parameters != null)
            {
                return parameters.toXml();
            }

            // nothing to save
            return null;
        }

        // With an open panel, fresh settings are built from the panel's current state rather than
        // from the cache.
        SettingsParser.LogSettings parameters = new SettingsParser.LogSettings();

        // persist the current settings
        parameters.logEnabled = instantMessage.isLogging();
        parameters.timeEnabled = instantMessage.isTimeStamp();

        // return the node information
        return parameters.toXml();
    }

    /**
     * Signals from the core that there is new persistent data related to the given peer node.
     *
     * @param uid Index of ContactCatalog which receives data.
     * @param data persisted from the public pool.
     */
    public void setNodeData(int uid, String data)
    {
        // parse the data and cache it
        SettingsParser xmlParser = new SettingsParser();

        // A failed parse leaves any existing cached settings unchanged.
        if (xmlParser.parse2(data) != null)
        {
            this.nodeParameters.put(new Integer(uid), xmlParser.result);
        }
    }

    /**
     * Creates serializable object for given node-event, called by core when routing
     * messages between clients.
     *
     * @param uid index to active tree node.
     * @param nodeEvent for serialization.
     * @return serializable object for node-event
     */
    public Object writeNodeEvent(int uid, NodeEvent nodeEvent)
    {
        // just return the wrapper object
        return nodeEvent.getData();
    }

    /**
     * Creates node-event for serialization object, called by core when routing
     * messages between clients.
     *
     * @param uid index to active tree node.
     * @param nodeEventData serializable object for node-event
     */
    public void readNodeEvent(int uid, Object nodeEventData)
    {
        // make sure this is the correct type
        if (nodeEventData instanceof MessageWrapper)
        {
            // wrap the payload in an event
            NodeEvent nodeEvent = new NodeEvent(this, nodeEventData, uid);

            // send the node event back to the client
            this.api.addEvent(nodeEvent);
        }
    }

    /**
     * Called by client thread to trigger pendingEvent when remote user becomes available.
     *
     * @param pendingEvent descriptor of event that was triggered
     * @param pendingTime define time it is processed
     * @return true if pending event should be removed
     */
    public boolean processPendingEvent(PendingEvent pendingEvent, long pendingTime)
    {
        // Any failure is printed, and true is still returned, so the pending event is removed
        // either way.
        try
        {
            // cast data back to original
            MessageWrapper instantMessage = (MessageWrapper)HandlerFactory.deserialize(
                (byte [])pendingEvent.getData());

            // send the message to remote peer
            ((InstantMessageAPI)this.getPeerNodeAPI()).sendMessage(
                pendingEvent.getUID(),
                instantMessage.message,
                false,
                pendingTime,
                instantMessage.carbon,
                instantMessage.carbonUID);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        // pending event processed
        return true;
    }

    /**
     * Returns true when this is a default peer node plug-in.
     *
     * @return default plugin for the MessageHandler
     */
    public boolean isDefault()
    {
        // This plug-in is reported as the default handler.
        return true;
    }
}
