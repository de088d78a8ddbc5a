/*
 * Turns mouse events on a JTableHeader into column selection on a shared SortState, and leaves to
 * subclasses what to do with each event. Each action first refuses to act while the header shows
 * the resize cursor, and it ends any cell edit in progress.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.table.SortState;

/**
 * Base mouse handler for a table header whose column state lives in a SortState.
 */
public abstract class TableHeaderMouseHandler extends MouseAdapter
{
  private JTableHeader header;
	private SortState tableModel;


 	public TableHeaderMouseHandler( JTableHeader header, SortState tmode)
  {
		this.header = header;
		tableModel = tmode;
  }
  /**
   * Both the pressed column and the sort column go to -1 before the SortState itself is reset.
   */
  public void clearSelection(){
		   tableModel.setPressedColumn( -1);
		   tableModel.setSortColumn( -1);
		   tableModel.reset();
	   	 }
	public int modelColumnAt( MouseEvent event)
	{
		// View order and model order differ once columns are dragged, so the view index under the
		// point is mapped to the model index; -1 stays -1 when no column is hit.
		int view = header.columnAtPoint( event.getPoint());
		return header.getTable().convertColumnIndexToModel( view);
	}
		
	public int getColumnState(int columnNumber)
	{
		return tableModel.getSortState( columnNumber);
	}
		
	public boolean selectColumn( MouseEvent event)
	{
    // The resize cursor means a column edge is being dragged, so the click selects nothing and
    // false tells the caller no column changed.
    if ( header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) return false;
		if ( header.getTable().isEditing()) header.getTable().getCellEditor().stopCellEditing();

		int columnNumber = modelColumnAt( event);
		tableModel.setPressedColumn( columnNumber);
		tableModel.setSortColumn( columnNumber);
		header.repaint();
		return true;
	}
	public boolean allowInteraction( MouseEvent event)
	{
		if ( header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) return false;
		if ( header.getTable().isEditing()) header.getTable().getCellEditor().stopCellEditing();
		return true;
	}
}
