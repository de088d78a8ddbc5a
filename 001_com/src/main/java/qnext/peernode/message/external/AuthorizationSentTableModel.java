package qnext.peernode.message.external;

import com.zalrelix.skin.Skin;

import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the sent authorizations of the dialog's current client; rows come live from the
 * dialog's sent store on every call, so the model holds no copy of the data.
 */
public class AuthorizationSentTableModel extends AbstractTableModel
{
    /**
     * Stores the format to use when displaying dates.
     */
    private DateFormat dateFormat;
    
    /**
     * Store the dialog this table is bound to.
     */
    private AuthorizationDialog dialog;
    
    /**
     * Store a temporary label used for rendering cells.
     */
    private JLabel cellLabel;
    
    /**
     * Store the icon to use for viewed cells.
     */
    private ImageIcon viewedIcon;
    
    /**
     * Store the column names. 
     */
    protected String[] columnNames;
    
    /**
     * Define the 'user name' column index.
     */
    public static final int COLUMN_USER = 0;    
    
    /**
     * Define the 'date' column index.
     */
    public static final int COLUMN_DATE = 1;
    
    /**
     * Define the status index.
     */
    public static final int COLUMN_STATUS = 2;
    
    /**
     * Define how many columns currently exist.
     */
    public static final int COLUMN_COUNT = 3;

    /**
     * Build a new authorization table model to display authorizations.
     * 
     * @param d The dialog this table belongs to.
     */
    public AuthorizationSentTableModel(AuthorizationDialog d)
    {
        // One label is reused for every cell, so a renderer must draw it before the next
        // getValueAt call changes its text and icon.
        cellLabel = new JLabel();
        columnNames = new String[COLUMN_COUNT];
        dialog = d;
        
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        
        // Column titles come from the skin string table, so the dialog must already have its api
        // set when this model is built.
        Skin skin = d.getApi().skin.getSkin();

        columnNames[COLUMN_USER] = skin.findStringTableEntry("protocol.auth.sent.table.Name");
        columnNames[COLUMN_DATE] = skin.findStringTableEntry("protocol.auth.sent.table.Date");       
        columnNames[COLUMN_STATUS] = skin.findStringTableEntry("protocol.auth.sent.table.Status");
        
        // May be null if the skin has no such image; computeRowHeight and the user column both
        // cope with that.
        viewedIcon = Skin.findImage("Protocol.Authorization.Viewed");
    }
    
    /**
     * Compute the row height based on the icon size, if it exists with the default
     * unless specified.
     *
     * @param table The table used to render the cell.
     */
    public int computeRowHeight(JTable table)
    {
        // Rows take the icon's height so the icon is not clipped; with no icon the table keeps its
        // own default height.
        if(viewedIcon != null)
            return viewedIcon.getIconHeight();
        else
            return table.getRowHeight();
    }

    /**
     * Return how many columns exist.
     *
     * @return The total columns.  
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }
    
    /**
     * Return the class of each column.
     *
     * @param column The column to request the class of.
     * @return The class of the column.
     */
    public Class getColumnClass(int column)
    {
        // Every column reports JLabel so the dialog's JLabel renderer is used for all cells, since
        // getValueAt hands back the shared label.
        return JLabel.class;
    }
    
    /**
     * Return the number of rows in the table.
     *
     * @return The number of rows in the table.
     */
    public int getRowCount()
    {
        // With no client chosen the store is null and the table shows zero rows.
        AuthorizationSentList list = dialog.getSentStore();

        if(list != null)
            return list.size();
        else
            return 0;
    }

    /**
     * Return the name of the column.
     *
     * @return The column name.
     */
    public String getColumnName(int column)
    {
        return columnNames[column];
    }
    
    /**
     * Return the cell value at the specified row and column.
     *
     * @return The cell value.
     */
    public Object getValueAt(int row, int column)
    {
        AuthorizationSentList list = null;
        AuthorizationSent entry = null;

        list = dialog.getSentStore();

        if(list == null)
            return "";

        // A null entry, or a null store, gives an empty string rather than the label, so the
        // renderer must accept plain strings too.
        entry = list.get(row);

        if(entry == null)
            return "";

        // Clear the icon left from the last cell; only the user column sets one again.
        cellLabel.setIcon(null);

        switch(column)
        {
            default:
                return "???";
                            
            case COLUMN_USER:
            	cellLabel.setIcon(viewedIcon);
				cellLabel.setText(" "+entry.getUser());
				return cellLabel;
            case COLUMN_DATE:
            	
                // Short date and short time in the default locale.
                cellLabel.setText(" "+dateFormat.format(entry.getDate()));
                return cellLabel;
                
            case COLUMN_STATUS:
                {
                    String statusText;
                    
                    statusText =  AuthorizationDialog.sentStatusText(dialog.getApi().skin,entry.getStatus());    
					statusText = " " + statusText;
					
                    // Status 0 is the default "sent" case in sentStatusText; the request count is
                    // added after it, e.g. " Sent(2)".
                    if(entry.getStatus() == 0)
                        statusText += "("+entry.getRequestCount()+")";
                    
                    cellLabel.setText(statusText);
                    return cellLabel;                   
                }
        }
    }
}
