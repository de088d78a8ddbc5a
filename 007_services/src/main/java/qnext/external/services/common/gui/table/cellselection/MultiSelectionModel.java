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
 * Cell selection model which keeps one list selection model per table column.
 */
public class MultiSelectionModel implements PropertyChangeListener,
                                            ListSelectionListener,
                                            TableModelListener
{
    // Private State /////////////////////////////////////////////////////////

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Holds one DefaultListSelectionModel per table column; the position in the vector is the
     * column index.
     */
    protected Vector selectionModels = new Vector();

    protected TableModel tableModel;
    
    /**
     * Never set to true within this class.
     */
    private boolean updating = false;

    /**
     * The last adjusting state sent to the listeners; events are fired only when it changes.
     */
    private boolean adjusting;

    // Selection /////////////////////////////////////////////////////////////

    /***************************************************************************
     * Add a selection of the given index and column without clearing the
     * previous selected data.
     *
     * @param index
     *            The index to select
     * @param column
     *            The column index of the index
     **************************************************************************/
    public void addSelectedIndex(int index, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        // The adjusting flag is left set to true after this call, so listeners see the change as
        // still in progress.
        setAdjusting(true);
        selectionModel.addSelectionInterval(index, index);
    }

    /**
     * Set the selection of the given column to the given index.
     *
     * @param index
     * @param column
     */
    public void setSelectedIndex(int index, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        setAdjusting(true);
        selectionModel.setSelectionInterval(index, index);
    }

    /**
     * Set the selection to the given index configuration
     *
     * @param min
     *            - the first index, ignored if negative
     * @param max
     *            - the last index, ignored if negative
     * @param column
     *            - the index of the column
     * @see javax.swing.DefaultListSelectionModel#setSelectionInterval
     **************************************************************************/
    public void setSelectionInterval(int min, int max, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        // A negative bound makes the call do nothing, for example -1 when there is no selection.
        if (min >= 0 && max >= 0)
        {
            selectionModel.setSelectionInterval(min, max);
        }
    }

    /**
     * Add to the selection to the given index configuration
     *
     * @see javax.swing.DefaultListSelectionModel#addSelectionInterval
     * @param min
     *            - the first index, ignored if negative
     * @param max
     *            - the last index, ignored if negative
     **************************************************************************/
    public void addSelectionInterval(int min, int max, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        if (min >= 0 && max >= 0)
        {
            selectionModel.addSelectionInterval(min, max);
        }
    }

    /**
     * Remove the selection for the given index configuration
     *
     * @see javax.swing.DefaultListSelectionModel#removeSelectionInterval
     * @param min
     *            - the first index, ignored if negative
     * @param max
     *            - the last index, ignored if negative
     **************************************************************************/
    public void removeSelectionInterval2(int min, int max, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        if (min >= 0 && max >= 0)
        {
            selectionModel.removeSelectionInterval(min, max);
        }
    }

    /**
     * Set the selection from any [column, row] to any other [column, row]
     *
     * @param anchorRow
     *            - the upper right hand of the square selection
     * @param anchorColumn
     *            - the upper right hand x position of the square selection
     * @param leadRow
     *            - the bottom left hand of the square selection
     * @param leadColumn
     *            - the bottom left hand x position of the square selection
     **************************************************************************/
    public void setCellSelectionRange(
            int anchorRow, int anchorColumn,
            int leadRow, int leadColumn)
    {
        int minColumn = Math.min(anchorColumn, leadColumn);
        int maxColumn = Math.max(anchorColumn, leadColumn);

        // Every column is visited; columns outside the range have their selection cleared.
        for (int column = 0; column < selectionModels.size(); column++)
        {
            ListSelectionModel selectionModel = getSelectionModel(column);
            setAdjusting(true);
            if (column >= minColumn && maxColumn >= column)
            {
                selectionModel.setSelectionInterval(anchorRow, leadRow);
                // On the last column the adjusting flag goes false and then true again, so
                // listeners get a final non-adjusting event before a new adjusting one.
                updateAdjusting(column, maxColumn + 1);
            }
            else
            {
                selectionModel.clearSelection();
            }
        }
    }

    /***************************************************************************
     * Add the selection from any [column, row] to any other [column, row]
     *
     * @param anchorRow
     *            - the upper right hand of the square selection
     * @param anchorColumn
     *            - the upper right hand x position of the square selection
     * @param leadRow
     *            - the bottom left hand of the square selection
     * @param leadColumn
     *            - the bottom left hand x position of the square selection
     **************************************************************************/
    public void addCellSelectionRange(
            int anchorRow, int anchorColumn,
            int leadRow, int leadColumn)
    {
        int minColumn = Math.min(anchorColumn, leadColumn);
        int maxColumn = Math.max(anchorColumn, leadColumn);

        for (int column = minColumn; column <= maxColumn; column++)
        {
            ListSelectionModel selectionModel = getSelectionModel(column);
            setAdjusting(true);
            selectionModel.addSelectionInterval(anchorRow, leadRow);
            updateAdjusting(column, maxColumn + 1);
        }
    }

    /***************************************************************************
     * Remove the selection from any [column, row] to any other [column, row]
     *
     * @param anchorRow
     *            - the upper right hand of the square selection
     * @param anchorColumn
     *            - the upper right hand x position of the square selection
     * @param leadRow
     *            - the bottom left hand of the square selection
     * @param leadColumn
     *            - the bottom left hand x position of the square selection
     **************************************************************************/
    public void removeCellSelectionRange(
            int anchorRow, int anchorColumn,
            int leadRow, int leadColumn)
    {
        int minColumn = Math.min(anchorColumn, leadColumn);
        int maxColumn = Math.max(anchorColumn, leadColumn);

        for (int column = minColumn; column <= maxColumn; column++)
        {
            ListSelectionModel selectionModel = getSelectionModel(column);
            setAdjusting(true);
            selectionModel.removeSelectionInterval(anchorRow, leadRow);
            updateAdjusting(column, maxColumn + 1);
        }
    }

    /***************************************************************************
     * Returns true if the specified indexed item is selected.
     *
     * @param row
     *            - row
     * @param column
     *            - column
     **************************************************************************/
    public boolean isIndexSelected(int row, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        return selectionModel.isSelectedIndex(row);
    }

    /***************************************************************************
     * Set the anchor of this selection model.
     *
     * @param row
     *            - row
     **************************************************************************/
    public void setAnchorIndex(int row, int column)
    {
        ListSelectionModel selectionModel;
        Enumeration enumeration = selectionModels.elements();
        while (enumeration.hasMoreElements())
        {
            selectionModel = (ListSelectionModel)enumeration.nextElement();
            selectionModel.setValueIsAdjusting(true);
            // Every column's anchor is moved; the column argument is ignored.
            selectionModel.setAnchorSelectionIndex(row);
        }
    }

    /**
     * Set the lead of this selection model.
     *
     * @param row
     *            - row
     */
    public void setLeadIndex(int row, int column)
    {
        ListSelectionModel selectionModel;
        Enumeration enumeration = selectionModels.elements();
        while (enumeration.hasMoreElements())
        {
            selectionModel = (ListSelectionModel)enumeration.nextElement();
            // Only the last column's model ends with adjusting set to false, so its change is the
            // one delivered as final.
            selectionModel.setValueIsAdjusting(enumeration.hasMoreElements());
            selectionModel.setLeadSelectionIndex(row);
        }
    }

    /***************************************************************************
     * Clear the selection for this table.
     **************************************************************************/
    public void clearSelection()
    {
        ListSelectionModel selectionModel;
        Enumeration enumeration = selectionModels.elements();
        while (enumeration.hasMoreElements())
        {
            selectionModel = (ListSelectionModel)enumeration.nextElement();
            selectionModel.setValueIsAdjusting(true);
            selectionModel.clearSelection();
            selectionModel.setValueIsAdjusting(false);
        }
    }

    /**
     * Returns true if no indices are selected.
     *
     * @return true if no indices are selected
     * @see javax.swing.DefaultListSelectionModel#isSelectionEmpty
     */
    public boolean isSelectionEmpty2()
    {
        ListSelectionModel selectionModel;
        Enumeration enumeration = selectionModels.elements();
        while (enumeration.hasMoreElements())
        {
            selectionModel = (ListSelectionModel)enumeration.nextElement();
            if (false == selectionModel.isSelectionEmpty())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * noop
     */
    public void onRowChanged(int row, int column, boolean use)
    {
    }

    /**
     * noop
     */
    public void onColumnChanged(int row, int column)
    {
    }

    // Public API ///////////////////////////////////////////////////////////

    /**
     * Set whether there is an ongoing adjustment, and notify the listeners if
     * it changed.
     *
     * @param state
     *            the adjustment state of this model
     **/
    public void setAdjusting(boolean state)
    {
        if (state != this.adjusting)
        {
            this.adjusting = state;
            // Row and column are -1 to mark an event about the adjusting state only.
            fireSelectionChanged(
                    this, -1, -1,
                    -1, state);
        }
    }

    /**
     * Returns the updating state of this model.
     *
     * @return the updating state of this model.
     **/
    public boolean isUpdating()
    {
        return updating;
    }

    /***************************************************************************
     * remove the selection of the given index and column.
     *
     * @param index
     *            The index to remove
     * @param column
     *            The column index of the index
     **************************************************************************/
    public void removeSelectedIndex(int index, int column)
    {
        ListSelectionModel selectionModel = getSelectionModel(column);
        selectionModel.removeSelectionInterval(index, index);
    }

    /**
     * Return true if given index of given column is selected
     *
     * @param row
     *            the row to test
     * @param column
     *            the column index of the index to test
     * @return true if the given index of the given column is selected.
     */
    public boolean isRowSelected(int row, int column)
    {
        // return true of the index is in a "selection interval"
        ListSelectionModel selectionModel = getSelectionModel(column);
        return selectionModel.isSelectedIndex(row);
    }

    /**
     * Return the underlying list selection model for the given column index
     *
     * @param column
     *            the column index
     * @return the selection model of the given column.
     */
    public ListSelectionModel getSelectionModel(int column)
    {
        // Throws ArrayIndexOutOfBoundsException for a column with no model.
        return (ListSelectionModel)selectionModels.elementAt(column);
    }

    // Implement PropertyChangeListener //////////////////////////////////////

    /**
     * Listen to the given table model and add a selection model for each of
     * its columns.
     *
     * @param tableModel
     *            the table model
     */
    public void setTableModel(TableModel tableModel)
    {
        // Models for the old table's columns are removed, and one new model is added per column
        // of the new table.
        if (null != this.tableModel)
        {
            this.tableModel.removeTableModelListener(this);
        }
        while (!selectionModels.isEmpty())
        {
            removeSelectionModel();
        }
        this.tableModel = tableModel;
        // A null model throws NullPointerException here, after the field has been assigned.
        this.tableModel.addTableModelListener(this);
        int numColumns = tableModel.getColumnCount();
        for (int index = 0; index < numColumns; index++)
        {
            addSelectionModel();
        }
    }

    /**
     * Create a new selection model and add it to the list of models
     */
    protected void addSelectionModel()
    {
        // create the model
        DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();

        // add the model
        selectionModels.addElement(selectionModel);

        // register for messages from the model
        selectionModel.addListSelectionListener(this);
    }

    /**
     * Remove the last selection model
     */
    protected void removeSelectionModel()
    {
        // get the last model
        DefaultListSelectionModel selectionModel =
                (DefaultListSelectionModel)selectionModels.lastElement();

        // unregister and remove the model
        selectionModel.removeListSelectionListener(this);
        // removeElement removes the first equal element, which here is the same instance as the
        // last one because each model is added only once.
        selectionModels.removeElement(selectionModel);
        selectionModel = null;
    }

    /**
     * Handle changes to the KTable model.
     *
     * @param event
     *            the property changed event
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // if the model property of KTable has been changed
        if ("model".equals(event.getPropertyName()))
        {
            // A null new model throws.
            setTableModel((TableModel)event.getNewValue());
        }
    }

    /**
     * Add a CellSelection listener
     *
     * @param listener
     */
    public void addSelectionListener(KTableSelectionListener listener)
    {
        listenerList.add(KTableSelectionListener.class, listener);
    }

    /**
     * Remove a CellSelection listener
     *
     * @param listener
     */
    public void removeSelectionListener(
            KTableSelectionListener listener)
    {
        listenerList.remove(KTableSelectionListener.class, listener);
    }

    // Implement TableModelListener //////////////////////////////////////////////

    /**
     * Keep one selection model per column of the changed table model.
     *
     * @param event
     *            the table model event
     */
    public void tableChanged(TableModelEvent event)
    {
        // save the table model
        TableModel tableModel = (TableModel)event.getSource();

        // save the number of column
        int columnCount = selectionModels.size();
        int modelColumns = tableModel.getColumnCount();

        // if the model has fewer columns then there are selection models for
        while (columnCount-- > modelColumns)
        {
            removeSelectionModel();
        }

        // if the model has more columns then there are selection models for
        while (modelColumns > selectionModels.size())
        {
            addSelectionModel();
        }
    }

    /**
     * Forward changes of a column's selection model to the listeners.
     *
     * @param event
     *            the list selection event
     */
    public void valueChanged(ListSelectionEvent event)
    {
        // save the selection model
        ListSelectionModel mutableSelectionModel =
                (ListSelectionModel)event.getSource();

        // determine the column number represented by this selection model
        int columnNumber = selectionModels.lastIndexOf(mutableSelectionModel);

        // only models of this selection model are forwarded
        if (columnNumber > -1)
        {
            fireSelectionChanged(
                    this,
                    event.getFirstIndex(),
                    event.getLastIndex(),
                    columnNumber, event.getValueIsAdjusting());
        }

    }

    // NOTIFY SELECTION CHANGE //////////////////////////////////////////////

    /**
     * Notify all the listeners that the table selection has changed.
     *
     * @param firstIndex
     *            the first row changed by this event.
     * @param lastIndex
     *            the last row changed by this event.
     * @param isAdjusting
     *            whether or not there will be further changes to this selection.
     **/
    protected void fireSelectionChanged(
            Object source,
            int firstIndex,
            int lastIndex,
            int column,
            boolean isAdjusting)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        CellSelectionEvent event = null;
        // The listener array holds pairs of class and listener, so the loop steps by two from the
        // last pair.
        for (int index = listeners.length - 2; index >= 0; index -= 2)
        {
            if (listeners[index] == KTableSelectionListener.class)
            {
                // Lazily create the event:
                if (null == event)
                {
                    event = new CellSelectionEvent(source,
                            firstIndex,
                            lastIndex,
                            column,
                            isAdjusting);

                }
                ((KTableSelectionListener)listeners[index + 1])
                        .valueChanged(event);
            }
        }
    }

    /**
     * Prints the selected rows of every column's selection model.
     *
     * @return the string
     */
    @Override
    public String toString()
    {
        String s = "[\n";
        for (int i = 0; i < selectionModels.size(); i++)
        {
            s += "'" + i + "'={";
            ListSelectionModel lsm = getSelectionModel(i);
            int min = lsm.getMinSelectionIndex();
            int max = lsm.getMaxSelectionIndex();
            // With no selection, min and max are both -1, so no rows are listed.
            for (int j = min; j < max; j++)
            {
                if (lsm.isSelectedIndex(j))
                {
                    s += j + ", ";
                }
            }
            if (lsm.isSelectedIndex(max))
            {
                s += max;
            }
            s += "}\n";
        }
        return s + "]";
    }

    /**
     * Selects rows 0 to indexTo in columns 0 to indexCount-1; the adjusting toggle happens before
     * the last column changes.
     */
    public void selectBlock(int indexTo, int indexCount)
    {
        ListSelectionModel selectionModel;
        for (int index = 0; index < indexCount; index++)
        {
            selectionModel = getSelectionModel(index);
            updateAdjusting(index,indexCount);
            selectionModel.setSelectionInterval(0, indexTo);
        }
    }

    private void updateAdjusting(int index, int indexCount)
    {
        // The flag ends as true in every case; on the last index it is set to false first, which
        // fires an extra event.
        if(index==indexCount-1)
        {
            setAdjusting(false);
        }
        setAdjusting(true);
    }

} // MultiSelectionModel
