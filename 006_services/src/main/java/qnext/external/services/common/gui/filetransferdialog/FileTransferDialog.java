/*
 * Configures the shared transfer dialog for one button layout. Remove, pause and view are shown
 * and explore is hidden, and the buttons pass the selected rows' ids to the listener. Pause is
 * enabled only while every selected transfer can be cancelled.
 */
package qnext.external.services.common.gui.filetransferdialog;

import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import qnext.external.services.common.gui.skin.SkinPanelParams;

public class FileTransferDialog extends FileTransferDialogBase {
	// packing types:
	public static final int
			ALL = 0,
			FILE_TRANSFER = 1,
			PHOTO_SHARING = 2;

	public FileTransferDialog(SkinPanelParams params) throws SkinException {
		super(params);
	}

	/**
	 * For the photo-sharing type, the second column is removed from the view's column model only,
	 * so the table model keeps its data and its column indexes.
	 */
	public boolean jbInit(FileTransferListener listener, int packType) {
		boolean success = super.init(listener);
		if(PHOTO_SHARING == packType) {
			TableColumn column = dialogPanel.getFilesTable().getColumnModel().getColumn(1);
			dialogPanel.getFilesTable().removeColumn(column);
		}
		return success;
	}
	
	@Override
	protected void initButtonMask() {
		// Entries 0 to 7 are the base's button slots, and entry 6 keeps its default of false.
		buttonMask[ALL] = false;
		buttonMask[FILE_TRANSFER] = false;
		buttonMask[PHOTO_SHARING] = true;
		
		buttonMask[4] = true;
		buttonMask[5] = false;
		buttonMask[3] = true;
		buttonMask[7] = false;
	}

	@Override
	protected void initButtons() {
		dialogPanel.getRemoveButton().setVisible(buttonMask[2]);
		dialogPanel.getRemoveButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ids are read before removeRowsByIndex, since the selected indexes name other
				// rows once deletion starts. Selected is passed as true here, while the base's
				// hide path passes false.
				JTable table = dialogPanel.getFilesTable();
				long[] rows = getModel().getRowIds(table.getSelectedRows());
				if (null != listener && null != rows && 0 < rows.length) {
					listener.onRemove(rows, true);
				}
				getModel().removeRowsByIndex(table.getSelectedRows());
				// Keeps a selection on the top row while any rows remain.
				if (0 < getModel().getRowCount()) table.addRowSelectionInterval(0, 0);
			}
		});
		dialogPanel.getPauseButton().setVisible(buttonMask[3]);
		dialogPanel.getPauseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long[] rows = getModel().getRowIds(dialogPanel.getFilesTable().getSelectedRows());
				if (null != listener && null != rows && 0 < rows.length) {
					listener.onPause(rows);
				}
			}
		});
		dialogPanel.getViewButton().setVisible(buttonMask[4]);
		dialogPanel.getViewButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long[] rows = getModel().getRowIds(dialogPanel.getFilesTable().getSelectedRows());
				if (null != listener && null != rows && 0 < rows.length) {
					listener.onView(rows);
				}
			}
		});
		// Explore only gets its visibility set and has no action.
		dialogPanel.getExploreButton().setVisible(buttonMask[5]);
	}

	@Override
	public void onSelectionChanged() {
		super.onSelectionChanged();

		JTable table = dialogPanel.getFilesTable();
		// An empty selection yields false, and setEnabled runs only when the state changes.
		boolean allCancellable = getModel().allCancellable(table.getSelectedRows());
		if(allCancellable != dialogPanel.getPauseButton().isEnabled()) {
			dialogPanel.getPauseButton().setEnabled(allCancellable);
		}
	}
}
