package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.events.ZoneEvent;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerServiceSession;
import qnext.client.zone.ZoneParser;

/**
 * Dialog showing the properties and members of a zone.
 */
public class NodeZonePropertiesDialog implements ApplicationCallback, PeerEventListener
{
    /**
     * Friend event reason code that makes the view redraw for the current node; other reasons are
     * ignored.
     */
    private static final int FRIEND_REASON_UNLINKED = 2;

    /**
     * The node and zone being viewed, both null until show is first called; every event handler
     * bails out while either is null.
     */
    private PeerNodeClient node = null;
    private NodeEntry zone = null;
    private InstanceLabel statusLabel = null;
    private InstanceQuery okButton = null;
    private InstanceLabel urlLabel = null;
    private InstanceLabel nodeUrlLabel = null;
    private InstanceLabel helpLabel = null;
    private InstanceLabel descriptionLabel = null;
    private InstanceTable table = null;
    private InstanceToolIcon copyUrlIcon = null;
    private ImageIcon noServiceIcon = null;

    /**
     * True from a successful zone request until the matching onLoadComplete, so a second update
     * click does not send another request.
     */
    private boolean requestPending = false;
    private QNextServer context;
    private SkinDialog dialog = null;
    private Icon[] memberIcons = null;
    private String helpText = "";
    private String zoneUrl = "";
    private String nodeUrl = "";
    private ZoneMembersModel model = null;
    private Window owner;

    public NodeZonePropertiesDialog(QNextServer context)
    {
        this.context = context;

        // Create the table model
        model = new ZoneMembersModel();

        // Load the no service icon
        noServiceIcon = Skin.findImage("Image.No.Service");

        // A failure while building the skin components is only printed, which leaves dialog or
        // labels null and later calls may throw.
        try
        {
            initComponents();
            dialog.addSkinFrameListener(new SkinFrameAdapter()
            {
                // Brings the owner window back in front once this dialog is gone, but only if the
                // owner is still visible.
                public void windowHidden()
                {
                    if (owner != null && owner.isVisible())
                    {
                        owner.toFront();
                    }
                }

                // Returning true lets the hide proceed; the listener is removed here so a hidden
                // dialog stops reacting to zone and friend events.
                public boolean windowHide()
                {
                    // Stop listening for peer events
                    context.eventHandler.removeListener(
                            NodeZonePropertiesDialog.this);
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Node and zone are replaced before the refresh so the request and the reply check use the new
     * pair. onCreate is false when called again from a zone event; that path neither adds the
     * listener a second time nor re-shows the dialog.
     */
    public synchronized void show(Window owner, PeerNodeClient node, NodeEntry zone, boolean onCreate)
    {
        this.node = node;
        this.zone = zone;

        // Default to not requesting a zone
        requestPending = false;

        // Refresh the view first without the zone
        refreshView(null);

        // Delegate the refreshing of the dialog
        refresh();

        // Remember the owner only while the dialog is not showing
        if (!dialog.isVisible())
        {
            // While the dialog is already up, the owner recorded when it opened is kept so
            // windowHidden returns focus to that window.
            this.owner = owner;
        }

        if (onCreate)
        {
            // Register as a listener of peer events
            context.eventHandler.addListener(this);

            // Show the dialog
            dialog.setVisible(true);
        }
    }

    /**
     * Updates the zone properties page or sends a request for the zone
     * properties to be updated
     */
    private synchronized void refresh()
    {
        // The local node's zone is refreshed directly, other nodes are asked for it
        if (node.getNodeId() == context.getUserAccounts().getCurrentSessionId())
        {
            // Refresh now
            String strZone = ZoneParser.buildZoneXml(context,
                    zone.getId(), true);

            // The zone XML built locally is run through the same parser as a remote reply, so both
            // paths fill the view the same way.
            qnext.client.zone.ZoneXmlHandler handler = new qnext.client.zone.ZoneXmlHandler();

            Zone newZone = new Zone(context);
            if (!handler.parseZone(strZone, newZone))
            {
                // Ids 0,0 never match the viewed node and zone, so a parse failure leaves the view
                // and status unchanged.
                onLoadComplete(0, 0, null);
            }
            else
            {
                // Passes the viewed ids, so the reply check in onLoadComplete always matches for
                // the local node.
                onLoadComplete(node.getNodeId(), zone.getId(), newZone);
            }
        }
        else
        {
            // The node null check here comes after node.getNodeId() was already used in the test
            // above, so a null node fails before it.
            if (!requestPending && node != null)
            {
                if (sendZoneRequest())
                {
                    // The OK button stays disabled and the status stays on the request text until
                    // a matching onLoadComplete re-enables them.
                    requestPending = true;

                    // Update display
                    okButton.getBaseComponent().setEnabled(false);
                    setStatus(context.skin.findStringTableEntry("zoneProp.Request") + node.getName());
                }
            }
        }
    }

    public void hide()
    {
        if (dialog != null)
        {
            dialog.setVisible(false);
        }
    }

    public void close()
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    /**
     * An empty string, such as a url cleared by RefreshTask, leaves the clipboard as it was.
     */
    private void copyToClipboard(String copy)
    {
        // Only do this if there is something in the string
        if (copy.length() > 0)
        {
            // Setup the QNURL appropriately for the operating system
            StringSelection ss = new StringSelection(QNURL.paramEncode(copy));

            // Set the data on the clipboard
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
        }
    }

    /**
     * params[2] names the action. The test is index > 2, so a call with index exactly 2 is ignored
     * even though params[2] is read.
     */
    public void parseAction(InstanceQuery component, String[] params, int index)
    {
        if (index > 2)
        {
            if (params[2].equalsIgnoreCase("update"))
            {
                refresh();
            }
            else if (params[2].equalsIgnoreCase("copy.url"))
            {
                copyToClipboard(zoneUrl);
            }
            else if (params[2].equalsIgnoreCase("copy.qnext.url"))
            {
                copyToClipboard(nodeUrl);
            }
        }
    }

    /**
     * Called when the zone properties have been loaded.
     */
    public synchronized void onLoadComplete(int peerThreadId, int zoneId, Zone newZone)
    {
        // Replies that arrive before any show call are dropped.
        if (node == null || zone == null)
        {
            return;
        }

        // Check that we are waiting for this zone
        if (node.getNodeId() == peerThreadId &&
                zone.getId() == zoneId)
        {
            // A null zone still resets the pending state and re-enables OK; the view keeps what it
            // showed before.
            if (newZone != null)
            {
                // Show the zone properties now
                refreshView(newZone);
            }

            // Reset state
            requestPending = false;
            setStatus(context.skin.findStringTableEntry("zoneProp.Done"));

            // Update display
            okButton.getBaseComponent().setEnabled(true);
        }
    }

    /**
     * Delegate PeerEvent.  Only react to events that are for the current
     * public node.
     */
    public synchronized void updateEvent(PeerEvent peerEvent)
    {
        // Make sure there is a current public node being viewed and zone
        if (node == null || zone == null ||
                model == null)
        {
            return;
        }

        if (peerEvent instanceof FriendEvent)
        {
            FriendEvent event = (FriendEvent)peerEvent;
            // Redraws with the zone already held by the model, since an unlinked friend changes
            // which urls and member data are shown without a new zone.
            if (event.getUID() == node.getNodeId() &&
                    event.getReason() == FRIEND_REASON_UNLINKED)
            {
                // Update the zone properties view
                refreshView(model.zone);
            }
        }
        else if (peerEvent instanceof ZoneEvent)
        {
            ZoneEvent event = (ZoneEvent)peerEvent;
            if (event.getNodeUID() == node.getNodeId() &&
                    event.getZoneUID() == zone.getId())
            {
                // Reason 1 clears the view; reason 0 reloads the node and zone from the node list.
                if (event.getReason() == 1)
                {
                    // Show no zone
                    refreshView(null);
                }
                else if (event.getReason() == 0)
                {
                    // Zone updated, find the node for the zone
                    node = (PeerNodeClient)context.getUserAccounts().getSelectedSession().getPeers().findNodeByType(node.getNodeId());

                    // If the node is valid
                    if (node != null)
                    {
                        // Find the corresponding zone
                        zone = node.findService(
                                event.getZoneUID());

                        // If the zone exists then view is properties
                        if (zone != null)
                        {
                            // Update the zone properties
                            show(owner, node, zone, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends message type 26 carrying the zone id as text. Returns false when there is no node or
     * peer thread, so refresh leaves requestPending false and a later update can try again.
     */
    private boolean sendZoneRequest()
    {
        if (node != null)
        {
            PeerThread pt = node.presence.getIdleThread();
            if (pt != null)
            {
                return pt.sendObject((Object)new PeerWrapper(
                        26,
                        Integer.toString(zone.getId()),
                        pt.outbox));
            }
        }

        return false;
    }

    private void setStatus(String string)
    {
        if (statusLabel != null)
        {
            statusLabel.setText(string);
        }
    }

    /**
     * Refresh the view for the zone
     *
     * @param newZone - the zone to view (may be null)
     */
    private synchronized void refreshView(Zone newZone)
    {
        // Any exception from the task run here is swallowed and the view stays as it was.
        try
        {
            // Create the refresh task
            RefreshTask task = new RefreshTask(newZone);
            // Swing components must be touched on the event thread; calls from peer threads are
            // queued and run later.
            if (EventQueue.isDispatchThread())
            {
                task.run();
            }
            else
            {
                EventQueue.invokeLater(task);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void initComponents() throws Exception
    {
        // findComponent must find every named component; a missing one leaves its field null and
        // makes initComponents fail.
        dialog = new SkinDialog(context.skin,
                this,
                context.getMainFrame(),
                "ZONE_PROPERTIES",
                false,
                null);
        statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "Status",
                InstanceLabel.class,
                true);
        okButton = dialog.getSkinContentPane().findComponent(
                "ok",
                true);
        helpLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "ZONE_PROPERTIES.help",
                InstanceLabel.class,
                true);
        descriptionLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "ZONE_PROPERTIES.description",
                InstanceLabel.class,
                true);
        table = (InstanceTable)dialog.getSkinContentPane().findComponent(
                "ZONE_PROPERTIES.table",
                InstanceTable.class,
                true);
        urlLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "ZONE_PROPERTIES.url",
                InstanceLabel.class,
                true);
        nodeUrlLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "ZONE_PROPERTIES.qnurl",
                InstanceLabel.class,
                true);
        copyUrlIcon = (InstanceToolIcon)dialog.getSkinContentPane().findComponent(
                 "ZONE_PROPERTIES.copy.url",
                 InstanceToolIcon.class,
                 true);

        // Store the help label text
        helpText = helpLabel.getText();

        // Setup the table and column widths of the table
        table.setModel(model);
        table.setDefaultRenderer(JLabel.class, new IconCellRenderer());
        // Width comes from the table's current size. If the table has not been laid out yet, the
        // width is 0 and both preferred widths become 0. At width 500, server gets 205 and client
        // gets 165.
        int width = table.getSize().width;
        table.getColumn(model.columnNames[ZoneMembersModel.COLUMN_SERVER]).setPreferredWidth(41 * width / 100);
        table.getColumn(model.columnNames[ZoneMembersModel.COLUMN_CLIENT]).setPreferredWidth(33 * width / 100);

        // Adds 4 pixels per row, space for the 2-pixel line border the renderer draws on each
        // side.
        table.setRowHeight(table.getRowHeight() + 4);

        // Always show the vertical scroll bar on the description
        ((InstanceScrollPane)descriptionLabel.getParent().getParent()).setVerticalScrollBarPolicy(22);
    }

    /**
     * The data model for the zone members table
     */
    private class ZoneMembersModel extends AbstractTableModel
    {
        public static final int COLUMN_SERVER = 0;
        public static final int COLUMN_CLIENT = 1;
        public static final int COLUMN_REMOTE = 2;
        public static final int COLUMN_LOCAL = 3;

        /**
         * Column order must match the COLUMN_ indexes below, which buildCell and the renderer's
         * column 0 icon rely on.
         */
        protected String[] columnNames = {
               context.skin.findStringTableEntry("zoneProp.Server"),
               context.skin.findStringTableEntry("zoneProp.Client"),
               context.skin.findStringTableEntry("zoneProp.Remote"),
               context.skin.findStringTableEntry("zoneProp.Local")};

        private Zone zone = null;
        private String[] names = null;
        private Object[][] cells = (Object[][])null;
        int rowCount = 0;

        /**
         * Set the zone display
         *
         * @param newZone
         */
        private synchronized void setZone(Zone newZone)
        {
            zone = newZone;

            // Set up the object names array and services array
            if (zone == null)
            {
                names = null;
                cells = (Object[][])null;
                memberIcons = null;
                rowCount = 0;
            }
            else
            {
                // The row count is fixed from the session count at this moment; getSession(i) is
                // then trusted for each i up to it.
                rowCount = zone.getServiceCount();
                names = new String[rowCount];
                memberIcons = new Icon[rowCount];
                for (int i=0; i < rowCount; i++)
                {
                    PeerClient peerClient =
                        (PeerClient)context.getHostClients().lookup(
                        zone.getService(i).getClientName());
                    if (peerClient == null)
                    {
                        names[i] = context.skin.findStringTableEntry("zoneProp.Unavailable");
                    }
                    else
                    {
                        // The local column shows the installed client's version, or the
                        // unavailable text when this host has no such client.
                        names[i] = peerClient.getVersion();
                    }

                    PeerService ps = context.findService(
                            zone.getService(i).getName2());
                    if (ps != null)
                    {
                        memberIcons[i] = ps.getContactIcon();
                    }
                    else
                    {
                        // Use the no service icon
                        memberIcons[i] = noServiceIcon;
                    }
                }

                // Build all of the cells now
                cells = new Object[rowCount][columnNames.length];
                // buildCell reads getRowCount and names, so rowCount and names must both be set
                // before this loop runs.
                for (int r=0; r < rowCount; r++)
                {
                    for (int c=0; c < columnNames.length; c++)
                    {
                        cells[r][c] = buildCell(r, c);
                    }
                }
            }
        }

        /**
         * Determines the cell for the column
         */
        private Object buildCell(int row, int column)
        {
            if (zone == null)
            {
                return "";
            }

            // Determine what kind of data to supply
            if (row < 0 || row >= getRowCount())
            {
                return "";
            }

            // Get the service to display
            PeerServiceSession session =
                zone.getService(row);
            if (session == null)
            {
                return "";
            }

            // Determine name to display
            JLabel label = new JLabel();
            switch (column)
            {
                case COLUMN_SERVER:
                    String serverName =
                            session.getName2().length() > 0 ?
                            session.getName2() :
                            context.skin.findStringTableEntry("zoneProp.Unavailable");
                    // A leading space pads the text away from the cell border.
                    label.setText(" " + serverName);
                    break;
                case COLUMN_CLIENT:
                    String clientName =
                            session.getClientName().length() > 0 ?
                            session.getClientName() :
                            context.skin.findStringTableEntry("zoneProp.Unavailable");
                    label.setText(" " + clientName);
                    break;
                case COLUMN_REMOTE:
                    String remoteName =
                            session.getOwnerId().length() > 0 ?
                            session.getOwnerId() :
                            context.skin.findStringTableEntry("zoneProp.Unavailable");
                    label.setText(" " + remoteName);
                    break;
                case COLUMN_LOCAL:
                    // names[row] was filled in setZone for each row before the cells were built.
                    label.setText(" " + names[row]);
                    break;
                default:
                    // Unreachable while the column count matches the four COLUMN_ constants.
                    return "???";
            }

            return label;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }
        public Class getColumnClass(int columnIndex)
        {
            return JLabel.class;
        }

        public int getRowCount()
        {
            return rowCount;
        }

        public String getColumnName(int index)
        {
            return columnNames[index];
        }

        /**
         * No bounds check: row and column must be below the row count and column count.
         */
        public Object getValueAt(int row, int column)
        {
            if (cells == null)
            {
                return "";
            }
            else
            {
                return cells[row][column];
            }
        }
    }

    /**
     * Updates the zone properties display
     */
    private class RefreshTask implements Runnable
    {
        private Zone zone;

        public RefreshTask(Zone zone)
        {
            this.zone = zone;
        }

        /**
         * Runs on the event thread. The outer zone and node are what show set; this.zone is the
         * parsed zone, or null.
         */
        public void run()
        {
            // Set the data model for the zone here, on the thread the table paints on, and tell
            // the table its rows changed
            model.setZone(zone);
            model.fireTableDataChanged();

            // Build the string for display
            String zoneName =
                    NodeZonePropertiesDialog.this.zone != null ?
                    NodeZonePropertiesDialog.this.zone.getName() :
                    "---";
            String nodeName =
                    NodeZonePropertiesDialog.this.node != null ?
                    NodeZonePropertiesDialog.this.node.getName() :
                    "---";
            // The help text loaded from the skin uses %1 for the zone name and %2 for the node
            // name; both fall back to "---".
            String helpString = Toolbox.replaceAll(
                    Toolbox.replaceAll(helpText, "%1", zoneName), "%2", nodeName);

            // Set the label
            helpLabel.setText(helpString);

            // Show the zone URL if there is one
            boolean placedUrl = false;
            String openUrlString = context.skin.findStringTableEntry("zoneProp.open.url");
            if (zone != null &&
                    zone.getName().length() > 0)
            {
                // Get the url
                zoneUrl = Zone.buildUrl(
                        NodeZonePropertiesDialog.this.node.getNodeId(),
                        zone.getName());

                // Construct and display
                String str = Toolbox.replaceAll(openUrlString,
                        "%1",
                        "[a=system:browser:" + Toolbox.replaceAll(zoneUrl, " ", "%20") + "]" +
                                zoneUrl + "[/a]");
                urlLabel.setText(str);
                placedUrl = true;
            }
            if (!placedUrl)
            {
                // Make empty
                urlLabel.setText("");
                // Clearing the field makes the copy action do nothing.
                zoneUrl = "";
            }

            // Show/hide associated copy tool icon
            copyUrlIcon.setVisible(placedUrl);

            // The flag is reused for the node url.
            placedUrl = false;

            // Show the node url if there is one
            if (NodeZonePropertiesDialog.this.zone != null && zone != null)
            {
                // Get the url
                nodeUrl =
                    NodeZonePropertiesDialog.this.node.buildLabel(
                    NodeZonePropertiesDialog.this.zone);

                // Construct and display
                String str = Toolbox.replaceAll(openUrlString,
                        "%1",
                        "[a=system:browser:" + Toolbox.replaceAll(nodeUrl, " ", "%20") + "]" +
                                nodeUrl + "[/a]");
                nodeUrlLabel.setText(str);
                placedUrl = true;
            }
            if (!placedUrl)
            {
                // Make empty
                nodeUrlLabel.setText("");
                nodeUrl = "";
            }

            // Update the description
            String descriptionText = "";
            if (NodeZonePropertiesDialog.this.zone != null && zone != null)
            {
                descriptionText = zone.getAdvertisement().getDescription();
            }
            // A description that is empty or a single space is treated as missing.
            if (descriptionText.equals(" ") ||
                    descriptionText.length() == 0)
            {
                descriptionText = context.skin.findStringTableEntry("zoneProp.no.description");
            }
            descriptionLabel.setText(descriptionText);

            // Refresh the table display
            table.revalidate();
            table.clearSelection();

            // Refresh the dialog
            dialog.getSkinContentPane().resizeComponents();
            dialog.repaint();
        }
    }

    /**
     * Renders label cells with a border and the member's service icon
     */
    public class IconCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Only the default black starts as a 1-pixel border. Once the table background differs
         * from the cached colour, the border is rebuilt 2 pixels wide in that colour.
         */
        private Color background = Color.BLACK;
        private Border border = BorderFactory.createLineBorder(background);

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // The super call is used only for font and colours with selection and focus off. The
            // cell's own JLabel is what gets returned.
            Component cell = super.getTableCellRendererComponent(
                    table,
                    value,
                    false, // selection is not rendered
                    false,
                    row,
                    column);

            // Update the buffer color
            if (table.getBackground() != background)
            {
                background = table.getBackground();
                border = BorderFactory.createLineBorder(background, 2);
            }

            // Check the type
            if (value instanceof JLabel)
            {
                // Get the JLabel
                JLabel label = (JLabel)value;

                // Set the border
                label.setBorder(border);

                // Match the format of the default cell renderer
                label.setFont(cell.getFont());
                label.setBackground(cell.getBackground());
                label.setForeground(cell.getForeground());
                label.setOpaque(cell.isOpaque());

                // Place icon on this column
                if (column == 0 && memberIcons != null)
                {
                    // memberIcons is indexed by model row, which matches the view row only while
                    // the table is not sorted or filtered.
                    label.setIcon(memberIcons[row]);
                }

                return label;
            }
            else
            {
                return cell;
            }
        }
    }
}
