package qnext.external.services.common.gui.table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.sort.SortComparator;
import qnext.external.services.common.gui.sort.SortableModel;
import qnext.external.services.common.gui.table.value.CellValue;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Refreshable;

/**
 * Keeps two views of the same Row objects: rows is what the table shows, unsortedRows keeps
 * the order without comparator sorting. Removals in sorted mode find the partner entry by equals on the removed object,
 * so both vectors must hold the same instances.
 */
public class MultiTypeTableModel extends AbstractTableModel implements Refreshable, SortableModel {

   // Vector of ColumnDescriptor instances
   protected Vector columns;

   // Vector of Row instances, in display order
   protected Vector rows;
   
   // Vector of Icon instances
   protected Vector icons;
      
   // a copy of the unsorted rows vector
   protected Vector unsortedRows;

   // comparator used to sort by column
   protected SortComparator comparator;
   
   // Sort direction and column used by sortByColumn
   protected boolean sortAscending = false;
   /**
    * Only sortByColumn uses this; -1 means no column yet, so the first call on any column sorts
    * ascending.
    */
   private int sortColumn = -1;
   
   // determines if the table model has been sorted or not
   private boolean sorted = false;

   // used to assign new row ids
   private static long idCounter = 0;

   /**
    * Both vectors are copied, so later changes to the caller's vectors do not reach the model;
    * null gives an empty vector.
    */
   public MultiTypeTableModel(Vector newColumns, Vector newIcons) {
    
      if (null != newColumns) {
      
         columns = new Vector(newColumns);
         
      }
      
      else {
      
         columns = new Vector();
         
      }
      
      if (null != newIcons) {
      
         icons = new Vector(newIcons);
         
      }
      
      else {
      
         icons = new Vector();
         
      }

      rows = new Vector();
      unsortedRows = new Vector();
      
   }
   
   public MultiTypeTableModel (Vector newColumns) {
   
      this(newColumns, null);
      
   }
   
   protected MultiTypeTableModel() {
   
      this(null, null);
      
   }

   /**
    * Installs the appropriate renderers
    *
    */
   public void installRenderers(JTable table ) {
   
      for ( int i=0; i < columns.size(); ++i ) {
      
         ColumnDescriptor columnDescriptor = (ColumnDescriptor)columns.get(i);

	 // Use the column type's static newRenderObject factory if available
   	 try {
         	// Looks up a public no-argument newRenderObject method on the column class and calls
         	// it with a null receiver, so it must be static. Classes without it end in
         	// NoSuchMethodException, which is logged and skipped.
         	Method m = columnDescriptor.getType().getMethod("newRenderObject", (Class[])null);

	 	if ( m!=null) {
		  TableCellRenderer renderingObject = (TableCellRenderer)m.invoke(null, (Object[])null);
	          table.setDefaultRenderer(columnDescriptor.getType(), renderingObject);
         	}
	 }
	 catch (NoSuchMethodException ex) {
             DebugLog.log("NoSuchMethodException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
	 }
	 catch (SecurityException ex) {
             DebugLog.log("SecurityException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
	 }
	 catch (IllegalAccessException ex) {
             DebugLog.log("IllegalAccessException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
	 }
	 catch (InvocationTargetException ex) {
             DebugLog.log("InvocationTargetException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
             ex.printStackTrace();
	 }
	 
      }
      
   }

   /**
    * Uninstalls the appropriate renderers
    *
    */
   public void uninstallRenderers(JTable table ) {

      for ( int i=0; i < columns.size(); ++i ) {

         ColumnDescriptor columnDescriptor = (ColumnDescriptor)columns.get(i);
	 
	 if ( null!=columnDescriptor ) {
         	// The fetched renderer is discarded; only the setDefaultRenderer call with null below
         	// has an effect.
         	TableCellRenderer renderingObject = table.getDefaultRenderer(columnDescriptor.getType());
	 	renderingObject = null;
	 	
		table.setDefaultRenderer(columnDescriptor.getType(), null);
	 }
	 
      }
      
   }
   
 
   /** 
    * Sets a new table of icons
    *
    * @param newIcons New table of icons
    **/
   public void setIcons ( Vector newIcons ) {
      
      icons.removeAllElements();
      
      icons.addAll(newIcons);
      
   }

   /** 
    * Gets the icon at the correct index
    *
    * @param iconNumber Requested icon number
    *
    * @return - Requested icon
    **/
   public Icon getIcon ( int iconNumber ) {

      return (Icon)icons.get(iconNumber);
     
   }
   
   public void setCellValue(Object value, int row, int column)
      throws TypeMismatchException
   {

      // Fetched before the row check, so a column index out of range throws even when the row is
      // out of range.
      ColumnDescriptor columnDescriptor = (ColumnDescriptor)columns.get(column);

      if (row >= 0 && row < getRowCount())
      {

         Row rowData = (Row)rows.get(row);
         // Short rows and out-of-range rows are silently ignored; only a value of the wrong class
         // raises TypeMismatchException.
         if (rowData != null && rowData.size() > column)
         {
            if (columnDescriptor.getType().isInstance(value))
            {
               rowData.setValue(column, value); 
            }
            else
            {
               throw new TypeMismatchException(columnDescriptor.getType().getName(), row, column);
            }
         }

      }

   }

   public Object getCellValue(int row, int column)
   {

      Object object = null;

      if (row >= 0 && row < getRowCount())
      {

         Row rowData = (Row)rows.get(row);
         if (rowData != null && rowData.size() > column)
         {
            object = rowData.getValue(column);
         }   

      }

      return object;

   }

   public void setRow(Row vector, int row)
      throws TypeMismatchException
   {

      // Stops at the first mismatching column, leaving earlier columns already written and firing
      // no update event.
      for (int column = 0; column < getColumnCount(); column++)
      {

         setCellValue(vector.getValue(column), row, column);

      }

      fireTableRowsUpdated(row, row);

   }

   public Row copyRow(int row)
   {

      if (row >= 0 && row < getRowCount()) {      
      
         // The copy has a row id of 0 and no user data, and is not in the model.
         Row vector = new Row(null);
         for (int i = 0; i< getColumnCount(); i++) {
         
            vector.addValue(getCellValue(row, i));
	    
         }
	 
         return vector;
	 
      }
      
      else {
      
         return null;
	 
      }
      
   }

   /**
    * Returns the new id, or -1 when the index is out of range.
    */
   public long replaceRow(Row row, int index) {
   
      if (index >= 0 && index < getRowCount()) {
      
         long nextId = nextId();
         replaceRowAt(nextId, row, index);
         
         return nextId;
	 
      }
      
      return -1;
      
   }


   /** Replaces the row at the given index of the unsorted model with the given row data
    * @param rowId The row id assigned to the new row.
    * @param newRow The row data.
    * @param viewIndex The index of the row in the unsorted (original) model.
    */
   public void replaceRowAt(long rowId, Row newRow, int viewIndex) {
   
      // The bounds check uses the shown row count, but the index addresses unsortedRows; both
      // vectors always have the same size.
      if (viewIndex>=0 && viewIndex<getRowCount()) {
      
         newRow.setRowId(rowId);
			   
         // replace the row in the unsorted rows
         Row oldRow = (Row)unsortedRows.get(viewIndex);
	 unsortedRows.set(viewIndex, newRow);
	     	
	 // replace the row in the sorted rows
	 int rowRef = viewIndex;
			   
	 // Finds the old row's shown position by identity; if it is not found, the same index is used.
	 for (int i =0; i < rows.size(); i++) {
	 
	    if (rows.elementAt(i) == oldRow) {
	    
	       rowRef = i;
	       break;
	       
	    }
	    
	 }
	    
	 rows.set(rowRef, newRow);
			
	 // The replacement may order differently, so a sorted view is sorted again.
	 if ((null != comparator) && (true == sorted)) {
	 
            resort();
	    
	 }

         fireTableRowsUpdated(rowRef, rowRef);

      }
      
      else {
         DebugLog.log("Try to set invalid row: " + viewIndex, DebugLog.LogLevel.ERROR, true);
      }
      
   }

   /*
    * Returns the row at the given index.
    */
   public Row getRowAt(int viewIndex)
   {
      if (viewIndex >=0 && viewIndex < getRowCount()) {
         return (Row)rows.get(viewIndex);
      }
      else {
         return null;
      }
   }

   /*
    * Utility method for finding the row data based on the rowId.
    * Returns null if the rowId is not found.
    */
   public Row findRowById(long rowId) {
   
      for (int i = 0; i < rows.size(); i++) {
      
         Row currentRow = (Row)rows.get(i);
	 
         if (currentRow != null && currentRow.getRowId() == rowId) {         
            return currentRow;	    
         }
	 
      }
      
      return null;
      
   }

   /*
    * Utility method for returning the rowId for a given row.
    * Returns -1 if the index is out of bounds.
    */
   public synchronized long getRowId(int viewIndex) {
   
      Row rowData = getRowAt(viewIndex);
      
      if (rowData != null) {
         return rowData.getRowId();	
      }
   
      return -1;
	
   }


   /*
    * Utility method for finding the row index based on the rowId.
    * Returns -1 if the rowId is not found.
    */
   public synchronized int indexOfRowId(long rowId) {
   
      for (int i = 0; i < rows.size(); i++) {
      
         Row currentRow = (Row)rows.get(i);
         if (currentRow != null && currentRow.getRowId() == rowId) {
            return i;
	    
         }
	 
      }

      return -1;
   }

   /*
    * Utility method for returning the rowId's for an array of rows.
    */
   public synchronized long[] getRowIds(int[] rows) {
   
      long[] rowIds = new long[rows.length];
      
      for (int i = 0; i < rows.length; i++) {
      
         rowIds[i] = getRowId(rows[i]);
      }
      
      return rowIds;

   }


   public synchronized Object getCellValueById(long rowId, int column) {
   
      Object object = null;

      for (int row = 0; row < rows.size(); row++)
      {

         Row rowData = (Row)rows.get(row);
         if (rowData != null && rowData.getRowId() == rowId)
         {
            if (rowData.size() > column)
            {
               object =  rowData.getValue(column);
            }  

            return object;

         }      

      }

      return object;

   }

   public synchronized Row copyRowById(long rowId) {
   
      for (int row = 0; row < rows.size(); row++)
      {

         Row rowData = (Row)rows.get(row);
         if (rowData != null && rowData.getRowId() == rowId)
         {

            Row copiedRow = new Row(null);

            for (int i = 0; i< getColumnCount(); i++)
            {
               copiedRow.addValue(getCellValue(row, i));
            }
            
            return copiedRow;

         }

      }

      return null;

   }



   /**
    * Gets a row by the rowId - use at your own risk.
    *
    * @param rowId the row Id
    */
   public synchronized Row getRowById(long rowId) {
   
      for (int i = 0; i < rows.size(); i++) {
      
         Row currentRow = (Row)rows.get(i);
         if (currentRow != null && currentRow.getRowId() == rowId) {
            return currentRow;
         }
	 
      }

      return null;

   }

   /** 
    * Adds a row of data
    * 
    * @param rowData The Row data object to add
    *
    * @return The row Id of the added row
    **/
   public long addRow ( Row rowData ) throws TypeMismatchException {

      long nextId = nextId();
      addRowWithId(nextId, rowData);

      return nextId;

   }

   /** 
    * Adds a row of data with a specific Id
    * 
    * @param rowId The row Id
    * @param rowData The Row data object to add
    *
    **/
   public void addRowWithId (long rowId, Row rowData ) throws TypeMismatchException {

      // Listeners are told of the insertion before validation, so on a type mismatch the row stays
      // in the model and the exception only reports it.
      rowData.setRowId(rowId);
      unsortedRows.add(rowData);

      if ((null != comparator) && (true == sorted)) {
         insertSorted(rowData);
      }
      
      else {
      
         rows.add(rowData);
         int index = rows.size()-1;
         fireTableRowsInserted(index, index);
	 
      }

      // In sorted mode the row may not be last, so this checks whichever row is last; the check
      // also only works for that index.
      validateRow(rowData, rows.size()-1);

   }
   
   /** 
    * Inserts a row of data with a specific Id and index
    * 
    * @param rowData The Row data object to add
    * @param viewIndex Index in the original unsorted data model
    *
    * @return The row Id of the added row
    **/
   public long insertRow ( Row rowData, int viewIndex ) throws TypeMismatchException {

      long nextId = nextId();
      insertRowWithId(nextId, rowData, viewIndex);

      return nextId;

   }

   /** 
    * Inserts a row of data with a specific Id and index
    * 
    * @param rowId The row Id
    * @param rowData The Row data object to add
    * @param viewIndex Index in the original unsorted data model
    *
    **/
   public void insertRowWithId ( long rowId, Row rowData, int viewIndex ) throws TypeMismatchException {

      if ((null != comparator) && (true == sorted)) {
      
         // insert at the end of the vector
	 
         if (viewIndex == getRowCount() || viewIndex < 0) {
            unsortedRows.add(rowData);
         }
	 
         else {
            unsortedRows.add(viewIndex, rowData);
         }
	 
         rowData.setRowId(rowId);
         insertSorted(rowData);
      }
	 
      // revert to insert row/add row depending on the row index
      
      else {
         // A negative index appends.
         if (viewIndex < 0) {
            addRowWithId(rowId, rowData);
         }
	    
         else {
	    
            rowData.setRowId(rowId);
	    
            if (viewIndex == getRowCount()) {   
               rows.add(rowData);
               unsortedRows.add(rowData);
            }
	    
            else {     
               rows.add(viewIndex, rowData);
               unsortedRows.add(viewIndex, rowData);
            }

            // validate the row before notifying listeners
            validateRow(rowData, viewIndex);
            fireTableRowsInserted(viewIndex, viewIndex);

         }

      }

   }

   private long insertSorted(Row row) {
   
      // binarySearch returns -(insertion point)-1 when there is no equal row, e.g. -3 means insert
      // at 2; for an equal row its index is used, placing the new row before it.
      int index = Collections.binarySearch(rows, row, comparator);
      
      if (index < 0) {
         index = Math.abs(index) - 1;
      }
      
      rows.add(index, row);
      fireTableRowsInserted(index, index);

      return row.getRowId();

   }

   /**
    * Truncates the rows from size index to the end of the Vector
    *
    * @param size new size of the vector
    */
   public void truncate (int size) {

      // Rows past size are deleted through deleteRows, which fires the event; a larger size only
      // pads both vectors.
      if (size < getRowCount()) {
         deleteRows(size, getRowCount() - size);
      }
      rows.setSize(size);
      unsortedRows.setSize(size);
      
   }

   /**
    * Deletes a vector of rows
    *
    * @param startIndex start index of rows
    * @param length number of rows to delete
    */
   public void deleteRows ( int startIndex, int length ) {

      // Clamped so a length past the end deletes only up to the last row; e.g. 10 rows, start 8,
      // length 5 deletes 2.
      int totalToDelete = Math.min(length, getRowCount()-startIndex);
      
      for ( int i=0; i<totalToDelete; ++i ) {
      
         Object obj = rows.remove(startIndex);
	 
         // In sorted mode positions differ between the vectors, so the partner is removed by
         // object; otherwise by the same index.
         if (true == sorted) {
         	unsortedRows.remove(obj);
	 } 
	 else {		    
		unsortedRows.remove(startIndex);
	 }
	 
      }
      
      if ( 0 < totalToDelete ) {
         fireTableRowsDeleted(startIndex, startIndex + totalToDelete - 1);
      }
      
   }

   /**
    * Removes a list of rows at the supplied indices.
    *
    * @param startIndices the list of row indices
    */
   public long[] removeRowsAt(int[] startIndices) {

      long[] rowIds = new long[startIndices.length];
      
      for ( int i=0; i<startIndices.length; ++i ) {
      
         // Indices must be ascending: each earlier removal shifts later rows up by one, so index i
         // is reduced by i. E.g. {2,5} removes 2 then 4.
         int index = startIndices[i]-i;
         rowIds[i] = getRowId(index);
         Object obj = rows.remove(index);
	 
         if (true == sorted) {
            unsortedRows.remove(obj);
	 }
	 
         else {		    
            unsortedRows.remove(index);
         }
	 
         fireTableRowsDeleted(startIndices[i]-i, startIndices[i]-i);
      }

      return rowIds;

   }

   /**
    * Removes a row at the supplied index.
    *
    * @param startRow the index of the row to be removed
    */
   public Object removeRow( int startRow ) {
   
      Object obj = null;
      
      // This branch also requires a comparator, unlike deleteRows and extractRows, which look only
      // at the sorted flag.
      if (null != comparator && true == sorted) {   
	 obj = rows.remove(startRow);
         unsortedRows.remove(obj); 
         fireTableRowsDeleted(startRow, startRow);
      }
      
      else {
         obj = rows.remove(startRow);
	 unsortedRows.remove(startRow); 
         fireTableRowsDeleted(startRow, startRow);
      }

      return obj;
      
   }
   
   /**
    * Removes a row by its index in the unsorted model.
    *
    * @param startRow the unsorted index of the row to be removed
    */
   public Object removeSortedRow( int startRow ) {
   
      Object obj = null;
      
      // Here startRow indexes unsortedRows; the deletion event reports the shown index.
      if (null != comparator && true == sorted) {
      
	 obj = unsortedRows.remove(startRow);
         int shownRow = rows.indexOf(obj);
         rows.remove(shownRow);
         fireTableRowsDeleted(shownRow, shownRow);
      }
      
      else {
      
         obj = removeRow(startRow);
      }

      return obj;
      
   }   

   /**
    * Resorts the rows.
    *
    */
   private void resort() {
   
      if (null != comparator && true == sorted) {
         Collections.sort(rows, comparator);
         fireTableDataChanged();
      }
      
   }
   
   /**
    * Extracts row(s)
    * 
    * @param startIndex Start index
    * @param length Number of rows to extract
    *
    * @return Extracted rows
    */
   public Object[] extractRows ( int startIndex, int length ) {

      // Always removes at startIndex, since each removal shifts the next row into place; length
      // must not pass the end.
      Object[] returnRows = new Object[length];

      for ( int i=startIndex; i<startIndex+length; ++i ) {

	 Object obj = rows.remove(startIndex);
	 
         if (true == sorted) {
	    unsortedRows.remove(obj);
	 }
	 else {	    
            unsortedRows.remove(startIndex);
	 }
	 
         returnRows[i - startIndex] = obj;
	 
         fireTableRowsDeleted(startIndex, startIndex);
	 
      }

      return returnRows;

   }

   /**
    * Clears all rows
    *
    */
   public void clearAll() {

      int size = rows.size();

      if (size > 0) {
         rows.removeAllElements();
	 unsortedRows.removeAllElements();
         fireTableRowsDeleted(0, size-1);
      }

   }

   /**
    * Validates new rows against the column descriptors.
    *
    */
   public void validateRow(Row rowData, int startIndex)
      throws TypeMismatchException
   {

      if ( startIndex >= 0 && startIndex < getRowCount() ) {

         for ( int i=0; i<getColumnCount(); ++i ) {

            ColumnDescriptor descriptor = (ColumnDescriptor)columns.get(i);

            if ((rowData.size() > i) && !descriptor.getType().isInstance(rowData.getValue(i))) {
            
               throw new TypeMismatchException(descriptor.getType().getName(), startIndex, i);
            }

         }

      }

   }

   /**
    * Sorts rows by a particular column
    *
    * @param column the column to sort by
    */
   public void sortByColumn(int column) {
   
      // Bubble sort by adjacent swaps, repeated until a pass makes no swap. The sorted flag is not
      // set, so unsortedRows then takes the new order to keep sharing indices with rows.
      Object rowData;
      int result;          // returned from compareRows(int index, int column)
      boolean changed = true;   // set when two rows were swapped in a pass
      
      // Selecting the same column again toggles the direction; a new column always starts
      // ascending.
      if (column != sortColumn) {
      
         sortAscending = true;
      }
      
      else {
      
         sortAscending = !sortAscending;
      }

      sortColumn = column; 

      while (changed) {
      
	 changed = false;
	 int rowSize = 0;
	 
	 if (rows != null) {
	 
            rowSize = rows.size();
	    
	 }

	 for (int i = 0; i < rowSize - 1; i++) {       
         
	    result = compareRows(i, column); // note that we allow null's

	    if (sortAscending == true && result > 0 ||
	          sortAscending == false && result < 0 ) {
	       
                  rowData = rows.remove(i);
		  rows.insertElementAt(rowData, i+1);
		  
		  changed = true;
             }
          
	 }
       
      }

      if (false == sorted) {
         unsortedRows.clear();
         unsortedRows.addAll(rows);
      }
      
      fireTableDataChanged();
      
   }

   /**
    * Compares the row at index to the row at index + 1 by column
    *
    * @return - -1 if <row1> < <row2>
    *          0 if <row1> == <row2>
    *           1 if <row1> > <row2>
    */
   private int compareRows(int index, int column) {
   
      Object value1, value2;
      value1 = getCellValue(index, column);
      value2 = getCellValue(index+1, column);
      
      int result = 0;
      
      // Only the first value's type is checked; the second is cast to the same type, so mixed
      // types throw ClassCastException and a null second value may throw too.
      if (value1 instanceof CellValue) { // note null's are allowed
      
         result = ((CellValue)value1).compareTo((CellValue)value2);
      }
      
      else if (value1 instanceof String && null != value2) {
      
         result = ((String)value1).compareToIgnoreCase((String)value2);
      }
      
      else if (value1 instanceof Number) {
      
         result = compareNumbers((Number)value1, (Number)value2);
      }
      
      else if (value1 instanceof Boolean) {
      
         if (((Boolean)value1).booleanValue() != ((Boolean)value2).booleanValue()) {
         
            // true sorts before false in ascending order.
            result = (((Boolean)value1).booleanValue() == true) ? -1 : 1;
         }	 
      }

      return result;
      
   }

   /**
    * Both sides are converted using the first number's type, so a Double compared as Long loses
    * its fraction. Types other than Long, Integer and Float compare equal.
    */
   protected int compareNumbers( Number number1, Number number2) {
   
      // only Long, Integer and Float are distinguished
      int val1;
      int val2;
      int result;      

      if (number1 instanceof Long) {
      
	 long val1l = 0;
         
	 try {
         
	    val1l = number1.longValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 long val2l = 0;
	 
	 try {
         
	    val2l = number2.longValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 if (val1l > val2l) {
	 
            result = 1;
	    
	 }
	 
	 else if (val1l == val2l) {
	 
            result = 0;
	    
	 }
	 
	 else  {
	 
            result = -1;            
	    
	 }
	 
      }
      
      else if (number1 instanceof Integer) {
      
	 val1 = 0;
         
	 try {
         
	    val1 = number1.intValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 val2 = 0;
	 
	 try {
         
	    val2 = number2.intValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 if (val1 > val2) {
	 
            result = 1;
	    
	 }
	 
	 else if (val1 == val2) {
	 
            result = 0;
	    
	 }
	 
	 else  {
	 
            result = -1;            
	    
	 }
	 
      }
      
      else if (number1 instanceof Float) {
      
	 float val1f = 0;
         
	 try {
         
	    val1f = number1.floatValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 float val2f = 0;
	 
	 try {
         
	    val2f = number2.floatValue();
	    
         }
	 
	 catch (Exception e) {   
         }
	 
	 if (val1f > val2f) {
	 
            result = 1;
	    
	 }
	 
	 else if (val1f == val2f) {
	 
            result = 0;
	    
	 }
	 
	 else  {
	 
            result = -1;
	    
	 }
	 
      }
      
      else {
      
	 result = 0;
	 
      }  	 

      return result;     
   }

   /**
    * Gets the number of columns
    *
    * @return Number of columns
    */
   public int getColumnCount()
   {
      return columns.size();
   }
        
   /**
    * Gets the number of rows
    *
    * @return Number of rows
    */
   public int getRowCount ()
   {
      return rows.size();
   }

   /**
    * Gets the value at a particular row & column
    *
    * @param row Row at which the value resides
    * @param column Column in which the value resides
    *
    * @return The value
    */
   public Object getValueAt ( int row, int column )
   {
      return getCellValue(row, column);
   }

   /**
    * Gets the column name
    *
    * @param column The column for which the name will be returned
    *
    * @return The column name
    */
   public String getColumnName ( int column )
   {
     // Negative indices are not checked and throw.
     if (column >= getColumnCount()) {
        return null;
     }
     else {
        return ((ColumnDescriptor)columns.get(column)).getName();
     }
   }

   public Class getColumnClass(int column)
   {

      return ((ColumnDescriptor)columns.get(column)).getType();

   } 

   /* 
    * Returns the next rowId.   
    */
   protected synchronized long nextId() {
   
      // Ids come from a counter shared by all models and start at 0. The method locks only this
      // instance, so two models can hand out the same id at once.
      return idCounter++;
      
   }

   public void dispose() {
   
      CollectionUtil.dispose(columns);
      CollectionUtil.dispose(rows);
      CollectionUtil.dispose(unsortedRows);
      CollectionUtil.dispose(icons);
      
   }

   /**
    * @inheritDoc
    */
   public void sortBy(int column, boolean ascending) {
   
      // Sorting through SortableModel needs a comparator; sortByColumn does not.
      if (comparator == null) {
         throw new NullPointerException("Comparator not set for table model.");
      }
      
      this.sorted = true;
      comparator.setColumn(column);
      comparator.setAscending(ascending);
      Collections.sort(rows, comparator);
      fireTableDataChanged();

   }
   
   /**
    * @inheritDoc
    */
   public void clearSort() {
   
      // Rebuilds the shown order from unsortedRows; an order applied by sortByColumn while sorted
      // was on is lost too.
      this.sorted = false;
      rows.clear();
      rows.addAll(unsortedRows);
      fireTableDataChanged();

   }

   public boolean isSorted()
   {
      return sorted;
   }

}
