package com.zalrelix.common.dialog.choosers.folder;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * This class defines a dialog box with a "FolderChooser" as its chooser. This class adds
 * some convenient static <code>showDialog</code> methods to get a directory without the
 * need to create an instance.
 */
public class FolderChooserDialog extends BasicChooserDialog {

	/**
	 * Shared by every instance and static call: a confirmed dialog overwrites it, and any later
	 * dialog opened without a selection starts from that last confirmed choice.
	 */
	private static File[] defaultFolders = {PathUtils.getDefaultDirectory()};

	private final FolderChooser chooser;


	/**
	 * File-aware constructor. Please check the constructor taking a Component to see
	 * a description of the parameters.
	 */
	public FolderChooserDialog(SkinAPI skinAPI, JFrame parent, File root, boolean rootVisible,
							   boolean showHiddens, boolean includeFiles, boolean multiSelection,
							   File[] selection, boolean includeSpecialFolders) {
		// The cast to Component picks the nine-argument constructor, whose showHiddens flag this
		// constructor passes through unchanged.
		this(skinAPI, (Component) parent, root, rootVisible, showHiddens, includeFiles,
			 multiSelection, selection, includeSpecialFolders);
	}


	/**
	 * This constructor defaults to the system's showHiddenFiles setting.
	 *
	 * @param skinAPI						The API
	 * @param parent                        parent component. A modal dialog is either
	 *                                      centered above that parent component or if no parent component
	 *                                      is provided above an invisible component centered behind the center
	 *                                      of the graphics device the application is running on.
	 * @param root                          root of folder tree in the dialog. If <code>null</code>, an empty chooser is opened.
	 * @param rootVisible                   whether the <code>root</code> folder is
	 *                                      shown in the tree
	 * @param includeFiles                  whether to display files in the tree
	 * @param multiSelection                whether the tree allows multiple folder
	 *                                      selection
	 * @param selection                     the selected folders, which should be
	 *                                      inside <code>root</code>
	 * @param includeSpecialFolders         whether special folders can be selected
	 *                                      in the tree
	 */
	public FolderChooserDialog(SkinAPI skinAPI, Component parent, File root, boolean rootVisible,
							   boolean includeFiles, boolean multiSelection, File[] selection,
							   boolean includeSpecialFolders) {
		// The flag is inverted: the constructor's showHiddens is the opposite of
		// FileUtils.getShowHiddenFiles(). The same inversion appears in the other overloads that
		// default it.
		this(skinAPI, parent, root, rootVisible, !FileUtils.getShowHiddenFiles(), includeFiles,
			 multiSelection, selection, includeSpecialFolders);
	}


	/**
	 * Creates a folder chooser dialog.
	 *
	 * @param skinAPI						The API
	 * @param parent                        parent component. A modal dialog is either
	 *                                      centered above that parent component or if no parent component
	 *                                      is provided above an invisible component centered behind the center
	 *                                      of the graphics device the application is running on.
	 * @param root                          root of folder tree in the dialog. If <code>null</code>, an empty chooser is opened.
	 * @param rootVisible                   whether the <code>root</code> folder is
	 *                                      shown in the tree
	 * @param showHiddens                   whether the chooser should allow
	 *                                      hidden directories to be selected
	 * @param showFiles                     whether files should be listed
	 * @param multiSelection                whether the tree allows multiple folder
	 *                                      selection
	 * @param selection                     the selected folders, which should be
	 *                                      inside <code>root</code>
	 * @param userSpecialFolders            whether special folders can be selected
	 *                                      in the tree
	 */
	public FolderChooserDialog(SkinAPI skinAPI, Component parent, File root, boolean rootVisible,
							   boolean showHiddens, boolean showFiles, boolean multiSelection,
							   File[] selection, boolean userSpecialFolders) {
		super(skinAPI, parent);

		chooser = new FolderChooser(skinAPI);
		// The chooser reports confirmation to this dialog, so confirmed() below runs and records
		// the selection.
		chooser.setConfirmationListener(this);
		chooser.setRootFolder(root, showHiddens, showFiles);
		chooser.setRootVisible(rootVisible);
		chooser.setMultiSelectionEnabled(multiSelection);
		chooser.setChoosingSpecialFoldersAllowed(userSpecialFolders);
		// A null selection falls back to the shared defaultFolders from the last confirmation, or
		// the default directory if none has been confirmed yet.
		chooser.setSelectedFolders(selection == null ? defaultFolders : selection);
	}


	@Override
	public void confirmed() {
		// store the current selection
		defaultFolders = chooser.getSelectedFolders();
		// The selection is stored before super.confirmed(), so the shared default is already
		// updated by the time the superclass runs.
		super.confirmed();
	}


	public FolderChooser getChooser() {
		return chooser;
	}


	@Override
	public void dispose() {
		// The chooser is disposed before the dialog itself.
		chooser.dispose();
		super.dispose();
	}


	/**
	 * Modal convenience method.
	 *
	 * Creates a folder chooser and shows it. The chosen folder is returned.
	 *
	 * @return the chosen folder or <code>null</code> if no folder was chosen.
	 */
	public static File showDialog(SkinAPI skinAPI, JFrame parent) {
		return showDialog(skinAPI, parent, null);
	}


	/**
	 * Modal convenience method.
	 *
	 * Creates a folder chooser and shows it. The chosen folder is returned.
	 *
	 * @param root                          the directory to initially select in
	 *                                      the dialog
	 * @return the chosen folder or <code>null</code> if no folder was chosen.
	 */
	public static File showDialog(SkinAPI skinAPI, JFrame parent, File root) {
		// Single-folder, non-modal-tree shortcut: a null root, root hidden, hidden folders not
		// shown, files not listed, single selection, no special folders, mode 1.
		File[] folders = showDialog(skinAPI, parent, null, false, false, false, false,
								   root == null ? null : new File[] {root}, false);
		// Only the first chosen folder is returned; with single selection there is at most one.
		return folders == null ? null : folders[0];
	}


	/**
	 * File-aware dialog method. Please check the showDialog method taking a Component
	 * to see a description of the parameters.
	 */
	public static File[] showDialog(SkinAPI skinAPI, JFrame parent, File root, boolean rootVisible,
									boolean showHiddens, boolean includeFiles, boolean multiSelection,
									File[] selection, boolean userSpecialFolders) {
		// Mode 1 is the mode both JFrame overloads use.
		return showDialog(skinAPI, parent, root, rootVisible, showHiddens, includeFiles, multiSelection,
						  selection, userSpecialFolders, 1);
	}


	/**
	 * Creates a folder chooser and shows it, using the system's showHiddenFiles setting.
	 * The chosen folders are returned.
	 *
	 * @param skinAPI                       The API containing the resources.
	 * @param parent                        parent component. A modal dialog is either
	 *                                      centered above that parent component or if no parent component
	 *                                      is provided above an invisible component centered behind the center
	 *                                      of the graphics device the application is running on.
	 * @param root                          root of folder tree in the dialog. If <code>null</code>, an empty chooser is opened.
	 * @param rootVisible                   whether the <code>root</code> folder is
	 *                                      shown in the tree
	 * @param showFiles                     whether files should be listed
	 * @param multiSelection                whether the tree allows multiple folder
	 *                                      selection
	 * @param selection                     the selected folders, which should be
	 *                                      inside <code>root</code>
	 * @param userSpecialFolders            whether special folders can be selected
	 *                                      in the tree
	 * @param mode                          the desired presentation mode
	 * @return the chosen folders or <code>null</code> if no folders were chosen.
	 */
	public static File[] showDialog(SkinAPI skinAPI, Component parent, File root, boolean rootVisible,
									boolean showFiles, boolean multiSelection,
									File[] selection, boolean userSpecialFolders, int mode) {
		return showDialog(skinAPI, parent, root, rootVisible, !FileUtils.getShowHiddenFiles(),
						  showFiles, multiSelection, selection, userSpecialFolders, mode);
	}


	/**
	 * Creates a folder chooser and shows it. The chosen folders are returned.
	 *
	 * @param parent                        parent component. A modal dialog is either
	 *                                      centered above that parent component or if no parent component
	 *                                      is provided above an invisible component centered behind the center
	 *                                      of the graphics device the application is running on.
	 * @param root                          root of folder tree in the dialog. If <code>null</code>, an empty chooser is opened.
	 * @param rootVisible                   whether the <code>root</code> folder is
	 *                                      shown in the tree
	 * @param showHiddens                   whether the chooser should allow
	 *                                      hidden directories to be selected
	 * @param multiSelection                whether the tree allows multiple folder
	 *                                      selection
	 * @param selection                     the selected folders, which should be
	 *                                      inside <code>root</code>
	 * @param userSpecialFolders            whether special folders can be selected
	 *                                      in the tree
	 * @param mode                          the desired presentation mode
	 * @return the chosen folders or <code>null</code> if no folders were chosen.
	 */
	public static File[] showDialog(SkinAPI skinAPI, final Component parent, final File root, final boolean rootVisible,
									final boolean showHiddens, final boolean includeFiles, final boolean multiSelection,
									final File[] selection, final boolean userSpecialFolders, final int mode) {
		// A one-element array lets the anonymous Runnable hand the dialog back to this thread.
		final FolderChooserDialog[] dialog = { null };

		// The dialog is built on the thread Toolbox.invokeAndWait runs on, and this call waits
		// until it exists.
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				dialog[0] = new FolderChooserDialog(skinAPI, parent, root, rootVisible, showHiddens,
													includeFiles, multiSelection, selection,
													userSpecialFolders);
			}
		});

		// show(mode) is called on the caller's thread, not inside invokeAndWait; the result is
		// read only after it returns.
		dialog[0].show(mode);

		final File[][] result = { null };

		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				// The selection is read before dispose() and only when confirmed, so a cancelled
				// dialog yields null and never a partial selection.
				result[0] = dialog[0].isConfirmed() ? dialog[0].chooser.getSelectedFolders() : null;
				dialog[0].dispose();
			}
		});

		return result[0];
	}


	/**
	 * Same convenience method as the one taking a hide listener and a showHiddens flag,
	 * but using the system's showHiddenFiles setting.
	 */
	public static void showDialog(SkinAPI skinAPI, Component parent, File root, boolean rootVisible,
								  boolean includeFiles, boolean multiSelection, File[] selection,
								  boolean userSpecialFolders, int mode, IHideListener hideListener) {
		showDialog(skinAPI, parent, root, rootVisible, !FileUtils.getShowHiddenFiles(),
						includeFiles, multiSelection, selection, userSpecialFolders, mode,
						hideListener);
	}


	/**
	 * Non-blocking convenience method.
	 *
	 * Creates a folder chooser and shows it. The dialog is disposed automatically when
	 * it is hidden.
	 *
	 * @param parent                        parent component. A modal dialog is either
	 *                                      centered above that parent component or if no parent component
	 *                                      is provided above an invisible component centered behind the center
	 *                                      of the graphics device the application is running on.
	 * @param root                          root of folder tree in the dialog. If <code>null</code>, an empty chooser is opened.
	 * @param rootVisible                   whether the <code>root</code> folder is
	 *                                      shown in the tree
	 * @param showHiddens                   whether the chooser should allow
	 *                                      hidden directories to be selected
	 * @param multiSelection                whether the tree allows multiple folder
	 *                                      selection
	 * @param selection                     the selected folders, which should be
	 *                                      inside <code>root</code>
	 * @param userSpecialFolders            whether special folders can be selected
	 *                                      in the tree
	 * @param mode                          the desired presentation mode
	 * @param hideListener                  this event is fired when the dialog is hidden
	 */
	public static void showDialog(SkinAPI skinAPI, final Component parent, final File root,
								  final boolean rootVisible, final boolean showHiddens,
								  final boolean includeFiles, final boolean multiSelection,
								  final File[] selection, final boolean userSpecialFolders,
								  final int mode, final IHideListener hideListener) {
		// Returns at once; the dialog is created and shown later, and AutoDisposeHideListener
		// disposes it when hidden before notifying hideListener.
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				new FolderChooserDialog(skinAPI, parent, root, rootVisible, showHiddens,
										includeFiles, multiSelection, selection, userSpecialFolders)
					.show(mode, new BasicSkinDialog.AutoDisposeHideListener(hideListener));
			}
		});
	}


	@Override
	protected BasicChooser getBasicChooser() {
		return chooser;
	}


	@Override
	protected Dimension getDefaultSize() {
		// Falls back to 250 by 300 when the skin defines no "FolderChooserDialog" dimension.
		return CommonResourceLoader.getDimension(getSkinAPI(), "FolderChooserDialog", 250, 300);
	}

}
