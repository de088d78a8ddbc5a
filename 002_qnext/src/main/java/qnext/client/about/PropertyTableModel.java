/*
 * Table model of JVM system properties, with two columns of name and value headed by skin strings.
 * Property names are captured and sorted once in the constructor, while values are read with
 * System.getProperty each time a cell is asked for. One shared JLabel is reused for every returned
 * cell.
 */
package qnext.client.about;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.client.server.QNextServer;

public class PropertyTableModel extends AbstractTableModel
{
    public static final int COLUMN_PROPERTY      = 0;
    public static final int COLUMN_VALUE         = 1;
    public static final int COLUMN_SPARE         = 2;

    protected String[] columnNames = new String[2];
    private JLabel label = new JLabel();
    private QNextServer context = null;
    String[] propertyNames = null;

    public PropertyTableModel(QNextServer aContext)
    {
        context = aContext;
        columnNames[0] = context.skin.findStringTableEntry("about.table.property");
        columnNames[1] = context.skin.findStringTableEntry("about.table.value");
        ArrayList<String> list = new ArrayList<String>();
        Enumeration enu = System.getProperties().propertyNames();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            // Keys beginning with "jbuddy" in any letter case are left out of the table.
            if (!key.toLowerCase().startsWith("jbuddy")) {
                list.add(key);
            }
        }
        propertyNames = new String[list.size()];
        list.toArray(propertyNames);
        // Sorted so rows appear in alphabetical order of property name. Properties added after
        // construction never appear.
        Arrays.sort(propertyNames);
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public Class getColumnClass(int col)
    {
        return JLabel.class;
    }

    public int getRowCount()
    {
        return propertyNames.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        if (row < 0 || row >= propertyNames.length) {
            return "";
        }
        switch (col) {
        case COLUMN_PROPERTY:
            label.setText(" " + propertyNames[row]);
            return label;
        case COLUMN_VALUE:
            // A property removed since construction shows as " null" through string concatenation.
            label.setText(" " + System.getProperty(propertyNames[row]));
            return label;
        }
        return "???";
    }
}
