/*
 * Shows modal Yes/No style confirmation dialogs for deleting items, and an overwrite dialog for
 * transfers, turning button indexes into the ANSWER_ codes. Each dialog is recorded in a shared
 * static list together with a caller-supplied owner object, from just before it is shown until its
 * result has been read. This lets closeDialogs hide every dialog still open for that owner from
 * another thread. The list is guarded by synchronizing on the list itself, and hiding is always
 * posted through SkinUtils.invokeLater.
 */
package qnext.external.services.file.common.gui;

import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.PairEntry;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.text.util.StringUtils;
import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.SkinAPI;

public final class TransferDialogs {

	/**
	 * Length limit handed to StringUtils.truncate for the item name inserted into the delete
	 * confirmation message.
	 */
	private static final int maxItemNameLength = 50;
	
	/**
	 * In the Yes/No/All layouts these values equal the button indexes 0 to 4, which lets
	 * showConfirm return the dialog index unchanged there.
	 */
	public static final int ANSWER_YES = 0;
	public static final int ANSWER_YES_ALL = 1;
	public static final int ANSWER_NO = 2;
	public static final int ANSWER_NO_ALL = 3;
	public static final int ANSWER_CANCEL = 4;
	
	/**
	 * Holds PairEntry(owner, dialog) items; an owner may have several entries, and the same dialog
	 * appears more than once if it is registered twice.
	 */
	private static final LinkedList openDialogs = new LinkedList();
	
	private static final boolean enabled = false;
	
	private static final int showConfirm(BaseAPI api, SkinAPI skinApi, Component owner, Object findOwner, String title, String message, boolean yesNoAll, boolean withCancel, int defaultButton) {

		// Must be called on the Swing event thread; any other thread gets IllegalStateException
		// before a dialog is built.
		if (false == SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Call in not Event Dispatch Thread");
		}
		
		String[] buttonsNames = null;
		
		if (yesNoAll) {
			if (withCancel) {
				buttonsNames = new String[] {
					"IDS_DLG_COMMON_YES",
					"IDS_DLG_COMMON_YES_ALL",
					"IDS_DLG_COMMON_NO",
					"IDS_DLG_COMMON_NO_ALL",
					"IDS_DLG_COMMON_CANCEL" };
			} else {
				buttonsNames = new String[] {
					"IDS_DLG_COMMON_YES",
					"IDS_DLG_COMMON_YES_ALL",
					"IDS_DLG_COMMON_NO",
					"IDS_DLG_COMMON_NO_ALL" };
			}
			
		} else {
			if (withCancel) {
				buttonsNames = new String[] {
					"IDS_DLG_COMMON_YES",
					"IDS_DLG_COMMON_NO",
					"IDS_DLG_COMMON_CANCEL" };
			} else {
				buttonsNames = new String[] {
					"IDS_DLG_COMMON_YES",
					"IDS_DLG_COMMON_NO" };
			}
		}
		
		int index = showDialog(skinApi, owner, findOwner, title, message, buttonsNames, defaultButton);
		
		// With All buttons, a result of -1 becomes ANSWER_CANCEL. For example, without Cancel,
		// pressing the fourth button gives index 3, which is ANSWER_NO_ALL.
		if (yesNoAll) {
			return (-1 == index) ? ANSWER_CANCEL : index;
		}

		// Without All buttons the indexes differ from the constants: 0 is Yes, 1 is No and 2 is
		// Cancel (present only with withCancel). A result of -1, or any other value, also counts
		// as cancel.
		switch (index) {
		case 0: return ANSWER_YES;
		case 1: return ANSWER_NO;
		case 2: return ANSWER_CANCEL;
		}
		return ANSWER_CANCEL;
	}

	private static int showDialog(SkinAPI skinApi, Component owner, Object findOwner, String title, String message, String[] buttons, int defaultButton) {

		CommonDialog dialog = CommonDialog.createCustomDialogFromResource(skinApi, owner, message, title, "Common.Question", buttons, defaultButton);
		
		// Registering before show and unregistering after the result is read keeps the dialog
		// reachable by closeDialogs while it is shown; unregisterDialog also hides it.
		registerDialog(findOwner, dialog);
		
		dialog.show(0);
		int index = dialog.getResult();
		
		unregisterDialog(findOwner, dialog);
		
		return index;
	}
	
	public static final int confirmDelete(BaseAPI api, Component owner, Object findOwner, KPath path, boolean showDialog, boolean yesNoAll) {
		
		// The skin is taken from either ClientAPI or ConfigurationAPI. Any other API type throws
		// IllegalArgumentException, and a null skin field throws NullPointerException before the
		// path is checked.
		SkinAPI skinApi = null;
		if (api instanceof ClientAPI) {
			skinApi = ((ClientAPI)api).skin;
		} else if (api instanceof ConfigurationAPI) {
			skinApi = ((ConfigurationAPI)api).skin;
		} else {
			throw new IllegalArgumentException("Cannot obtain SkinAPI from baseAPI: " + api);
		}
		
		if (null == skinApi) {
			throw new NullPointerException("SkinAPI is null; baseAPI: " + api);
		}
		
		// A null path is logged and answered as No without showing anything.
		if (null == path) {
			DebugLog.logMessage("Invalid path (null) for delete", DebugLog.LogLevel.ERROR, true);
			return ANSWER_NO;
		}

		int answer;
		if (showDialog) {
			Integer wantKey = (path instanceof LocalPath) ? FileSkinStrings.wantToDelLocalKey : FileSkinStrings.wantToDelRemoteKey;
			String itemName = StringUtils.truncate(path.getItemName(), maxItemNameLength, 0);
			// The default button is a No choice: index 3 (No to all) in the Yes/No/All layout,
			// index 1 (No) in the Yes/No layout.
			int defaultButton = yesNoAll ? 3 : 1;
			String message = StringUtils.replace(FileSkinStrings.getStringFromApi(skinApi, wantKey), "%item%", itemName);
			answer = showConfirm(api, skinApi, owner, findOwner, FileSkinStrings.getStringFromApi(skinApi, FileSkinStrings.explorerDelItemsKey), message, yesNoAll, false, defaultButton);

		} else {
			// When no dialog is requested, deletion is approved as Yes to all.
			answer = ANSWER_YES_ALL;
		}
		
		return answer;
	}
	
	public static final int confirmOverwrite(SkinAPI skinApi, KFSTransferPairData data, Object findOwner, Component owner) {
		
		File local = data.getLocalSysFullName().toFile();
		PersistentFile A;
		PersistentFile B;
		
		// A is always the destination side of the transfer and B the source side: for a download A
		// is the local file, and for an upload A is the remote file.
		if (data.isDownload()) {
			A = new PersistentFile(local);
			B = data.getRemotePersistentFile();
			
		} else {
			A = data.getRemotePersistentFile();
			B = new PersistentFile(local);
		}
		
		OverwriteDlg dialog = new OverwriteDlg(skinApi, owner, A, B);
		registerDialog(findOwner, dialog);
		
		dialog.setResumable(false);
		dialog.show(1);
		
		// The answer code comes from OverwriteDlg and is returned unchanged, not mapped to the
		// ANSWER_ constants.
		int answer = dialog.getAnswerCode();
		
		unregisterDialog(findOwner, dialog);
		
		return answer;
	}
	
	/**
	 * Matching entries are only hidden, not removed; each one stays in openDialogs until the
	 * method that showed it calls unregisterDialog. The scan runs later through
	 * SkinUtils.invokeLater, so dialogs registered before it runs are also reached.
	 */
	public static void closeDialogs(final Object findOwner) {

		SkinUtils.invokeLater(new Runnable() {

			public void run() {
				
				synchronized (openDialogs) {
					
					for (Iterator iterator = openDialogs.iterator(); iterator.hasNext();) {
						PairEntry entry = (PairEntry) iterator.next();
						Object key = entry.getKey();
						if (key.equals(findOwner)) {
							Object value = entry.getValue();
							hideDialog(value);
						}
					}
				}
			}
			
		});

	}
	
	private static void registerDialog(Object findOwner, Object dialog) {
		
		synchronized (openDialogs) {
			PairEntry entry = new PairEntry(findOwner, dialog);
			openDialogs.add(entry);
		}
	}
	
	/**
	 * CommonDialog is only hidden, while OverwriteDlg is hidden and disposed. The catch covers
	 * RuntimeExceptions that come out of the SkinUtils.invokeLater call itself.
	 */
	private static void hideDialog(final Object dialog) {

		try {
			SkinUtils.invokeLater(new Runnable() {

				public void run() {
					if (dialog instanceof CommonDialog) {
						((CommonDialog)dialog).hide();
					} else if (dialog instanceof OverwriteDlg) {
						OverwriteDlg overwriteDlg = (OverwriteDlg)dialog;
						overwriteDlg.hide();
						overwriteDlg.dispose();
					} else {
						throw new IllegalArgumentException("Invalid dialog instance: " + dialog);
					}
				}
				
			});

		} catch (RuntimeException e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR);
		}
	}
	
	/**
	 * With a null dialog, every entry for the owner is removed and hidden; otherwise only entries
	 * equal to that dialog are. A null owner throws NullPointerException. A warning is logged when
	 * a given dialog matched no entry, or more than one; for example, a dialog registered twice
	 * gives removed = 2.
	 */
	private static void unregisterDialog(Object findOwner, Object dialog) {
		
		if (null == findOwner) {
			throw new NullPointerException("Invalid holder");
		}
		
		synchronized (openDialogs) {
			
			int removed = 0;
			
			for (Iterator iterator = openDialogs.iterator(); iterator.hasNext();) {
				PairEntry entry = (PairEntry) iterator.next();
				
				Object key = entry.getKey();
				if (key.equals(findOwner)) {
					Object value = entry.getValue();
					
					if ((null == dialog) || value.equals(dialog)) {
						removed++;
						iterator.remove();
						hideDialog(value);
					} else {
						continue;
					}
				}
			}
			
			if (null != dialog) {
				if (0 >= removed) {
					DebugLog.logMessage("Dialog is already removed: " + dialog, DebugLog.LogLevel.WARNING, false);

				} else if (1 < removed) {
					DebugLog.logMessage("There are " + removed + " removed dialogs: " + dialog, DebugLog.LogLevel.WARNING, false);
				}
			}
		}
	}
}
