package qnext.external.services.common.gui.cellselect;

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
 * <p>
 * Title: ColumnSelectionModel
 * 
 * </p>
 * <p>
 * Description: Keeps one list selection model per table column.
 * 
 * </p>
 */
public class ColumnSelectionModel implements PropertyChangeListener, ListSelectionListener, TableModelListener
{

  /** Storage for listeners. */
  protected EventListenerList listeners = new EventListenerList();

  /** Storage for column selection models. */
  protected Vector selectionModels = new Vector();

  /** Reference to the outer table model. */
  protected TableModel tableModel;

  /** Flag reported by isSelecting() */
  private boolean selecting = false;

  /**
   * Changes only through setAdjusting, which notifies listeners with a -1 row and column event
   * each time the value flips.
   */
  private boolean adjusting;

  /**
   * Add a selection to a row in a column
   * 
   * @param row
   * @param column
   */
  public void addSelection(int row, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);

    // Set before the change so listeners see the adjusting event first; nothing here clears it
    // again.
    setAdjusting(true);

    selectionModel.addSelectionInterval(row, row);
  }

  /**
   * Set a selection to a row in a column. Previous selections are not retained
   * 
   * @param row
   * @param column
   */
  public void setSelection(int row, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);

    setAdjusting(true);

    selectionModel.setSelectionInterval(row, row);
  }

  /**
   * Set a range of selections in a column. Previous selections are not retained
   * 
   * @param from
   * @param to
   * @param column
   */
  public void setSelectionRange(int from, int to, int column)
  {
    // The column lookup runs before the row check, so a bad column throws even when negative rows
    // would be ignored.
    ListSelectionModel selectionModel = getSelectionModel(column);
    if (from < 0 || to < 0)
    {
      return;
    }
    selectionModel.setSelectionInterval(from, to);
  }

  /**
   * Add a range of selections
   * 
   * @param from
   * @param to
   * @param column
   */
  public void addSelectionRange(int from, int to, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);
    if (from < 0 || to < 0)
    {
      return;
    }
    selectionModel.addSelectionInterval(from, to);
  }

  /**
   * Remove a range of rows from column selections
   * 
   * @param from
   * @param to
   * @param column
   */
  public void removeSelectionRange(int from, int to, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);
    if (from < 0 || to < 0)
    {
      return;
    }
    selectionModel.removeSelectionInterval(from, to);
  }

  public void setSelectionBlock(int startRow, int endRow, int startCol, int endCol)
  {
    int min = Math.min(startCol, endCol);
    int limit = Math.max(startCol, endCol);
    for (int i = 0; i < selectionModels.size(); ++i)
    {
      ListSelectionModel sel = this.getSelectionModel(i);
      setAdjusting(true);
      if (i >= min && limit >= i)
      {
        sel.setSelectionInterval(startRow, endRow);
        // Runs after the interval is set, so the last column's change is followed by a false then
        // true adjusting event.
        updateAdjusting(i, limit + 1);
      }
      else
      {
        sel.clearSelection();
      }
    }
  }

  public void addSelectionBlock(int startRow, int endRow, int startCol, int endCol)
  {
    int min = Math.min(startCol, endCol);
    int max = Math.max(startCol, endCol);

    // Columns are visited in ascending order whichever of startCol and endCol is larger; rows are
    // passed through unsorted.
    for (int i = min; i <= max; ++i)
    {
      ListSelectionModel sel = this.getSelectionModel(i);
      setAdjusting(true);
      sel.addSelectionInterval(startRow, endRow);
      updateAdjusting(i, max + 1);
    }
  }

  public void removeSelectionBlock(int startRow, int endRow, int startCol, int endCol)
  {
    int min = Math.min(startCol, endCol);
    int max = Math.max(startCol, endCol);
    for (int i = min; i <= max; ++i)
    {
      ListSelectionModel sel = this.getSelectionModel(i);
      setAdjusting(true);
      sel.removeSelectionInterval(startRow, endRow);
      updateAdjusting(i, max + 1);
    }
  }

  /**
   * Return true if the row of the specified column is selected
   * 
   * @param row
   * @param column
   * @return
   */
  public boolean isSelected(int row, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);
    return selectionModel.isSelectedIndex(row);
  }

  /**
   * Set the anchor
   * 
   * @param row
   * @param column
   */
  public void setAnchor(int row, int column)
  {
    // The column argument is not used: every column model gets the same anchor row.
    for (Enumeration e = selectionModels.elements(); e.hasMoreElements();)
    {
      ListSelectionModel sm = (ListSelectionModel) e.nextElement();
      sm.setValueIsAdjusting(true);
      sm.setAnchorSelectionIndex(row);
    }
  }

  /**
   * Set the lead selection
   * 
   * @param row
   * @param column
   */
  public void setLead(int row, int column)
  {
    for (Enumeration e = selectionModels.elements(); e.hasMoreElements();)
    {
      ListSelectionModel sm = (ListSelectionModel) e.nextElement();
      // True for all but the last model, so only the last column's change is reported with
      // adjusting false.
      sm.setValueIsAdjusting(e.hasMoreElements());
      sm.setLeadSelectionIndex(row);
    }
  }

  /**
   * Clear the selection model
   */
  public void clearSelection()
  {
    for (Enumeration e = selectionModels.elements(); e.hasMoreElements();)
    {
      ListSelectionModel sm = (ListSelectionModel) e.nextElement();
      sm.setValueIsAdjusting(true);
      sm.clearSelection();
      sm.setValueIsAdjusting(false);
    }
  }

  /**
   * Return true if the selection model is empty
   * 
   * @return
   */
  public boolean isSelectionEmpty2()
  {
    // With no column models this reports an empty selection.
    for (Enumeration e = selectionModels.elements(); e.hasMoreElements();)
    {
      ListSelectionModel sm = (ListSelectionModel) e.nextElement();
      if (!sm.isSelectionEmpty())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Does nothing.
   * 
   * @param row
   * @param column
   * @param value
   */
  public void selectionChanged(int row, int column, boolean value)
  {
  }

  /**
   * Does nothing.
   * 
   * @param startRow
   * @param endRow
   */
  public void selectionRangeChanged(int startRow, int endRow)
  {
  }

  /**
   * Set the adjusting flag and notify listeners when it changes
   * 
   * @param adjust
   */
  public void setAdjusting(boolean adjust)
  {
    // Repeated calls with the same value notify nobody.
    if (adjust == adjusting)
    {
      return;
    }
    adjusting = adjust;

    fireSelectionChanged(this, -1, -1, -1, adjust);

  }

  /**
   * 
   * @return boolean
   */
  public boolean isSelecting()
  {
    return selecting;
  }

  /**
   * 
   * @param row
   * @param column
   */
  public void removeSelection(int row, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);
    selectionModel.removeSelectionInterval(row, row);
  }

  /**
   * Selects the cell when it is not selected, else removes it from the selection
   * 
   * @param row
   * @param column
   */
  public void toggleSelection(int row, int column)
  {
    if (isCellSelected(row, column))
    {
      removeSelection(row, column);
    }
    else
    {
      addSelection(row, column);
    }
  }

  /**
   * 
   * @param row
   * @param column
   * @return boolean
   */
  public boolean isCellSelected(int row, int column)
  {
    ListSelectionModel selectionModel = getSelectionModel(column);
    return selectionModel.isSelectedIndex(row);
  }

  /**
   * Return the ListSelectionModel for the specified column
   */
  public ListSelectionModel getSelectionModel(int column)
  {
    // Throws ArrayIndexOutOfBoundsException for a column outside the current model count.
    return (ListSelectionModel) selectionModels.elementAt(column);
  }

  /**
   * Set the table model
   * 
   * @param model
   */
  public void setTableModel(TableModel model)
  {
    // remove the existing table model
    if (null != tableModel)
    {
      tableModel.removeTableModelListener(this);
    }
    // the old table's column models are dropped before one is added per new column
    while (!selectionModels.isEmpty())
    {
      removeSelectionModel();
    }
    // Must not be null; the listener is added to it next.
    tableModel = model;
    // Add a table model listener
    tableModel.addTableModelListener(this);

    // Add a selection model for each column
    for (int i = 0; i < model.getColumnCount(); i++)
    {
      addSelectionModel();
    }
  }

  /**
   * called whenever a column is added and adds a column selection model
   */
  protected void addSelectionModel()
  {
    DefaultListSelectionModel sm = new DefaultListSelectionModel();
    selectionModels.addElement(sm);
    sm.addListSelectionListener(this);
  }

  /**
   * called whenever a column is removed and removes a column selection model
   */
  protected void removeSelectionModel()
  {
    // Always drops the highest column; its listener is detached first so later events from it are
    // not forwarded.
    DefaultListSelectionModel sm = (DefaultListSelectionModel) selectionModels.lastElement();
    sm.removeListSelectionListener(this);
    selectionModels.removeElement(sm);
    sm = null;
  }

  /**
   * Listens for outer table model changes
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    // Only a replacement of the "model" property triggers a rebuild.
    if ("model".equals(e.getPropertyName()))
    {
      setTableModel((TableModel) e.getNewValue());
    }
  }

  /**
   * Method for attaching a selection listener.
   */
  public void addSelectionListener(SelectionChangeListener listener)
  {
    listeners.add(SelectionChangeListener.class, listener);
  }

  /**
   * Method for removing a selection listener.
   */
  public void removeSelectionListener(SelectionChangeListener listener)
  {
    listeners.remove(SelectionChangeListener.class, listener);
  }

  /**
   * Listens for changes to the table model.
   */
  public void tableChanged(TableModelEvent e)
  {
    // Make sure the selection models mirror the column model
    TableModel source = (TableModel) e.getSource();
    // Example: 5 models and 3 columns removes two models; 2 models and 4 columns adds two.
    int changeEndIndex = selectionModels.size();
    int newColumnCount = source.getColumnCount();

    // Remove selection models
    while (changeEndIndex-- > newColumnCount)
    {
      removeSelectionModel();
    }

    // Add selection models
    while (newColumnCount > ++changeEndIndex)
    {
      addSelectionModel();
    }
  }

  /**
   * Listens for changes to the column selection models.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    ListSelectionModel sm = (ListSelectionModel) e.getSource();
    // The column index is the model's position; a model already removed gives -1 and is ignored.
    int columnIndex = selectionModels.lastIndexOf(sm);
    if (columnIndex > -1)
    {
      fireSelectionChanged(this, e.getFirstIndex(), e.getLastIndex(), columnIndex, e.getValueIsAdjusting());
    }
  }

  /**
   * Fire a selection changed event
   * 
   * @param source
   * @param row1
   * @param row2
   * @param column
   * @param isAdjusting
   */
  protected void fireSelectionChanged(Object source, int row1, int row2, int column, boolean isAdjusting)
  {
    Object[] listeningTo = listeners.getListenerList();
    ColumnSelectionEvent evt = null;
    // Walks pairs from the end, so the most recently added listener is told first; one event
    // object is shared by all.
    for (int i = listeningTo.length - 2; i >= 0; i -= 2)
    {
      if (listeningTo[i] == SelectionChangeListener.class)
      {
        if (null == evt)
        {
          evt = new ColumnSelectionEvent(source, row1, row2, column, isAdjusting);
        }
        ((SelectionChangeListener) listeningTo[i + 1]).selectionChanged(evt);
      }
    }
  }

  @Override
  public String toString()
  {
    String result = "[\n";
    for (int i = 0; i < selectionModels.size(); i++)
    {
      result += "'" + i + "'={";
      ListSelectionModel model = getSelectionModel(i);
      int min = model.getMinSelectionIndex();
      int max = model.getMaxSelectionIndex();
      // Lists selected rows below max with a trailing separator, then max alone, e.g. "'0'={1,
      // 3}".
      for (int j = min; j < max; j++)
      {
        if (model.isSelectedIndex(j))
        {
          result += j + ", ";
        }
      }
      // An empty model has max -1, which is never selected, giving "{}".
      if (model.isSelectedIndex(max))
      {
        result += max;
      }
      result += "}\n";
    }
    result += "]";
    return result;
  }

  public void selectFirstRows(int rowLimit, int colLimit)
  {
    for (int i = 0; i < colLimit; i++)
    {
      ListSelectionModel sel = this.getSelectionModel(i);
      // Called before the change, so the last column is set after the false and true adjusting
      // events.
      updateAdjusting(i, colLimit);
      // Inclusive, so rowLimit 2 selects rows 0, 1 and 2.
      sel.setSelectionInterval(0, rowLimit);
    }
  }

  /**
   * On the last index this fires false then true; the flag is always true on return, so later
   * setAdjusting(true) calls stay silent.
   */
  private void updateAdjusting(int currentIndex, int lastIndex)
  {
    if(currentIndex == lastIndex-1)
    {
      setAdjusting(false);
    }
    setAdjusting(true);
  }
}
