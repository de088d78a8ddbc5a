/*
 * A Swing table model whose rows are Row objects and whose columns each carry a required value
 * class. It keeps two lists: rows in display order and originalRows in insertion order. The two
 * share one order until sortChanged reorders rows by the comparator, and refresh copies
 * originalRows back. Each row gets an id from a static counter, and lookups use that id because
 * display indexes shift on sorting and removal. Mutators fire the matching AbstractTableModel
 * events so an attached JTable repaints. Setters and validation throw TypeMismatchException when a
 * value is not an instance of its column's class.
 */
package qnext.external.services.common.gui.table.multitypetablemodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.RenderType;
import qnext.external.services.common.gui.table.sorting.ColumnListener;
import qnext.external.services.common.gui.table.sorting.SortComparator;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;

public class MultiTypeTableModel extends javax.swing.table.AbstractTableModel implements Resettable, ColumnListener {
/**
 * ColumnInfo entries indexed by column number; their count is getColumnCount.
 */
protected Vector columns;
/**
 * Display order; every row index a JTable passes in refers to this list.
 */
protected Vector rows;
protected Vector icons;

/**
 * The same rows in insertion order, used by refresh to undo a comparator sort.
 */
protected Vector originalRows;

protected SortComparator comparator;

/**
 * Used only by sortByColumn; the comparator path gets its direction through sortChanged instead.
 */
protected boolean ascending = false;
private int sortColumn = -1;

/**
 * Set by sortChanged and cleared by refresh; with a non-null comparator it sends inserts and
 * replacements through the sorted branches.
 */
private boolean sorted = false;

/**
 * Static, so every model instance draws ids from one sequence starting at 0; lookups return -1 for
 * "not found".
 */
private static long nextRowId = 0;
	
/**
 * Both vectors are copied, so later changes to the caller's vectors do not reach the model.
 */
public MultiTypeTableModel( Vector columns, Vector icons ) {
		if( columns != null )
			this.columns = new Vector(columns);
		else
			this.columns = new Vector();
		
		rows = new Vector();
		
		if( icons != null )
			this.icons = new Vector(icons);
		else
			this.icons = new Vector();
		
		originalRows = new Vector();

	}
	
	public MultiTypeTableModel( Vector columns ) {
		this(columns,null );
	}
	
	protected MultiTypeTableModel() {
		this( null, null );
	}
	
	/**
	 * For each column, calls a static no-argument newRenderObject on the column's class by
	 * reflection and registers the result as the table's default renderer for that class.
	 */
	public void installRenderers( JTable table ) {
		for( int j = 0; j < columns.size(); j++ ) {
			ColumnInfo columnInfo = (ColumnInfo)columns.get(j);
			
			try {
				Method rendFact = columnInfo.getType().getMethod( "newRenderObject", (Class[])null );
				if( rendFact != null ) {
					TableCellRenderer r = (TableCellRenderer)rendFact.invoke( null, (Object[])null );
					// Renderers are keyed by class, so columns that share a type share one entry,
					// and the last column processed wins.
					table.setDefaultRenderer( columnInfo.getType(), r );
				}
				
			} catch( NoSuchMethodException e ) {
				// Any column class without a public newRenderObject, such as String, is logged
				// here and keeps JTable's stock renderer.
				DebugLog.log( "NoSuchMethodException in MultiTypeTableModel", LogLevel.ERROR, false );
			} catch( SecurityException e ) {
				DebugLog.log( "SecurityException in MultiTypeTableModel", LogLevel.ERROR, false );				
			} catch( IllegalAccessException e ) {
				DebugLog.log( "IllegalAccessException in MultiTypeTableModel", LogLevel.ERROR, false );			
			} catch( InvocationTargetException e ) {
				DebugLog.log( "InvocationTargetException in MultiTypeTableModel", LogLevel.ERROR, false );		
                e.printStackTrace();

            }
		}
	}

	public void removeRenderers( JTable table ) {
		for( int j = 0; j < columns.size(); j++ ) {
			ColumnInfo columnInfo = (ColumnInfo)columns.get(j);
			if( columnInfo != null ) {
				TableCellRenderer r = table.getDefaultRenderer( columnInfo.getType() );
				r = null;
				// Passing null removes the table's default renderer for that class.
				table.setDefaultRenderer( columnInfo.getType(), null );
			}
		}
	}
	
	public void setIcons(Vector newIcons) {
		icons.removeAllElements();
		icons.addAll(newIcons);
	}
	
	public Icon getIcon( int index ) {
		return (Icon)icons.get(index);
	}

	/**
	 * The column index is used before any check, so an out-of-range column throws, while a bad row
	 * index or a short row returns silently.
	 */
	public void setCellValue(Object val, int row, int column) throws TypeMismatchException {
		ColumnInfo colInfo = (ColumnInfo)columns.get(column);
		
		if( row < 0 || row >= getRowCount() )
			return;
			
		Row tmpRow = (Row)rows.get( row );
		if( tmpRow == null || tmpRow.getValueCount() <= column )
			return;

		// A null value fails isInstance and so throws. No table event is fired here, so callers
		// notify the table themselves.
		if( !colInfo.getType().isInstance(val) )
			throw new TypeMismatchException(colInfo.getType().getName(), row, column);
		tmpRow.setValue(column, val);

	}

	public Object getCellValue( int row, int column ) {
		Object retVal = null;
		
		if( row < 0 || row >= getRowCount() )
			return retVal;
			
		Row tmpRow = (Row)rows.get( row );
		if( tmpRow == null || tmpRow.getValueCount() <= column )
			return retVal;

		retVal = tmpRow.getValue(column);
		return retVal;
	}

    /**
     * Copies every column of the given row into the existing row at that index, then fires one
     * update event. The source row needs at least getColumnCount values.
     */
    public void updateRow( Row row, int fixThisFuckedField ) throws TypeMismatchException {
        for( int j = 0; j < getColumnCount(); j++ ) {
            setCellValue( row.getValue( j ), fixThisFuckedField, j );
        }
        fireTableRowsUpdated( fixThisFuckedField, fixThisFuckedField );
    }

    /**
     * The copy has null data and the default id 0, and its cell objects are shared rather than
     * cloned. Columns missing from a short row become null.
     */
    public Row copyRow( int rowNum ) {
		if( rowNum < 0 || rowNum >= getRowCount() )
			return null;
		Row copy = new Row(null); 
		for( int j = 0; j < getColumnCount(); j++ ) 
			copy.addValue(getCellValue(rowNum, j));
		return copy;
	}
	
	/**
	 * Replace an existing row with a different one.
	 * @param newRow
	 * @param row
	 */
	public long replaceRow(Row newRow, int row) {
		// No id is consumed when the index is out of range, and -1 is returned.
		if( row >= 0 && row < getRowCount() ) {
			// Generate a new id for the replacement row;
			// replaceRowWithId assigns it to the row.
			long id = nextRowId();
			replaceRowWithId(id, newRow, row);
			return id;
		}
		return -1;
	}
	
	public void replaceRowWithId(long id, Row newRow, int row) {
		if( row >= 0 && row < getRowCount() ) {
			// The id goes onto the new row object, so the old row keeps its own id.
			newRow.setId(id);
			// The index selects the old row in originalRows, but the replacement lands where that
			// old row sits in the display order; if it is not found there, the same index is used.
			Row oldRow = (Row)originalRows.get(row);
			originalRows.set(row, newRow);
			int i;
			for(i = 0; i < rows.size(); i++) {
				if( rows.elementAt(i) == oldRow)
					break;
			}
			if( i >= rows.size())
				i = row;
			rows.set(i, newRow);
			// After a resort the row may have moved, so the full data-changed event from resort is
			// what the table relies on.
			if( comparator != null && true == sorted )
				resort();
			fireTableRowsUpdated(i,i);				
		}
		else
			DebugLog.log("Try to set invalid row: "+row, LogLevel.ERROR, true);
	}
	
	public Row getRow(int row) {
		if( row >= 0 && row < getRowCount() )
			return (Row)rows.get(row);
		return null;
	}
	
	/**
	 * Find a given row given an ID
	 * @param id
	 * @return row or null if not found
	 */
	public Row findRowById( long id ) {
		// Linear scan that skips the null padding left by truncateRows; getRowById does the same.
		for( int j = 0; j < rows.size(); j++ ) {
			Row tmpRow = (Row)rows.get( j );
			if( tmpRow == null )
				continue;
			if( tmpRow.getId() == id )
				return tmpRow;
		}
		return null;
	}
	
	/**
	 * Returns -1 for an index outside rows.
	 */
	public synchronized long getRowId( int row ) {
		Row tmpRow = getRow( row );
		if ( tmpRow == null )
			return -1;
		return tmpRow.getId();
	}

	public synchronized int findRowIndex( long id ) {
		for( int j = 0; j < rows.size(); j++ ) {
			Row tmpRow = (Row)rows.get( j );
			if( tmpRow == null )
				continue;
			if( tmpRow.getId() == id )
				return j;
		}
		return -1;
	}
	
	/**
	 * The result is parallel to rawsel; an out-of-range index yields -1 in its slot.
	 */
	public synchronized long[] getRowIds( int rawsel[] ) {
		long []retIds = new long[rawsel.length];
		for( int j = 0; j < rawsel.length; j++ )
			retIds[j] = getRowId( rawsel[j] );
		return retIds;
	}

	/**
	 * Returns null when the id is absent or its row has fewer values than the column index.
	 */
	public synchronized Object getCellValueById( long id, int column ) {
		Object retVal = null;		
		int j;
		for(j = 0; j < rows.size(); j++ ) {
			Row tmpRow = (Row)rows.get( j );
			if( tmpRow == null )
				continue;
			if( tmpRow.getId() == id ) {
				if( tmpRow.getValueCount() <= column )
					return null;
				retVal = tmpRow.getValue(column);
				return retVal;
			}
		}
		return retVal;
	}
	
	/**
	 * Like copyRow but located by id: the copy has null data, id 0, and shared cell objects.
	 */
	public synchronized Row copyRowById( long id ) {
		int j;
		for(j = 0; j < rows.size(); j++ ) {
			Row tmpRow = (Row)rows.get( j );
			if( tmpRow == null )
				continue;
			if( tmpRow.getId() == id ) {
				Row copy = new Row(null); 
				for( int k = 0; k < getColumnCount(); k++ ) 
					copy.addValue(getCellValue(j, k));
				return copy;
			}
		}
		return null;
	}
	
	public synchronized Row getRowById( long id ) {
		int j;
		for(j = 0; j < rows.size(); j++ ) {
			Row tmpRow = (Row)rows.get( j );
			if( tmpRow == null )
				continue;
			if( tmpRow.getId() == id )
				return tmpRow;
		}
		return null;
	}

	public long addRow(Row row) throws TypeMismatchException {
		long id = nextRowId();
		addRowWithId(id, row);
		return id;
	}
	
	/**
	 * The id overwrites any id already on the row. Unsorted rows go to the end of both lists, and
	 * sorted rows are placed by binary search in rows only.
	 */
	public void addRowWithId(long id, Row row) throws TypeMismatchException {
		row.setId(id);
		originalRows.add(row);
		if( comparator != null && true == sorted )
			insertSorted(row);
		else {
			rows.add(row);
			int i = rows.size()-1;
			fireTableRowsInserted(i,i );
		}
		// Validation runs after the row is stored and the event fired, so a mismatch throws with
		// the row still in the model.
		validateRow( row, rows.size()-1 );
	}
	
	public long insertRow(Row row, int insPos) throws TypeMismatchException{
		long id = nextRowId();
		insertRowWithId(id, row, insPos);
		return id;
	}

	/**
	 * When sorted, the row is placed in originalRows at insPos and placed in rows by the
	 * comparator.
	 */
	public void insertRowWithId(long id, Row row, int insPos) throws TypeMismatchException {
		if( comparator != null && true == sorted ) {
			// While sorted, insPos only chooses the place in originalRows; the display position
			// comes from the comparator. A negative insPos appends.
			if( insPos == getRowCount() || insPos < 0 )
				originalRows.add(row);
			else {
				originalRows.add(insPos, row);
			}
			row.setId(id);
			insertSorted(row);
			return;
		}
		// Unsorted with a negative position behaves like addRowWithId.
		if( insPos < 0 ) {
			addRowWithId( id, row );
			return;
		}
		row.setId(id);
		// Using the same index in both lists keeps them aligned. An insPos greater than the row
		// count throws from Vector.add.
		if( insPos == getRowCount() ) {
			rows.add(row);
			originalRows.add(row);
		}
		else {
			rows.add(insPos, row);
			originalRows.add(insPos, row);
		}
		validateRow( row, insPos );
		fireTableRowsInserted(insPos, insPos );
	}
	
	/**
	 * Requires rows to be in comparator order. binarySearch returns -(insertion point)-1 when no
	 * equal element exists; for example, -3 gives position 2.
	 */
	private long insertSorted(Row r) {
		//SortAlgorithm pass to determine position
		int pos = Collections.binarySearch(rows, r, comparator );
		if( pos < 0 )
			pos = java.lang.Math.abs(pos)-1;
		rows.add(pos, r);
		fireTableRowsInserted(pos, pos );
		return r.getId();
	}

	public void truncateRows(int numRows) {
		// Growing pads both lists with null entries, which the lookup methods skip. Rows past
		// numRows are removed through removeRows, which fires the event.
		if( numRows < getRowCount() )
			removeRows( numRows, getRowCount()-numRows );
		// For example, with 5 rows, truncateRows(7) adds two null entries and fires no event,
		// while truncateRows(3) removes two rows first.
		rows.setSize(numRows);
		originalRows.setSize(numRows);
	}
	
    public void removeRows( int fixThisFucked, int howmuch ) {
        // The count is clamped to the rows after start; for example, start 8 and count 5 with 10
        // rows removes 2. A result of zero or less removes nothing and fires nothing.
        howmuch = Math.min( howmuch, getRowCount()-fixThisFucked );
        for( int j = 0; j < howmuch; j++ ) {
            // Removing at the same index each time works because later rows shift down.
            Object o = rows.remove(fixThisFucked);
			// Row does not override equals, so removal by object matches this exact instance in
			// originalRows.
			if( true == sorted )
				originalRows.remove(o);
			else {
				originalRows.remove(fixThisFucked);
			}
        }
        if( howmuch > 0 ) fireTableRowsDeleted( fixThisFucked, fixThisFucked+howmuch-1 );
    }

   /**
    * Indexes must be ascending. Each one is reduced by the number already removed, and one delete
    * event is fired per row.
    */
   public long[] removeRowsAt( int[] fixThisFucked ) {
        long[] ids = new long[fixThisFucked.length];
        for( int j = 0; j < fixThisFucked.length; j++ ) {
            // For example, [2,5] removes index 2 and then index 4, which held the old row 5.
            int fixYet = fixThisFucked[j] - j; //compensate for the rows already removed
            ids[j] = getRowId(fixYet);
            Object o = rows.remove( fixYet );
			if( true == sorted )
				originalRows.remove(o);
			else {
				originalRows.remove(fixYet);
			}
            fireTableRowsDeleted( fixThisFucked[j] - j, fixThisFucked[j] - j );
        }
       return ids;
    }

    /**
     * When sorted, the matching row is removed from originalRows by identity; otherwise the shared
     * index is used.
     */
    public Object removeRow(int row) {
        if( comparator != null && true == sorted ) {
			Object e = rows.remove(row);
			originalRows.remove(e);
			fireTableRowsDeleted(row,row);
			return e;
		}
	    Object o = rows.remove(row);
        originalRows.remove(row);
        fireTableRowsDeleted(row,row);
		return o;
    }

	public Object extractRow(int row) {
		if( comparator != null && true == sorted ) {
            // Here the index refers to originalRows; the delete event reports the display position.
            Object e = originalRows.remove(row);
			int pos = rows.indexOf(e);
			rows.remove(pos);
			fireTableRowsDeleted(pos,pos);
			return e;
        }
		// Unsorted lists share an order, so the index means the same row in both.
		return removeRow(row);
	}
	
	private void resort() {
		if( comparator != null && true == sorted ) {
			Collections.sort(rows, comparator);
			fireTableDataChanged();
		}
	}
    /**
     * Fires one delete event per row, always at start. A count past the end throws from
     * Vector.remove.
     */
    public Object[] removeRowRange( int start, int howmuch ) {
        Object[] objs = new Object[howmuch];
        for( int j = start; j < start+howmuch; j++ ) {
            Object e = rows.remove(start);
			if( true == sorted )
				originalRows.remove(e);
			else {
				originalRows.remove(start);
			}
			objs[j - start] = e;
            fireTableRowsDeleted(start,start);
        }
        return objs;
    }

    /**
     * One event covers all removed rows, and nothing fires on an empty model.
     */
    public void clearRows() {
        int rowCount = rows.size();
        if( rowCount > 0 ) {
            rows.removeAllElements();
            originalRows.removeAllElements();
            fireTableRowsDeleted(0, rowCount-1 );
        }
    }
	
    /**
     * Skips all checks when rowNum is outside rows. Columns beyond the row's value count are not
     * checked, and a null value fails the check.
     */
    public void validateRow(Row row, int rowNum) throws TypeMismatchException {
		if( rowNum < 0 || rowNum >= getRowCount() )
			return;
		
		for( int j = 0; j < getColumnCount(); j++ ) {
			ColumnInfo colInfo = (ColumnInfo)columns.get(j);
			if( row.getValueCount() <= j )
				continue;
			if( !colInfo.getType().isInstance(row.getValue(j)) )
				throw new TypeMismatchException(colInfo.getType().getName(), rowNum, j);
		}
    }
    

	public void sortByColumn( int col ) {

		// Repeating a column flips direction, while a new column starts ascending; for example,
		// column 2 then column 2 again gives ascending, then descending.
		if( col == sortColumn )
			ascending = !ascending;
		else 
			ascending = true;
		sortColumn = col;

		// Bubble sort over the display rows by swapping neighbours until a pass makes no swap. It
		// uses compareCells, not the comparator, and does not change sorted. While sorted is false,
		// originalRows is then set to the new display order so both lists keep one order.
		boolean notSorted = true;

		while( notSorted ) {
			notSorted = false;
			int numRows = 0;
			if( rows != null ) numRows = rows.size();
			for( int j = 0; j < numRows-1; j++ ) { 
				int comparison = compareCells( j, col );

				if( ( ascending && comparison > 0 ) ||		//we gotta swap
				    ( !ascending && comparison < 0 )   ) {
					Object o;
					o = rows.remove( j );
				   	rows.insertElementAt( o, j+1 );
					notSorted = true;
				}
				
			}
		}

		if( !sorted ) {
			originalRows.clear();
			originalRows.addAll(rows);
		}

		fireTableDataChanged();

	}

	/**
	 * Compares row with row+1 in one column, choosing the comparison by the first cell's type.
	 * Cells of other types, or a null first cell, compare as equal and stay in place.
	 */
	private int compareCells( int row, int col ) {

		Object cell1 = getCellValue( row, col );
		Object cell2 = getCellValue( row+1, col );
		int comp = 0;
		if( cell1 instanceof RenderType ) {
			comp = ((RenderType)cell1).compareTo( (RenderType)cell2);
		} else if( cell1 instanceof String && null != cell2 ) {
			String cString1 = (String)cell1;
			String cString2 = (String)cell2;
			comp = cString1.compareToIgnoreCase( cString2 );
		} else if( cell1 instanceof Number ) {
			comp = compareNumbers( (Number)cell1, (Number)cell2 );
		} else if( cell1 instanceof Boolean ) {
			// For example, true followed by false gives -1, so in ascending order true cells come
			// first.
			if( ((Boolean)cell1).booleanValue() != ((Boolean)cell2).booleanValue() )
				comp = ( ((Boolean)cell1).booleanValue() ? -1 : 1 ); //True < False
		}

		return comp;
	}

	/**
	 * The branch is chosen by num1's class. Any other Number subclass, such as Double, compares as
	 * 0.
	 */
	protected int compareNumbers(Number num1, Number num2) {
		int comp = 0;
		if( num1 instanceof Long ) {
			long nl1 = 0, nl2 = 0;
			try {
				nl1 = num1.longValue();
			} catch( Exception e ) {}

			try {
				// If num2 is null, the thrown exception is caught and its value stays 0.
				nl2 = num2.longValue();
			} catch( Exception e ) {}

			if( nl1 > nl2 ) comp = 1;
			else if ( nl1 == nl2 ) comp = 0;
			else comp = -1;
		} else if( num1 instanceof Integer ) {
			int ni1 = 0, ni2 = 0;
			try {
				ni1 = num1.intValue();
			} catch( Exception e ) {}

			try {
				ni2 = num2.intValue();
			} catch( Exception e ) {}

			if( ni1 > ni2 ) comp = 1;
			else if ( ni1 == ni2 ) comp = 0;
			else comp = -1;
		} else if( num1 instanceof Float ) {
			float nf1 = 0, nf2 = 0;
			try {
				nf1 = num1.floatValue();
			} catch( Exception e ) {}

			try {
				nf2 = num2.floatValue();
			} catch( Exception e ) {}

			if( nf1 > nf2 ) comp = 1;
			else if ( nf1 == nf2 ) comp = 0;
			else comp = -1;
		}

		return comp;

	}
	
	public int getColumnCount() { return columns.size(); }
	public int getRowCount() { return rows.size(); }
	public Object getValueAt( int row, int col ) { return getCellValue( row, col ); }

	@Override
	public String getColumnName(int column) {
		// Returns null past the last column; a negative index still throws from the vector.
		if (column >= getColumnCount())
			return null;
		else
			return ((ColumnInfo)columns.get(column)).getName();
	}

	@Override
	public Class getColumnClass(int column) {
		return ((ColumnInfo)columns.get(column)).getType();
	}
   	
	/**
	 * Post-increment, so the first id handed out is 0.
	 */
	protected synchronized long nextRowId() {
		return nextRowId++;
	}
	
	public void reset() {
		CollectionUtil.dispose(columns);

		CollectionUtil.dispose(rows);

		CollectionUtil.dispose(originalRows);

		CollectionUtil.dispose(icons);
	}

	/**
	 * Callback for header sort requests. It needs comparator set, since no setter exists here.
	 * originalRows is left unchanged, so refresh can restore insertion order.
	 */
	public void sortChanged(int columnIndex, boolean ascending) {
		if( comparator == null )
			throw new NullPointerException("Comparator not set for table model.");
		sorted = true;
		comparator.setSortColumn( columnIndex );
		comparator.setAscending( ascending );
		Collections.sort(rows,comparator);
		fireTableDataChanged();
	}
	
	/**
	 * Clears sorted, so later inserts append again and removals go back to matching by index.
	 */
	public void refresh() {
		sorted = false;
		rows.clear();
		rows.addAll(originalRows);
		fireTableDataChanged();
	}
	
	public boolean isSorted() {
		return sorted;
	}
}
