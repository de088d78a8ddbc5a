/*
 * Shows a photo list as a sortable Swing table, with rows built by ImageTableModel from the items
 * the owning PhotoViewPanel supplies, and keeps those rows in step with the items. Items enter
 * through moveSelection and insertItems. moveSelection also hangs updateListener on each Image2 or
 * PhotoItem properties object, and a change reported there rebuilds the matching row in place.
 * unwatch takes the listener off again in removeAt, refresh and destroy. removeAt reads the
 * panel's photo list at the row's own index, so rows are expected to line up with that list. The
 * check-column methods read and write a column that only exists when columnFlags has bit 1 set;
 * otherwise they do nothing or return empty.
 */
package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.table.header.SortableSelectionTable;
import qnext.external.services.common.gui.table.model.ColumnTypeException;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.imageloader.ImageLoaderThreadProvider;
import qnext.external.services.sphoto.browser.PhotoMenuComponent;
import qnext.external.services.sphoto.album.tree.AlbumTreeView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.image.table.ImageRow;
import qnext.external.services.sphoto.image.table.ImageTableModel;
import qnext.external.services.sphoto.image.table.value.BoolValue;
import qnext.external.services.sphoto.transfer.PhotoTransferHandler;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.viewer.PhotoPanel;

public class PhotoTableView extends AbstractPhotoListView
{
  private ImageTableModel model;
  public SortableSelectionTable table;
  /**
   * True while the one-time column sizing in onFocusGained is still pending; it is cleared once
   * the pane has a positive width.
   */
  private boolean columnsSized = true;
  /**
   * The host's skin frame, cast once at construction; it decides columnFlags and is handed to the
   * table model.
   */
  private PhotoBrowseView itemType;
  
  private MouseListener pressListener;
  private MouseListener clickListener;
  private ListSelectionListener selectionListener;
  
  /**
   * Layout bits passed to ImageTableModel and the ImageRow index helpers; bit value 1 turns on the
   * check column and every check method tests it first.
   */
  private final int columnFlags;
  
  /**
   * Runs when a watched Image2 or PhotoItem properties object reports a change, and swaps the row
   * showing that object for a freshly built one.
   */
  private EdtDispatcher updateListener = new EdtDispatcher()
  {
    @Override
    public void handle(Object newProps)
    {
      if(newProps instanceof Image2)
      {
        Image2 props = (Image2)newProps;
        
        // An Image2 in state 3 is also handed to submitTask before the row scan, whether or not a
        // row shows it.
        if(3 == props.getState())
        {
          submitTask(props);
        }
      }
      
      int rows = model.getRowCount();
      Object item;
      boolean monitored;
      
      for(int row = 0; row < rows; row++)
      {
        ImageRow ir = (ImageRow)model.getRow(row);
        item = ir.getUserObject();
        
        if(item instanceof PhotoItem)
        {
          // Rows match by identity: a PhotoItem through its properties object, any other item
          // through itself.
          monitored = ((PhotoItem)item).getProperties() == newProps;
        }
        else
        {
          monitored = item == newProps;
        }
        
        // The rebuilt row would otherwise lose the checked state and check cell of the row it
        // replaces, so both are copied before updateRow.
        if(true == monitored)
        {
          // rebuild the row for the changed item
          ImageRow newRow = model.createRow(item);
          
          // check state
          boolean isChecked = model.isChecked(ir);
          model.setChecked(newRow, isChecked);
          
          // carry the check column value over to the new row
          if(0 != (columnFlags & 1))
          {
            int index = ImageRow.checkIndex(columnFlags);
            newRow.set(index, ir.get(index));
          }
          
          try
          {
            model.updateRow(newRow, row);
          }
          catch(ColumnTypeException e)
          {
            e.printStackTrace();
          }
          
          // Only the first matching row is rebuilt; a second row showing the same object keeps its
          // old values.
          break;
        }
      }
    }
  };
  
  public PhotoTableView(SortableSelectionTable table, GuiHost host, boolean showsBorder)
  {
    // The table sits in a viewport inside the InstanceScrollPane, so the pane is its grandparent;
    // the cast fails if the table is placed any other way.
    super(host, (InstanceScrollPane)table.getParent().getParent(), showsBorder);
    
    this.table = table;
    this.itemType = (PhotoBrowseView)host.getSkinFrame();
    
    // configure columns
    this.columnFlags = itemType instanceof AlbumTreeView? 3 :
      itemType instanceof AlbumTreeView? 2 : 0;
    
    // A failure in initTable is printed and not rethrown, so construction still completes.
    try
    {
      initTable();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void initTable() throws Exception
  {
    this.model = new ImageTableModel(columnFlags, itemType);
    table.setModel(model);
    
    model.installRenderers(table);
    table.setBorder(null);
    table.getTableHeader().setReorderingAllowed(false);
    table.setUserData(this);
    
    
    int count = model.getColumnCount();
    
    // every column except the name column is ignored
    int nameIndex = ImageRow.nameIndex(columnFlags);
    // Collects every index except nameIndex: with 5 columns and nameIndex 1 the array is {0, 2, 3,
    // 4}. nameIndex must lie within 0..count-1 or the array overflows.
    int[] ignore = new int[count-1];
    
    int x = 0;
    for(int i = 0; i < nameIndex; i++) ignore[x++] = i;
    for(int i = nameIndex+1; i < count; i++) ignore[x++] = i;
    
    table.setIgnoredColumns(ignore);
    table.configureLook();
    
    
    // configure pane
    
    scrollPane.setBorder(null);
    
    // add clicking for focus
    this.pressListener = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        PhotoTableView.this.onFocusLost();
      }
    };
    
    scrollPane.getVerticalScrollBar().addMouseListener(pressListener);
    scrollPane.getHorizontalScrollBar().addMouseListener(pressListener);
    table.getTableHeader().addMouseListener(pressListener);
    scrollPane.getViewport().addMouseListener(pressListener);
    
    // scroll by one row at a time
    scrollPane.getVerticalScrollBar().setUnitIncrement(table.getRowHeight());
    // a click on the check column toggles the row
    this.clickListener = new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        // A click in the check column toggles that row and is consumed, so the host-state handling
        // below is skipped.
        if(0 != (columnFlags & 1))
        {
          if(table.columnAtPoint(evt.getPoint()) == ImageRow.checkIndex(columnFlags))
          {
            int index = table.rowAtPoint(evt.getPoint());
            toggleRow(index);
            
            evt.consume();
            
            return;
          }
        }
        
        // On a PhotoPanel host a single click with no modifier refreshes host state; on any other
        // host it takes a double click.
        if(PhotoTableView.this.skinRef instanceof PhotoPanel)
        {
          if(false == evt.isControlDown() && false == evt.isAltDown() && false == evt.isShiftDown() && false == evt.isMetaDown())
          {
            PhotoTableView.this.listModel.refreshHostState();
          }
        }
        else
        {
          if(1 < evt.getClickCount())
          {
            PhotoTableView.this.listModel.refreshHostState();
          }
        }
      }
    };
    
    table.addMouseListener(clickListener);
    
    this.selectionListener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if(null != PhotoTableView.this.listModel)
        {
          PhotoTableView.this.listModel.refreshAll();
        }
      }
    };
    
    table.getSelectionModel().addListSelectionListener(selectionListener);
    
    // Keys go to the frame's accelerators first; Enter and Delete then get table-specific
    // handling.
    table.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        PhotoTableView.this.skinRef.getSkinFrame().getAccelerators().dispatchKey(e);
        
        if(KeyEvent.VK_ENTER == e.getKeyCode())
        {
          PhotoTableView.this.listModel.refreshHostState();
          e.consume();
        }
        if(KeyEvent.VK_DELETE == e.getKeyCode())
        {
          // Delete removes photos only when the list model is also a PhotoMenuComponent.
          if(PhotoTableView.this.listModel instanceof PhotoMenuComponent)
          {
            PhotoTableView.this.listModel.removeSelectedPhotos();
          }
        }
      }
    });
    
    table.setColumnSelectionAllowed(false); // table
    table.setRowSelectionAllowed(true); // table
    
    table.setMode(ImageRow.nameIndex(columnFlags)); // sortable
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // table
    table.setDragEnabled(true); // table
    
    // The name, encoding and dimension columns get state 2, and the size and date columns get
    // state 4; encoding is skipped when its index is -1.
    table.setColumnState(ImageRow.nameIndex(columnFlags), 2); // sortable
    
    int index = ImageRow.encodingIndex(columnFlags);
    
    if(-1 != index)
    {
      table.setColumnState(index, 2); // sortable
    }
    
    table.setColumnState(ImageRow.sizeIndex(columnFlags), 4); // sortable
    table.setColumnState(ImageRow.dimensionIndex(columnFlags), 2); // sortable
    table.setColumnState(ImageRow.dateIndex(columnFlags), 4); // sortable
  }
  
  @Override
  public void setListModel(PhotoViewPanel listModel)
  {
    super.setListModel(listModel);
    
    // The popup menu and the transfer handler are attached to both the table and its viewport, so
    // drops onto the viewport outside the rows reach the same handler.
    listModel.addPopupListener(scrollPane.getViewport());
    listModel.addPopupListener(table);
    
    PhotoTransferHandler handler = new PhotoTransferHandler(listModel);
    table.setTransferHandler(handler);
    scrollPane.getViewport().setTransferHandler(handler);
  }
  
  @Override
  public void onFocusLost()
  {
    // Focus is requested only when the table lacks it and is enabled.
    if(false == table.isFocusOwner() && true == table.isEnabled())
    {
      table.requestFocusInWindow();
    }
  }
  
  @Override
  public void clearSelection()
  {
    int[] active = table.getSelectedRows();
    
    // Rows are removed from the highest index down, so each removal leaves the remaining lower
    // indices valid.
    for(int i = active.length-1; i >= 0; i--)
    {
      removeAt(active[i]);
    }
  }
  
  @Override
  public void removeAt(int index)
  {
    // The row and the photo list are read at the same index, so the two must line up for the right
    // item to be unwatched.
    model.removeRowAt(index);
    
    Object state = listModel.getPhotos().get(index);
    
    unwatch(state);
  }
  
  /**
   * Takes updateListener off the item, as moveSelection put it on.
   */
  private void unwatch(Object item)
  {
    if(item instanceof Image2)
    {
      ((Image2)item).removeListener(updateListener);
    }
    
    if(item instanceof PhotoItem)
    {
      ((PhotoItem)item).getProperties().removeListener(updateListener);
    }
  }
  
  @Override
  public void removeItems(List indices)
  {
    // The list is sorted and emptied in place. Each removal shifts later rows up by one, so the
    // nth index is reduced by n: {5, 2, 7} becomes removeAt(2), removeAt(4), removeAt(5).
    Collections.sort(indices);
    
    int i = 0;
    while(0 < indices.size())
    {
      removeAt(((Integer)indices.remove(0)).intValue()-i);
      i++;
    }
  }
  
  @Override
  public Object getFocusedItem()
  {
    // The lead index is -1 when nothing has been selected, and it can point past the last row
    // after rows are removed; both cases give null.
    int focused = table.getSelectionModel().getLeadSelectionIndex();
    
    if(focused < 0 || table.getRowCount() <= focused)
    {
      return null;
    }
    
    return ((ImageRow)model.getRow(focused)).getUserObject();
  }
  
  @Override
  public void setFocusedItem(Object item)
  {
    int index = listModel.getPhotos().indexOf(item);
    // With toggle set, the first call flips the row's selection and the second flips it back. The
    // row ends up with its former selection state but as the lead row.
    table.changeSelection(index, 0, true, false);
    table.changeSelection(index, 0, true, false);
  }
  
  @Override
  public List getSelectedItems()
  {
    List items = new LinkedList();
    
    int[] rows = table.getSelectedRows();
    
    for(int i = 0; i < rows.length; i++)
    {
      items.add(((ImageRow)model.getRow(rows[i])).getUserObject());
    }
    
    return items;
  }
  
  /* get the photo list indices for selected rows */
  @Override
  public List getSelectedKeys()
  {
    List indices = new LinkedList();
    
    int[] selected = table.getSelectedRows();
    List keys = listModel.getPhotos();
    
    for(int s = 0; s < selected.length; s++)
    {
      ImageRow row = (ImageRow)model.getRow(selected[s]);
      Object item = row.getUserObject();
      // indexOf gives -1 for an item missing from the photo list, and the first position for items
      // that are equal.
      int index = keys.indexOf(item);
      indices.add(new Integer(index));
    }
    
    return indices;
  }
  
  @Override
  public void setItemActive(int index, boolean active)
  {
    // An index outside 0..rowCount-1 is ignored.
    if(index < 0 || index > table.getRowCount()-1) return;
    
    if(active == true)
    {
      table.addRowSelectionInterval(index, index);
    }
    else
    {
      table.removeRowSelectionInterval(index, index);
    }
  }
  
  @Override
  public void moveSelection(List selected, int where)
  {
    if(null == selected || true == selected.isEmpty()) return;
    // A position of -1 appends after the last row.
    if(-1 == where) where = model.getRowCount();
    
    Iterator items = selected.listIterator();
    Object item;
    ImageRow row;
    
    while(true == items.hasNext())
    {
      item = items.next();
      row = model.createRow(item);
      
      try
      {
        // Items are inserted at consecutive positions in list order: three items at position 2
        // land on rows 2, 3 and 4.
        model.insertRow(row, where);
      }
      catch(ColumnTypeException e)
      {
        DebugLog.log(e);
      }
      
      // Image2 listeners are registered with the image loader thread, so skinRef must implement
      // ImageLoaderThreadProvider.
      if(item instanceof Image2)
      {
        ((Image2)item).addListener(((ImageLoaderThreadProvider)skinRef).getImageLoaderThread(), updateListener);
      }
      
      if(item instanceof PhotoItem)
      {
        PhotoItem photo = (PhotoItem)item;
        // After registering, the properties' listeners are notified at once, updateListener among
        // them, so the new row can be rebuilt from the current properties.
        photo.getProperties().addListener(updateListener);
        photo.getProperties().notifyListeners();
      }
      
      where++;
    }
  }
  
  @Override
  public void refresh()
  {
    int count = model.getRowCount();
    
    // An empty table returns here, before the click listener reset and the sort clearing below.
    if(0 == count) return;
    
    // Each row is unwatched before it is removed, while its user object is still reachable.
    for(int i = count-1; i >= 0; i--)
    {
      unwatch(((ImageRow)model.getRow(i)).getUserObject());
      model.removeRowAt(i);
    }
    
    table.getClickListener().reset();
    model.clearSort();
    table.getTableHeader().repaint();
  }
  
  @Override
  public void setMultiSelectMode(boolean on)
  {
    if(on)
    {
      table.selectAll();
    }
    else
    {
      table.clearSelection();
    }
  }
  
  @Override
  public void insertItems(List indices, int target)
  {
    // Nothing happens for an empty list, for a target outside the current rows, or while the
    // selection is still being adjusted.
    if(null == indices || indices.size() < 1) return;
    if(target < 0 || target > table.getRowCount()-1) return;
    if(true == table.getSelectionModel().getValueIsAdjusting()) return;
    
    // move the insert position back one for each element drawn from before it
    final int count = model.getRowCount();
    final List wl = listModel.getPhotos();
    Vector selected = new Vector();
    
    Object item;
    int index;
    int inc = 0;
    boolean set = true;
    
    // fill this array to get the selected elements
    ListIterator lit = indices.listIterator(indices.size());
    
    // work the list in reverse order
    while(true == lit.hasPrevious())
    {
      index = (Integer)lit.previous();
      
      // Indices are checked against the table's row count but read from the photo list, so the two
      // are expected to have the same size.
      if(index > -1 && index < count)
      {
        item = wl.get(index);
        // The item's current row is found by equals, since table rows may be sorted differently
        // from the photo list.
        int row = indexOfItem(item);
        
        model.removeRowAt(row);
        selected.add(0, item);
        
        // inc counts items drawn from before the target; set stays true only while every index is
        // below it.
        if(index < target)
        {
          inc++;
        }
        else
        {
          set = false;
        }
      }
    }
    
    // Example: indices {1, 2}, target 4 gives inc 2 and set true, so insertAt is 3, just after the
    // old row 4, now at row 2. Indices {1, 5}, target 3 gives inc 1 and set false, so insertAt is
    // 2, just before the old row 3.
    int insertAt = target-inc;
    if(true == set) insertAt++;
    
    // insert one at a time
    Iterator sit = selected.iterator();
    
    while(true == sit.hasNext())
    {
      item = sit.next();
      ImageRow row = model.createRow(item);
      
      try
      {
        model.insertRow(row, insertAt);
      }
      catch(ColumnTypeException e)
      {
        DebugLog.log(e);
      }
      
      final int pos = insertAt;
      // Selection for each inserted row is added after the current event finishes, once per row at
      // its own position.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          table.addRowSelectionInterval(pos, pos);
        }
      });
      
      insertAt++;
    }
    
    // make sure photo panel reorders selected
    listModel.moveSelectedPhotos(indices, target);
  }
  
  @Override
  public int indexAt(Point pos)
  {
    return table.rowAtPoint(pos);
  }
  
  @Override
  public void onFocusGained()
  {
    // Sizing needs a real pane width, so a zero width returns with the flag still set and a later
    // focus gain tries again.
    if(columnsSized == true)
    {
      int w = getScrollPane().getWidth();
      
      if(w <= 0) return;
      
      // size colums if haven't already
      columnsSized = false;
      
      TableColumnModel cols = table.getColumnModel();
      int index = ImageRow.sizeIndex(columnFlags);
      TableColumn column = cols.getColumn(index);
      
      // Fixed preferred widths: 55 for size, 50 for encoding, 20 for the check column.
      column.setPreferredWidth(55);
      
      // encoding
      index = ImageRow.encodingIndex(columnFlags);
      
      if(index != -1)
      {
        column = cols.getColumn(index);
        column.setPreferredWidth(50);
      }
      
      // checkbox
      index = ImageRow.checkIndex(columnFlags);
      
      if(index != -1)
      {
        column = cols.getColumn(index);
        column.setPreferredWidth(20);
      }
      
      // the name column takes the remaining width
      int wr = cols.getColumn(ImageRow.sizeIndex(columnFlags)).getWidth()+
        cols.getColumn(ImageRow.dimensionIndex(columnFlags)).getWidth()+
        cols.getColumn(ImageRow.dateIndex(columnFlags)).getWidth();
      
      // index still holds checkIndex here, so the check column's width is added only when that
      // column exists.
      if(-1 != index)
      {
        wr += cols.getColumn(ImageRow.checkIndex(columnFlags)).getWidth();
      }
      
      index = ImageRow.encodingIndex(columnFlags);
      
      if(index != -1)
      {
        wr += cols.getColumn(index).getWidth();
      }
      
      // The name column takes what the other columns leave, but never less than 90: a 400 pixel
      // pane with 200 pixels of other columns gives 200, and a 250 pixel pane gives 90.
      int nameWidth = Math.max(w-wr, 90);
      column = cols.getColumn(ImageRow.nameIndex(columnFlags));
      column.setPreferredWidth(nameWidth);
      
      table.sizeColumnsToFit(-1);
    }
  }
  
  /**
   * Linear scan by equals; returns the first matching row, or -1 when no row holds the item.
   */
  private int indexOfItem(final Object item)
  {
    final int count = model.getRowCount();
    
    for(int i = 0; i < count; i++)
    {
      ImageRow row = (ImageRow)model.getRow(i);
      Object rowItem = row.getUserObject();
      
      if(true == rowItem.equals(item))
      {
        return i;
      }
    }
    
    return -1;
  }
  
  @Override
  public void updateItem(final Image2 item, final boolean notCorrupted)
  {
    // The update runs on the event dispatch thread. The row's checked state is set to
    // notCorrupted, and an item with no row is ignored.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        int index = indexOfItem(item);
        
        if(-1 == index) return;
        
        ImageRow row = (ImageRow)model.getRow(index);
        
        model.setChecked(row, notCorrupted);
        try
        {
          model.updateRow(row, index);
        }
        catch(ColumnTypeException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  /**
   * 0 until destroy first runs, then 1.
   */
  private int destroyState18 = 0;
  
  @Override
  public void destroy()
  {
    // only the first call tears the view down
    if(0 == destroyState18)
    {
      synchronized(this)
      {
        if(0 == destroyState18)
        {
          destroyState18 = 1;
        }
      }
    }
    else if(1 == destroyState18)
    {
      return;
    }
    
    listModel.removePopupListener(scrollPane.getViewport());
    listModel.removePopupListener(table);
    
    scrollPane.getVerticalScrollBar().removeMouseListener(pressListener);
    scrollPane.getHorizontalScrollBar().removeMouseListener(pressListener);
    table.getTableHeader().removeMouseListener(pressListener);
    scrollPane.getViewport().removeMouseListener(pressListener);
    
    table.removeMouseListener(clickListener);
    table.getSelectionModel().removeListSelectionListener(selectionListener);
    
    table.setTransferHandler(null);
    scrollPane.getViewport().setTransferHandler(null);
    
    // Every remaining row is unwatched so watched objects no longer call back into this view.
    for(int row = 0; row < model.getRowCount(); row++)
    {
      unwatch(((ImageRow)model.getRow(row)).getUserObject());
    }
    
    table.destroy();
    
    super.destroy();
  }
  
  public void toggleRow(int row)
  {
    // Flips the check cell of the row through selectItem; a no-op without a check column.
    if(0 == (columnFlags & 1)) return;
    
    boolean isChecked = isRowChecked(row);
    selectItem(row, !isChecked);
  }
  
  @Override
  public void selectItem(int row, boolean selected)
  {
    if(0 == (columnFlags & 1)) return;
    
    int index = ImageRow.checkIndex(columnFlags);
    
    try
    {
      // The cell change is announced to the table and the list model refreshes its display, so the
      // check and any totals shown elsewhere stay in step.
      model.setCellValue(selected == true? BoolValue.TRUE_VALUE : BoolValue.FALSE_VALUE, row, index);
      model.fireTableCellUpdated(row, index);
      listModel.refreshDisplay();
    }
    catch(ColumnTypeException e)
    {
      e.printStackTrace();
    }
  }
  
  public boolean isRowChecked(int row)
  {
    if(0 == (columnFlags & 1)) return false;
    
    // Checked means the cell holds the shared TRUE_VALUE instance, compared by identity.
    return model.getCellValue(row, ImageRow.checkIndex(columnFlags)) == BoolValue.TRUE_VALUE;
  }
  
  @Override
  public void layoutItems()
  {
    // Each selected row has its check cell flipped, and the table is repainted once after the
    // current event.
    int[] active = table.getSelectedRows();
    
    for(int i = 0; i < active.length; i++)
    {
      toggleRow(active[i]);
    }
    
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        PhotoTableView.this.table.repaint();
      }
    });
  }
  
  @Override
  public void setScrollable(boolean scrollable)
  {
    int rows = model.getRowCount();
    
    // Sets every row's check cell to the given value, one selectItem call (and display refresh)
    // per row.
    for(int row = 0; row < rows; row++)
    {
      selectItem(row, scrollable);
    }
  }
  
  /* get actual items (not keys) */
  @Override
  public List getItems()
  {
    List items = new LinkedList();
    
    // Without a check column the result is always empty; otherwise it holds the user objects of
    // checked rows in row order.
    if(0 == (columnFlags & 1)) return items;
    
    int rows = model.getRowCount();
    
    for(int row = 0; row < rows; row++)
    {
      if(true == isRowChecked(row))
      {
        items.add(model.getRow(row).getUserObject());
      }
    }
    
    return items;
  }
  
  @Override
  public void setInteractive(boolean canInteract)
  {
    // Drag is switched together with enabling, so a disabled table also stops starting drags.
    table.setEnabled(canInteract);
    table.setDragEnabled(canInteract);
  }
  
  @Override
  public boolean canHandleKeys()
  {
    // Keys are handled only while the table is enabled.
    return table.isEnabled();
  }
}
