package qnext.external.services.common.gui.table.cellselection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Cell selection kept as one list selection model per column, so each column selects rows on its
 * own.
 */
public class CellSelectionModel 
    implements PropertyChangeListener, ListSelectionListener, TableModelListener {

        
    protected TableModel tableModel;
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Index in this vector is the column number; it must hold at least as many entries as the
     * table model has columns.
     */
    protected Vector selectionModels = new Vector();
    private boolean locked = false;
    private boolean adjusting;


    /**
        * Returns true if the cell at [row, col] is selected.
        * @param row
        * @param col
        * @return true if the cell is selected.
        */
       public boolean isCellSelected(int row, int col) {
           // Throws if col has no selection model yet.
           return getSelectionModel(col).isSelectedIndex(row);
       }

       
    /**
         * Set the selection anchor row in every column.
         * @param row
         * @param col
         */
        public void setAnchor(int row, int col) {
            Enumeration elms = selectionModels.elements();
            while(elms.hasMoreElements()) {
                ListSelectionModel ml = (ListSelectionModel) elms.nextElement();
                ml.setValueIsAdjusting(true);
                ml.setAnchorSelectionIndex(row);
            }
        }

                
    /**
        * Sets the "lead" cell for selection to the specified row and column.
        * @param row the lead row.
        * @param col the lead column.
        */
       public void setLead(int row, int col) {
           Enumeration elms = selectionModels.elements();
           while(elms.hasMoreElements()) {
               ListSelectionModel ml = (ListSelectionModel) elms.nextElement();
               // Only the last column gets a false adjusting flag, so listeners see one final
               // settled event after all columns moved.
               ml.setValueIsAdjusting(elms.hasMoreElements());
               ml.setLeadSelectionIndex(row);
           }
       }

           
    /**
     * Clears all selections.
     */
    public void clearAllSelection() {
        Enumeration elms = selectionModels.elements();
        while(elms.hasMoreElements()) {
            ListSelectionModel ml = (ListSelectionModel) elms.nextElement();
            ml.setValueIsAdjusting(true);
            ml.clearSelection();
            ml.setValueIsAdjusting(false);
        }
    }

        
    /**
         * Returns true if no cell have been selected.
         * @return If there is no selection, true, otherwise false.
         */
        public boolean isSelectionEmpty2() {
            boolean empty = true;
            Enumeration elms = selectionModels.elements();
            while(elms.hasMoreElements()) {
                ListSelectionModel ml = (ListSelectionModel) elms.nextElement();
                if(!ml.isSelectionEmpty()) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }
                

    /**
        * Hook for a cell selection change; does nothing here.
        * @param startRow
        * @param colNo
        * @param isAdding
        */
       public void onSelectionChanged(int startRow, int colNo, boolean isAdding) {
                
       }
                
       /**
        * Hook for a cleared selection; does nothing here.
        * @param row
        * @param col
        */
       public void onSelectionCleared(int row, int col) {
       }
               
       /**
        * Notifies listeners with -1 rows and column to mark the start or end of a batch of
        * changes.
        */
       public void setAdjusting(boolean flag) {
           // Fire an event only when the flag changes.
           if(flag != adjusting) {
               adjusting = flag;
               // Only flips fire, so repeated calls with the same flag are silent.
               fireValueChanged(this, -1, -1, -1, flag);
           }
       }
       
       public boolean isLocked() {
           return locked;
       }

	public void removeCellSelection(int row, int col) {
        getSelectionModel(col).removeSelectionInterval(row, row);

	}
	
	
    /**
        * Selects only the given cell within its column.
        * @param row A valid row number of cell being selected.
        * @param col A valid column number of cell being selected.
        */
       public void setCellSelection(int row, int col) {
           ListSelectionModel ml = getSelectionModel(col);
           setAdjusting(true);
           ml.setSelectionInterval(row, row);		        
       }

       /**
     * Adds the given cell to the selection of its column.
     * @param row A valid row number of cell being selected.
     * @param col A valid column number of cell being selected.
     */
    public void addCellSelection(int row, int col) {
        ListSelectionModel ml = getSelectionModel(col);
        setAdjusting(true);
        ml.addSelectionInterval(row, row);
    }
       
    

		
        public boolean isSelected(int row, int col) {
            return getSelectionModel(col).isSelectedIndex(row);
        }

	protected void addSelectionModel() {
        DefaultListSelectionModel x = new DefaultListSelectionModel();
        selectionModels.addElement(x);
        x.addListSelectionListener(this);
	}
	
	protected void removeSelectionModel() {
		// Always removes the last column's model; column count shrinks from the right.
		DefaultListSelectionModel ms = (DefaultListSelectionModel) selectionModels.lastElement();
		ms.removeListSelectionListener(this);
		selectionModels.removeElement(ms);
		ms = null;
	}
    /**
        * Obtains the selection model for the specified column.
        * @param col
        * @return The ListSelection model for the specified column.
        */
       public ListSelectionModel getSelectionModel(int col) {
            return (ListSelectionModel) selectionModels.elementAt(col);
        }
	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if("model".equals(evt.getPropertyName())) {
			setTableModel((TableModel) evt.getNewValue());
		}
	}
	
	/**
	 * Replaces any models already present with one model per column; a null model throws on the
	 * listener call.
	 */
	public void setTableModel(TableModel tm) {
		if(tableModel != null) {
			tableModel.removeTableModelListener(this);
		}
		while(!selectionModels.isEmpty()) {
			removeSelectionModel();
		}
		tableModel = tm;
		tableModel.addTableModelListener(this);
		for(int i = 0; i < tm.getColumnCount(); i++) {
			addSelectionModel();
		}
	}
	
	/**
	 * Selects rows 0 to row in each of the first cols columns.
	 * @param row
	 */
	public void setRowSelectionAll(int row, int cols) {
	    for(int i = 0; i < cols; i++) {
	        ListSelectionModel ml = getSelectionModel(i);
	        updateAdjusting(i,cols);
	        ml.setSelectionInterval(0, row);
	    }
	}


    /**
     * On the last column it sends false then true, so listeners see an end-of-batch event; for
     * cols 3 that happens at i 2.
     */
    private void updateAdjusting(int i, int cols)
    {
        if(i == cols - 1) {
            setAdjusting(false);
        }
        setAdjusting(true);
    }
	
    
	public void addSelectionListener(KTableSelectionListener listener) {
		listenerList.add(KTableSelectionListener.class, listener);
	}
	
	public void removeSelectionListener(KTableSelectionListener listener) {
		listenerList.remove(KTableSelectionListener.class, listener);
	}


	 /**
        * Keeps one selection model per column of the changed table model.
        *
        * @param e  the <b>TableModelEvent</b> to look at
        */
       public void tableChanged(TableModelEvent e) {
           TableModel tm = (TableModel) e.getSource();
           int sz = selectionModels.size();
           int i = tm.getColumnCount();
           // Trims trailing models while there are more than columns, e.g. 5 models and 3 columns
           // removes 2.
           while(sz > i) {
                removeSelectionModel();
                sz--;
           }
           // Adds models until one exists per column.
           while(i > sz++) {
                addSelectionModel();
           }
       }


    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel ml = (ListSelectionModel) e.getSource();
        // Events from a model no longer in the vector are dropped.
        int col = selectionModels.lastIndexOf(ml);
        if(col > -1) {
            fireValueChanged(this, e.getFirstIndex(), e.getLastIndex(), col, e.getValueIsAdjusting());
        }
    }


    protected void fireValueChanged(Object source, int startRow, int endRow, int col, boolean adjusting) {
        // Guaranteed to return a non-null array



        Object[] listeners = listenerList.getListenerList();
        CellSelectionEvent evt = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==KTableSelectionListener.class) {

                // Lazily create the event:
                if (evt == null) {
                    evt = new CellSelectionEvent(source, startRow, endRow, col, adjusting);
                }
                ((KTableSelectionListener)listeners[i+1]).valueChanged(evt);
            }
        }
    }



	@Override
	public String  toString() {
        String out = "[\n";
	    for(int i = 0; i < selectionModels.size(); i++) {
	        out += "'"+i+"'={";
	        ListSelectionModel ml = getSelectionModel(i);
	        int start = ml.getMinSelectionIndex(); 
	        int end = ml.getMaxSelectionIndex();
	        // Lists selected indices up to the maximum; a column with no selection has min and max
	        // -1, so nothing prints.
	        for(int j = start; j < end; j++) {
	            if(ml.isSelectedIndex(j)) {
	                out += j + ", ";
	            }
	        }
	        if(ml.isSelectedIndex(end)) {
	            out += end;
	        }
	        out += "}\n";
	    }
	    out +="]";
	    return out;
	}
	/**
	 * A rubberband selection frames an area.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param startCol The starting column.
	 * @param endCol The end column.
	 */
    public void removeRectSelection(int startRow, int startCol, int endRow, int endCol) {
        // Columns are ordered so either drag direction works; rows go straight to the list model,
        // which accepts either order.
        int a = Math.min(startCol, endCol);
        int b = Math.max(startCol, endCol);

        for(int i = a; i <= b; i++) {
            ListSelectionModel ml = getSelectionModel(i);
            setAdjusting(true);
            ml.removeSelectionInterval(startRow, endRow);
            // update adjusting
            updateAdjusting(i, b+1);
        }
    }
	/**
	 * A rubberband selection frames an area.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param startCol The starting column.
	 * @param endCol The end column.
	 */
    public void setRectSelection(int startRow, int startCol, int endRow, int endCol) {
        int a = Math.min(startCol, endCol);
        int b = Math.max(startCol, endCol);
        
        for(int i = 0; i < selectionModels.size(); i++) {
            ListSelectionModel ml = getSelectionModel(i);
            setAdjusting(true);
            
            // Columns outside the range have their selection cleared.
            if(i < a || i > b) {
                ml.clearSelection();
            }else {
                ml.setSelectionInterval(startRow, endRow);
                updateAdjusting(i, b+1);
            }
        }
    }

	/**
	 * A rubberband selection frames an area.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param startCol The starting column.
	 * @param endCol The end column.
	 */
    public void addRectSelection(int startRow, int startCol, int endRow, int endCol) {
        int a = Math.min(startCol, endCol);
        int b = Math.max(startCol, endCol);

        for(int i = a; i <= b; i++) {
            ListSelectionModel ml = getSelectionModel(i);
            setAdjusting(true);
            ml.addSelectionInterval(startRow, endRow);
            // update adjusting
            updateAdjusting(i, b+1);
        }
    }
 
    

	/**
	 * A range is a set of cells on the same column.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param col The starting column.
	 */
    public void removeRangeSelection(int startRow, int endRow, int col) {
        ListSelectionModel ml = getSelectionModel(col);
        // Negative rows, such as -1 from an empty anchor, are ignored rather than passed on.
        if(startRow >= 0 && endRow >= 0) {
            ml.removeSelectionInterval(startRow, endRow);
        }
    }
	/**Adding range selection.
	 * A range is a set of cells on the same column.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param col The starting column.
	 */
    public void addRangeSelection(int startRow, int endRow, int col) {
        ListSelectionModel ml = getSelectionModel(col);
        if(startRow >= 0 && endRow >= 0) {
            ml.addSelectionInterval(startRow, endRow);
        }
    }
    

	/**
	 * A range is a set of cells on the same column.
	 * @param startRow The starting row.
	 * @param endRow The end row.
	 * @param col The starting column.
	 */
    public void setRangeSelection(int startRow, int endRow, int col) {
        ListSelectionModel ml = getSelectionModel(col);
        if(startRow >= 0 && endRow >= 0) {
            ml.setSelectionInterval(startRow, endRow);
        }
    }
            	
}
