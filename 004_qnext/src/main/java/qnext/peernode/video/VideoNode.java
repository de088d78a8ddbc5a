/*
 * Peer-node menu plugin for audio and video conferencing. The constructor registers this node with
 * PeerDataRegistry for BaseMessage's serializable classes, and parseData hands incoming data to
 * AvcMessageUtil along with the session. initialize loads the skin extension and builds the
 * VideoPlugin session from the configuration for the client's own thread ID, and most other
 * methods use that session, so initialize has to run first. Menu clicks and activated events all
 * end in actionPerformed(int, String), which moves the static conferenceMode and adds
 * participants. Configurations are kept per UID in a Hashtable and converted to and from XML.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.NodeEvent;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.BaseMessage;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.services.DefaultPeerNodeMenu;
import qnext.services.api.BroadcastNode;
import qnext.services.peernode.PeerDataCallback;
import qnext.services.peernode.PeerDataRegistry;
import qnext.services.peernode.PeerDataRegistryEntry;
import qnext.services.peernode.PeerNodeWrapper;

public final class VideoNode extends DefaultPeerNodeMenu implements PeerDataCallback
{
    /**
     * Path to external AVCResources.xml file
     */
    private static final String RESOURCE_PATH = "qnext/peernode/video/resource";

    /**
     * Skin extension file inside RESOURCE_PATH, loaded by initialize.
     */
    private static final String RESOURCE_FILE = RESOURCE_PATH + '/' + "AVCResources.xml";

    /**
     * Record in the Skin file to define icon for ring event
     */
    private static final String EVENT_IMAGE_PREFIX = "Image.Event.";

    private static final String EVENT_VIDEO_IMAGE = EVENT_IMAGE_PREFIX + "Video";

    private static final String EVENT_AUDIO_IMAGE = EVENT_IMAGE_PREFIX + "Audio";

    /**
     * Record in the string table to define texts for the event
     */
    private static final String CONF_EVENT_PREFIX = "IDS_CONF_EVENT_";

    private static final String CONF_EVENT_VIDEO = CONF_EVENT_PREFIX + "VIDEO";

    private static final String CONF_EVENT_AUDIO = CONF_EVENT_PREFIX + "AUDIO";

    /**
     * Texts of the menu items
     */
    private static final String CONF_MENU_PREFIX = "IDS_CONF_MENU_";

    private static final String CONF_MENU_VIDEO = CONF_MENU_PREFIX + "VIDEO";

    private static final String CONF_MENU_AUDIO = CONF_MENU_PREFIX + "AUDIO";

    /**
     * Record in the Skin file to define menu items for this module
     */
    private static final String MENU_COMM_PREFIX = "Menu.Friend.Communication.";

    private static final String MENU_VIDEO_CONF = MENU_COMM_PREFIX + "VideoConference";

    private static final String MENU_AUDIO_CONF = MENU_COMM_PREFIX + "AudioConference";


    /**
     * Commands understood by actionPerformed(int, String); audio, video and show match ignoring
     * case, while properties matches as a prefix.
     */
    protected static final String PERFORM_AUDIO = "perform.audio";

    protected static final String PERFORM_VIDEO = "perform.video";

    protected static final String PERFORM_PROPS = "properties";

    private static final String SHOW_COMMAND = "show";

    /**
     * Unique identifier of this peer node
     */
    public static final String NODE_NAME = "Video Conference";

    /**
     * Conference mode values
     */
    private static final int MODE_NONE_VALUE = 0;

    private static final int MODE_AUDIO_VALUE = 1;

    /**
     * Key to retrieve UID value from menu items
     */
    private static final String NODE_KEY = "node";

    /**
     * Icons to display for conference events
     */
    private ImageIcon videoIcon = null;

    private ImageIcon audioIcon = null;

    /**
     * Icons are looked up once, on the first getTreeNodeImage call.
     */
    private boolean iconsLoaded = false;


    /**
     * Maps an Integer UID to its ConferenceConfig, filled lazily by getConfiguration or replaced
     * by setConfigurationData.
     */
    private Hashtable configurations = new Hashtable();

    /**
     * MIN_MODE and MAX_MODE bound setConferenceMode's check; the valid values are 0, 1 and 2.
     */
    private static final int MIN_MODE = MODE_NONE_VALUE;

    public static final int MODE_NONE = MODE_NONE_VALUE;

    public static final int MODE_AUDIO = MODE_AUDIO_VALUE;

    public static final int MODE_VIDEO = 2;

    private static final int MAX_MODE = 2;

    /**
     * Order must match the mode values: modeName indexes by conferenceMode minus MIN_MODE, so
     * MODE_VIDEO 2 gives "Video".
     */
    private static final String[] MODE_NAMES = {
            "None", "Audio", "Video"
    };

    /**
     * Current state of the manager
     */
    private static int conferenceMode = MODE_NONE;

    /**
     * Delegate implementation of the Video Conference module
     */
    private VideoPlugin session = null;

    public VideoNode()
    {
        // Registers this node as callback for every serializable message class BaseMessage
        // reports.
        final Class[] sers = BaseMessage.getSerializableClasses();
        final PeerDataRegistryEntry entry = new PeerDataRegistryEntry(this, sers);
        PeerDataRegistry.addPeerDataRegistryEntry(entry);
    }

    /**
     * conferenceMode is static, so all VideoNode instances share one mode.
     */
    public static int getConferenceMode()
    {
        return conferenceMode;
    }

    private static String modeName()
    {
        return MODE_NAMES[conferenceMode - MIN_MODE];
    }

    protected static void setConferenceMode(final int next)
    {
        // Values outside 0..2 throw instead of corrupting the shared mode.
        if(next < MIN_MODE || next > MAX_MODE)
            throw new IllegalArgumentException("Invalid mode: " + next);
        conferenceMode = next;
    }

    public boolean parseData(final BroadcastNode sender, final Object data)
    {
        // Passes the current session, which stays null until initialize has run.
        return AvcMessageUtil.handleIncoming(sender, data, this.session);
    }


    public String getName()
    {
        return NODE_NAME;
    }


    public String toString()
    {
        return getName();
    }


    public PeerNodeAPI getPeerNodeAPI()
    {
        // Requires initialize to have created the session.
        return (this.session.getVideoApi());
    }


    public void close()
    {
        super.close();
        // The null check lets close run even if initialize never did.
        if(this.session != null)
            this.session.close();
    }


    public void initialize()
    {
        api.skin.loadSkinExtension(this, RESOURCE_FILE, RESOURCE_PATH);

        // The local client's thread ID is the key for the session's own configuration.
        final ConferenceConfig config = getConfiguration(api.getClientThreadID());
        this.session = new VideoPlugin(this.api, this, config);
    }

    private ConferenceConfig getConfiguration(final int uid)
    {
        final Integer key = new Integer(uid);
        ConferenceConfig config = (ConferenceConfig) this.configurations.get(key);
        // A missing entry gets a default config that is stored, so later calls for that UID return
        // the same object.
        if(config == null)
        {
            AvcLog.logMessageDirect(14, "Use default configuration for UID: " + key);
            config = ConferenceConfig.create();
            this.configurations.put(key, config);
        }
        return config;
    }

    public String getConfigurationData(final int uid)
    {
        // Saving also creates and stores a default when none exists yet.
        final String data = getConfiguration(uid).toXml();
        AvcLog.logMessageDirect(14, "Save configuration [" + uid + "]: " + data);
        return data;
    }

    public void setConfigurationData(final int uid, final String data)
    {
        AvcLog.logMessageDirect(14, "Load configuration [" + uid + "]: " + data);
        final Integer key = new Integer(uid);
        // Replaces any stored config for this UID with one parsed from the XML.
        final ConferenceConfig config = ConferenceConfig.fromXml(data);
        this.configurations.put(key, config);
    }

    public void actionPerformed(final int targetUid, final String command)
    {
        final PeerNodeWrapper node = this.api.getNode(targetUid);
        // Nodes that are not Qnext clients are ignored.
        if(!node.isQnextClient()) return;

        // With call state 0 and no active calls, the mode is reset to none so a stale mode cannot
        // block the new request.
        if(session.getSessionListener().getCallState() == 0 &&
                session.getPeerMenu().getActiveCallCount() == 0)
        {            
            setConferenceMode(MODE_NONE);
        }

        // Asking for audio during video, or video during audio, does not switch modes. It shows
        // the window and returns.
        if(command.equalsIgnoreCase(PERFORM_AUDIO))
        {
            if(getConferenceMode() == MODE_VIDEO)
            {
                AvcLog.logMessageDirect(15, "Request Audio, but current Video is active");
                session.showWindow();
                return;
            } else
            {
                setConferenceMode(MODE_AUDIO);
            }
        } else if(command.equalsIgnoreCase(PERFORM_VIDEO))
        {
            if(getConferenceMode() == MODE_AUDIO)
            {
                AvcLog.logMessageDirect(15, "Request Video, but current Audio is active");
                session.showWindow();
                return;
            } else
            {
                setConferenceMode(MODE_VIDEO);
            }
        } else if(command.equalsIgnoreCase(SHOW_COMMAND))
        {
            // Show is only meaningful with a conference in progress.
            if(getConferenceMode() == MODE_NONE)
            {
                AvcLog.logMessageDirect(15, "Request Show, but there is No active conference");
                return;
            }
        } else if(command.startsWith(PERFORM_PROPS))
        {
            // Any command starting with "properties" opens the properties view and stops;
            // unrecognised commands are ignored.
            session.showProperties();
            return;
        } else return;
        // A show request that passed the mode check still returns here, before any participant is
        // added or the window shown.
        if(command.equalsIgnoreCase(SHOW_COMMAND)) return;
        // A participant is added only when media is available or the conference has no
        // participants yet.
        if(session.getPeerMenu().isMediaAvailable() || session.getSessionListener().getParticipants().getNodeCount() == 0)
        {
            AvcLog.logMessageDirect(15, "Try to Add Conference Member: " + targetUid + " on action: " + command);
            session.getPeerMenu().addParticipant(targetUid, command);
        }

        session.showWindow();
        final VideoCallSession sessionListener = session.getSessionListener();
        // Auto-answer applies only when the config enables it, the call state is 100, no media is
        // available yet and the requester is the current participant thread.
        if(session.getConfig().isAutoAnswer() && sessionListener.getCallState() == 100
                && !session.getPeerMenu().isMediaAvailable() && sessionListener.getParticipantThreadId() == targetUid)
        {
            sessionListener.answerCall();
        }
    }

    public void actionPerformed(final ActionEvent ae)
    {
        final InstanceMenuItem source = (InstanceMenuItem) ae.getSource();
        // The UID was stored under NODE_KEY by createNodeMenu.
        final int targetUid = ((Integer) source.getClientProperty(NODE_KEY)).intValue();
        // IDs 0 and 1 are the ones given to the video and audio items in createNodeMenu; other IDs
        // do nothing.
        final int menuItemID = this.api.skin.getSkin().skinMenu.getMenuItemID(source);
        switch(menuItemID)
        {
            case 0:
                this.actionPerformed(targetUid, PERFORM_VIDEO);
                break;
            case 1:
                this.actionPerformed(targetUid, PERFORM_AUDIO);
                break;
            default:
                break;
        }
    }


    public void createNodeMenu(final JComponent parent, final int targetUid)
    {
        final PeerNodeWrapper node = this.api.getNode(targetUid);
        // Only online Qnext clients get conference menu items.
        if(!node.isQnextClient() || !node.isOnline()) return;
        final Skin skin = this.api.skin.getSkin();
        final String menuText = skin.findStringTableEntry(CONF_MENU_VIDEO);
        final InstanceMenuItem videoItem = skin.skinMenu.constructMenuItem(
                MENU_VIDEO_CONF, menuText, this, parent, 0);
        videoItem.putClientProperty(NODE_KEY, new Integer(targetUid));

        final String menuTextAudio = skin.findStringTableEntry(CONF_MENU_AUDIO);
        final InstanceMenuItem audioItem = skin.skinMenu.constructMenuItem(
                MENU_AUDIO_CONF, menuTextAudio, this, parent, 1);
        audioItem.putClientProperty(NODE_KEY, new Integer(targetUid));
    }


    public boolean eventActivated(final int targetUid, final NodeEvent event)
    {
        String command;
        final int requestedMode = parseRequestedMode(event);
        // Audio and video requests map to their perform commands; anything else becomes a show
        // request.
        if(requestedMode == MODE_AUDIO)
           command = PERFORM_AUDIO;
        else if(requestedMode == MODE_VIDEO)
            command = PERFORM_VIDEO;
        else
            command = SHOW_COMMAND;
        this.actionPerformed(targetUid, command);
        return true;
    }


    public void nodeUpdate(final int uid, final boolean isOnline)
    {
        // Only going offline matters: the node is removed as participant and, if it is the current
        // participant thread, the call ends with code 7.
        if(isOnline) return;
        if(this.session.getPeerMenu().isMediaAvailable())
            this.session.getPeerMenu().removeParticipant(uid);
        if(this.session.getSessionListener().getParticipantThreadId() == uid)
            this.session.getSessionListener().endCall(7);
    }

    /**
     * Check if the current Node Event represents currently requested Conference Mode.
     * Return either 0 (not found) or either of known modes.
     *
     * @param event Node Event to be examined
     * @return An integer indicating what mode of the Conference is requested by this event.
     */
    private static int parseRequestedMode(final NodeEvent event)
    {
        final Object data = event.getData();
        if(data instanceof ProtocolRequest)
        {
            final int mode = ((ProtocolRequest) data).getMode();
            // Only modes 1 and 2 are accepted; other modes are logged and, like data that is not a
            // ProtocolRequest, give MODE_NONE.
            if(mode == MODE_AUDIO || mode == MODE_VIDEO) return mode;
            AvcLog.logDirect(15, "Unknown requested mode: " + mode);
        }
        return MODE_NONE;
    }


    public Icon getTreeNodeImage(final int uid, final NodeEvent event)
    {
        if(!this.iconsLoaded)
        {
            // Lookup failures are swallowed and leave that icon null; the loaded flag is set
            // regardless, so no retry follows.
            try
            {
                this.videoIcon = Skin.findImage(EVENT_VIDEO_IMAGE);
            }
            catch(Exception ignored)
            {
            }
            try
            {
                this.audioIcon = Skin.findImage(EVENT_AUDIO_IMAGE);
            }
            catch(Exception ignored)
            {
            }
            this.iconsLoaded = true;
        }
        final int requestedMode = parseRequestedMode(event);
        // May return null when the matching icon was not found.
        if(requestedMode == MODE_AUDIO) return this.audioIcon;
        if(requestedMode == MODE_VIDEO) return this.videoIcon;
        return super.getTreeNodeImage(uid, event);
    }


    public String getEventName(final int uid, final NodeEvent event)
    {
        final int requestedMode = parseRequestedMode(event);
        // Event names come from the skin string table for the requested mode.
        if(requestedMode == MODE_AUDIO)
            return this.api.skin.getSkin().findStringTableEntry(CONF_EVENT_AUDIO, true);
        if(requestedMode == MODE_VIDEO)
            return this.api.skin.getSkin().findStringTableEntry(CONF_EVENT_VIDEO, true);
        return super.getEventName(uid, event);
    }


    public String getPerformCommand(final int uid, final NodeEvent event)
    {
        // Events without a known mode use the superclass's command.
        final int requestedMode = parseRequestedMode(event);
        if(requestedMode == MODE_AUDIO) return PERFORM_AUDIO;
        if(requestedMode == MODE_VIDEO) return PERFORM_VIDEO;
        return super.getPerformCommand(uid, event);
    }
}
