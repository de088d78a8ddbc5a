/*
 * Builds and shows a two-column property/value table for one service. The constructor makes the
 * table model, then initComponents creates the skin dialog, finds its table, installs the model
 * and a padding renderer, sets the title and fills the rows. Rows come from the service itself,
 * from its client and configuration looked up in the host registries, and from its own property
 * hashtable. setService swaps the service and schedules the title, rows and layout to be rebuilt.
 * The model keeps its rows in an array that each rebuild replaces whole.
 */
package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;

/**
 * Dialog showing the properties of a service.
 */
public class ServicePropertiesDialog implements ApplicationCallback
{
    /**
     * Read by updateTitle and buildPropertyList. It must be non-null when the constructor runs,
     * because initComponents calls service.getName() through updateTitle.
     */
    private PeerService service = null;
    private QNextServer context;
    private SkinDialog dialog = null;
    private InstanceTable table = null;
    private PropertyTableModel model = null;

    /**
     * The model is created before initComponents because initComponents installs it on the table
     * and buildPropertyList fills it. If initComponents throws, the trace is printed and dialog or
     * table may stay null; show, hide and close check dialog for null.
     */
    public ServicePropertiesDialog(QNextServer context, PeerService service)
    {
        this.context = context;
        this.service = service;

        // Create the table model
        model = new PropertyTableModel(this);

        try
        {
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Displays the service name in the settings dialog title bar.
     */
    private void updateTitle()
    {
        // Set the new title from the string table resource
        String title = context.skin.findStringTableEntry("serviceprop.Service_Title");
        // Substitutes the service name for the %1 placeholder, e.g. a template "Service %1" with
        // name "Chat" gives "Service Chat".
        title = Toolbox.replaceAll(title, "%1", service.getName());

        // Set the title text
        dialog.getSkinContentPane().setTitle(title);
    }

    /**
     * Displays the selected service properties in a table format.
     */
    private void buildPropertyList()
    {
        // Rows are added in a fixed order: four version rows, then three client rows only if the
        // client lookup succeeds, then four configuration rows only if that lookup succeeds, then
        // one row per hashtable entry. For example, with no client, a configuration found and two
        // service properties, that gives 4 + 4 + 2 = 10 rows.
        Skin skin = context.skin;

        // Initialize the property list
        ArrayList properties = new ArrayList();

        // Add properties returned by PeerService methods
        properties.add(new PropertyEntry(
                skin.findStringTableEntry("servprop.Service_Name"),
                service.getName()));
        properties.add(new PropertyEntry(
                skin.findStringTableEntry("servprop.Server_Version"),
                service.getVersion()));
        properties.add(new PropertyEntry(
                skin.findStringTableEntry("servprop.Client_Version"),
                service.getClientVersion()));
        properties.add(new PropertyEntry(
                skin.findStringTableEntry("servprop.Configuration_Version"),
                service.getConfigurationVersion()));

        // Fetch the PeerClient for the service
        PeerClient peerClient = (PeerClient)
                context.getHostClients().lookup(service.getClientIdentification());
        // Add corresponding properties
        if (peerClient != null)
        {
            // Boolean values are turned into "true" or "false" by PropertyEntry's toString call.
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Streamable"),
                    new Boolean(peerClient.isStreamable())));
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Connect_Required"),
                    new Boolean(peerClient.requiresConnection())));
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Visual_Client"),
                    new Boolean(peerClient.requiresComponent())));
        }

        // Fetch the PeerConfiguration for the service
        PeerConfiguration peerConfiguration = (PeerConfiguration)
                context.getHostConfigurations().lookup(service.getConfigurationIdentification());
        // Add corresponding properties
        if (peerConfiguration != null)
        {
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Settable_Properties"),
                    new Boolean(peerConfiguration.hasProperties())));
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Zone_Exclusive"),
                    new Boolean(peerConfiguration.isExclusive())));
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Main_Service"),
                    new Boolean(peerConfiguration.isMainService())));
            properties.add(new PropertyEntry(
                    skin.findStringTableEntry("servprop.Supporting_Service"),
                    new Boolean(peerConfiguration.isSupportingService())));
        }

        // Fetch the service properties
        Hashtable props = service.getProperties();
        if (props != null)
        {
            // Get the keys
            Enumeration keys = props.keys();
            // Each key is paired with the element at the same position, so the two enumerations
            // must walk the table in the same order. The loop is driven by the values enumeration
            // only.
            Enumeration values = props.elements();

            // Add to the list of properties
            while (values.hasMoreElements())
            {
                properties.add(new PropertyEntry(
                        keys.nextElement().toString(),
                        values.nextElement().toString()));
            }
        }

        // Set the new properties
        model.setEntries(properties);
    }

    /**
     * A null service is ignored and the current rows stay. The field is replaced at once, but the
     * Runnable reads it only when it runs, so two quick calls can both display the newer service.
     */
    public synchronized void setService(PeerService service)
    {
        // Check if null
        if (service == null)
        {
            return;
        }

        // Update with the new service
        this.service = service;

        // Invoke the layout
        Toolbox.invokeLater(new Runnable()
        {
            public void run()
            {
                // Update the title
                updateTitle();

                // Build the list
                buildPropertyList();

                // Refresh the table display
                table.revalidate();
                // The row count may have changed, so the table is revalidated and any old
                // selection is cleared rather than left pointing at a different row.
                table.clearSelection();

                // Refresh the dialog
                dialog.getSkinContentPane().resizeComponents();
                dialog.repaint();
            }
        });
    }

    /**
     * show, hide and close do nothing if the dialog was never created because the constructor's
     * setup failed.
     */
    public void show()
    {
        if (dialog != null)
        {
            dialog.setVisible(true);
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
     * This dialog's skin actions produce no effect.
     */
    public void parseAction(InstanceQuery component, String[] params, int index)
    {
    }

    /**
     * Any failure here, such as the table lookup not finding "SERVICE_PROPERTIES.table",
     * propagates to the constructor.
     */
    private void initComponents() throws Exception
    {
        dialog = new SkinDialog(context.skin,
                this,
                context.getMainFrame(),
                "SERVICE_PROPERTIES",
                false,
                null);
        table = (InstanceTable)dialog.getSkinContentPane().findComponent(
                "SERVICE_PROPERTIES.table",
                InstanceTable.class,
                true);

        // Setup the properties table
        table.setModel(model);
        // The renderer is registered for String.class, which is the class getColumnClass reports
        // for every column, so every cell is drawn through it.
        table.setDefaultRenderer(String.class, new StringCellRenderer());

        // Update the title
        updateTitle();

        // Build the list of properties
        buildPropertyList();
    }

    /**
     * Adds padding to string rendering
     */
    public class StringCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // Prepends one space as left padding, e.g. "true" is drawn as " true". Selection is
            // passed through, but the cell is always drawn as unfocused.
            return super.getTableCellRendererComponent(
                    table,
                    " " + value.toString(),
                    isSelected,
                    false, // focus is not rendered
                    row,
                    column);
        }
    }

   /**
     * Generic storage entry for a service property
     */
    private class PropertyEntry
    {
        private String name;
        private String value;

        public PropertyEntry (String name, Object value)
        {
            this.name = name;
            // The value is converted to text once, here, so the model only ever returns Strings.
            // The value must be non-null, and a Boolean becomes "true" or "false".
            this.value = value.toString();
        }
    }

    /**
     * Default model for a table of service properties
     */
    private class PropertyTableModel extends AbstractTableModel
    {
        public static final int COLUMN_PROPERTY = 0;
        public static final int COLUMN_VALUE = 1;

        protected String[] columnNames = {
                context.skin.findStringTableEntry("serviceprop.Property"),
                context.skin.findStringTableEntry("serviceprop.Value")};

        private ServicePropertiesDialog owner = null;
        private PropertyEntry[] entries = new PropertyEntry[0];

        public PropertyTableModel(ServicePropertiesDialog owner)
        {
            this.owner = owner;
        }

        /**
         * The list is copied into a fresh array and installed with a single assignment. Because
         * this method, getRowCount and getValueAt are synchronized on the model, a reader sees
         * either the whole old array or the whole new one. Every element must be a PropertyEntry,
         * or the cast throws.
         */
        public synchronized void setEntries(ArrayList newEntries)
        {
            // Convert the arraylist to array[]
            PropertyEntry[] newList = new PropertyEntry[newEntries.size()];
            for (int i=0; i<newList.length; i++)
            {
                newList[i] = (PropertyEntry)newEntries.get(i);
            }

            // Assign the entry list
            this.entries = newList;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public Class getColumnClass(int column)
        {
            return String.class;
        }

        public synchronized int getRowCount()
        {
            return entries.length;
        }

        public String getColumnName(int index)
        {
            return columnNames[index];
        }

        /**
         * The row must be below entries.length. Column 0 gives the property name and column 1 its
         * value. Because getColumnCount reports two columns, the table never asks for the default
         * case.
         */
        public synchronized Object getValueAt(int row, int column)
        {
            switch (column)
            {
                case COLUMN_PROPERTY:
                    return entries[row].name;
                case COLUMN_VALUE:
                    return entries[row].value;

                default:
                    return "???";

            }
        }
    }
}
