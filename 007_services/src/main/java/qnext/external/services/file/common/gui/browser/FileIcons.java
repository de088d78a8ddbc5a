/*
 * Builds labels that show a file's name together with an icon. The icon is the file's own, the
 * platform shell icon, or one of four default icons. The defaults and the font are static and are
 * set through the setters. Until they are set they are null, so a label may end up with no icon,
 * which is logged as a warning.
 */
package qnext.external.services.file.common.gui.browser;

import java.awt.Font;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.io.PersistentFile;

import sun.awt.shell.ShellFolder;

public class FileIcons {
	
	private static Icon smallDirIcon;
	private static Icon smallFileIcon;
	private static Icon largeDirIcon;
	private static Icon largeFileIcon;
	private static Font labelFont;
	static FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	
	/**
	 * Its string form is the label text, the file name, instead of the usual component
	 * description.
	 */
	static class IconLabel extends JLabel {
		@Override
		public String toString() {
			return getText();
		}
	}

	public static JLabel createLargeLabel(PersistentFile file) {
		return createLabel(file, true);		
	}
	
	public static JLabel createSmallLabel(PersistentFile file) {
		return createLabel(file, false);		
	}
	
	private static JLabel createLabel(PersistentFile file, boolean largeIcon) {
		JLabel label = new IconLabel();
		label.setFont(labelFont);
		label.setText(file.getName());
		Icon fileIcon = null;
		// Remote files never touch the disk and get a default icon chosen by type. Local files try
		// the file's own icon first, and a directory that no longer exists also falls back to the
		// defaults.
		if (false == file.isLocal()) {
			fileIcon = fallbackIcon(file, largeIcon);
		} else {
			fileIcon = file.getIcon(largeIcon);
			if (null == fileIcon) {
				File realFile = file.getFile();
				if (false == realFile.exists() && file.isDirectory()) {
					fileIcon = fallbackIcon(file, largeIcon);
				} else {
					fileIcon = getIcon(realFile, largeIcon);
				}
			}
		}		
		if (null != fileIcon) {
			label.setIcon(fileIcon);
		} else {
			DebugLog.log("An icon was not set in Utils.setViewCell() for item " + label.getName(),
					DebugLog.Level.WARNING, false);
		}	
		return label;
	}
	
	/**
	 * A missing file gets the defaults. Otherwise the shell folder's image is used. If the lookup
	 * fails (any Throwable is caught) or the image is null, the file or directory default is
	 * chosen by isFile.
	 */
	public static Icon getIcon(File f, boolean largeIcon) {		
		
		Icon icon = null;
		if (false == f.exists()) {
			icon = fallbackIcon(f, largeIcon);
		} else {
			ShellFolder sf = null;
			if (false == f instanceof ShellFolder) {
				try {
					sf = ShellFolder.getShellFolder(f);
				} catch (Throwable t) {
					icon = fallbackIcon(f, largeIcon);
				}
			} else {
				sf = (ShellFolder)f;
			}
			if (null != sf) {
				Image img = sf.getIcon(largeIcon);
				if (null != img) {
					icon = new ImageIcon(img, sf.getFolderType());
				}
			} 
			if (null == icon) {
				if (largeIcon) {
					icon = (f.isFile()) ? largeFileIcon : largeDirIcon;
				} else {
					icon = (f.isFile()) ? smallFileIcon : smallDirIcon;
				}						
			} 
		}
		return icon;
	}
	
	private static Icon fallbackIcon(PersistentFile f, boolean largeIcon) {
		return selectIcon(f.isDirectory(), f.isFile(), largeIcon);
	}
	
	private static Icon fallbackIcon(File f, boolean largeIcon) {
		return selectIcon(f.isDirectory(), f.isFile(), largeIcon);
	}
	
	/**
	 * Directory wins over file, and null is returned when both flags are false. E.g. (false, true,
	 * true) yields largeFileIcon.
	 */
	public static Icon selectIcon(boolean isDirectory, boolean isFile, boolean largeIcon) {
		Icon icon = null;
		if (isDirectory) {
			icon = largeIcon ? largeDirIcon : smallDirIcon;
		} else {
			if (isFile) {
				icon = largeIcon ? largeFileIcon : smallFileIcon;
			}
		}
		return icon;		
	}
	
	
	public static void setSmallDirIcon(Icon icon) {
		smallDirIcon = icon;
	}

	public static void setSmallFileIcon(Icon icon) {
		smallFileIcon = icon;
	}

	public static void setLargeDirIcon(Icon icon) {
		largeDirIcon = icon;
	}

	public static void setLargeFileIcon(Icon icon) {
		largeFileIcon = icon;
	}

	public static void setLabelFont(Font font) {
		labelFont = font;
	}

}
