/*
 * Table model listing the entries of the context's version scanner, one row per entry with name,
 * size and version columns whose headers come from the skin string table. Each cell value is one
 * of two JLabel instances reused across calls, so a returned label holds valid text only until the
 * next getValueAt call.
 */
package qnext.client.about;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.client.server.QNextServer;
import qnext.client.version.ResourceEntry;

public class ModuleTableModel extends AbstractTableModel
{
    public static final int COLUMN_MODULE        = 0;
    public static final int COLUMN_SIZE          = 1;
    public static final int COLUMN_VERSION       = 2;
    public static final int COLUMN_SPARE         = 3;

    /**
     * Three slots, so getColumnCount reports three columns and COLUMN_SPARE has no header.
     */
    protected String[] columnNames = new String[3];
    private JLabel sizeLabel = new JLabel("", JLabel.RIGHT);
    private JLabel label = new JLabel();
    private QNextServer context = null;
    private AboutDialog owner = null;

    public ModuleTableModel(AboutDialog aOwner, QNextServer aContext)
    {
        owner = aOwner;
        context = aContext;
        columnNames[0] = context.skin.findStringTableEntry("about.table.module");
        columnNames[1] = context.skin.findStringTableEntry("about.table.size");
        columnNames[2] = context.skin.findStringTableEntry("about.table.version");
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
        return context.versionScanner.size();
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        // Out-of-range rows yield an empty string instead of an exception.
        if (row < 0 || row >= context.versionScanner.size()) {
            return "";
        }
        ResourceEntry re = context.versionScanner.get(row);
        switch (col) {
        case COLUMN_MODULE:
            label.setText(" " + re.getName());
            return label;
        case COLUMN_SIZE:
            // Sizes under 1024 show as plain bytes. Larger ones round to the nearest kilobyte:
            // 1536 gives (1536+512)/1024 = 2, shown as "2k ", while 1535 gives 1.
            if (re.getSize() < 1024) {
                sizeLabel.setText(Long.toString(re.getSize()) + " ");
            }
            else {
                long size = (re.getSize() + 512) / 1024;
                sizeLabel.setText(Long.toString(size) + "k ");
            }
            return sizeLabel;
        case COLUMN_VERSION:
            label.setText(" " + re.getVersion());
            return label;
        }
        return "???";
    }
}
