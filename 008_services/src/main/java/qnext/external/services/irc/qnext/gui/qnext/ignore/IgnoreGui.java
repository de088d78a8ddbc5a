/*
 * Swing panel for editing the ignore list as a single-selection table of nick/note rows, with a
 * dialog built on first show for adding rows. The dialog reports back through onActivate, and
 * deleteSelected removes the chosen row. At registration and at each checkActive, every
 * IgnoreListener gets the IgnoreList of the IgnoreController held in the inherited configuration
 * field.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.ignore.edit.IgnoreDialog;
import qnext.external.services.irc.qnext.gui.qnext.options.AddDeleteButtons;
import qnext.external.services.irc.qnext.gui.qnext.options.IgnoreOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.ListTableModel;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;

/**
 * The ignore gui lets the user edit the nicks that are to be ignored.
 */
public class IgnoreGui extends AbstractIrcConfigPanel
                            implements IgnoreView, SkinStateListener
{

    private InstanceTable table;
    private ListTableModel tableModel;
    private IgnoreDialog dialog;
    private ListSelectionListener selectionListener;

    /**
     * Holds IgnoreListener instances; each receives the controller's IgnoreList on registration
     * and on every checkActive.
     */
    private List listeners;

    public IgnoreGui(SkinAPI api)
    {
        super(api);
        try
        {
            view = new IgnoreOptionsPanel();
            model = view.getContext();
            model.setSkinApi(api);
            // The add/delete button handler is given this panel as its owner and becomes the
            // model's callback.
            ApplicationActionHandler commands = new AddDeleteButtons();
            commands.setOwner(this);
            model.setCallback(commands);

            final IrcMessages messages = IrcMessages.initialize(api.getSkin());

            tableModel = new ListTableModel()
            {
                @Override
                public String[] getColumnNames()
                {
                    // fall back to fixed titles when no messages are available
                    String nickTag = "Nick";
                    String noteTag = "Note";
                    if (null != messages)
                    {
                         nickTag = messages.getMessageById(ModeFlags.NICK_LABEL);
                         noteTag = messages.getMessageById(ModeFlags.NOTE_LABEL);
                    }

                    return new String[]{nickTag, noteTag};
                }
            };

            listeners = new LinkedList();
        }
        catch (Exception e)
        {
            // A failure anywhere above is only logged, so fields set after the failing step stay
            // null.
            DebugLog.log("KIRCIgnoreGui not initialized", DebugLog.LogLevel.SEVERE, true);
        }
    }

    /**
     * Initializes the underlaying view controls.
     */
    @Override
    public void initializeView() throws Exception
    {
        super.initializeView();

        // setup our table

        table = ((IgnoreOptionsPanel)view).getTable();
        // Columns stay in fixed order, matching IgnoreEntry.getValue, where column 0 is the nick
        // and column 1 the note.
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(tableModel);
        // Single selection keeps deleteSelected unambiguous: it removes exactly the row from
        // getSelectedRow.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // listen to table selection events

        selectionListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // ignore invalid events
                if (!e.getValueIsAdjusting())
                {
                    // getSelectedRow gives -1 with no selection, which turns off the row-dependent
                    // state.
                    boolean enable = (table.getSelectedRow() != -1);
                    ((IgnoreOptionsPanel)view).setTableItemSelected(enable);
                }
            }
        };

        table.getSelectionModel().addListSelectionListener(selectionListener);
    }

    public void addListener(IgnoreListener listener)
    {
        if (null != listener)
        {
            listeners.add(listener);
            // A new listener gets the current list at once instead of waiting for the next
            // checkActive.
            listener.applyIgnoreList(((IgnoreController)configuration).getIgnoreList());
        }
    }

    public void removeListener(IgnoreListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void dispose()
    {
        // detach the table listener and close the dialog
        ComponentLayout.invokeLater(new Runnable()
                                {
                                        
                                    public void run()
                                    {
                                        table.getSelectionModel().removeListSelectionListener(selectionListener);

                                        if (null != dialog)
                                        {
                                            dialog.dispose();
                                        }
                                    }
                                });

        super.dispose();
    }

    /**
     * Checks if this panel has been activated and informs all listeners of the
     * ignore list currently configured with the GUI.
     */
    @Override
    public void checkActive() throws IllegalStateException
    {
        super.checkActive();
        ListIterator iterator = listeners.listIterator();

        // fold in any changes to our listeners
        while (iterator.hasNext())
        {
            IgnoreListener listener = (IgnoreListener)iterator.next();
            // Every listener gets the same IgnoreList instance that the controller holds.
            listener.applyIgnoreList(((IgnoreController)configuration).getIgnoreList());
        }
    }

    private IgnoreDialog createDialog()
    {
        // Passes the model's dialog, which must be a SkinDialog, and this panel to the new dialog.
        return new IgnoreDialog(api, (SkinDialog)model.getDialog(), this);
    }

    public void show() {
      // The dialog is built once and reused; loadDefaults then runs on each show.
      if (null == dialog) {
        dialog = createDialog();
      }
      dialog.loadDefaults();
    }

    public void deleteSelected()
    {
        int index = table.getSelectedRow();
        tableModel.removeRowAt(index);

        // Once the last row is gone no row can be selected, so the row-dependent state is turned
        // off.
        if (tableModel.isEmpty())
        {
            ((IgnoreOptionsPanel)view).setTableItemSelected(false);
        }
    }

    //SkinStateListener
    public void onActivate()
    {
        // Needs the dialog created by show; both fields are trimmed, so "  bob " is stored as
        // "bob".
        String nick = dialog.getNick().trim();
        String note = dialog.getNote().trim();

        // check mandatory fields

        if (nick.length() == 0)
        {
            // A blank nick such as three spaces trims to empty and adds nothing; the note may be
            // empty.
            return;
        }

        IgnoreEntry row = new IgnoreEntry(nick, note);

        // The row goes only into the table model; the IgnoreList picks it up when the controller's
        // applyEnabled(true) reads the rows.
        tableModel.addRow(row);
    }

    public void onDeactivate()
    {
    }
}
