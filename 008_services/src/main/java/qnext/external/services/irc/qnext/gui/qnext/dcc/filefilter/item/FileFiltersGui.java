/*
 * Drives the DCC file-filter options panel. It builds the panel, routes the panel's button actions
 * and creates a table model with localised column titles, then wires mouse and selection listeners
 * onto the table and edits rows through a FileTypesDialog created on first use. Add and edit both
 * open the dialog; onActivate then either appends a new item or replaces the selected one, and
 * selectedItem records which case applies. The current filter set from the FileFiltersSettings
 * configuration is pushed to all listeners when the panel is checked active, and to each listener
 * as it is added.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersNotifier;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes.FileTypesDialog;
import qnext.external.services.irc.qnext.gui.qnext.options.DccFileFiltersPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListEditButtons;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;

public class FileFiltersGui extends FileFiltersNotifier implements FileFiltersGuiActions, SkinStateListener {

    private InstanceTable table;
    private FileTypesDialog editDialog;
    private FileFiltersTableModel tableModel;
    private ListSelectionListener selectionListener;
    private MouseAdapter mouseListener;
    /**
     * Handed to the edit dialog only when the dialog is created, so it must be set before the
     * first add or edit to take effect.
     */
    private FileFilterItem.MacroResolver macroResolver;
    /**
     * Null means the next onActivate adds a new row; otherwise it is the item being edited.
     */
    private FileFilterItem selectedItem;

    public FileFiltersGui(SkinAPI skinAPI) {
        super(skinAPI);
        try {
            view = new DccFileFiltersPanel();
            // model gets set to be the context associated with the options panel....
            model = view.getContext();
            // The model needs to be associated with our Skin API instance
            model.setSkinApi(skinAPI);
            // Button actions of the panel are routed to this object's hook methods.
            final ApplicationActionHandler handler = new ListEditButtons();
            handler.setOwner(this);
            model.setCallback(handler);

            // Initialize IRC resources
            final IrcMessages messages = IrcMessages.initialize(skinAPI.getSkin());
            // Column titles fall back to English when messages is null.
            tableModel = new FileFiltersTableModel() {
                @Override
                public String[] getColumnNames() {
                    String types = "File Types";
                    String path = "Destination Path";
                    String behaviour = "Behaviour";
                    if (null != messages) {
                        types = messages.getMessageById(ModeFlags.fileTypesColumn);
                        path = messages.getMessageById(ModeFlags.destinationPathColumn);
                        behaviour = messages.getMessageById(ModeFlags.behaviourColumn);
                    }
                    return new String[]{types, path, behaviour};
                }
            };
        }
        catch (Exception ex) {
            // Initialisation failures are only logged, so fields that come after the failing step
            // stay null.
            DebugLog.logMessage("KIRCDCCFileFiltersGui not initialized", DebugLog.LogLevel.ERROR, true);
        }
    }

    @Override
    public void initializeView() throws Exception {
        super.initializeView();

        // Feed the list panel with its data...first step.

        table = ((DccFileFiltersPanel) view).getFileFiltersTable();
        // Columns cannot be reordered and only one row can be selected, as the edit, remove and
        // move actions each work on the single selected row index.
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double-click edits the selected row, but only while the table is enabled.
                if (evt.getClickCount() == 2 && table.isEnabled()) {
                    onEdit();
                }
            }
        };
        selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Events fired while the selection is still adjusting are skipped. Delete is
                // enabled for any selected row except row 0, which holds the default item that the
                // model refuses to remove.
                if (false == evt.getValueIsAdjusting()) {
                    final int index = table.getSelectedRow();
                    final boolean enabled = (index != -1);
                    ((DccFileFiltersPanel) view).updateDeleteState(enabled);
                    if (enabled) {
                        ((DccFileFiltersPanel) view).setDeleteStateEnabled(index != 0);
                    }
                }
            }
        };

        // Connect some listeners
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addMouseListener(mouseListener);
    }

    @Override
    public void dispose() {
        // Listener removal and dialog closing are deferred through ComponentLayout.invokeLater, while
        // super.dispose runs right away.
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                table.getSelectionModel().removeListSelectionListener(selectionListener);
                table.removeMouseListener(mouseListener);
                if (null != editDialog) {
                    editDialog.dispose();
                }
            }
        });
        // This runs immediately, so the deferred cleanup can run after the superclass has disposed
        // the panel.
        super.dispose();
    }

    @Override
    public void checkActive() throws IllegalStateException {
        // If the superclass check throws, no listener is notified; the cast below requires the
        // configuration to be a FileFiltersSettings.
        super.checkActive();
        // Feed the list panel with its data...second step.
        notifyListeners(((FileFiltersSettings) configuration).getConfig().getFilterSet());
    }

    @Override
    public void addListener(FileFiltersListener listener) {
        super.addListener(listener);
        // A new listener receives the current filter set at once rather than waiting for the next
        // change.
        listener.onFilterSetChanged(((FileFiltersSettings) configuration).getConfig().getFilterSet());
    }

    private void ensureEditDialog() {
        // Created on first use with the panel's dialog and this object, then reused until dispose.
        if (null == editDialog) {
            editDialog = new FileTypesDialog(api, (SkinDialog) model.getDialog(), this);
            editDialog.setContextSource(macroResolver);
        }
    }

    public void setMacroResolver(FileFilterItem.MacroResolver macroResolver) {
        this.macroResolver = macroResolver;
    }

    public void onAdd() {
        ensureEditDialog();
        // Clearing selectedItem here is what makes onActivate add a row instead of replacing one.
        selectedItem = null;
        editDialog.showDefaults();
    }

    public void onEdit() {
        ensureEditDialog();

        final int selected = table.getSelectedRow();

        selectedItem = tableModel.getItemAt(selected);
        if (null != selectedItem) {
            // The second argument is false only for row 0, the default item.
            editDialog.showSettings(selectedItem, selected != 0);
        }
    }

    public void onRemove() {
        // The model ignores row 0, so the default item is never removed here.
        tableModel.removeRowAt(table.getSelectedRow());
        if (tableModel.isEmpty()) {
            ((DccFileFiltersPanel) view).updateDeleteState(false);
        }
        else {
            // With only the default row left, delete stays disabled.
            if (tableModel.getRowCount() == 1) {
                ((DccFileFiltersPanel) view).setDeleteStateEnabled(false);
            }
        }
    }

    public void onMoveUp() {
        final int selected = table.getSelectedRow();
        // A negative selection means no row is selected, so nothing moves.
        if (selected >= 0) {
            tableModel.moveDown(selected);
        }
    }

    public void onMoveDown() {
        final int selected = table.getSelectedRow();
        if (selected >= 0) {
            tableModel.moveUp(selected);
        }
    }

    public void onActivate() {
        // editDialog is not created here, so an earlier onAdd or onEdit must have opened it. The
        // new item gets NO_PRIORITY; FileFilterSet assigns priorities when saving.
        String types = editDialog.getFileTypes().trim();
        String path = editDialog.getPath().trim();
        int behaviour = editDialog.getBehavior();

        FileFilterItem newOne = new FileFilterItem(types, path, behaviour);

        if (null == selectedItem) {
            // The dialog was opened to add a new item
            tableModel.addRow(newOne);
        }
        else {
            // Replace the edited item in place
            int index = tableModel.indexOfItem(selectedItem);
            // indexOfItem checks the default item first, so editing the default item (index 0)
            // replaces the model's default item rather than a list row.
            tableModel.setItemAt(newOne, index);
        }

        // Cleared so that a later activation without a fresh onEdit is treated as an add.
        selectedItem = null;
    }

    public void onDeactivate() {
    }
}
