/*
 * Supplies a two-column Swing table of invite targets, with one row per element of the array given
 * at construction. Column headers come from the skin string table. Each cell is drawn with one
 * shared JLabel whose text is rewritten on every getValueAt call.
 */
package qnext.client.audience;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.client.server.QNextServer;

public class InviteTableModel extends AbstractTableModel 
{
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_QCAST = 1;

	public static final int COLUMN_COUNT = 2;
	
	
	protected String 		columnNames[] = new String[COLUMN_COUNT];
	
	/**
	 * The same label instance is returned for every cell, so its text is only valid until the next
	 * cell is requested.
	 */
	private JLabel 				label = new JLabel();
	private QNextServer			session = null;
	private ManageQcastDialog	dialog;
	private InviteTarget	  	invites[];
	
	
	public InviteTableModel(QNextServer session, ManageQcastDialog dlg, InviteTarget [] inviteList)
	{
		this.session = session;
		this.dialog = dlg;
		this.invites = inviteList;
				
		columnNames[COLUMN_NAME] = session.skin.findStringTableEntry("invite.table.name");
		columnNames[COLUMN_QCAST] = session.skin.findStringTableEntry("invite.table.qcast");
	}
	
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public Class getColumnClass(int c) 
	{
		return JLabel.class;
	}

	public int getRowCount() 
	{
		return invites.length;
	}

	public String getColumnName(int column) 
	{	
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) 
	{
		// Rows outside the array and unknown columns yield an empty string instead of the label.
		if (row < 0 || row >= this.getRowCount())
			return "";
		
		switch (column)
		{
			case COLUMN_NAME:
				// The name column asks the dialog's audience controller to describe the target's
				// user, and prefixes a space as padding.
				label.setText(" " + dialog.getAudienceController().describeNode(invites[row].getUser()));
				return label;

				
			case COLUMN_QCAST:
				label.setText(" " + invites[row].getZoneUser().getName());				
				return label;
		}
	
		return "";
	}

}
