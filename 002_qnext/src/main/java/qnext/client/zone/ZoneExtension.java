/*
 * Drives one zone view of a remote peer: it connects to the peer, builds a panel for each member
 * service, and shows progress, an error page or a reconnection attempt. initialize resets state,
 * builds the panel through setupTask, checks the owner node and asks the session for a connection.
 * The result arrives in connectCallback, which installs the ZoneParser and sends the zone
 * requests. buildMembers lays out hidden member panels and groups unconnected members by client
 * name into ZoneLoader objects, which handleWrapper and setMemberValue later feed. fail keeps only
 * the first error, shuts everything down and, for STATUS_ZONE_FULL, starts a ReconnectWorker; the
 * closed flag and errorCode are shared by these callbacks and the worker threads.
 */
package qnext.client.zone;

import com.zalrelix.skin.GraphPaperLayout;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.PeerRequest;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerServiceSession;
import qnext.gui.CustomTabbedPane;
import qnext.gui.ProgressPanel;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.proxy.LiveZonePanelCalls;
import qnext.services.proxy.PeerClientHelper;

public class ZoneExtension extends DefaultLiveZoneExtension implements PeerThread.ShutdownListener,
        PeerRequest.RequestCallback, LiveZonePanel
{
    /**
     * Error codes passed to fail and kept in errorCode, where zero means no error; errorPageUrl
     * also turns each code into a page name, so STATUS_TIMEOUT (11) loads a page named 0011 under
     * errors/.
     */
    public final static int STATUS_NONE = 0;

    public final static int STATUS_NO_PROFILE = 1;

    public final static int STATUS_NO_PEER = 2;

    public final static int STATUS_CLOSED_BY_USER = 3;

    /**
     * The only code that fail treats as recoverable: members get no close message and a
     * ReconnectWorker is started. threadShutDownCallback reports a dropped peer thread with this
     * code.
     */
    public final static int STATUS_ZONE_FULL = 4;

    public final static int STATUS_ACCESS_DENIED = 5;

    public final static int STATUS_MEMBER_MISSING = 6;

    public final static int STATUS_WRAPPER_INVALID = 7;

    public final static int STATUS_REQUEST_FAILED = 8;

    public final static int STATUS_UNKNOWN_MEMBER = 9;

    public final static int STATUS_RECONNECT_FAILED = 10;

    public final static int STATUS_TIMEOUT = 11;

    public final static int STATUS_RETRY_LIMIT = 12;

    /**
     * Supplies the session for every getSession call and reopens the zone from ReconnectWorker.
     */
    private ZonePanelManager context;

    /**
     * Installed on the peer thread by connectCallback; the constructor gives it this instance
     * back.
     */
    private ZoneParser peerListener = new ZoneParser();

    /**
     * Set only in connectCallback and cleared by shutdown; while it is null, disconnectMembers
     * sends nothing.
     */
    private PeerThread peerThread = null;

    /**
     * Replaced by reset on each initialize; setupTask and buildMembers read its name, hash and
     * services.
     */
    private Zone userGroup = null;

    /**
     * Created by setupTask only when showTab is set and reused otherwise. close sets it to null,
     * which also makes a waiting ReconnectWorker exit.
     */
    private ZoneLayoutPanel zonePanel = null;

    /**
     * Owner node checked in initialize; ReconnectWorker polls its presence before reopening the
     * zone.
     */
    private PeerNodeClient peerNode = null;

    private ZoneMemberList members = new ZoneMemberList(this);

    /**
     * Holds one ZoneLoader per member client name; buildMembers fills it, and handleWrapper and
     * setMemberValue look loaders up by that name.
     */
    private ZoneRegistry hostRegistry = new ZoneRegistry(this);

    /**
     * Lives as long as this object and is cleared by reset; setupTask shows it over the whole grid
     * until clearProgress removes it.
     */
    private ProgressPanel progress = null;

    private boolean activated = false;

    /**
     * Set by shutdown and threadShutDownCallback and cleared only by reset; the member and loader
     * callbacks return early once it is set.
     */
    private boolean closed = false;

    /**
     * Taken from initialize's add argument: true opens a new tab, false reuses the existing
     * zonePanel.
     */
    private boolean showTab = true;

    /** The current error code (STATUS_*) or 0 if none */
    private int errorCode = 0;

    private String ownerName = "";

    protected int ownerId;

    protected int zoneId;

    /**
     * Null until initialize or setNewSearchCriteria supplies a table; getOption reads string
     * values from it.
     */
    private Hashtable searchCriteria = null;

    private String zoneName = null;

    /** How long a reconnection worker keeps trying */
    private static final int RECONNECT_WINDOW = 180000;

    /**
     * Size of the retryTimes window. With four reconnection attempts recorded, a worker gives up
     * if the oldest one lies within RETRY_WINDOW.
     */
    private static final int MAX_RETRIES = 4;

    private static final int RETRY_WINDOW = 70000;

    /**
     * Pause between a worker's checks, so one worker makes at most about fifteen passes within
     * RECONNECT_WINDOW (180000 / 12000).
     */
    private static final int RETRY_DELAY = 12000;

    /**
     * Count and creation times of ReconnectWorker objects, oldest first. They are shared by every
     * worker of this instance and are not cleared by reset.
     */
    private int retryCount = 0;

    private long[] retryTimes = new long[MAX_RETRIES];

    /**
     * The owner name starts as the skin's unknown-node text until initialize or setOwnerName
     * replaces it. The progress panel and the parser's back-reference are made only here.
     */
    public ZoneExtension(ZonePanelManager theContext, int ownerIdIn, int zoneIdIn, String zoneNameIn)
    {
        context = theContext;
        ownerId = ownerIdIn;
        zoneId = zoneIdIn;
        zoneName = zoneNameIn;
        ownerName = context.getServer().skin.findStringTableEntry("node.unknown");
        progress = new ProgressPanel(context.getServer().skin);
        peerListener.setZoneWindow(this);
    }

    /**
     * Gives a fresh Zone and clears the error and state flags, so the same object can be
     * initialized again after a failure; the retry history is kept.
     */
    private void reset()
    {
        userGroup = new Zone(getSession());
        errorCode = 0;
        closed = false;
        activated = false;
        progress.reset();
    }

    public Zone getUserGroup()
    {
        return userGroup;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public QNextServer getSession()
    {
        return context.getServer();
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public ZoneMemberList getMembers()
    {
        return members;
    }

    /**
     * name must be non-null because equals is called on it. An unchanged name does nothing; the
     * tab title becomes owner plus zone name only when the zone's panel is found among the tabs
     * (index 0 or more).
     */
    public void setOwnerName(String name, boolean showChanges)
    {
        if (name.equals(ownerName))
        {
            return;
        }
        ownerName = name;

        CustomTabbedPane pane = getSession().getZoneTabs();
        int tabId = pane.indexOfComponent(LiveZonePanelCalls.getPanelZone(this));
        if (tabId >= 0)
        {
            pane.setTitleAt(tabId, name + ": " + getUserGroup().getName());
            if (showChanges)
            {
                getSession().getLiveFrame().scheduleUpdate(true);
            }
        }
    }

    public ZonePanelManager getContext()
    {
        return context;
    }

    public boolean getSearchEnabled()
    {
        return true;
    }

    public boolean getVoiceChat()
    {
        // True when any service's client name equals the text below; compareTo returns 0 only for
        // equal strings.
        for (int i = 0; i < userGroup.getServiceCount(); i++)
        {
            PeerServiceSession who = userGroup.getService(i);
            if (who.getClientName().compareTo("QNVOICECLNT") == 0)
            {
                return true;
            }
        }
        return false;
    }

    public JComponent getZonePanel()
    {
        return (JComponent) zonePanel;
    }

    /**
     * Sends close and shutdown messages to all members
     */
    private void disconnectMembers()
    {
        // Nothing is sent unless a peer thread exists. Members are walked over a snapshot array,
        // so list changes made during shutdownThread do not disturb the loop.
        if (peerThread != null)
        {
            peerThread.sendClose(true, true);
            Object[] myArray = members.toArray();
            for (int i = 0; i < myArray.length; i++)
            {
                ZoneConnection conn = (ZoneConnection) myArray[i];
                conn.shutdownThread();
            }
        }
    }

    /**
     * Disconnect and shutdown happen only once. The tab removal runs even when the zone is already
     * closed, and clearing zonePanel afterwards stops any ReconnectWorker on its next pass.
     */
    public void close()
    {
        if (!closed)
        {
            synchronized (this)
            {
                disconnectMembers();
                shutdown();
            }
        }

        if (zonePanel != null)
        {
            synchronized (this)
            {
                getSession().getZoneTabs().remove(zonePanel);
            }
            zonePanel = null;
        }
    }

    protected void setZoneLabel(String name)
    {
        zoneName = name;
    }

    // //////////////////////////////////////////////////////////////////////
    // Networking
    // //////////////////////////////////////////////////////////////////////

    private void shutdown()
    {
        // closed is set before teardown, so member and loader callbacks arriving meanwhile return
        // early.
        closed = true;
        if (peerThread != null)
        {
            // The thread is aborted and dropped before cleanupTask runs, so a later
            // disconnectMembers call sends nothing.
            peerThread.closeAndAbort();
            peerThread = null;
        }

        // Cleanup references for everything we've allocated
        Toolbox.invokeAndWait(cleanupTask);

        // Show memory trace logs
        getSession().logMemoryIfEnabled();
    }

    /**
     * Stores the flag, then enables or disables the client of each connected member. Exceptions
     * and Errors are caught per member, so one failure does not skip the rest.
     */
    public void sendActivateMessage(boolean active)
    {
        activated = active;
        Object[] myArray = members.toArray();
        for (int i = 0; i < myArray.length; i++)
        {
            try
            {
                ZoneConnection conn = (ZoneConnection) myArray[i];
                if (conn.isConnected() == true)
                {
                    PeerClientHelper.setPeerEnabled(conn.getClient(), activated);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (java.lang.Error e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isActivated()
    {
        return activated;
    }

    public boolean hasSearchCriteria()
    {
        return searchCriteria != null;
    }

    /**
     * Picks a remote or local prefix by comparing the owner id with the current session id, then
     * appends the client.share.uid text with %1 replaced by the owner name and %2 by the owner id.
     */
    public String getTitle()
    {
        context.getServer().skin.findStringTableEntry("live.content");
        String retval;
        if (getOwnerId() != getSession().getUserAccounts().getCurrentSessionId())
        {
            retval = context.getServer().skin.findStringTableEntry("client.remote");
        }
        else
        {
            retval = context.getServer().skin.findStringTableEntry("client.local");
        }
        String format = context.getServer().skin.findStringTableEntry("client.share.uid");
        format = Toolbox.replaceAll(format, "%1", getOwnerName());
        format = Toolbox.replaceAll(format, "%2", Integer.toString(getOwnerId()));
        retval = retval + format;
        return retval;
    }

    public static String buildUrl(int issuerId, String address)
    {
        StringBuffer url = new StringBuffer();
        url.append("qn://");
        url.append(issuerId);
        url.append("/");
        url.append(address);
        return url.toString();
    }

    public String getURL()
    {
        return ZoneExtension.buildUrl(getOwnerId(), getUserGroup().getName());
    }

    /**
     * A null table is ignored and the old criteria stay. Otherwise the new table is stored and
     * each connected member's client is stopped through PeerClientHelper.
     */
    public void setNewSearchCriteria(Hashtable searchCriteriaIn)
    {
        if (searchCriteriaIn == null)
        {
            return;
        }
        searchCriteria = searchCriteriaIn;
        Object[] myArray = members.toArray();
        for (int i = 0; i < myArray.length; i++)
        {
            try
            {
                ZoneConnection conn = (ZoneConnection) myArray[i];
                if (conn.isConnected() == true)
                {
                    PeerClientHelper.stopPeerClient(conn.getClient());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (java.lang.Error e)
            {
                e.printStackTrace();
            }
        }
    }

    // --------------------------------------------------------------------------
    // Server thread callbacks

    public void threadShutDownCallback(PeerThread tData)
    {
        // Acts only while the zone is open. closed is set first so other callbacks stop, and
        // members are told only if the thread reports itself finished.
        if (!closed)
        {
            closed = true;

            // If the thread has finished, attempt to notify the others
            if (tData.isFinished())
            {
                disconnectMembers();
            }

            // Allow the opportunity for reconnection
            fail(STATUS_ZONE_FULL);
        }
    }

    // --------------------------------------------------------------------------
    // Construction methods

    public void memberAdded(ZoneConnection conn)
    {
        // buildMembers calls this for members that already report connected. It adds one to the
        // progress panel's failed counter, then starts the connection.
        progress.setFailed(progress.getFailed() + 1);
        conn.connect();
    }

    private void clearProgress()
    {
        // Restore layout
        for (int i = 0; i < members.size(); i++)
        {
            // buildMembers added the member panels hidden; they become visible only here, together
            // with the removal of the progress panel.
            ZoneConnection conn = members.getMember(i);
            conn.getPanel().setVisible(true);
        }
        zonePanel.remove(progress);
        zonePanel.revalidate();
        zonePanel.repaint();
        // Lets the live frame react to the finished layout.
        getSession().getLiveFrame().onZoneChanged(this);
    }

    public void memberReady(ZoneConnection conn)
    {
        if (closed == true)
        {
            return;
        }
        progress.setSkipped(progress.getSkipped() + 1);
        boolean anyActive = false;
        Object[] myArray = members.toArray();
        for (int i = 0; i < myArray.length; i++)
        {
            // Progress is cleared only when every member is in state 2. With members in states 2,
            // 2 and 1, anyActive becomes true and the progress stays.
            if (((ZoneConnection) myArray[i]).getState() != 2)
            {
                anyActive = true;
                break;
            }
        }

        if (anyActive == false)
        {
            clearProgress();
        }
    }

    /**
     * Runs under the instance lock and returns at once once closed. The progress total is the
     * service count, and each service adds one to done.
     */
    public synchronized void buildMembers()
    {
        if (closed == true)
        {
            return;
        }

        String statusText = getSession().skin.findStringTableEntry("client.constructing.zone");
        progress.setStatusText(statusText);
        progress.setTotal(userGroup.getServiceCount());
        progress.setLevel(20);
        progress.setShowPercent(true);
        getSession().getZoneTabs().notifyChanged();

        // Create connections
        ArrayList needConns = new ArrayList();
        ArrayList addedMembers = new ArrayList();
        for (int i = 0; i < userGroup.getServiceCount(); i++)
        {
            PeerServiceSession zoneMember = userGroup.getService(i);
            JPanel pPanel = new JPanel(new BorderLayout());
            pPanel.setOpaque(false);
            pPanel.setVisible(false);
            // The layout constraint is the member's anchor plus a rectangle built from its left,
            // top, width and height.
            Rectangle[] actualPanels = new Rectangle[2];
            actualPanels[0] = zoneMember.getAnchor();
            actualPanels[1] = new java.awt.Rectangle(zoneMember.getLeft(), zoneMember.getTop(), zoneMember.getWidth(),
                    zoneMember.getHeight());
            zonePanel.add(pPanel, actualPanels);
            ZoneConnection conn = members.addMember(pPanel, zoneMember);
            // Already connected members start at once; the others wait for a loader.
            if (conn.isConnected() == true)
            {
                memberAdded(conn);
            }
            else
            {
                needConns.add(conn);
            }
            progress.setDone(progress.getDone() + 1);
        }

        // Fire requests
        for (int i = 0; i < needConns.size(); i++)
        {
            ZoneConnection conn = (ZoneConnection) needConns.get(i);
            // Discover source
            ZoneLoader zone = hostRegistry.findZone(conn.getClientNode().getClientName());
            if (zone == null)
            {
                zone = hostRegistry.createZone(peerThread, conn.getClientNode());
            }
            zone.addTask(conn);
        }
        for (int i = 0; i < hostRegistry.getZoneCount(); i++)
        {
            ZoneLoader zone = hostRegistry.getZone(i);
            // Sends one wrapper with code 103 per loader, carrying its user name. handleWrapper
            // and setMemberValue later route data to these loaders by client name.
            peerThread.sendObject(new PeerWrapper(103, zone.getUserName(), peerThread.outbox));
        }

        // Cancel progress bar if empty
        if (userGroup.getServiceCount() == 0)
        {
            // With no services no member can become ready, so progress is cleared here.
            clearProgress();
        }
    }

    /**
     * Returns false and records an error for a null wrapper or a client name with no loader. fail
     * keeps only the first error, so later ones are dropped.
     */
    public boolean handleWrapper(ExternalClassWrapper wrapper)
    {
        if (closed == true)
        {
            return false;
        }

        if (wrapper == null)
        {
            fail(STATUS_REQUEST_FAILED);
            return false;
        }
        ZoneLoader zone = hostRegistry.findZone(wrapper.getClientName());
        if (zone == null)
        {
            fail(STATUS_UNKNOWN_MEMBER);
            return false;
        }
        else
        {
            zone.addClassWrapper(wrapper);
            return true;
        }
    }

    public boolean setMemberValue(String pClientName, String pPanelName)
    {
        if (closed == true)
        {
            return false;
        }

        boolean bOkay = false;
        ZoneLoader zone = hostRegistry.findZone(pClientName);
        if (zone == null)
        {
            fail(STATUS_WRAPPER_INVALID);
        }
        else
        {
            // The loader takes the panel name before it starts. A false start result is reported
            // as STATUS_WRAPPER_INVALID and returned to the caller.
            zone.setZoneName(pPanelName);
            bOkay = zone.startLoading();
            if (bOkay == false)
            {
                fail(STATUS_WRAPPER_INVALID);
            }
        }
        return bOkay;
    }

    // --------------------------------------------------------------------------
    // Error Methods
    // --------------------------------------------------------------------------

    private URL errorPageUrl(int errorCode) throws MalformedURLException
    {
        // Extensions to use
        String[] languages = { "", "." + Skin.getPartialLanguageToken(), "." + Skin.getFullLanguageToken() };

        // Pad the error code to four digits
        String codeStr = Integer.toString(errorCode);
        // Pads to four digits, so 11 becomes 0011 and 1234 stays as it is.
        while (codeStr.length() < 4)
        {
            codeStr = "0" + codeStr;
        }

        // Load the document
        File errorFile = null;
        String baseName = getSession().getBaseDir() + "errors/" + codeStr;
        // Tries the full-language file first, then the partial-language one, then the plain name,
        // so errors/0011.htm is tried last.
        for (int i = languages.length - 1; i >= 0; i--)
        {
            errorFile = new File(baseName + languages[i] + ".htm");
            if (errorFile.exists())
            {
                return errorFile.toURI().toURL();
            }
        }
        // When no file exists, the URL of the plain-name file is still returned; if it cannot be
        // loaded, createErrorView falls back to its text message.
        return errorFile.toURI().toURL();
    }

    /**
     * Builds a read-only HTML view of the error page. Any exception from finding or loading the
     * page is replaced by the client.unable.to text, with %1 set to the code.
     */
    private InstanceQuery createErrorView(int errorCode)
    {
        InstanceScrollPane scrollPane = (InstanceScrollPane) getSession().skin.utility.createTemplateTextEdit(true,
                true);
        InstanceTextPane info = (InstanceTextPane)scrollPane.getViewport().getView();
        scrollPane.setBorder(null);
        info.setContentType("text/html");
        info.setEditable(false);
        info.setBorder(null);
        try
        {
            info.setPage(errorPageUrl(errorCode));
        }
        catch (Exception e)
        {
            // Notify error
            String err = getSession().skin.findStringTableEntry("client.unable.to");
            err = Toolbox.replaceAll(err, "%1", Integer.toString(errorCode));
            info.setText("<html><body>" + err + "</body></html>");
        }
        return scrollPane;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public boolean hasError()
    {
        return errorCode != 0;
    }

    public void fail(int errorCode)
    {
        // Only the first error is kept and later calls return at once, so one failure cannot start
        // two ReconnectWorkers.
        if (this.errorCode != 0)
        {
            return;
        }

        this.errorCode = errorCode;

        if (errorCode != STATUS_ZONE_FULL)
        {
            // We have closed permanently.
            disconnectMembers();
        }

        // shutdown runs cleanupTask before showErrorTask, so the error view takes the place of the
        // removed member panels.
        shutdown();

        // Show the error page in the zone view
        Toolbox.invokeAndWait(showErrorTask);

        // Schedule reconnection
        if (errorCode == STATUS_ZONE_FULL)
        {
            new ReconnectWorker().start();
        }
    }

    // --------------------------------------------------------------------------
    // Miscellaneous Methods
    // --------------------------------------------------------------------------

    public void connectCallback(PeerRequest request, boolean result)
    {
        // A success without a thread is handled like a failed connection.
        if ((result) && (request.getThread() != null))
        {
            peerThread = request.getThread();

            // Name thread, set up event listeners
            String status = getSession().skin.findStringTableEntry("status.zone.connection");
            status = Toolbox.replaceAll(status, "%1", Integer.toString(peerThread.getUid()));
            status = Toolbox.replaceAll(status, "%2", userGroup.getName());
            peerThread.setName(status);
            // The zone may have been closed while the connection was pending; the new thread is
            // then aborted instead of used.
            if (closed)
            {
                peerThread.closeAndAbort();
                return;
            }

            // Send zone connection data
            peerThread.sendObject(new PeerWrapper(15, Integer
                    .toString(zoneId), peerThread.outbox));
            peerThread.setDataParser(peerListener);
            peerThread.setZone(true);

            // Start listening
            peerThread.addListener(this);

            // Send request
            progress.setLevel(10);
            String profileText = getSession().skin.findStringTableEntry("client.requesting.profile");
            profileText = Toolbox.replaceAll(profileText, "%1", userGroup.getName());
            progress.setStatusText(profileText);
            peerThread.sendObject(new PeerWrapper(101, Integer
                    .toString(zoneId), peerThread.outbox));
        }
        else
        {
            // We failed to connect, cancelled, etc.
            fail(STATUS_CLOSED_BY_USER);
        }
    }

    public String getOption(String key)
    {
        if (searchCriteria == null)
        {
            return "";
        }

        String retval = (String) searchCriteria.get(key);
        if (retval == null)
        {
            return "";
        }
        return retval;
    }

    // --------------------------------------------------------------------------
    // Commands
    // --------------------------------------------------------------------------

    public void initialize(boolean add, Hashtable searchCriteria)
    {
        getSession().logMemoryIfEnabled();

        this.searchCriteria = searchCriteria;
        // The owner name is refreshed from the selected session's peers when the node is found;
        // otherwise the earlier name stays.
        ClientTreeNode rawNode = getSession().getUserAccounts().getSelectedSession().getPeers().findNodeByType(ownerId);
        if (rawNode != null)
        {
            ownerName = rawNode.getName();
        }

        // Reset to defaults
        synchronized (this)
        {
            showTab = add;
            // reset must run before setupTask, which writes to the fresh Zone.
            reset();
        }

        // Set up the zone panel
        Toolbox.invokeAndWait(setupTask);

        // Check the peer and show the connection status
        synchronized (this)
        {
            // These checks follow setupTask so that a failure finds zonePanel and showErrorTask
            // can put the error page into it.
            if (rawNode == null)
            {
                fail(STATUS_NO_PROFILE);
                return;
            }

            if (rawNode.isClientNode() == false)
            {
                fail(STATUS_NO_PROFILE);
                return;
            }
            peerNode = (PeerNodeClient) rawNode;

            // ReconnectWorker waits for this same idle thread before it reopens the zone.
            if (peerNode.presence.getIdleThread() == null)
            {
                fail(STATUS_NO_PEER);
                return;
            }

            // Set connection information
            String connStatus = getSession().skin.findStringTableEntry("client.connecting.to");
            connStatus = Toolbox.replaceAll(connStatus, "%1", zoneName);
            connStatus = Toolbox.replaceAll(connStatus, "%2", ownerName);
            progress.setStatusText(connStatus);
            progress.setLevel(0);
        }

        // Request connection
        PeerRequest request = getSession().getPeerRequests().createRequest(3);
        request.setCallback(this);
        getSession().connectToPeer(peerNode, 4, request.getUniqueId(), true);
    }

    /**
     * Empties the loaders and members by always taking index 0 until each list is empty, removing
     * and closing every member panel. It is run through Toolbox.invokeAndWait from shutdown.
     */
    Runnable cleanupTask = new Runnable()
    {
        public void run()
        {
            // Stop all loaders
            while (hostRegistry.getZoneCount() > 0)
            {
                ZoneLoader zone = hostRegistry.getZone(0);
                zone.stopLoading();
                hostRegistry.removeZone(zone);
            }

            // Disconnect all from all members
            while (members.size() > 0)
            {
                ZoneConnection conn = members.getMember(0);
                zonePanel.remove(conn.getPanel());
                conn.close();
                members.removeMember(conn);
            }

            // Release memory
            if (zonePanel != null)
            {
                zonePanel.removeAll();
            }
        }
    };

    /**
     * Adds the error view across the whole 100 by 100 grid that setupTask gives the layout. It
     * does nothing once close has cleared the panel.
     */
    Runnable showErrorTask = new Runnable()
    {
        public void run()
        {
            if (zonePanel != null)
            {
                // Get error message from file
                InstanceQuery panel = createErrorView(errorCode);
                Rectangle[] actualPanels = new Rectangle[2];
                actualPanels[0] = new java.awt.Rectangle(0, 0, 100, 100);
                actualPanels[1] = new java.awt.Rectangle(0, 0, 0, 0);
                zonePanel.add(panel.getBaseComponent(), actualPanels);
                zonePanel.invalidate();
                zonePanel.validate();
                getSession().getLiveFrame().scheduleUpdate(true);
            }
        }
    };

    Runnable setupTask = new Runnable()
    {
        public void run()
        {
            userGroup.setHash(zoneName);
            userGroup.setUid(zoneId);

            // With add false, a panel from an earlier initialize must already exist, since it is
            // cleared rather than created.
            if (showTab == true)
            {
                zonePanel = new ZoneLayoutPanel();
            }
            else
            {
                zonePanel.removeAll();
            }
            zonePanel.setOpaque(false);
            // Grid of 100 by 100 cells; the progress panel added below spans all of it.
            zonePanel.setLayout(new GraphPaperLayout(new Dimension(100, 100), 0, 0));
            zonePanel.setFocusable(false);
            Rectangle[] actualPanels = new Rectangle[2];
            actualPanels[0] = new java.awt.Rectangle(0, 0, 100, 100);
            actualPanels[1] = new java.awt.Rectangle(0, 0, 0, 0);
            if (showTab == true)
            {
                getSession().getZoneTabs().addTab(ownerName + ": " + zoneName, zonePanel);
            }
            else
            {
                getSession().getLiveFrame().scheduleUpdate(true);
            }
            zonePanel.add(progress, actualPanels);
            zonePanel.validate();
            zonePanel.repaint();
        }
    };

    /**
     * Daemon thread started by fail for STATUS_ZONE_FULL. It polls the owner and reopens the zone
     * through the context.
     */
    private class ReconnectWorker extends Thread
    {
        long createdAt = System.currentTimeMillis();

        public ReconnectWorker()
        {
            super();
            super.setDaemon(true);
            super.setName("Zone reconnection worker thread");

            // Record this reconnection request, keeping only the latest MAX_RETRIES
            if (retryCount == MAX_RETRIES)
            {
                for (int i = 0; i < retryCount - 1; i++)
                {
                    retryTimes[i] = retryTimes[i + 1];
                }
                retryCount--;
            }
            retryTimes[retryCount++] = System.currentTimeMillis();
        }

        /**
         * Waits on its own monitor between passes; an interrupt only shortens the pause.
         */
        public synchronized void run()
        {
            for (;;)
            {
                try
                {
                    this.wait(RETRY_DELAY);
                }
                catch (InterruptedException ie)
                {
                }

                if (System.currentTimeMillis() - createdAt > RECONNECT_WINDOW)
                {
                    break;
                }

                // With creations at 0, 15, 30 and 45 s, the fourth worker's first check at about
                // 57 s finds the oldest entry 57 s old, under 70 s, and stops.
                if (retryCount == MAX_RETRIES)
                {
                    // If the earliest recorded retry is within the retry window, give up
                    if (System.currentTimeMillis() - retryTimes[0] < RETRY_WINDOW)
                    {
                        break;
                    }
                }

                if (zonePanel == null || closed == false || peerNode == null)
                {
                    // Exit if the panel is gone, the zone has been reopened or there is no peer
                    break;
                }

                // Reopens only when the owner is online and has an idle thread, passing the saved
                // owner id, zone id and owner name, then exits.
                if (peerNode.isOnline() == true && peerNode.presence.getIdleThread() != null)
                {
                    context.openZone(ZoneExtension.this.ownerId, ZoneExtension.this.zoneId,
                            ZoneExtension.this.ownerName, null);
                    break;
                }
            }
        }
    }
}
