/*
 * Wraps an inherited folder tree chooser so callers can read and set the multi-folder selection as
 * path strings instead of File objects, and can attach mouse listeners or a drag-and-drop handler
 * to the tree. The constructor builds the GUI into the supplied panel and then opens the tree at
 * the default directory. Selected Files are turned into strings with FilePath.getDisplayPath, and
 * incoming strings are turned back into Files with FilePath.resolveFile.
 */
package qnext.external.services.common.gui.folder;

import com.zalrelix.common.dialog.choosers.folder.FolderChooser;
import com.zalrelix.common.dialog.util.PathUtils;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.TransferHandler;

import qnext.external.services.lib.path.FilePath;
import qnext.services.api.SkinAPI;

/** Provides a panel which allows choosing folders by using a tree. Multiple folders can be selected.*/
public class FolderChooserPanel extends FolderChooser
{
	public FolderChooserPanel(SkinAPI api, JPanel panel)
	{
		super(api);
		createGUI(panel);
		// Expansion comes after createGUI so the tree has been built into the panel before it is
		// opened at the default directory.
		expandFolder(PathUtils.getDefaultDirectory());
	}

	/** Reset the folder tree to the defaults */
	public void resetSelection()
	{
		setSelectedFolder(PathUtils.getDefaultDirectory());
	}

	public void addFolderTreeListener(MouseListener mouseListener)
	{
		folderTree.addMouseListener(mouseListener);
	}

	public void removeFolderTreeListener(MouseListener mouseListener)
	{
		folderTree.removeMouseListener(mouseListener);
	}

	public String [] getSelectedFolderPaths()
	{
		File [] files = getSelectedFolders();
		// A null selection is passed on as null rather than as an empty array; otherwise the
		// result keeps the same length and order as the selected Files.
		if (files == null) return null;
		String [] paths = new String[files.length];
		for (int i=0; i<paths.length; ++i)
		{
			paths[i] = FilePath.getDisplayPath(files[i], false);
		}
		return paths;
	}

	public void setSelectedFolderPaths(String [] paths)
	{
		File [] files;
		// A null array is passed straight to setSelectedFolders; otherwise each path is resolved
		// in order into the matching slot.
		if (paths == null)
		{
			files = null;
		}
		else
		{
			files = new File[paths.length];
			for (int i=0; i<paths.length; ++i)
			{
				files[i] = FilePath.resolveFile(paths[i], false);
			}
		}
		setSelectedFolders(files);
	}

	/** Set the tree's TransferHandler (to support user drag-and-drop) */
	public void setFolderTreeTransferHandler(TransferHandler transferHandler)
	{
		folderTree.setTransferHandler(transferHandler);
	}
}
