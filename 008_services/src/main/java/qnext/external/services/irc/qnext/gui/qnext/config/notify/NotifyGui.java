/*
 * Builds the notify options panel, a single-selection table of NotifyEntry rows with an edit
 * dialog for adding and changing entries. It also hands the controller's settings to registered
 * NotifyConfigListeners. The add, edit and delete actions arrive through the ListEditDeleteButtons
 * callback or a double-click. addEntry and editEntry open the dialog and record in selectedEntry
 * which entry is being edited, and onActivate then commits the dialog values back to the table
 * model. initializeView must run before the table handlers are used, since it assigns table.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.edit.NotifyEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.ListTableModel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListEditDeleteButtons;
import qnext.external.services.irc.qnext.gui.qnext.options.NotifyOptionsPanel;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;

public class NotifyGui 
	extends AbstractIrcConfigPanel implements NotifyListActions, SkinStateListener {

	private NotifyEditDialog editDialog;
	/**
	 * Null means the dialog is adding a new entry; otherwise this is the row being replaced.
	 */
	private NotifyEntry selectedEntry;
	private MouseAdapter tableMouseListener;
	private ListSelectionListener tableSelectionListener;
	
	private ListTableModel tableModel;
	private InstanceTable table;
	
	private List<NotifyConfigListener> listeners;
	
	public NotifyGui(SkinAPI api) {
		super(api);
		
		try {
	        // If anything in this block throws, the remaining fields, listeners included, stay
	        // null and the failure is logged as fatal.
	        this.view = new NotifyOptionsPanel();
	        this.model = this.view.getContext();
	        model.setSkinApi(api);
            ApplicationActionHandler listener = new ListEditDeleteButtons();
            listener.setOwner( this );
	        this.model.setCallback(listener);
	        final IrcMessages messages = IrcMessages.initialize( api.getSkin() );
	        
	        tableModel = new ListTableModel() {
				@Override
				public String[] getColumnNames() {
					// Fallback headers used when IrcMessages returned no instance.
					String nick = "Nick";
					String note = "Note";
					if(null != messages) {
						nick = messages.getMessageById(ModeFlags.NICK_HEADER);
						note = messages.getMessageById(ModeFlags.NOTE_HEADER);
					}
					return new String[] {  nick, note };
				}
			};
			this.listeners = new LinkedList<NotifyConfigListener>();
    	} catch(Exception e) {
            DebugLog.logMessage( "KIRCNotifyGui not initialized", LogLevel.FATAL, true );
        }
	}
	
	@Override
	public void initializeView() throws Exception {
		super.initializeView();
		
		table = ((NotifyOptionsPanel)view).getTable();
		table.getTableHeader().setReorderingAllowed( false );
		table.setModel(tableModel);

		// Single selection lets edit and delete act on the one row reported by getSelectedRow.
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		tableMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click opens the edit dialog only while the table is enabled.
				if (e.getClickCount() == 2 && table.isEnabled())
					editEntry();
			}
		};
		
		tableSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waits for the last event of a selection change, then marks an item as selected
				// only when some row is chosen (getSelectedRow is -1 when none is).
				if( false == e.getValueIsAdjusting() ) {
					boolean itemSelected = table.getSelectedRow() != -1;
					((NotifyOptionsPanel)view).setTableItemSelected(itemSelected);
				}
			}
		};
		
		table.getSelectionModel().addListSelectionListener(tableSelectionListener);
		table.addMouseListener(tableMouseListener);
	}
	
	@Override
	public void dispose() {
		// Listener removal and dialog disposal are queued through ComponentLayout.invokeLater,
		// while super.dispose runs at once.
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				table.getSelectionModel().removeListSelectionListener(tableSelectionListener);
				table.removeMouseListener(tableMouseListener);
				if( null != editDialog ) {
					editDialog.dispose();
				}
			}
		});
		super.dispose();
	}

	@Override
	public void checkActive() throws IllegalStateException {
		super.checkActive();
		// Pushes the controller's single settings object to every registered listener.
		for(NotifyConfigListener listener : listeners ) {
			listener.applyConfig(((NotifyController)configuration).getSettings());
		}
	}
	
	public void addListener(NotifyConfigListener listener) {
		if( listener != null ) {
			listeners.add(listener);
			// A new listener gets the current settings at once, not only on the next checkActive;
			// a null listener is ignored.
			listener.applyConfig(((NotifyController)configuration).getSettings());
		}
	}
	
	public void removeListener(NotifyConfigListener listener) {
		listeners.remove(listener);
	}
	
	private NotifyEditDialog createEditDialog() {
		return new NotifyEditDialog(api, (SkinDialog)model.getSkinFrame(), this );
	}
	
	public void addEntry() {
		// The dialog is created on first use and reused for later adds and edits.
		if( null == editDialog ) {
        	editDialog = createEditDialog();
        }
        // Clearing selectedEntry makes onActivate append a row instead of replacing one.
        selectedEntry = null;
        editDialog.resetValues();
	}

	
	public void editEntry() {
		if(null == editDialog) {
			editDialog = createEditDialog();
		}
        int selectedRow = table.getSelectedRow();
        
        // The row object itself is kept so that onActivate can look up its index again later.
        selectedEntry = (NotifyEntry) tableModel.getRow( selectedRow );
        if (selectedEntry != null) {
            editDialog.loadFromEntry(selectedEntry);
        }
	}

	public void deleteEntry() {
		int selectedRow = table.getSelectedRow();
		
		tableModel.removeRowAt( selectedRow );
		// Once the table is empty, the panel is told that no item is selected.
		if( tableModel.isEmpty() ) {
			((NotifyOptionsPanel)view).setTableItemSelected( false );
		}
	}

	public void onActivate() {
		// Needs editDialog, which only addEntry or editEntry creates. Both text fields are
		// trimmed, so a nick typed as "  bob " is stored as "bob", and a nick of only spaces
		// counts as blank.
		String eNick = editDialog.getNick().trim();
		String eNote = editDialog.getNote().trim();
		
        boolean eSoundOn = editDialog.isSoundOnline();
        boolean eSoundOff = editDialog.isSoundOffline();
        boolean eWho = editDialog.isPerformWhois();
        
        // A blank nick is dropped without notice, and selectedEntry is kept.
        if (eNick.length() == 0)
            return;

        NotifyEntry newEntry = new NotifyEntry( eNick, eNote, eSoundOn, eSoundOff, eWho );
        if (null == selectedEntry) {
	        tableModel.addRow(newEntry);
	    } else {			
	    	// A new object replaces the old entry at its current index rather than the entry being
	    	// edited in place.
	    	int iSelectedRow = tableModel.indexOfRow( selectedEntry );
	        tableModel.setRow(newEntry, iSelectedRow);
        }
        // Reset so that the next commit does not overwrite the same row.
        selectedEntry = null;
	}

	public void onDeactivate() {
		// Deactivation forgets the entry being edited, so a later commit cannot replace it.
		selectedEntry = null;
	}
}
