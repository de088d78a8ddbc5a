/*
 * Drives a Swing file table: it attaches selection, mouse, key and combo-box listeners, turns
 * clicks and keys into navigation, create, rename and delete requests, and hands those to the
 * TransferCodes object through its convert method with numeric codes. Subclasses supply the
 * concrete table, context menu, navigation, action code, selection state and path validation.
 * Shared state includes the path model, the path history combo box, the SelectionState that gates
 * most actions, and pendingPath, which marks an in-place edit as a new folder rather than a
 * rename. createTable must assign fileTable, pathHistory and upButton before initTable and
 * initMouseListeners run, and setLogic must come before any event reaches convert.
 */
package qnext.external.services.file.common.gui.browser;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.table.cellselection.CellSelectionEvent;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.cellselection.KTableSelectionListener;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.file.common.gui.TransferDialogs;
import qnext.external.services.file.common.gui.actions.ExplorerMenu;
import qnext.external.services.file.common.gui.actions.SelectionState;
import qnext.external.services.file.common.gui.actions.ToolbarButtons;
import qnext.external.services.file.common.gui.tableview.FileTableFilter;
import qnext.external.services.file.common.gui.tableview.FileTableModel;
import qnext.external.services.file.common.gui.tableview.FileTableView;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.gui.tableview.PairChecker;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.ResourceCounter;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/** Base class for LiveLayoutBase GUI logic for 'explorer' and 'browser'.	*/
public abstract class FileTableController implements Resettable, PairChecker, PathAcceptor {

  /**
   * The table whose parent viewport and scroll pane are looked up in the constructor; listeners
   * attach to it and to its parent.
   */
  protected CellSelectionTable table;
  protected SkinAPI skinApi;
  private final BaseAPI api;
  protected TransferCodes logic;
  /**
   * A FileTypeFilter built in the constructor; its type is overwritten just before each code 61
   * dispatch and it is handed to the popup menu when the menu is shown.
   */
  FileTableFilter menuState;
  /**
   * Holds visited KPath items and is read back with casts to KPath, so only KPath values may be
   * added; updateHistory keeps it below HISTORY_LIMIT.
   */
  protected InstanceComboBox pathHistory;
  protected FileTableView fileTable;
  /**
   * Assigned only when the table already sits in a JViewport inside an InstanceScrollPane at
   * construction time; otherwise it stays null.
   */
  protected InstanceScrollPane scrollPane;
  protected BrowserBase pathModel;
  protected InstanceButton upButton;
  protected boolean locked = false;
  protected MouseListener tableMouseListener;
  protected MouseListener parentMouseListener;
  protected LiveLayoutBase fileContext;

  protected static final int MAX_ROW_COUNT = 10;
  /**
   * updateHistory drops the oldest entry when the count plus one reaches this value: at 29 items
   * one is removed and one added, so the list tops out at 29.
   */
  protected static final int HISTORY_LIMIT = 30;

  protected ToolbarButtons statusPanel;
  protected ExplorerMenu popupMenu;
  /**
   * Non-null only from a successful selection in createFolder until accepts finishes or
   * beginRename clears it; while set, a committed edit creates a folder instead of renaming.
   */
  private KPath pendingPath = null;
  /**
   * Replaced by updateState through createState; until then a default SelectionState decides what
   * the user may do.
   */
  private SelectionState actionState = new SelectionState();
  /**
   * Set when the table's parent is pressed and cleared in onPathLoaded, where it picks which
   * selection call to use.
   */
  private boolean mousePressedFlag;

  protected boolean cutOrCopied;

  /**
   * Kept in a field so dispose can remove the same listener instance from the combo box.
   */
  private ItemListener comboListener;
  /**
   * sortState and filterState are snapshots taken from the file table by initSortFilter and
   * returned unchanged by their getters.
   */
  private ResourceCounter sortState;
  private ResourceCounter filterState;

  /**
   * Finds the scroll pane by walking two levels up from the table, so the table must be inside its
   * scroll pane before this runs.
   */
  protected FileTableController(LiveLayoutBase fileContext, CellSelectionTable table, BaseAPI api) {
    this.fileContext = fileContext;
    this.table = table;
    this.api = api;

    skinApi = fileContext.getSkinApi();
    Container parent = table.getParent();
    if (null != parent && parent instanceof JViewport) {
      Container parent2 = ((JViewport) parent).getParent();
      if (null != parent2 && parent2 instanceof InstanceScrollPane) {
        scrollPane = (InstanceScrollPane) parent2;
      }
    }
    menuState = new FileTypeFilter();
  }

  /**
   * Order matters: createTable must set fileTable, pathHistory and upButton before the lines below
   * use them; history and the up button stay disabled until updateState turns them on.
   */
  protected void initTable() {
    createTable();

    fileTable.installTransferHandler();
    pathHistory.setMaximumRowCount(MAX_ROW_COUNT);

    pathHistory.setEnabled(false); // until refreshed
    upButton.setEnabled(false);
    fileTable.refresh();

    // refresh on multiple row selection
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        if (false == table.isEnabled()) {
          return;
        }
        if (getSelectedCount() > 1) {
          fireRefresh();
          updateMenuState();
        }

      }
    });

    // refresh on single cell selection
    table.getCellSelectionModel().addSelectionListener(new KTableSelectionListener() {
      @Override
      public void valueChanged(CellSelectionEvent arg0) {
        if (false == table.isEnabled()) {
          return;
        }
        if (getSelectedCount() < 2) {
          fireRefresh();
          updateMenuState();
        }
      }
    });
  }

  /**
   * The popup menu is created lazily in showContextMenu, so before the first right-click there is
   * nothing to update.
   */
  private void updateMenuState() {
    if (null != popupMenu) {
     popupMenu.updateState(actionState);
    }
  }


  /**
   * Dispatches code 1100 with no payload; logic must already be set through setLogic.
   */
  public void fireRefresh() {
    logic.convert(1100, null);
  }


  public void refreshTable() {
    table.revalidate();
    table.repaint();
  }


  /**
   * Also registers the logic as the file table's listener, so fileTable must exist, meaning
   * createTable has already run.
   */
  public void setLogic(TransferCodes logic) {
    this.logic = logic;
    fileTable.setListener(logic);
  }

  /** Install mouse listeners for pop-up etc.	*/
  protected void initMouseListeners() {
    // listener for the combo path to select
    comboListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Acts only on SELECTED events while the dropdown is open, so a setSelectedItem call made
        // by updateHistory with the popup closed does not start another navigation.
        if (e.getSource() instanceof JComboBox) {
          JComboBox combo = (JComboBox) e.getSource();
          if (true != combo.isEnabled()) {
            return;
          }
          if (true == combo.isPopupVisible() &&
              (e.getStateChange() == ItemEvent.SELECTED)) {
            onPathSelected();
          }
        }
      }
    };
    pathHistory.addItemListener(comboListener);

    // mouse listener for pop-up menu as usual
    tableMouseListener = new MouseAdapter() {
      // The popup trigger is checked on both press and release because platforms report it on
      // different events.
      @Override
      public void mousePressed(MouseEvent e) {
        if (true != table.isEnabled()) {
          return;
        }
        if (e.isPopupTrigger()) {
          showContextMenu(e.getX(), e.getY());
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        if (true != table.isEnabled()) {
          return;
        }
        handleInput(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (true != table.isEnabled()) {
          return;
        }
        if (e.isPopupTrigger()) {
          showContextMenu(e.getX(), e.getY());
        }
      }
    };
    // to process commands by pressing keys
    KeyAdapter keyListener = new KeyAdapter() {
      // No enabled check here; handleInput performs it and logs a warning when the table is
      // disabled.
      @Override
      public void keyPressed(KeyEvent e) {
        handleInput(e);
      }
    };
    table.addKeyListener(keyListener);
    // to refresh after click/deselect
    parentMouseListener = new MouseAdapter() {

      // Records whether anything was selected at press time so mouseClicked can tell that a click
      // on the background cleared the selection.
      boolean hadSelection;

      @Override
      public void mousePressed(MouseEvent e) {
        if (true != table.isEnabled()) {
          return;
        }
        mousePressedFlag = true;
        if (getSelectedVector().size() > 0) {
          hadSelection = true;
        } else {
          hadSelection = false;
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        if (true != table.isEnabled()) {
          return;
        }
        if ((true == hadSelection) && (0 == getSelectedVector().size())) {
          // to update pop-up menu state after cancel selection
          fireRefresh();
        }
        // A right click on the parent area, such as the space below the last row, opens the menu;
        // any other click moves focus back to the table.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
          showContextMenu(e.getX(), e.getY());
        } else {
          fileTable.requestTableFocus(); // set focus to table
        }
      }
    };

    table.addMouseListener(tableMouseListener);
    // Requires the table to have a parent at this point; dispose removes the listener from the
    // same parent.
    table.getParent().addMouseListener(parentMouseListener);
    upButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        goUp();
      }
    });

  }

  /** Must be called from GUI constructor to create a concrete table implementation.	*/
  protected abstract void createTable();

  /**
   * isBusy is called for its side effect of ending any active cell edit. Navigation happens only
   * when canSend allows it; at the root getParent yields null and the attempt is just logged.
   */
  private void goUp() {
    isBusy();
    if (true == actionState.canSend()) {
      KPath current = pathModel.getCurrentPath();
      KPath parentPath = current.getParent();
      if (null != parentPath) {
        navigateTo(parentPath, false);
      } else {
        DebugLog.log("Up - root is reached: " + current, DebugLog.LogLevel.INFO, false);
      }
    }
  }

  public abstract void onActivate();

  /** Handle events from mouse and keyboard.	*/
  private void handleInput(InputEvent inEvent) {
    if (true != table.isEnabled()) {
      DebugLog.log("Table is disabled " + this + " Cannot perform action: " + inEvent, DebugLog.LogLevel.WARNING, false);
      return;
    }
    if ((true == inEvent.isConsumed()) && (true == DebugFlags.featureL2)) {
      DebugLog.log(this + ": process event which is marked as consummed: " + inEvent, DebugLog.LogLevel.WARNING, false);
    }
    if ((true != inEvent.isControlDown()) &&
        (true != inEvent.isAltDown()) &&
        (true != inEvent.isMetaDown()) &&
        (true != inEvent.isAltGraphDown())) {
      // can process events
    } else {
      return;
    }

    // Set for a double click or Enter; handled after the key switch so both sources share the
    // open-or-send logic.
    boolean retrieve = false; // to retrieve files from Source
    if ((inEvent instanceof MouseEvent) &&
        (((MouseEvent) inEvent).getClickCount() == 2)) {
      // only double-click is supported
      retrieve = true;
    } else if (inEvent instanceof KeyEvent) {
      KeyEvent keyEvent = (KeyEvent) inEvent;
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        retrieve = true;
        inEvent.consume();
      } else // other keys only if no SHIFT
      if (true != inEvent.isShiftDown()) {
        switch (keyEvent.getKeyCode()) {
          case KeyEvent.VK_BACK_SPACE:
            goUp();
            inEvent.consume();
            break;
          case KeyEvent.VK_DELETE:
            deleteSelected();
            inEvent.consume();
            break;
          case KeyEvent.VK_F2:
            beginRename();
            inEvent.consume();
            break;
          case KeyEvent.VK_F5:
            refreshCurrent();
            inEvent.consume();
            break;
        }
      }

    }

    // One selected folder without Shift opens it. With Shift, or with several items, the selection
    // is sent with getActionCode, which must be 40 or 10 and also needs canSendItems and canPaste.
    // Shift+Enter on one folder therefore sends it rather than opening it.
    if (true == retrieve) {
      Vector selected = fileTable.getSelectedFiles();
      if (1 == selected.size() && (true == ((PersistentFile) selected.get(0)).isDirectory())
          && (true != inEvent.isShiftDown())) { // opening folder
        navigateTo(((PersistentFile) selected.get(0)).getFullName(), false);
        inEvent.consume();
      } else if (selected.size() > 0) {

        int command = getActionCode();
        if (command != 40 && command != 10) {
          DebugLog.log("Unknown command: " + command, DebugLog.LogLevel.ERROR, true);
        } else if ((true == actionState.canSendItems()) && (true == actionState.canPaste())) {
          FileListing listing = new FileListing(selected);
          logic.convert(command, listing);
          inEvent.consume();
        }
      }
    }
  }

  protected abstract int getActionCode();

  /** Listener for selection changed.	*/
  protected abstract void onPathSelected();

  /** Update history combo box.	*/
  protected void updateHistory() {
    boolean isAdd = true;
    KPath path = pathModel.getCurrentPath();
    int count = pathHistory.getItemCount();

    for (int i = 0; i < count; i++) {
      KPath item = (KPath) pathHistory.getItemAt(i);
      if (true == item.equals(path)) {
        if (DebugFlags.featureO2) {
          DebugLog.log(DebugFlags.tempDir, "Found in history: " + item + "; " + path);
        }
        isAdd = false;
        break;  // don't add duplicate
      }
    }
    if (true == isAdd) {
      // limit the size of the history
      if ((pathHistory.getItemCount() + 1) >= HISTORY_LIMIT) {
        pathHistory.removeItemAt(0);
      }
      pathHistory.addItem(path);
      if (DebugFlags.featureO2) {
        DebugLog.log(DebugFlags.tempDir, "Add to history path: " + path);
      }
    }
    // set as selected in any case to the current
    pathHistory.setSelectedItem(path);
  }

  /** Set small folder icon.	*/
  public void setFolderIcon(ImageIcon x) {
    // These setters write to FileIcons class-level storage, so they change icons for every table
    // that reads from it, not just this one.
    FileIcons.setSmallDirIcon(x);
  }

  /** Set small file icon.	*/
  public void setFileIcon(ImageIcon x) {
    FileIcons.setSmallFileIcon(x);
  }

  /** Set large folder icon.	*/
  public void setLinkIcon(ImageIcon x) {
    FileIcons.setLargeDirIcon(x);
  }

  /** Set large file icon.	*/
  public void setDriveIcon(ImageIcon x) {
    FileIcons.setLargeFileIcon(x);
  }

  public void onInit() {
    // NOP by default
  }

  /** Reload data in the view and update history.	*/
  public void reloadItems() {
    fileTable.refresh();
    updateHistory();
  }

  /** Update data in the view.	*/
  public void refreshItems() {
    fileTable.refreshSelection();
  }

  public BrowserBase getPathModel() {
    return pathModel;
  }

  /** Set adapter view mode.	*/
  public final void setViewMode(int m) {
    fileTable.setViewMode(m);
  }

  /** Return list view mode.	*/
  public final int getSelectedCount() {
    return fileTable.getViewMode();
  }

  /** Return single selected file or <code>null</code>.	*/
  public PersistentFile getSelectedFile() {
    Object obj = getSelectedObject();
    if (obj != null && obj instanceof PersistentFile) {
      return (PersistentFile) obj;
    } else {
      return null;
    }
  }

  /** Return all selected files.	*/
  public List getSelectedItems() {
    return getSelectedVector();
  }

  /** Return all selected files.	*/
  public PersistentFile[] getSelectedFiles() {
    PersistentFile[] files = null;
    List selected = getSelectedItems();
    if (selected.size() > 0) {
      files = new PersistentFile[selected.size()];
      for (int i = 0; i < files.length; i++) {
        files[i] = (PersistentFile) selected.get(i);
      }
    }
    return files;
  }

  /** Return 'true' if there are multiple selected items.	*/
  public boolean hasMultipleSelection() {
    return fileTable.getSelectedCount() > 1;
  }

  /** Return list of selected paths as KFSListPath.	*/
  public KFSListPath getSelectionPath() {
    Vector list = getSelectedVector();

    if (null != list) {
      return new KFSListPath(list, this instanceof LocalExplorer);
    } else {
      return new KFSListPath();
    }
  }

  /** Return the file table view.	*/
  public FileTableView getFileTable() {
    return fileTable;
  }

  protected abstract void createContextMenu();

  /** Display context menu for current selection.	*/
  private void showContextMenu(int x, int y) {
    if (null == popupMenu) {
      createContextMenu();
      if (DebugFlags.featureL2) {
        DebugLog.log(DebugFlags.tempDir, "Create context menu on: " + this);
      }
    }
    if (null != popupMenu && table.isEnabled()) {
      updateMenuState();
      popupMenu.updateForTableSelection(menuState);
      popupMenu.showPopup(table, x, y);
    }
  }

  /** Request to select item in table by its name. */
  protected boolean selectByName(String name) {
    boolean isFound = fileTable.selectItemByName(name, false);
    if (true == isFound) {
      JScrollBar bar = scrollPane.getVerticalScrollBar();
      if (true == bar.isDisplayable()) {
        bar.setValue(table.getSelectedRow() * table.getRowHeight());
      }
    }
    if (null != DebugFlags.tempDir) {
      DebugLog.log(DebugFlags.tempDir, "Select item name: " + name + "; isFound=" + isFound);
    }

    return isFound;
  }

  /** Request to select item in table by its path.	*/
  public boolean selectPath(KPath p) {
    if (true == DebugFlags.featureL2) {
      DebugLog.log(DebugFlags.tempDir, "Select path: " + p);
    }
    if (false == p.isInParent(pathModel.getCurrentPath())) {
      // unexpected path
      if (DebugFlags.featureJ) {
        DebugLog.log("String to select path out of current: select: " + p + "; current: " + pathModel.getCurrentPath(),
            DebugLog.LogLevel.INFO, true);
      }
      return false;
    }
    boolean isFound = false;
    if (null != p) {
      String name = null;
      if (p instanceof LocalPath) {
        name = LocalPath.nameOf(((LocalPath) p).getFile());
      } else {
        name = p.getItemName();
      }
      isFound = selectByName(name);
    } else {
      if (DebugFlags.featureJ) {
        DebugLog.log("Empty path", DebugLog.LogLevel.INFO, true);
      }
    }
    return isFound;
  }

  /** Return unique name adding ' (n)' to base.	*/
  private String uniqueName(String base) {
    String newName = null;
    long dupCount = 2;
    newName = base;

    while (null != pathModel.findFileByName(newName, -1, null) && dupCount < 1000) {
      newName = base + " (" + dupCount + ")";
      dupCount++;
    }
    if (dupCount < 1000) {
      return newName;
    }
    return null;
  }

  /**
   * Does not create anything on disk or remotely. It adds a placeholder row with a unique
   * localized name, selects it, and opens an editor on it. The create request is sent by accepts
   * when the edit is committed, with pendingPath marking the edit as a creation.
   */
  public synchronized void createFolder() {
    if (false == actionState.canCreate()) {
      if (DebugFlags.featureL2) {
        DebugLog.log(DebugFlags.tempDir, " - Create not enabled");
      }
      return;
    }
    if (true == isBusy()) {
      return;
    }
    PersistentFile f = null;
    String newFolderName = fileContext.getContext().
        getString(FileSkinStrings.explorerNewFolderKey);
    // Returns null when no free numbered name is found below the limit, which ends the operation
    // silently.
    newFolderName = uniqueName(newFolderName);
    if (null == newFolderName) {
      return; // invalid name, but it is not reported well
    }

    KPath current = getPathModel().getCurrentPath();
    KPath newPath = current.getWithChild(newFolderName);

    if (newPath instanceof ShareVirtualPath) {

      f = new PersistentFile((ShareVirtualPath) newPath, false, true, 0, 0);

    } else if (newPath instanceof LocalPath) {
      File newFolder = new File(newPath.getFullName());
      f = new PersistentFile(newFolder);
    } else {
      DebugLog.log("onNewFolder(): path is neither system nor virtual!!!", DebugLog.LogLevel.ERROR, false);
    }
    getFileTable().addFile(f);

    // Editing starts through invokeLater so the table first processes the added row and selection;
    // startEdit(false) skips the rename permission check.
    if (true == selectPath(newPath)) {
      pendingPath = newPath;
      final JScrollBar bar = scrollPane.getVerticalScrollBar();
      javax.swing.SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          bar.setValue(bar.getMaximum());
          startEdit(false);
        }
      });
    } else {
      pendingPath = null;
      // strange case, an error
      DebugLog.log("Cannot select a path: " + newPath, DebugLog.LogLevel.ERROR, true);
      fileTable.refresh();
    }
  }

  /**
   * Clearing pendingPath makes the edit that follows commit as a rename in accepts, even if a
   * folder creation was still pending.
   */
  public synchronized void beginRename() {
    pendingPath = null; // any editor ends on call
    if (true == isBusy()) {
      return;
    }
    startEdit(true);
  }

  /**
   * With useName true, canRename must allow the edit. Editing uses the selected cell, or column 0
   * in view mode 3; focusEditor then selects the editor's text and the table selection is cleared.
   */
  private void startEdit(boolean useName) { // false==if from create new folder
    if ((true == useName) && (false == actionState.canRename())) {
      if (DebugFlags.featureL2) {
        DebugLog.log(DebugFlags.tempDir, " - Rename not enabled");
      }
      return;
    }

    int r = table.getSelectedRow();
    // view mode 3 always edits the first column
    int c = ((FileTableModel) table.getModel()).getViewMode() == 3 ? 0 :
        table.getSelectedColumn();
    if (-1 != r && -1 != c) {

      boolean isStarted = table.editCellAt(r, c);
      if (DebugFlags.featureJ && (false == isStarted)) {
        DebugLog.log("Cannot start renaming!", DebugLog.LogLevel.INFO, false);
      }
      focusEditor();
      table.clearSelection();
    } else {
      if (DebugFlags.featureJ) {
        DebugLog.log("Invalid row/col for rename item!", DebugLog.LogLevel.INFO, false);
      }
    }
  }

  /**
   * Shows one confirmation dialog per selected path. An answer of 3 or 4 stops asking, 2 skips
   * that path, and any other answer adds it. The list of added paths is sent as a single DELETE
   * request.
   */
  public synchronized KFSListPath deleteSelected() {
    if (false == actionState.canDelete()) {
      if (DebugFlags.featureL2) {
        DebugLog.log(DebugFlags.tempDir, " - Delete not enabled");
      }
      return null;
    }
    if (true == isBusy()) {
      return null;
    }

    KFSListPath toAsk = getSelectionPath();
    KFSListPath toDelete = null;
    if (null != toAsk) {
      Enumeration<KPath> en = toAsk.getAll();
      KPath p = null;
      int dialogMode = -1; // for no selection yet
      toDelete = new KFSListPath();
      while (en.hasMoreElements()) {
        p = en.nextElement();
        // The fourth flag is true unless the previous answer was 1, and starts true because
        // dialogMode begins at -1. The last flag is true when more than one path is selected.
        dialogMode = TransferDialogs.confirmDelete(
            api,
            fileContext.getContentPane(), this, p,
            (1 != dialogMode),
            (toAsk.size()) > 1);
        if (4 == dialogMode || 3 == dialogMode) {
          break;  // from loop
        } else if (2 != dialogMode) { // add to delete
          toDelete.add(p);
        }
      }
      if (toDelete.size() > 0) {
        sendListRequest(toDelete, KFSOperation.DELETE);
      } else {
        toDelete = null;
      }
    }
    // Returns null when delete is not allowed, an edit is still active, or no path was added;
    // otherwise it returns the list that was sent.
    return toDelete;
  }

  /** Select all rows in table.	*/
  public final void selectAllRows() {
    table.selectAll();
  }

  /** Execute command on the selected items.	*/
  public final void executeCommand() {
    Vector v = getSelectedVector();
    FileListing listing = new FileListing(v);
    logic.convert(getActionCode(), listing);
  }

  public void onCopy2() {
    // NOP
  }

  protected Vector getSelectedVector() {
    return fileTable.getSelectedFiles();
  }

  protected Object getSelectedObject() {
    return fileTable.getSingleSelectedFile();
  }

  public void selectAll() {
    table.selectAll();
  }

  public FileTableFilter getMenuState() {
    return menuState;
  }

  /**
   * Applies the filter to the table model and refreshes the selection; it does not replace the
   * menuState field.
   */
  public void setMenuState(FileTableFilter state) {
    ((FileTableModel) table.getModel()).applyFilterSettings(state);
    refreshItems();
  }

  /**
   * The fireMenu methods share one pattern: set a type on the shared menuState, then dispatch code
   * 61 with it. The types are 5 properties, 0 new, 1 cut, 2 paste, 3 delete and 4 rename.
   */
  public void fireMenuAction(int action) {
    menuState.setType(action);
    logic.convert(61, menuState);
  }

  protected void fireMenuProperties() {
    menuState.setType(5);
    logic.convert(61, menuState);
  }

  protected void fireMenuNew() {
    menuState.setType(0);
    logic.convert(61, menuState);
  }

  protected void fireMenuCut() {
    menuState.setType(1);
    logic.convert(61, menuState);
  }

  protected void fireMenuPaste() {
    menuState.setType(2);
    logic.convert(61, menuState);
  }

  protected void fireMenuDelete() {
    menuState.setType(3);
    logic.convert(61, menuState);
  }

  protected void fireMenuRename() {
    menuState.setType(4);
    logic.convert(61, menuState);
  }

  public TransferCodes getLogic() {
    return logic;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean val) {
    locked = val;
  }

  public InstanceComboBox getPathHistory() {
    return pathHistory;
  }

  public AbstractButton getUpButton() {
    return upButton;
  }

  public CellSelectionTable getTable() {
    return table;
  }

  /**
   * Removes the listeners kept in fields, closes dialogs opened for this controller, then disposes
   * the table, path model and file table. Call it after initMouseListeners has run.
   */
  public void dispose() {
    table.removeMouseListener(tableMouseListener);
    table.getParent().removeMouseListener(parentMouseListener);
    tableMouseListener = null;
    parentMouseListener = null;
    pathHistory.removeItemListener(comboListener);
    comboListener = null;

    TransferDialogs.closeDialogs(this);
    CollectionUtil.dispose(table);
    CollectionUtil.dispose(pathModel);
    CollectionUtil.dispose(fileTable);

  }




  protected boolean isShowHidden() {
    return pathModel.timeoutThread.isRunning();
  }



  public void sendStatus(LocalPath path) {
    // Builds a BROWSE status for the given local path with code 18 and dispatches it under code
    // 2002.
    KMessageStatus status = new KMessageStatus(KFSOperation.BROWSE, path, 18);
    logic.convert(2002, status);
  }

  /**
   * Navigates to the same path with reload set to true, which is how F5 forces a fresh listing.
   */
  public void refreshCurrent() {
    KPath path = getCurrentPath();
    navigateTo(path, true);
  }

  /**
   * Uses FileUtils2 to check the name. On failure it reports status 15 tagged RENAME or CREATE
   * through code 2002, and the caller stops.
   */
  private boolean validateName(String name, boolean rename) {
    boolean isValid = FileUtils2.isValidFileName(name);
    if (false == isValid) {
      KOperationBase base = rename ? KFSOperation.RENAME : KFSOperation.CREATE;
      KMessageStatus status = new KMessageStatus(base, null, 15);
      logic.convert(2002, status);
    }
    return isValid;
  }

  /**
   * colIndex is forwarded to findFileByName; rename passes the edited item's row, create passes
   * -1. A match reports status 8, returns focus to the table and returns true.
   */
  private boolean checkNameExists(String name, boolean rename, int colIndex) {
    PersistentFile file = pathModel.findFileByName(name, colIndex, null);

    if (null != file) {
      KOperationBase base = rename ? KFSOperation.RENAME : KFSOperation.CREATE;
      KMessageStatus status = new KMessageStatus(base, null, 8);
      logic.convert(2002, status);
      table.requestFocusInWindow();
      return true;
    }
    return false;
  }

  /**
   * findFileByName writes the old item's row into row[0], which is then used for the existence
   * check. The new path is a sibling of the old one, taken from the system path for LocalExplorer
   * and from the virtual path otherwise. The table is updated only when the returned status
   * succeeds.
   */
  private boolean renameItem(String oldName, String newName) {
    boolean isSucceed = false;
    int[] row = new int[1];
    PersistentFile file = pathModel.findFileByName(oldName, -1, row);
    KPath system = null;
    if (null == file) {
      DebugLog.log("Cannot find item for rename!" + oldName, DebugLog.LogLevel.ERROR, true);
    } else {// try to rename
      // validate proposed name first and check not exists
      if (true == validateName(newName, true)) {
        if (true != checkNameExists(newName, true, row[0])) {

          if (this instanceof LocalExplorer) {
            system = file.getPathSystem();
          } else {
            system = file.getVirtualPath();
          }
          KPath parent = system.getParent();
          KPath newPath = parent.getWithChild(newName);
          if (DebugFlags.featureK2) {
            DebugLog.log(DebugFlags.logPath, "Request rename: Old=" + system + "; New=" + newPath);
          }
          KFSListPath list = new KFSListPath(system, newPath);
          KFSStatusMessage statusM = sendListRequest(list, KFSOperation.RENAME);
          isSucceed = statusM.isSucceed();
          if (true == isSucceed) {
            fileTable.renameItem(system, newPath);
          }
        }
      } // invalid name omitted: will be reported
    }
    return isSucceed;
  }

  /**
   * The new folder is created as a sibling of the placeholder path, under the committed name,
   * through a CREATE list request.
   */
  private boolean createChildItem(KPath pendingPath, String newName) {
    boolean isSucceed = false;
    if (true != checkNameExists(newName, false, -1)) {
      KPath parent = pendingPath.getParent();
      KPath newPath = parent.getWithChild(newName);
      KFSListPath list = new KFSListPath(newPath);
      KFSStatusMessage status = sendListRequest(list, KFSOperation.CREATE);
      isSucceed = status.isSucceed();
    }
    return isSucceed;
  }

  /** Rename current path from 'oldName' to the 'newName'.
   */
  @Override
  public boolean accepts(final String oldName, String newNameIncom) {
    boolean isSucceed = false;
    // on Windows trailing '.' is stripped from the new name
    String newName = newNameIncom;
    // On Windows, "report.txt." becomes "report.txt", and "..." becomes empty, which is then
    // treated as an empty name.
    if (true == DesktopUtils.isWindows()) {
      newName = StringUtils.stripTrailing(newName, '.');
    }
    if (newName.length() > 0) {
      if (DebugFlags.featureK2) {
        DebugLog.log(DebugFlags.logPath,
            " Rename: path create" + pendingPath + " names:" + oldName + "/" + newName);
      }
      if (null != this.pendingPath) { // creating a new item
        if (true == validateName(newName, true)) {
          // pendingPath is cleared before the request so a re-entrant commit cannot create the
          // same folder twice.
          KPath value = pendingPath;
          pendingPath = null;
          KPath current = pathModel.getCurrentPath();
          if (true == value.isInParent(current)) {
            isSucceed = createChildItem(value, newName);
          } else {
            DebugLog.log("Path for create is invalid! " + value + "; current:" + current, DebugLog.LogLevel.INFO, false);
          }
          // put dummy as master
          PersistentFile f = pathModel.findFileByName(newName, -1, null);
          // For a virtual share where the new name is not yet in the model, an item under the
          // placeholder name is added to the model and renamed in the table so the row shows the
          // new name.
          if ((null == f) && (current instanceof ShareVirtualPath)) {
            KPath pRenamed = (KPath) current.clone();
            KPath pNew = (KPath) current.clone();
            pRenamed.addChild(newName);
            pNew.addChild(oldName);
            ResourceData createResource = (ResourceData) ResourceFactory.createResourceFromPath(pNew);
            PersistentFile newItem = pathModel.createPersistentFile((ShareVirtualPath) current, createResource);
            // add in master
            pathModel.getItems().add(newItem);
            isSucceed = getFileTable().renameItem(pNew,  pRenamed);
          } else if ((true == isSucceed) && (current instanceof LocalPath)) {
            fileTable.reload();
          }
        }
      } else {
        // Names the path helper considers equal count as success with no request sent; the old
        // name is simply reselected.
        isSucceed = LocalPath.isNameEqual(oldName, newName, true);
        if (false == isSucceed) {
          isSucceed = renameItem(oldName, newName);
          if (true == isSucceed) {
            final String oldName2 = oldName;
            KPath p = pathModel.getCurrentPath();
            p = p.getWithChild(oldName2);
            // After a successful rename, the history entry for the old child path is removed so it
            // cannot be navigated to.
            pathHistory.removeItem(p); // to clear old history
          }
        } else {
          if (DebugFlags.featureJ) {
            DebugLog.log("Rename names are equals: " + oldName + "/" + newName, DebugLog.LogLevel.INFO, false);
          }
          selectByName(oldName); // to restore selection
        }
      }
    } else {
      if (DebugFlags.featureJ) {
        DebugLog.log("New name is empty!", DebugLog.LogLevel.INFO, false);
      }
    }
    fileTable.refresh();
    if (false == isSucceed) {
      DebugLog.log("Cannot rename from " + oldName + " to " + newName, DebugLog.LogLevel.INFO, false);
      // Reselection waits for invokeLater so it runs after the refresh above has repopulated the
      // table.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          selectByName(oldName);
        }
      });
    } else {
      selectByName(newName);
    }
    pendingPath = null;
    return isSucceed;
  }

  protected void removeAllPaths(KFSListPath list) {
    Enumeration<KPath> en = list.getAll();
    while (en.hasMoreElements()) {
      KPath p = en.nextElement();
      removePath(p);
    }
  }

  /** Forget the visited paths, e.g. once the remote side is disconnected.	*/
  public void clearPathCache() {
    pathHistory.removeAllItems();
  }

  /** Remove path from current view.	*/
  public void removePath(KPath p) {
    int itemCount = pathHistory.getItemCount();

    for (int i = 0; i < itemCount; i++) {
      KPath current = (KPath) pathHistory.getItemAt(i);
      if (true == current.isInParent(p)) {
        pathHistory.removeItemAt(i);
        itemCount--;
        i--; // the next item moved to this index
      }
    }
    pathHistory.removeItem(p);

    fileTable.removeItem(p);
    fileTable.requestTableFocus();
  }

  /**
   * Only acts when the editor is a JPanel with exactly two children, the second a JTextField; its
   * text is selected so typing replaces the whole name.
   */
  void focusEditor() {
    Component comp = table.getEditorComponent();
    if (null == comp) {
      return;
    }
    if (false == comp instanceof JPanel) {
      return;
    }
    JPanel p = (JPanel) comp;
    if (p.getComponentCount() != 2) {
      return;
    }
    Component t = p.getComponent(1);
    if (false == t instanceof JTextField) {
      return;
    }
    JTextField field = (JTextField) t;
    field.setFocusable(true);
    field.selectAll();
    field.requestFocusInWindow();
  }

  /**
   * The dispatch result is cast to KFSStatusMessage, and callers read isSucceed from it.
   */
  protected KFSStatusMessage sendListRequest(KFSListPath list, KOperationBase action) {
    // Returns the object from code 5100 directly, so the request is handled synchronously within
    // convert.
    KFSTransferData message = KFSMessageFactory.newListOperationMessage(null, list, action, false);
    return (KFSStatusMessage) logic.convert(5100, message);
  }

  public int getItemCount() {
    return getFileTable().getItemCount();
  }

  public int getSelectionCount() {
    return getFileTable().getSelectedCount();
  }

  /** Handle data messages, loaded by remote or local pathModel.	*/
  public void onDataReceived(int messageCode, final Object data) {
    final int code = messageCode;
    if (null == data) {
      DebugLog.log("Received data is null", DebugLog.LogLevel.ERROR, true);
      return;
    }
    final KPath current = pathModel.getCurrentPath();
    final KPath cParent = current.getParent();

    final boolean isParent;
    KPath path = null;
    if (null != data) {
      if (data instanceof KFSStatusMessage) {


        Object resource = ((KFSStatusMessage) data).getResource();
        if ((null != resource) &&
            (resource instanceof KFSListResource)) {
          path = ((KFSListResource) resource).getPathVirtual();
        }

      } else if (data instanceof File) {
        String pathName = LocalPath.pathOf((File) data);
        path = new KPath(pathName);
      } else {
        DebugLog.log("Invalid received data: " + data, DebugLog.LogLevel.ERROR, true);
      }
    }
    isParent = (null != path) && (true == path.equalIgnoreSeparator(cParent));
    // The model receives the data on the calling thread, while selection changes are posted to the
    // event thread through SkinUtils.
    pathModel.setIncomingData2(data, code);
    SkinUtils.invokeLater(new Runnable() {

      @Override
      public void run() {
        table.clearSelection();
        KPath copyCur = current;
        if (true == isParent) {
          selectPath(copyCur);
          fireRefresh();
          fileTable.refresh();
        } else {
          // For any other listing the lead selection moves to the first row.
          table.getSelectionModel().setLeadSelectionIndex(0);
        }
      }
    });
  }

  public boolean handleStatus(KMessageStatus s) {
    return pathModel.startTimeout(s);
  }

  public void refreshPath() {
    pathModel.enableFileExplorer();
  }

  public void cancelTimeout() {
    pathModel.cancelTimeout();
  }

  protected abstract SelectionState createState(TransferCodes logic, boolean online);

  /** Update icons and text fields according to supported actions.	*/
  public final void updateState(TransferCodes logic, boolean online) {
    if (DebugFlags.featureD) {
      DebugLog.log(DebugFlags.tempDir, "Update state for '" + ((this instanceof LocalExplorer) ? "locale" : "remote") +
          "' path:" + getPathModel().getCurrentPath());
    }

    actionState = createState(logic, online);

    SkinUtils.invokeLater(new Runnable() {


      @Override
      public void run() {
        if (null != statusPanel) {
          statusPanel.updateToolbar(actionState);
        }
        boolean isWasDisabled = false == table.isEnabled();
        boolean isActive = actionState.isActive();
        fileTable.setAllEnabled(isActive);
        pathHistory.setEnabled(isActive);
        // up button state
        upButton.setEnabled(actionState.canSend());
        if ((true == isWasDisabled) && (true == isActive)) {
          table.requestFocusInWindow();
        }
        table.repaint();
      }
    });


  }

  /** Return false by default.	*/
  public boolean isDropEnabled() {
    return false;
  }

  /** Return true if actions are enabled (to copy/delete).	*/
  public boolean isActionEnabled() {
    return actionState.canCopy();
  }

  public void onBeforeClose() {
    // do nothing
  }

  /** Opens the selected item; nothing by default. */
  public void onHide() {
    // do nothing
  }

  /** Method called to set loaded parent for the requested path.
   *
   * @param resource - resource with listed parent
   * @param path - requested full path
   */
  public void onPathLoaded(final FileResource resource, final KPath path) {
    javax.swing.SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        if (true == pathModel.addEntryFromResource(resource, path)) {
          if (false == mousePressedFlag) {
            selectPath(path);
          } else {
            fileTable.selectItemByName(path.getItemName(), true);
          }
          mousePressedFlag = false;
        }
      }
    });
  }

  /** Return current path of the model.	*/
  public KPath getCurrentPath() {
    return pathModel.getCurrentPath();
  }

  /** Navigate to the given path.	*/
  public abstract void navigateTo(KPath newPath, boolean reload);

  /**
   * Returns the result of stopEditing; callers such as createFolder, beginRename and
   * deleteSelected stop when it is true.
   */
  public boolean isBusy() {
    return fileTable.stopEditing();
  }

  /**
   * Dispatches the code with no payload only when isHide is false.
   */
  protected void fireOptional(int code, boolean isHide) {
    if (false == isHide) {
      logic.convert(code, null);
    }
  }

  /**
   * Looks up the deleted item by the last name in the status path, removes it from the model's
   * items and refreshes; names not present are ignored.
   */
  public void onItemDeleted(KFSStatusMessage mA) {
    String name = mA.getMessageStatus().getPath().getItemName();
    PersistentFile file = pathModel.findFileByName(name, -1, null);
    if (null != file) {
      pathModel.getItems().remove(file);
      fileTable.refresh();
    }
  }

  /**
   * onCut and onCopy set cutOrCopied, and onPaste clears it; here they also print a line to
   * standard output.
   */
  public void onCut() {
    cutOrCopied = true;
    System.out.println("onCutItems");
  }

  public void onCopy() {
    cutOrCopied = true;
    System.out.println("onCopyItems");
  }

  public void onPaste() {
    cutOrCopied = false;
    System.out.println("onPasteItems");
  }

  public void setListener(PathAcceptor listener) {
    fileTable.setLocations(this, listener);
  }

  public ResourceCounter getSortState() {
    return sortState;
  }

  public ResourceCounter getFilterState() {
    return filterState;
  }

  /** Save sort and filter state.	*/
  public void initSortFilter() {
    // Captures the file table's current sort and selected-resource data so getSortState and
    // getFilterState can return them later.
    sortState = getFileTable().getResourceData2();
    filterState = getFileTable().getSelectedResourceData();
  }

  /**
   * Implements the acceptor check by running the subclass's validatePath and reporting only
   * whether the status succeeded.
   */
  @Override
  public final boolean accept(KPath p) {
    KMessageStatus status = validatePath(p);
    return status.isSucceed();
  }

  @Override
  public final boolean isAvailable() {
    // Availability follows the current SelectionState, so it changes after each updateState call.
    return actionState.canSendItems();
  }

  public abstract KMessageStatus validatePath(KPath p);

  public abstract KMessageStatus validateSelection(FileListing listing);

}
