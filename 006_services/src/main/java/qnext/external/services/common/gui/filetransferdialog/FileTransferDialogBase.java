/*
 * Shared setup and behaviour of the skinned transfer dialog. The constructor takes the skin's
 * view, builds the table model and asks the subclass for its button mask, and init then wires the
 * listener, table, header and buttons. Selection changes recompute the button states. Hiding the
 * dialog reports finished rows to the listener and drops them from the model.
 */
package qnext.external.services.common.gui.filetransferdialog;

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

import qnext.external.services.common.gui.filetransferdialog.listeners.HeaderListener;
import qnext.external.services.common.gui.filetransferdialog.listeners.TableListener;
import qnext.external.services.common.gui.filetransferdialog.transfers.FileTransferTableModel;
import qnext.external.services.common.gui.filetransferdialog.view.FileTransferView;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinPanelParams;

public abstract class FileTransferDialogBase extends SkinDialogBase
		implements ComponentListener, FileTransferHooks {

	/**
	 * Eight button slots; each true entry gets enableZeroSizeAdjust in init, and subclasses also
	 * use entries as visibility flags.
	 */
	protected boolean buttonMask[] = new boolean[8];
	protected FileTransferListener listener;
	protected HeaderListener headerListener;
	protected TableListener tableListener;
	protected FileTransferView dialogPanel;
	protected FileTransferTableModel model;

	public FileTransferDialogBase(SkinPanelParams params) throws SkinException {
		super(params);

		dialogPanel = (FileTransferView) getSkinHolder();
		createModel(params);
		// This call runs before any subclass constructor body or field initializer, so overrides
		// should only write buttonMask.
		initButtonMask();
	}

	protected void createModel(SkinPanelParams params) {
		model = new FileTransferTableModel(params.getSkinApi());
	}
	protected abstract void initButtonMask();
	protected abstract void initButtons();

	public void componentResized(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent ev) {}
	public void componentHidden(ComponentEvent ev) {
		// Finished rows' ids are gathered before removeFinished deletes them and are reported with
		// selected set to false. An empty result skips that callback, but onDialogHidden is still
		// sent whenever a listener is set.
		long[] ids = model.getEligibleIds();
		if (null != listener && null != ids && 0 < ids.length) {
			listener.onRemove(ids, false);
		}
		model.removeFinished();
		
		if(null != listener) {
			listener.onDialogHidden();
		}
	}

	/**
	 * The mask is applied before the buttons are set up, and initButtons sees the stored listener
	 * and model. setTable and onSelectionChanged run last, so renderers are installed and the
	 * buttons match the current selection. Always returns true.
	 */
	public boolean init(FileTransferListener listener) {
		// remember listener:
		this.listener = listener;

		// get notification:
		this.addComponentListener(this);

		// apply button mask:
		applyButtonMask();

		// create table controller:
		dialogPanel.setTableModel(model);
		// the rows' icon index 0: the skin's file icon
		Vector icons = new Vector();
		// The model's icon list holds only the skin's file icon, at index 0.
		icons.add(dialogPanel.getIcon());
		model.setIcons(icons);
		
		// The model's columns are the transfer row's column set (FileTransferRow.createColumns).

		// listen to header and table events:
		JTableHeader header = dialogPanel.getFilesTable().getTableHeader();
		header.setReorderingAllowed(true);
		headerListener = new HeaderListener(this);
		tableListener = new TableListener(this);
		header.getColumnModel().addColumnModelListener(headerListener);
		header.addMouseListener(headerListener);
		dialogPanel.getFilesTable().addComponentListener(tableListener);
		dialogPanel.getFilesTable().addKeyListener(tableListener);
		dialogPanel.getFilesTable().addMouseListener(tableListener);
		dialogPanel.getFilesTable().addMouseMotionListener(tableListener);
		dialogPanel.getFilesTable().addMouseWheelListener(tableListener);
		dialogPanel.getFilesTable().getSelectionModel().addListSelectionListener(tableListener);

		// initialize buttons:
		initButtons();

		// close:
		dialogPanel.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding fires componentHidden, which reports and removes finished rows.
				setVisible(false);
			}
		});

		// finish up:
		dialogPanel.getFilesTable().setRowSelectionAllowed(true);
		dialogPanel.getFilesTable().setColumnSelectionAllowed(false);
		dialogPanel.getFilesTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		model.setTable(dialogPanel.getFilesTable());
		onSelectionChanged();

		return true;
	}

	/**
	 * Updates the button states from the current selection.
	 */
	public void onSelectionChanged() {
		JTable table = dialogPanel.getFilesTable();
		int count = table.getSelectedRowCount();
		// View needs exactly one selected row that passes the model's allComplete check, and
		// accept is never enabled here.
		boolean one = (1 == count);
		boolean containsComplete = one && model.allComplete(table.getSelectedRows());
		dialogPanel.getViewButton().setEnabled(containsComplete);
		dialogPanel.getRemoveButton().setEnabled(count > 0);
		dialogPanel.getAcceptButton().setEnabled(false);
	}

	private int destroyState = 0;
	@Override
	public void destroy() {
		// The first call sets the state to 1 under the lock and tears down, and a call that then
		// sees 1 returns at once.
		if (0 == destroyState) {
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1; // begin
				}
			}
		} else if (1 == destroyState) { return; } // destroy is in progress
		// Unregistering before setVisible(false) keeps this hide from reaching componentHidden, so
		// destroy sends no removal or hidden callbacks.
		removeComponentListener(this);
		setVisible(false);
		super.destroy();
	}

	private void applyButtonMask() {
		for(int i = 0; i < buttonMask.length; ++i) {
			if(buttonMask[i]) {
				dialogPanel.enableZeroSizeAdjust(i);
			}
		}
	}

	public FileTransferTableModel getModel() {
		return model;
	}

	public void onShow() {}
	public void onHide() {}
	public void onResize() {}
	public void onMove() {}
	public void onFocus() {}
	public void onClose() {}
	public void onOpen() {}
	public void onEnable() {}
	public void onDisable() {}

	/**
	 * The view button doubles as the transfer button.
	 */
	public AbstractButton getTransferButton() {
		return dialogPanel.getViewButton();
	}

	public JTable getTable() {
		return dialogPanel.getFilesTable();
	}

	public JTableHeader getTableHeader2() {
		return getTable().getTableHeader();
	}
}
