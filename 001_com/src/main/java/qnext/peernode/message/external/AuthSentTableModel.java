/*
 * Table model that shows each entry of the owning dialog's received authorization store as one row
 * with user, nick, date and status columns. It reads the store on every call rather than caching
 * it. Every cell value is one shared JLabel whose text and icon are rewritten on each call, so a
 * caller must render it before asking for the next cell.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.Skin;

import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AuthSentTableModel extends AbstractTableModel {

	
	public static final int COL_USER = 0;
	public static final int COL_NICK = COL_USER + 1;
	public static final int COL_DATE = COL_NICK + 1;
	public static final int COL_STATUS = COL_DATE + 1;
	public static final int COL_VIEWED = COL_STATUS + 1;
	
	private AuthorizationDialog owner;
	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * COL_VIEWED is 4, so the array holds indices 0 to 3 and getColumnCount reports four columns;
	 * COL_VIEWED itself has no column.
	 */
	protected String[] columnNames = new String[COL_VIEWED]; 
	private JLabel cellLabel;
	
	private ImageIcon viewedIcon;
	private ImageIcon pendingIcon;
		
	public AuthSentTableModel(AuthorizationDialog ownerDialog)
	{
		cellLabel = new JLabel();
		owner = ownerDialog;
		
		Skin skin = owner.getApi().skin.getSkin();
		columnNames[COL_USER] = skin.findStringTableEntry("protocol.auth.sent.table.Name");
		columnNames[COL_NICK] = skin.findStringTableEntry("protocol.auth.sent.table.Nick");
		columnNames[COL_DATE] = skin.findStringTableEntry("protocol.auth.sent.table.Date");
		columnNames[COL_STATUS] = skin.findStringTableEntry("protocol.auth.sent.table.Status");

		viewedIcon = Skin.findImage("Protocol.Authorization.Viewed");
		pendingIcon = Skin.findImage("Protocol.Authorization.Pending");
		
	}
	
	public int getPreferredRowHeight(JTable table)
	{
		// Rows are sized to fit the status icons when the skin provides the viewed image.
		if (viewedIcon != null)
		{
			return viewedIcon.getIconHeight();
		}
		return table.getRowHeight();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	public Class getColumnClass(int columnIndex)
    {
		return JLabel.class;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		AuthorizationList store = owner.getReceivedStore();
		// A missing store reads as an empty table.
		if (store != null)
		{
			return store.size();
		}
		return 0;
	}
	
	public String getColumnName(int column)
    {
        return columnNames[column];
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) 
	{
		AuthorizationList store = owner.getReceivedStore();
		if (store == null)
		{
			return "";
		}
		// operator returns null for an index the store no longer holds, which becomes an empty
		// cell.
		AuthorizationReceived entry = store.operator(row);
		if (entry == null)
		{
			return "";
		}
		// Resetting the shared label's icon keeps the user column's icon from appearing in other
		// columns.
		cellLabel.setIcon(null);
		switch(col)
		{
		case COL_USER:
			// Viewed entries get the viewed icon and all others get the pending icon.
			cellLabel.setIcon(entry.getViewed() ? viewedIcon : pendingIcon);
			cellLabel.setText(" "+entry.getUser());
			return cellLabel;
		
		case COL_NICK:
			cellLabel.setText(" "+entry.getNick());
			return cellLabel;
		case COL_DATE:
			cellLabel.setText(" "+dateFormat.format(entry.getDate()));
			return cellLabel;
		case COL_STATUS:
			cellLabel.setText(" "+AuthorizationDialog.viewStatusText(owner.getApi().skin, entry.getStatus()));
			return cellLabel;
		}
		// Any column index outside 0 to 3 yields this marker string.
		return "???";
	}	
}
