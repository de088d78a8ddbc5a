package com.zalrelix.common.dialog.choosers.folder;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.util.BasicDragGestureRecognizer;
import com.zalrelix.common.dialog.util.FileNode;
import com.zalrelix.common.dialog.util.FileTransferHandler;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.LimitedItemNumberModel;
import com.zalrelix.common.dialog.util.ModifiedListCellRenderer;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.services.api.SkinAPI;

public class FolderChooser extends BasicChooser {

    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    private static final String XML_FILE = "folder_chooser_panel.xml";
    private static final String FRAME_ID = "IDF_FOLDER_CHOOSER_PANEL";

    private static final int MAX_RECENT_ITEMS = 10;

    // ------------------------------------------------------------
    // Components
    // ------------------------------------------------------------

    protected InstanceTree folderTree;

    protected InstanceToolIcon newFolderBtn;
    protected InstanceToolIcon deleteFolderBtn;
    protected InstanceToolIcon renameBtn;
    protected InstanceComboBox recentCombo;

    private final ChooserEventHandler handler = new ChooserEventHandler();


    // *
    // * Constructors
    // *


    public FolderChooser(final SkinAPI skinAPI, final JPanel panel) {
        super(skinAPI);
        createGUI(panel);
    }


    public FolderChooser(final SkinAPI skinAPI) {
        super(skinAPI);
    }


    // *
    // * Actions
    // *


    @Override
    protected void parseAction(final InstanceQuery instQuery,
                               final String[] commands, final int level) {
        handler.parseAction(instQuery, commands, level);
    }



    // *
    // * Components
    // *


    @Override
    protected String getXMLFile() {
        return XML_FILE;
    }


    @Override
    protected String getFrameID() {
        return FRAME_ID;
    }


    @Override
    protected void initGUI() {
        final SkinFrame skinFrame = SkinWindow.getSkinFrame(panel);

        // Get components.
        newFolderBtn = (InstanceToolIcon) findComponent("Button.NewFolder");
        deleteFolderBtn = (InstanceToolIcon) findComponent("Button.DeleteFolder");
        renameBtn = (InstanceToolIcon) findComponent("Button.Rename");
        recentCombo = (InstanceComboBox) findComponent("ComboBox.Recent");

        // Initialize recent item list
        recentCombo.addItemListener(handler);
        recentCombo.setRenderer(new RecentItemRenderer(recentCombo.getRenderer()));
        recentCombo.setModel(new LimitedItemNumberModel(MAX_RECENT_ITEMS));
        recentCombo.setMaximumRowCount(MAX_RECENT_ITEMS);

        // Initialize folder tree.
        folderTree = (InstanceTree) findComponent("Tree.Folder");
        // This default model shows hidden files only when FileUtils says so. setRootFolder() later
        // replaces it with explicit settings.
        folderTree.setModel(new FolderTreeModel(!FileUtils.getShowHiddenFiles(),
                                                handler));

        folderTree.setRootVisible(false);
        folderTree.setShowsRootHandles(true);
        folderTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION
        );

        // Set tree renderer and editor.
        final DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer() {
            {
                setBackgroundSelectionColor(folderTree.getSelectionBackground());
                setTextSelectionColor(folderTree.getSelectionForeground());
                setBorderSelectionColor(skinFrame.getSkin().getFocusColor());
                setBackgroundNonSelectionColor(folderTree.getBackground());
                setTextNonSelectionColor(folderTree.getForeground());
            }


            @Override
            public Component getTreeCellRendererComponent(final JTree tree, final Object node,
                    final boolean sel, final boolean expanded, final boolean leaf, final int row,
                    final boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, node, sel, expanded, leaf,
                                                   row, hasFocus);
                // The node's own icon replaces the default folder or leaf icon.
                this.setIcon(((FileNode) node).getIcon());
                return this;
            }
        };

        folderTree.setCellRenderer(treeRenderer);
        folderTree.addKeyListener(handler);
        folderTree.setCellEditor(
            new DefaultTreeCellEditor(folderTree, treeRenderer) {
                {
                    // Style the cell editor's built-in editing component and add a focus listener.
                    final JTextField component = (JTextField) ((DefaultCellEditor) realEditor).getComponent();
                    component.setSelectionColor(folderTree.getSelectionBackground());
                    component.setSelectedTextColor(folderTree.getSelectionForeground());
                    component.setBorder(new LineBorder(skinFrame.getSkin().getFocusColor()));
                    component.setForeground(folderTree.getForeground());
                    component.setBackground(folderTree.getBackground());
                    component.addFocusListener(handler);
                }


                @Override
                protected void determineOffset(final JTree tree, final Object node, final boolean sel,
                        final boolean expanded, final boolean leaf, final int row) {
                    // The renderer icons are set to the node's icon before the offset is measured,
                    // so the text field lines up with the displayed icon.
                    final Icon icon = ((FileNode) node).getIcon();
                    renderer.setClosedIcon(icon);
                    renderer.setOpenIcon(icon);
                    renderer.setLeafIcon(icon);
                    super.determineOffset(tree, node, sel, expanded, leaf, row);
                }


                @Override
                protected void prepareForEditing() {
                    super.prepareForEditing();

                    {
                        final JTextField editingComponent = (JTextField) this.editingComponent;
                        // editingComponent is null when editing was cancelled during preparation.
                        if (editingComponent != null) { // if editing was not cancelled
                            // Select current text.
                            editingComponent.setSelectionStart(0);
                            editingComponent.setSelectionEnd(editingComponent.getText().length());
                        }
                    }
                }
            });

        // Install listeners.
        folderTree.addTreeWillExpandListener(handler);
        folderTree.addTreeExpansionListener(handler);
        folderTree.addTreeSelectionListener(handler);

        // Losing focus or changing selection commits the rename instead of discarding it.
        folderTree.setInvokesStopCellEditing(true);
        folderTree.requestFocus();

        folderTree.setTransferHandler(
            new FileTransferHandler(Integer.MIN_VALUE, 1) {

                @Override
                protected File[] getExportedFiles(final JComponent sourceComponent) {
                    return getSelectedFolders();
                }
            });

        final BasicDragGestureRecognizer dragRecognizer = new BasicDragGestureRecognizer() {
            @Override
            protected boolean isDragPossible(final MouseEvent e) {
                // A drag starts only when dragging is enabled and the press is on a row, not on
                // empty tree area.
                return super.isDragPossible(e) && isDragEnabled() &&
                       folderTree.getRowForLocation(e.getX(), e.getY()) != -1;
            }
        };
        folderTree.addMouseListener(dragRecognizer);
        folderTree.addMouseMotionListener(dragRecognizer);

        // Update settings.
        if (pendingFileSystemActions != null) {
            setFileSystemActions(pendingFileSystemActions.intValue());
            pendingFileSystemActions = null;
        }
        if (pendingMultiSelection != null) {
            setMultiSelectionEnabled(pendingMultiSelection.booleanValue());
            pendingMultiSelection = null;
        }
        if (pendingRootFolder != null) {
            setRootFolder(pendingRootFolder.file, pendingRootFolder.showFiles,
                          pendingRootFolder.fileHidingEnabled);
            pendingRootFolder = null;
        }
        if (pendingRootVisible != null) {
            setRootVisible(pendingRootVisible.booleanValue());
            pendingRootVisible = null;
        }
        if (pendingSelectedFolders != null) {
            setSelectedFolders(pendingSelectedFolders);
            pendingSelectedFolders = null;
        }
    }


    // *
    // * Properties
    // *


    /**
     * Convenience method that builds a tree path for the given absolute path,
     * without consulting the GUI component.
     *
     * @param file  an absolute file pointing to some node in the folder tree
     *
     * @return  the corresponding {@code TreePath}, or {@code null} if either
     *          {@code file} or the tree's root is {@code null}; the nodes of
     *          the path are newly built and not necessarily the ones held by
     *          the tree
     */
    private TreePath buildTreePath(File file) {
        if (file == null) {
            return null;
        }

        final Object root = folderTree.getModel().getRoot();
        if (root == null) {
            return null;
        }

        // Nodes are collected leaf-first and prepended, so the list ends up ordered from just
        // below the root down to the file.
        final LinkedList<Object> list = new LinkedList<Object>();

        // Build list of descendants.
        do {
            final FileNode node = new FileNode(file);
            // The walk stops at the root. If the file isn't under the root, the walk goes up to
            // the file-system top and the path hangs all those ancestors under the root.
            // resolveTreePath() then fails to find them and returns null.
            if (node.equals(root)) {
                break; // found
            }
            list.addFirst(node);
            file = PathUtils.getParentFolder(file);
        } while (file != null);

        // Build tree path.
        TreePath path = new TreePath(root);
        while (!list.isEmpty()) {
            path = path.pathByAddingChild(list.removeFirst());
        }

        return path;
    }


    /**
     * Convenience method that builds a tree path from the given absolute path,
     * expanding all the nodes along the way.
     *
     * @param file  an absolute file pointing to some node in the folder tree
     *
     * @return  the corresponding {@code TreePath}, or {@code null} if either
     *          {@code file} is {@code null} or not found in the tree
     */
    private TreePath resolveTreePath(final File file) {
        final TreePath treePath = buildTreePath(file);
        if (treePath == null) {
            return null;
        }

        // Expand each parent before looking up its actual child node.
        final Object[] pathNodes = treePath.getPath();
        TreePath resolvedTreePath = new TreePath(pathNodes[0]);
        for (int i = 1; i < pathNodes.length; i++) {
            // Each parent is expanded before getActualChild(), because expanding is what loads a
            // parent's children through treeWillExpand().
            folderTree.expandPath(resolvedTreePath);
            // Replace the built node by the one actually held by the parent.
            pathNodes[i] = ((FileNode) pathNodes[i - 1]).getActualChild((FileNode) pathNodes[i]);
            if (pathNodes[i] == null) {
                return null;
            }

            resolvedTreePath = resolvedTreePath.pathByAddingChild(pathNodes[i]);
        }
        return resolvedTreePath;
    }


    /**
     * Pending setting - set when {@code setMultiSelectionEnabled()} is invoked
     * before the GUI is lazily created.
     *
     * @see #setMultiSelectionEnabled(boolean)
     * @see #initGUI()
     */
    private Boolean pendingMultiSelection;

    public void setMultiSelectionEnabled(final boolean b) {
        if (!isGUICreated()) {
            pendingMultiSelection = b;
            return;
        }

        folderTree.getSelectionModel().setSelectionMode(
            b ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION
        );
    }


    public boolean isMultiSelectionEnabled() {
        return folderTree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION;
    }


    /**
     * Pending setting - set when {@code setSelectedFolder()} is invoked before
     * the GUI is lazily created.
     *
     * @see #setSelectedFolder(File)
     * @see #initGUI()
     */
    private File[] pendingSelectedFolders;

    public void setSelectedFolder(final File file) {
        if (!isGUICreated()) {
            pendingSelectedFolders = file == null ? null : new File[] { file };
            return;
        }

        // The tree paths are built from absolute files. See also setSelectedFolders().
        final File af = file == null || file.isAbsolute() ? file : file.getAbsoluteFile();
        folderTree.setSelectionPath(resolveTreePath(af));
    }


    public void expandFolder(final File file) {
        // see setSelectedFolder()
        final File af = file == null || file.isAbsolute() ? file : file.getAbsoluteFile();
        folderTree.expandPath(resolveTreePath(af));
    }


    public File getSelectedFolder() {
        final TreePath treePath = folderTree.getSelectionPath();
        return treePath == null ? null : ((FileNode) treePath.getLastPathComponent()).getFile();
    }


    public void setSelectedFolders(final File[] files) {
        if (!isGUICreated()) {
            pendingSelectedFolders = files;
            return;
        }

        if (files == null) {
            folderTree.setSelectionPaths(null);
            return;
        }

        final TreePath[] treePaths = new TreePath[files.length];
        for (int i = 0; i < files.length; i++) {
            // See setSelectedFolder(...)
            final File file = files[i];
            if (file != null && !file.isAbsolute()) {
                // The caller's array is changed in place, with relative entries replaced by their
                // absolute forms. An entry that doesn't resolve leaves a null path in the array.
                files[i] = file.getAbsoluteFile();
            }

            treePaths[i] = resolveTreePath(files[i]);
        }

        folderTree.setSelectionPaths(treePaths);
    }


    public File[] getSelectedFolders() {
        final TreePath[] treePaths = folderTree.getSelectionPaths();
        if (treePaths == null) {
            return null;
        }

        final File[] files = new File[treePaths.length];
        for (int i = 0; i < treePaths.length; i++) {
            files[i] = ((FileNode) treePaths[i].getLastPathComponent()).getFile();
        }
        return files;
    }


    public void clear() {
        clearFolderTree();
        clearHistory();
    }


    public void clearFolderTree() {
        folderTree.setModel(
            new FolderTreeModel(null, false, false,
                                null));
    }


    public void clearHistory() {
        recentCombo.removeAllItems();
    }


    /**
     * Pending setting - set when {@code setRootFolder()} is invoked before the
     * GUI is lazily created.
     *
     * @see #setRootFolder(File, boolean, boolean)
     * @see #initGUI()
     */
    private RootFolderSettings pendingRootFolder;

    public void setRootFolder(File file, final boolean showFiles,
                              final boolean fileHidingEnabled) {
        if (!isGUICreated()) {
            pendingRootFolder = new RootFolderSettings(file, showFiles,
                    fileHidingEnabled);
            return;
        }

        // The selection is saved before the model is swapped and then re-resolved against the new
        // root. Folders outside the new root drop out of the selection.
        final File[] sf = getSelectedFolders();

        // A null file gives a logical root with no actual file, and such a root is never shown.
        if (file == null) {
            folderTree.setRootVisible(false);
        } else {
            // See setSelectedFolder(...)
            if (!file.isAbsolute()) {
                file = file.getAbsoluteFile();
            }
        }

        folderTree.setModel(new FolderTreeModel(new FileNode(file), showFiles,
                                                fileHidingEnabled, handler));

        setSelectedFolders(sf);
    }


    public File getRootFolder() {
        final FileNode rootNode = (FileNode) folderTree.getModel().getRoot();
        return rootNode == null ? null : rootNode.getFile();
    }


    /**
     * @return  whether hidden files are filtered out.
     */
    public boolean isFileHidingEnabled() {
        // The value comes from the model's isShowHidden(), read as is.
        return ((FolderTreeModel) folderTree.getModel()).isShowHidden();
    }


    public boolean getShowFiles() {
        return ((FolderTreeModel) folderTree.getModel()).isShowFiles();
    }


    /**
     * Pending setting - set when {@code setRootVisible()} is invoked before the
     * GUI is lazily created.
     *
     * @see #setRootVisible(boolean)
     * @see #initGUI()
     */
    private Boolean pendingRootVisible;

    public void setRootVisible(final boolean b) {
        if (!isGUICreated()) {
            pendingRootVisible = b;
            return;
        }

        // Don't show root if we don't have one.
        if (!isRootLogical()) {
            folderTree.setRootVisible(b);
        }
    }


    public boolean isRootVisible() {
        return folderTree.isRootVisible();
    }


    private static final int SPECIAL_FOLDERS_FLAG = 1;

    private static final int DRAG_ENABLED_FLAG = 2;

    /**
     *  bitmap flag for the following boolean properties
     *
     * @see #setChoosingSpecialFoldersAllowed(boolean)
     * @see #setDragEnabled(boolean)
     */
    private int options = DRAG_ENABLED_FLAG;

    public void setChoosingSpecialFoldersAllowed(final boolean b) {
        options = b ? options | SPECIAL_FOLDERS_FLAG : options & ~SPECIAL_FOLDERS_FLAG;
    }


    public boolean isChoosingSpecialFoldersAllowed() {
        return (options & SPECIAL_FOLDERS_FLAG) != 0;
    }


    /**
     * @return  whether the root of the folder tree is logical (not an actual
     *          file).
     */
    public boolean isRootLogical() {
        final FileNode rootNode = (FileNode) folderTree.getModel().getRoot();
        return rootNode != null && rootNode.getFile() == null;
    }


    public void setDragEnabled(final boolean b) {
        options = b ? options | DRAG_ENABLED_FLAG : options & ~DRAG_ENABLED_FLAG;
    }


    public boolean isDragEnabled() {
        return (options & DRAG_ENABLED_FLAG) != 0;
    }


    // *
    // * File System Actions
    // *

    /**
     * Pending setting - set when {@code setFileSystemActions()} is invoked
     * before the GUI is lazily created.
     *
     * @see #setFileSystemActions(int)
     * @see #initGUI()
     */
    private Integer pendingFileSystemActions;

    /**
     * Bit 1 is new folder, 2 is rename and 4 is delete. Each button shows only when its bit is
     * set. For example, flags 5 shows new folder and delete and hides rename.
     */
    public void setFileSystemActions(final int flags) {
        if (!isGUICreated()) {
            pendingFileSystemActions = new Integer(flags);
            return;
        }

        // new folder, delete, rename
        final int[] actionFlags = {
                1,
                4,
                2,
            };

        final InstanceToolIcon[] buttons = {
                newFolderBtn, deleteFolderBtn, renameBtn,
            };

        boolean layoutChanged = false;

        for (int i = 0; i < buttons.length; i++) {
            final boolean visible = (actionFlags[i] & flags) != 0;
            final InstanceToolIcon button = buttons[i];
            if (visible != button.isVisible()) {
                button.setVisible(visible);
                // Along with the visibility, the skin width is set to "-1" for a hidden button and
                // "0" for a shown one.
                button.getComponentBounds().setWidth(visible ? "0" : "-1");
                layoutChanged = true;
            }
        }

        if (layoutChanged) {
            // With none of the three bits set, the recent combo takes the whole parent width. Its
            // previous width is saved once and restored as soon as any action becomes visible
            // again.
            if ((flags & 7) == 0) {
                if (savedRecentWidth == null) {
                    // Save Recent ComboBox's width.
                    savedRecentWidth = recentCombo.getComponentBounds().getWidth();
                    // Expand Recent ComboBox.
                    recentCombo.getComponentBounds().setWidth("Parent.Width");
                }
            } else {
                if (savedRecentWidth != null) {
                    // Restore Recent ComboBox's width.
                    recentCombo.getComponentBounds().setWidth(savedRecentWidth);
                    savedRecentWidth = null;
                }
            }

            // Skin bounds are applied only through resizeComponents(), and only when a button's
            // visibility actually changed.
            SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
        }
    }


    private String savedRecentWidth;

    /**
     * The flags are rebuilt from button visibility with the same bit values as
     * setFileSystemActions().
     */
    public int getFileSystemActions() {
        int flags = 0;
        if (newFolderBtn.isVisible()) {
            flags |= 1;
        }
        if (deleteFolderBtn.isVisible()) {
            flags |= 4;
        }
        if (renameBtn.isVisible()) {
            flags |= 2;
        }
        return flags;
    }



    // *
    // * Internal Handler
    // *


    private class ChooserEventHandler implements ApplicationCallback,
            TreeWillExpandListener, TreeExpansionListener, TreeSelectionListener,
            FolderTreeListener, ItemListener, KeyListener,
            CellEditorListener, FocusListener {

        public void parseAction(final InstanceQuery instQuery,
                                final String[] commands, final int level) {
            // Actions from skin components outside this chooser's panel are ignored, since the
            // callback may receive queries for other panels.
            if (!panel.isAncestorOf(instQuery.getBaseComponent())) {
                return;
            }
            // The last command token at level - 1 names the component that fired the action.
            final String componentName = commands[level - 1];

            if (componentName.equals("NewFolder")) {
                // Any rename in progress is committed first, so the new folder is created under
                // the folder as it stands after the rename.
                folderTree.stopEditing(); // in case one is in progress

                // Create a new folder as a child of selected folder.
                final TreePath parentPath = folderTree.getSelectionPath();

                if (parentPath != null) {
                    // The parent is expanded before createFolder() so its children are loaded
                    // through treeWillExpand(). On failure it is collapsed again, which clears
                    // those children through treeCollapsed().
                    folderTree.expandPath(parentPath);
                    final TreePath treePath =
                        ((FolderTreeModel) folderTree.getModel()).createFolder(parentPath);

                    if (treePath != null) {
                        // Make sure folder is selected.
                        folderTree.setSelectionPath(treePath);

                        startEditing();
                    } else {
                        // Unable to create new folder.
                        folderTree.collapsePath(parentPath);

                        CommonDialog.createErrorFormattedDialog(
                            skinAPI, panel, null, "IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER", null
                        ).show(1);
                    }
                }
            } else if (componentName.equals("DeleteFolder")) {
                folderTree.stopEditing(); // in case one is in progress

                // Delete selected folder.
                final TreePath treePath = folderTree.getSelectionPath();

                if (treePath != null) {
                    final Object[] nodes = { treePath.getLastPathComponent() };
                    final CommonDialog dlg = CommonDialog.createConfirmDeleteDialog(
                        skinAPI, panel, null, nodes
                    );
                    dlg.show(1);

                    // Only a result of -2 from the confirm dialog proceeds with the delete. Any
                    // other result leaves the folder alone.
                    if (dlg.getResult() == -2) {
                        // Remember the selected recent item before deleting.
                        final RecentFolderItem item = (RecentFolderItem) recentCombo.getSelectedItem();

                        final boolean success =
                            ((FolderTreeModel) folderTree.getModel()).deleteNode(treePath);

                        if (success) {
                            recentCombo.removeItem(item);
                        } else {
                            // Unable to delete.
                            CommonDialog.createErrorCannotDeleteFileDialog(
                                skinAPI, panel, null, nodes
                            ).show(1);
                        }
                    }
                }
            } else if (componentName.equals("Rename")) {
                // Start editing selected folder.
                startEditing();
            }
        }


        // *
        // * TreeWillExpandListener / TreeExpansionListener
        // *


        public void treeWillExpand(final TreeExpansionEvent tee)
                throws ExpandVetoException {
            ((FolderTreeModel) folderTree.getModel()).refreshChildren(
                (FileNode) tee.getPath().getLastPathComponent());
        }


        public void treeWillCollapse(final TreeExpansionEvent tee)
                throws ExpandVetoException {
        }


        public void treeExpanded(final TreeExpansionEvent tee) {
        }


        /**
         * Children are dropped on collapse and reloaded by refreshChildren() on the next expand,
         * so the tree follows file-system changes.
         */
        public void treeCollapsed(final TreeExpansionEvent tee) {
            ((FolderTreeModel) folderTree.getModel()).clearChildren(
                (FileNode) tee.getPath().getLastPathComponent());
        }


        // *
        // * TreeSelectionListener
        // *


        public void valueChanged(final TreeSelectionEvent tse) {
            // Check if the selected folders are valid; special folders are only
            // valid if specially allowed.
            final TreePath[] treePaths = folderTree.getSelectionPaths();

            // An empty or null selection is never valid. With special folders disallowed, one
            // selected path that isn't a file-system folder invalidates the whole selection.
            boolean valid = treePaths != null;
            if (valid && !isChoosingSpecialFoldersAllowed()) {
                for (int i = 0; i < treePaths.length; i++) {
                    if (!PathUtils.isFileSystem(((FileNode) treePaths[i].getLastPathComponent()).getFile())) {
                        valid = false;
                        break;
                    }
                }
            }

            // - Enable confirmation action if and only if all the selected files are valid.
            enableConfirmation(valid);

            // File system actions affected by a single selected folder.
            final boolean singleSelection = treePaths != null &&
                                            treePaths.length == 1;

            // - Enable renaming and deletion iff only a single (editable) folder is selected.
            final boolean canRenameOrDelete =
                singleSelection &&
                ((FileNode) treePaths[0].getLastPathComponent()).isEditable();
            renameBtn.setEnabled(canRenameOrDelete);
            deleteFolderBtn.setEnabled(canRenameOrDelete);

            // - Enable folder creation iff only a single (valid) folder is selected.
            newFolderBtn.setEnabled(
                singleSelection &&
                PathUtils.isFileSystem(((FileNode) treePaths[0].getLastPathComponent()).getFile()) &&
                ((FileNode) treePaths[0].getLastPathComponent()).getAllowsChildren());

            // - Update "Recent" combo box.
            recentCombo.setSelectedItem(null);
            if (treePaths != null) {
                // Add to (or move) to top of recent combo box list.
                final RecentFolderItem item =
                    new RecentFolderItem((FileNode) treePaths[treePaths.length - 1].getLastPathComponent());
                // Removing first relies on RecentFolderItem's value equality, so an entry for the
                // same folder is moved rather than duplicated. The list is capped at
                // MAX_RECENT_ITEMS by LimitedItemNumberModel.
                recentCombo.removeItem(item);
                recentCombo.addItem(item);
                // Select it.
                selectionUpdating = true;
                recentCombo.setSelectedItem(item);
                selectionUpdating = false;
                // Show where item points to.
                recentCombo.setToolTipText(item.toString());
            } else {
                recentCombo.setToolTipText(null);
            }

            fireSelectionChangeEvent();
        }


        // *
        // * FolderTreeListener / CellEditorListener (to finalize node renaming)
        // *


        public void nodeRenamed(final TreePath newTreePath, final TreePath oldTreePath) {
            folderTree.setSelectionPath(newTreePath);
            // Equal old and new paths mean the name didn't change, so the recent entry stays.
            if (!newTreePath.equals(oldTreePath)) {
                // Renaming succeeded - remove old node from recent list.
                final RecentFolderItem item = new RecentFolderItem((FileNode) oldTreePath.getLastPathComponent());
                recentCombo.removeItem(item);
            }
            // editingCanceled() is reused to detach this listener and switch editing off. Its
            // event argument is ignored.
            editingCanceled(null /*unused*/);
        }


        public void nodeUnchanged(final TreePath treePath) {
            // Unable to rename.
            CommonDialog.createErrorCannotRenameDialog(
                skinAPI, panel, null, treePath.getLastPathComponent()
            ).show(1);
            editingCanceled(null /*unused*/);
        }


        /**
         * Editing is enabled only for the duration of one rename started by startEditing(), so the
         * tree isn't editable by clicks otherwise.
         */
        public void editingCanceled(final ChangeEvent event) {
            folderTree.getCellEditor().removeCellEditorListener(this);
            folderTree.setEditable(false);
        }


        public void editingStopped(final ChangeEvent event) {
        }


        /**
         * setEditable(true) must come before startEditingAtPath(), which does nothing on a
         * non-editable tree. This listener is added here and removed in editingCanceled() so it is
         * attached only once per edit.
         */
        private void startEditing() {
            if (!folderTree.isEditing()) { // shouldn't be, but just in case
                folderTree.setEditable(true);
                folderTree.getCellEditor().addCellEditorListener(this);

                final TreePath selectedPath = folderTree.getSelectionPath();
                folderTree.startEditingAtPath(selectedPath);
            }
        }


        // *
        // * ItemListener for the "Recent" combo box
        // *


        private boolean selectionUpdating;

        public void itemStateChanged(final ItemEvent event) {
            if (event.getStateChange() != ItemEvent.SELECTED || selectionUpdating) {
                return;
            }

            final RecentFolderItem item = (RecentFolderItem) event.getItem();
            final FileNode node = item.getNode();

            // Check whether the current tree selection is already the item's node.
            final TreePath[] treePaths = folderTree.getSelectionPaths();

            // The one-element comparison checks the node against the TreePath itself, not its last
            // component.
            if (treePaths == null || treePaths.length != 1 || !node.equals(treePaths[0])) {
                // Resolve the file into a tree path (this expands the nodes
                // along the way).
                final TreePath treePath = resolveTreePath(node.getFile());
                folderTree.setSelectionPath(treePath);

                // If failed, remove the item from the list.
                if (treePath == null) {
                    recentCombo.removeItem(item);
                }
            }
        }


        // *
        // * KeyListener for the folder tree.
        // *


        public void keyPressed(final KeyEvent event) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    // Enter confirms only when something is selected. Otherwise the key is left
                    // unconsumed for other handlers.
                    if (getSelectedFolder() != null) {
                        fireConfirmationEvent();
                        event.consume();
                    }
                    break;
                case KeyEvent.VK_F2:
                    // F2 follows the Rename button, so renaming by key is allowed only when the
                    // button is both visible and enabled.
                    if (renameBtn.isEnabled() && renameBtn.isVisible()) {
                        startEditing();
                        event.consume();
                    }
                    break;
            }
        }


        public void keyReleased(final KeyEvent kev) {
        }


        public void keyTyped(final KeyEvent kev) {
        }


        // *
        // * FocusListener for the tree cell editor.
        // *


        public void focusGained(final FocusEvent e) {
        }


        /**
         * Editing is stopped with this handler detached from selection events, so the selection
         * change caused by committing or cancelling the edit doesn't run valueChanged() mid-edit.
         * The handler is re-added straight after. valueChanged() then runs once, by hand, only if
         * stopEditing() actually ended an edit, so buttons, the recent list and listeners see the
         * final state.
         */
        public void focusLost(final FocusEvent e) {
            // Stop editing with the tree selection listener removed, then
            // update the selection state once if editing was stopped.
            folderTree.removeTreeSelectionListener(this);
            final boolean stopped = folderTree.stopEditing();
            folderTree.addTreeSelectionListener(this);

            if (stopped) {
                valueChanged(null /*unused*/);
            }
        }
    }


    // *
    // * Internal classes
    // *


    /**
     * Wraps a tree's node for the "Recent" combo box, and implements
     * value-based equality logic.
     */
    private static class RecentFolderItem {

        // ------------------------------------------------------------
        // Members
        // ------------------------------------------------------------

        final private FileNode node;


        // ------------------------------------------------------------
        // Constructors
        // ------------------------------------------------------------


        public RecentFolderItem(final FileNode node) {
            this.node = node;
        }


        // ------------------------------------------------------------
        // Properties
        // ------------------------------------------------------------


        public FileNode getNode() {
            return node;
        }


        // ------------------------------------------------------------
        // Object Overrides
        // ------------------------------------------------------------


        @Override
        public String toString() {
            // This throws for a node without a file, such as a logical root.
            return node.getFile().toString();
        }


        @Override
        public boolean equals(final Object rhs) {
            // Exact class equality keeps equals symmetric. Equality and hash come from the node,
            // so two items wrapping equal nodes count as the same recent entry.
            return rhs != null && rhs.getClass().equals(getClass()) &&
                   node.equals(((RecentFolderItem) rhs).node);
        }


        @Override
        public int hashCode() {
            return node.hashCode();
        }
    }


    /**
     * Custom cell renderer for the "Recent" combo box showing the node's icon
     * and name.
     */
    private static class RecentItemRenderer extends ModifiedListCellRenderer {

        RecentItemRenderer(final ListCellRenderer underlyingRenderer) {
            super(underlyingRenderer);
        }


        @Override
        protected void modify(final Component component, final Object value) {
            final JLabel label = (JLabel) component;
            final FileNode node = ((RecentFolderItem) value).getNode();

            label.setIcon(node.getIcon());
            label.setText(node.toString());
        }
    }


    /**
     * Trivial tuple class holding the current root folder settings. Used for
     * postponed root folder update if {@code setRootFolder()} is invoked before
     * the GUI is lazily created.
     *
     * @see #setRootFolder(File , boolean, boolean)
     * @see #initGUI()
     */
    private static class RootFolderSettings {
        public final File    file;
        public final boolean showFiles;
        public final boolean fileHidingEnabled;

        public RootFolderSettings(final File file, final boolean showFiles,
                                  final boolean fileHidingEnabled) {
            this.file = file;
            this.showFiles = showFiles;
            this.fileHidingEnabled = fileHidingEnabled;
        }
    }
}
