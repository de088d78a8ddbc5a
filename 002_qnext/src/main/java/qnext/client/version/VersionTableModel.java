/*
 * Presents the update items of a VersionDialog as a Swing table, one row per item, with file name,
 * size, version and status columns. Header texts are looked up in the skin's string table when the
 * model is built. Most cells return one of two shared JLabels whose text is reset on every
 * getValueAt call, so a returned label holds its text only until the next call. Status cells map
 * the item's numeric state to a string table entry.
 */
package qnext.client.version;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.client.server.QNextServer;

// the model used to display the table of version items
public class VersionTableModel extends AbstractTableModel
{
    public static final int COL_FILE = 0;
    public static final int COL_SIZE = 1;
    public static final int COL_VERSION = 2;
    public static final int COL_STATUS = 3;
    public static final int COL_EXTRA = 4;
    
    /**
     * Holds four headers, so getColumnCount reports four columns even though COL_EXTRA is defined
     * as 4.
     */
    protected String columnNames[] = new String[4];

    // non-editable JLabel and status cell renderers
    private JLabel sizeLabel = new JLabel("",JLabel.RIGHT);
    private JLabel nameLabel = new JLabel();
    
    private QNextServer context = null;
    private VersionDialog versionList = null;
    
    /**
     * The context must be non-null, because its skin is read here for the headers and again for
     * every status cell.
     */
    public VersionTableModel( VersionDialog versionList, QNextServer context )
    {
        this.versionList = versionList;
        this.context = context;
        
        columnNames[0] = context.skin.findStringTableEntry("version.table.File");
        columnNames[1] = context.skin.findStringTableEntry("version.table.Size");
        columnNames[2] = context.skin.findStringTableEntry("version.table.Version");
        columnNames[3] = context.skin.findStringTableEntry("version.table.Status");
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public Class getColumnClass(int column)
    {
        Class retClass;
        
        retClass = JLabel.class;
        
        return retClass;
    } 

    public int getRowCount()
    {
        // Reads the dialog's item list on each call, so the row count follows that list's current
        // contents.
        return versionList.items.size();
    }
    
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) 
    {           
        // A row outside 0..size-1 yields an empty string instead of throwing.
        if (rowIndex < 0 || rowIndex >= versionList.items.size())
        {
            return "";
        }
        
        // A null item in the list also yields an empty string.
        UpdateItem mvi = (UpdateItem) versionList.items.get(rowIndex);

        if (mvi == null)
            return "";
        
        switch (columnIndex) 
        {
            case COL_FILE:
            {
                // The leading space pads the name away from the cell's left edge.
                nameLabel.setText(" " + mvi.getModule().getName());
                return nameLabel;
            }            
            case COL_SIZE:
            {
                // Sizes below 1024 are shown in bytes with no suffix, for example "900 ".
                if (mvi.getModule().getSize() < 1024)
                    sizeLabel.setText(Long.toString(mvi.getModule().getSize()) + " ");
                else
                {
                    // Rounds to the nearest kilobyte: 1535 bytes gives (1535+512)/1024 = 1, shown
                    // as "1k ", while 1536 gives 2048/1024 = 2, shown as "2k ".
                    long ksize = (mvi.getModule().getSize() + 512) / 1024;
                    sizeLabel.setText(Long.toString(ksize) + "k ");
                }
                return sizeLabel;
            }            
            case COL_VERSION:
            {
                // Reuses the right-aligned size label, so the version text is also right-aligned.
                sizeLabel.setText(mvi.getModule().getVersion().toString() + " ");
                return sizeLabel;
            }            
            case COL_STATUS:
            {
                switch (mvi.getState())
                {
                    case 0:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Waiting"));
                        return sizeLabel;
                        
                    case 1:
                        // While downloading, a nonzero percent is returned as an Integer rather
                        // than a label; at zero percent the cell shows the Downloading text.
                        if (mvi.getPercent() != 0)
                            return new Integer(mvi.getPercent());
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Downloading"));
                        return sizeLabel;
                        
                    case 2:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Validating"));
                        return sizeLabel;
                        
                    case 3:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Incomplete"));
                        return sizeLabel;
                        
                    case 4:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Connecting"));
                        return sizeLabel;
                        
                    case 5:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Cancelled"));
                        return sizeLabel;
                        
                    case 6:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Unpacking"));
                        return sizeLabel;
                        
                    case 7:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Complete"));
                        return sizeLabel;
                        
                    case 8:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Bad_Signature"));
                        return sizeLabel;
                        
                    case 9:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.File_Error"));
                        return sizeLabel;
                        
                    case 10:
                        sizeLabel.setText(context.skin.findStringTableEntry("version.table.Net_Data"));
                        return sizeLabel;
                        
                    // Any state outside 0..10 shows a blank status.
                    default:
                        sizeLabel.setText("");
                        return sizeLabel;
                }
            }
            // A column index outside 0..3 returns the literal "???".
            default:
                return "???";
        }
    }
}
