package qnext.external.services.common.gui.transfer;

import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.transfer.item.TransferTableModel;
import qnext.external.services.common.gui.transfer.listener.TransferHeaderListener;
import qnext.external.services.common.gui.transfer.listener.TransferTableListener;
import qnext.external.services.common.gui.filetransfer.FileTransferPanel;

/**
 * A skinned dialog that shows a table of transfers together with its buttons.
 * This class maintains a model that implements the table data that is associated with the table
 * view.
 */
public abstract class TransferTableDialog extends SkinDialogBase 
                                          implements ComponentListener , TransferDialogListener {

  /**
   * One flag per column; a true entry is passed to view.fitButton when the dialog opens. There are
   * eight entries but the item schema defines six columns.
   */
  protected boolean[] hiddenColumns = {false, false, false, false, false, false, false, false};

  protected TransferSelectionListener selectionListener;
  protected TransferHeaderListener headerListener;
  protected TransferTableListener tableListener;
  protected FileTransferPanel view;
  protected TransferTableModel model;

  // 0 while open, 1 once closing has started.
  private int closeState = 0;

  public TransferTableDialog(SkinPanelParams context) throws SkinException {
    super(context);
 
    // The skin holder must be a FileTransferPanel or this cast throws ClassCastException.
    view = (FileTransferPanel)getSkinHolder();

    // The model is created before buildUi so that subclasses can use it there; createModel can be
    // overridden to supply another model.
    createModel(context);

    buildUi();
  }

  protected void createModel(SkinPanelParams context) {
    model = new TransferTableModel(context.getSkinApi());
  }
  
  
  public void componentResized(ComponentEvent componentEvent) {

  }

  public void componentMoved(ComponentEvent componentEvent) {

  }

  public void componentShown(ComponentEvent componentEvent) {

  }


  /**
   * Deselects the finished transfers and removes them from the table when the dialog is hidden.
   */
  public void componentHidden(ComponentEvent componentEvent) {
    long[] completed = model.getCompletedIds();

    // Clear the selection state in the table rows that should be deselected.
    if ((null != selectionListener) && (null != completed) && (0 < completed.length)) {
      // The finished rows are deselected through the listener before removeCompleted drops them,
      // while their IDs still exist.
      selectionListener.setSelected(completed, false);
    }

    // Remove any row with a completed status from the table.
    model.removeCompleted();

    if (null != selectionListener) {
      selectionListener.clearSelection();
    }
  }


  /**
   * Wires the model, the listeners and the buttons to the view. Each call adds the listeners
   * again, so a second call doubles every handler. Always returns true.
   */
  public boolean open(TransferSelectionListener selectionListener) {
    // Keep the selection listener passed in.
    this.selectionListener = selectionListener;

    // Set the component listener for this panel.
    addComponentListener(this);

    // Runs before the model is set on the view.
    applyHiddenColumns();

    // Add the default table model to the table.
    view.setTableModel(model);
    
    // A single icon, the view's disabled icon, is handed to the model.
    Vector icons = new Vector(1);
    icons.add(view.getDisabledIcon());
    model.setIcons(icons);

    // Enable column reordering.
    JTableHeader header = view.getTable().getTableHeader();
    header.setReorderingAllowed(true);

    // Create the header listener object.
    headerListener = new TransferHeaderListener(this);

    // Create the table listener object and connect it to the table.
    tableListener = new TransferTableListener(this);

    // Connect the header listener to the column model and the header.
    header.getColumnModel().addColumnModelListener(headerListener);
    header.addMouseListener(headerListener);

    view.getTable().addComponentListener(tableListener);
    view.getTable().addKeyListener(tableListener);
    view.getTable().addMouseListener(tableListener);
    view.getTable().addMouseMotionListener(tableListener);
    view.getTable().addMouseWheelListener(tableListener);
    view.getTable().getSelectionModel().addListSelectionListener(tableListener);

    // Subclass bindings run after the built-in listeners are attached.
    bindEvents();
    
    view.getCloseButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Close only hides the dialog; componentHidden then purges the finished rows.
        setVisible(false);
      }
    });

    // Set the user interface for the selection model.
    view.getTable().setRowSelectionAllowed(true);
    view.getTable().setColumnSelectionAllowed(false);
    view.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Install the custom renderers.
    model.installRenderers(view.getTable());

    // Gives the buttons their initial state before any row is selected.
    updateButtonStates();

    return true;
  }

  protected abstract void buildUi();
  
  protected abstract void bindEvents();

 
  /**
   * Enables or disables the buttons according to the current selection in the table.
   */
  public void updateButtonStates() {
    JTable selectTable = view.getTable();
    int selectedCount = selectTable.getSelectedRowCount();
    boolean viewButtonEnabled;

    // View needs exactly one selected row whose transfer is waiting; two selected rows leave it
    // disabled.
    viewButtonEnabled = (selectedCount == 1) && (model.allSelectedReady(selectTable.getSelectedRows()));
    
    view.getViewButton().setEnabled(viewButtonEnabled);
    view.getRemoveButton().setEnabled(0 < selectedCount);
    // Accept starts disabled here; this method never enables it.
    view.getAcceptButton().setEnabled(false);
  }


  @Override
  public void dispose2() {

    // Guard against closing the window more than once.
    if (0 == closeState) {
      // The flag is checked again under the lock, but a thread that loses the race still carries
      // on with the closing steps below.
      synchronized(this) {
        if (0 == closeState) {
          closeState = 1;
        }
      }
    } else if (1 == closeState) {
      return;
    }

    // Remove self as a listener.
    removeComponentListener(this);

    // Hide this window to prevent the user from interacting with the UI.
    setVisible(false);

    // Close down this window.
    super.dispose2();
  }


  /**
   * Index i is both the hiddenColumns index and the argument given to fitButton.
   */
  private void applyHiddenColumns() {
    // Indicate each column that should be hidden.
    for (int i = 0; i < hiddenColumns.length; i++) {
      if (hiddenColumns[i]) {
        view.fitButton(i);
      }
    }
  }
  
  public TransferTableModel getModel() {
    return model;  
  }

  public void onOpen() {  
    
  }
  
  public void onClose() {
    
  }

  public void onShow() {

  }

  public void onHide() {

  }

  public void onRowSelected() {

  }

  public void onSelectionChanged() {

  }

  public void onDataChanged() {

  }

  public void onRefresh() {

  }
  
  public void onCancel() {

  }
  
  public AbstractButton getActionButton() {
    return view.getViewButton();
  }
  
  public JTable getTable() {
    return view.getTable();
  }
  
  public JTableHeader getTableHeader2() {
    return getTable().getTableHeader();
  }
}
