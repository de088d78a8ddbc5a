/*
 * Wraps a FileChooser in a skinned chooser dialog and offers static helpers that build it, show it
 * and tear it down. The constructors set the chooser's title, button text, start location,
 * selection mode, hidden-file handling, filters and preset name. confirmed() intercepts the OK
 * action: it opens a lone selected folder, or runs an optional validator before accepting. A
 * class-wide lastDirectory records where the last accepted selection was made and becomes the
 * start location for later dialogs that pass no location. Blocking helpers create the dialog, show
 * it, then read the result and dispose it; listener helpers do the same work through
 * Toolbox.invokeLater and return at once.
 */
package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.ExistingOnlyFileValidator;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.IFileValidator;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class FileChooserDialog extends BasicChooserDialog {

	/**
	 * Embedded chooser; it reports OK actions back to this dialog, as registered in the
	 * constructor, and is disposed together with it.
	 */
	private final FileChooser chooser;
	/**
	 * Optional; while null, any selection that is not a single folder is accepted.
	 */
	private IFileValidator validator;

	/**
	 * The chooser location at the most recent confirmed selection, starting with
	 * the computer's default directory.
	 */
	private static File lastDirectory;
	static {
		// Falls back to new File("") when no default directory is known, so the first dialogs
		// still get a non-null start location.
		lastDirectory = PathUtils.getDefaultDirectory();
		if (null == lastDirectory) {
			lastDirectory = new File("");
		}
	}

	public FileChooserDialog(SkinAPI skinAPI, JFrame parent, String title, String okButtonText, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], String selectedFileName) {
		// The cast picks the Component constructor below; the JFrame is simply the base component.
		this(skinAPI, (Component) parent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName);
	}

	public FileChooserDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, FileFilter filter[], String selectedFileName) {
		// The hiding flag is the negation of FileUtils' show-hidden setting, so hidden files stay
		// hidden unless that setting is on.
		this(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, selectedFileName);
	}

	public FileChooserDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[],
			String selectedFileName) {
		super(skinAPI, baseComponent);

		/* Set up the chooser */
		chooser = new FileChooser(skinAPI);
		// Routes the chooser's OK action to confirmed() below.
		chooser.setConfirmationListener(this);

		// A null title uses the localized default; a null OK text keeps whatever button text the
		// base dialog set.
		setTitle(null == title ? CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_TITLE_DEFAULT") : title);
		if (null != okButtonText) {
			setOkButtonText(okButtonText);
		}
		// A null location starts at lastDirectory, which every instance shares.
		chooser.setLocation(null == location ? lastDirectory : location);
		chooser.setMultiSelectionEnabled(multiSelectionEnabled);
		chooser.setFileHidingEnabled(fileHidingEnabled);
		// A null filter array is replaced by a one-element array holding the all-files filter.
		chooser.setFilters(null == filter ? new FileFilter[] { FileChooser.getAllFilesFileFilter(skinAPI) } : filter);
		chooser.setSelectedFileName(selectedFileName);
	}

	public FileChooser getChooser() {
		return chooser;
	}

	@Override
	public void dispose() {
		// The chooser is disposed before the base dialog.
		chooser.dispose();
		super.dispose();
	}

	public void setValidator(IFileValidator validator) {
		this.validator = validator;
	}

	public IFileValidator getValidator() {
		return validator;
	}

	//checks whether the selection is actually acceptable
	@Override
	public void confirmed() {
		File[] files = chooser.getSelectedFiles();
		// A null selection does nothing, and the dialog stays open.
		if (null != files) {
			/* In case the contents of a single selected folder is desired */
			if ((1 == files.length) && PathUtils.isTraversable(files[0])) {
				chooser.setLocation(files[0]);
			} else if ((null == validator) || validator.areValid(files)) {
				// Recorded before the base confirmation so that the next dialog with a null
				// location opens here.
				lastDirectory = getChooser().getLocation();
				super.confirmed();
			} else {
				// A rejected selection keeps the dialog open and shows the validator's own
				// message.
				CommonDialog.showErrorDialog(getSkinAPI(), getSkinDialog(), null, validator.getErrorMessage(getSkinAPI()), 1);
			}
		}
	}

	@Override
	protected SkinDialog prepareShowable() {
		SkinDialog dialog = super.prepareShowable();
		// Refresh is switched on and the listing loaded just before showing, but only while
		// refresh is off; later shows then skip the reload.
		if (chooser.isRefreshEnabled() != true) {
			chooser.setRefreshEnabled(true);
			chooser.refresh();
		}
		return dialog;
	}

	public static File[] showCustomDialog(SkinAPI skinAPI, JFrame parent, String title, String okButtonText, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled,
			FileFilter filter[], String selectedFileName) {
		// JFrame convenience overload; it passes a fixed show mode of 1 and no validator.
		return showCustomDialog(skinAPI, parent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName, 1);
	}

	public static File[] showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, FileFilter filter[],
			String selectedFileName, int showMode) {
		// No validator; hidden-file handling comes from the overload below.
		return showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, filter, null, selectedFileName, showMode);
	}

	public static File[] showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, FileFilter filter[],
			IFileValidator validator, String selectedFileName, int showMode) {
		// Hidden-file handling follows FileUtils' show-hidden setting, negated.
		return showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, validator, selectedFileName, showMode);
	}

	public static File[] showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled,
			FileFilter filter[], String selectedFileName, int showMode) {
		// Same as the full blocking overload, but with no validator.
		return showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, null, selectedFileName, showMode);
	}

	public static File[] showCustomDialog(final SkinAPI skinAPI, final Component baseComponent, final String title, final String okButtonText, final File location, final boolean multiSelectionEnabled,
			final boolean fileHidingEnabled, final FileFilter[] filter, final IFileValidator validator, final String selectedFileName, final int showMode) {
		// One-element arrays let the anonymous Runnables hand their results back to this method.
		final FileChooserDialog[] dialogHolder = new FileChooserDialog[] { null };
		// dialogHolder[0] is dereferenced right after this call, so the Runnable must have run by
		// the time Toolbox.invokeAndWait returns.
		Toolbox.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				dialogHolder[0] = new FileChooserDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName);
				dialogHolder[0].setValidator(validator);
			}
		});
		// The result is read only after show returns.
		dialogHolder[0].show(showMode);
		final File[][] files = new File[][] { null };
		Toolbox.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// Null when cancelled, otherwise the chooser's selection; the dialog is disposed
				// in both cases.
				files[0] = ((dialogHolder[0].isConfirmed()) ? (dialogHolder[0].getChooser().getSelectedFiles()) : null);
				dialogHolder[0].dispose();
			}
		});
		return files[0];
	}

	public static void showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, FileFilter filter[],
			String selectedFileName, int showMode, final IHideListener listener) {
		// Listener variant with no validator.
		showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, filter, null, selectedFileName, showMode, listener);
	}

	public static void showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, FileFilter filter[],
			IFileValidator validator, String selectedFileName, int showMode, final IHideListener listener) {
		// Listener variant whose hidden-file handling comes from FileUtils' setting.
		showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, validator, selectedFileName, showMode, listener);
	}

	public static void showCustomDialog(SkinAPI skinAPI, Component baseComponent, String title, String okButtonText, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled,
			FileFilter filter[], String selectedFileName, int showMode, final IHideListener listener) {
		// Listener variant with explicit hidden-file handling and no validator.
		showCustomDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, null, selectedFileName, showMode, listener);
	}

	public static void showCustomDialog(final SkinAPI skinAPI, final Component baseComponent, final String title, final String okButtonText, final File location, final boolean multiSelectionEnabled,
			final boolean fileHidingEnabled, final FileFilter[] filter, final IFileValidator validator, final String selectedFileName, final int showMode, final IHideListener listener) {
		// Non-blocking: construction and showing happen inside the Runnable, so this method
		// returns before the dialog exists. The caller learns the outcome only through the
		// listener, and this code never disposes the dialog itself.
		Toolbox.invokeLater(new Runnable() {
			@Override
			public void run() {
				FileChooserDialog dialog = new FileChooserDialog(skinAPI, baseComponent, title, okButtonText, location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName);
				dialog.setValidator(validator);
				dialog.show(showMode, new BasicSkinDialog.AutoDisposeHideListener(listener));
			}
		});
	}

	public static File[] showOpenDialog(SkinAPI skinAPI, JFrame parent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[]) {
		// Passes show mode 1 for the JFrame overload.
		return showOpenDialog(skinAPI, parent, location, multiSelectionEnabled, fileHidingEnabled, filter, 1);
	}

	public static File[] showOpenDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, FileFilter filter[], int showMode) {
		return showOpenDialog(skinAPI, baseComponent, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, showMode);
	}

	public static File[] showOpenDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], int showMode) {
		// Open dialogs always use the existing-only validator and no preset file name, with
		// localized title and button text.
		return showCustomDialog(skinAPI, baseComponent, CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_TITLE_OPEN"), CommonResourceLoader.getString(skinAPI,
				"IDS_FILE_CHOOSER_DIALOG_OPEN_BUTTON"), location, multiSelectionEnabled, fileHidingEnabled, filter, ExistingOnlyFileValidator.getInstance(), null, showMode);
	}

	public static void showOpenDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, FileFilter filter[], int showMode, final IHideListener listener) {
		showOpenDialog(skinAPI, baseComponent, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, showMode, listener);
	}

	public static void showOpenDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], int showMode,
			final IHideListener listener) {
		// Same set-up as the blocking open dialog, but the result goes to the listener.
		showCustomDialog(skinAPI, baseComponent, CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_TITLE_OPEN"), CommonResourceLoader.getString(skinAPI,
				"IDS_FILE_CHOOSER_DIALOG_OPEN_BUTTON"), location, multiSelectionEnabled, fileHidingEnabled, filter, ExistingOnlyFileValidator.getInstance(), null, showMode, listener);
	}

	public static File[] showSaveDialog(SkinAPI skinAPI, JFrame parent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], String selectedFileName) {
		// Passes show mode 1 for the JFrame overload.
		return showSaveDialog(skinAPI, parent, location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName, 1);
	}

	public static File[] showSaveDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, FileFilter filter[], String selectedFileName, int showMode) {
		return showSaveDialog(skinAPI, baseComponent, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, selectedFileName, showMode);
	}

	public static File[] showSaveDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], String selectedFileName,
			int showMode) {
		// Save dialogs keep the preset file name and pass no validator, because this overload
		// forwards null for it.
		return showCustomDialog(skinAPI, baseComponent, CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_TITLE_SAVE"), CommonResourceLoader.getString(skinAPI,
				"IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"), location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName, showMode);
	}

	public static void showSaveDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, FileFilter filter[], String selectedFileName, int showMode,
			final IHideListener listener) {
		showSaveDialog(skinAPI, baseComponent, location, multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filter, selectedFileName, showMode, listener);
	}

	public static void showSaveDialog(SkinAPI skinAPI, Component baseComponent, File location, boolean multiSelectionEnabled, boolean fileHidingEnabled, FileFilter filter[], String selectedFileName,
			int showMode, final IHideListener listener) {
		// Listener counterpart of the save dialog; it also passes no validator.
		showCustomDialog(skinAPI, baseComponent, CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_TITLE_SAVE"), CommonResourceLoader.getString(skinAPI, "IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"),
				location, multiSelectionEnabled, fileHidingEnabled, filter, selectedFileName, showMode, listener);
	}

	@Override
	protected Dimension getDefaultSize() {
		// Looked up under the FileChooserDialog resource key, with 400 and 200 passed as the width
		// and height arguments.
		return CommonResourceLoader.getDimension(getSkinAPI(), "FileChooserDialog", 400, 200);
	}

	@Override
	protected void initGUI() {
		super.initGUI();
		// OK is enabled as soon as the base GUI is built, before anything is selected; confirmed()
		// then handles whatever getSelectedFiles returns, including null.
		getOkBtn().setEnabled(true);
	}

	@Override
	protected BasicChooser getBasicChooser() {
		// Hands the embedded chooser to the base dialog.
		return chooser;
	}
}
