/*
 * Static helpers over java.io.File and the Swing FileSystemView: listing a folder's children
 * either directly or through the view's filtered listing, creating folders, deleting recursively,
 * renaming, copying and reading files, and building a tree of FileNodes for a look-in combo box.
 * Shell links are given an empty child list when listed, so listing and tree building do not
 * descend into them. Most methods catch failures themselves and report them as a null or false
 * result instead of throwing.
 */
package com.zalrelix.common.dialog.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

public class FileUtils {

  private static final int DEFAULT_FLAGS = FileUtils.LST_VIEWABLE_ONLY;
  private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
  /**
   * Read once when the class loads; Boolean.getBoolean is true only when the system property is
   * set to "true", ignoring case.
   */
  private static final boolean SHOW_HIDDEN_FILES = Boolean.getBoolean("qnext.show.hidden.files"); //$NON-NLS-1$

  public static final boolean getShowHiddenFiles() {
    return SHOW_HIDDEN_FILES;
  }

  /** list all files */
  public final static int LST_ALL = 0x0001;
  /** list files that are viewable */
  public final static int LST_VIEWABLE_ONLY = 0x0002;

  /**
   * Lists the children of the given folder according to the flags.
   */
  public static final File[] listFiles(File file, int flags) {
    // exactly one of the flags LST_ALL and LST_VIEWABLE_ONLY must be selected
    int selected = flags & (LST_ALL | LST_VIEWABLE_ONLY);
    // selected & (selected - 1) is non-zero only when both bits are set: flags 3 gives 3 & 2 = 2
    // and throws, while flags 2 gives 2 & 1 = 0 and passes; bits other than these two are ignored.
    if (0 == selected || 0 != (selected & (selected - 1))) {
      throw new IllegalArgumentException("Exactly one of {LST_ALL, LST_VIEWABLE_ONLY} must be specified."); //$NON-NLS-1$
    }

    // The flag check comes first, so bad flags throw even when the folder is null.
    if (null == file) {
      return null;
    }

    File[] result = null;

    if (0 != (flags & LST_VIEWABLE_ONLY)) {
      // Hidden files are filtered out by the view unless the system property asks to show them.
      result = FileUtils.getChildFiles(file, !getShowHiddenFiles());
    } else {
      result = FileUtils.listFiles(file);
    }

    return result;
  }

  /**
   * A path that does not exist is never a link; any Throwable from ShellFolder is printed and
   * treated as "not a link".
   */
  private static final boolean isShellLink(File path) {
    try {
      if (false == path.exists()) {
        return false;
      }
      ShellFolder shellFolder = ShellFolder.getShellFolder(path);

      return shellFolder.isLink();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return false;
  }

  public static final File[] listFiles(File file) {
    File[] childFiles = null;
    try {
      if (null != file) {
        // A shell link gets an empty array rather than its target's contents.
        if (true == isShellLink(file)) {
          childFiles = new File[0];
        } else {
          // A ShellFolder that PathUtils.isCommonFile accepts is replaced by a plain File of the
          // same path, so the plain File.listFiles listing is used.
          if (file instanceof ShellFolder && PathUtils.isCommonFile(file)) {
            file = new File(file.getPath());
          }
          // File.listFiles yields null for a non-directory or an I/O error, and null is also
          // returned for a null folder or any caught Throwable.
          childFiles = file.listFiles();
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return childFiles;
  }

  public static final File[] getChildFiles(File file, boolean useFileHiding) {
    File[] childFiles;

    if (null == file) {
      // A null folder stands for the top level: the view's roots, which is how the tree builder
      // starts from a FileNode holding null.
      childFiles = fileSystemView.getRoots();
    } else if (true == isShellLink(file)) {
      childFiles = new File[0];
    } else {
      try {
        childFiles = fileSystemView.getFiles(file, useFileHiding);
      } catch (Throwable t) {
        childFiles = null;
      }
    }

    return childFiles;
  }

  /**
   * Returns null when the view throws or reports a folder that is not on disk.
   */
  public static final File createNewFolder(File containingDir) {
    File file = null;
    try {
      file = fileSystemView.createNewFolder(containingDir);
      if (file != null && !file.exists()) {
        file = null;
      }
    } catch (Throwable t) {
      file = null;
    }

    return file;
  }

  public static final boolean delete(File file) {
    boolean bValue = false;
    try {
      bValue = deleteRecursively(file);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return bValue;
  }

  private static boolean deleteRecursively(File path) {
    boolean bValue = true;

    // Only traversable folders that are not symbolic links are descended into, so a link to a
    // folder is deleted as the link itself; the first child that fails stops the walk, leaving
    // earlier children already deleted.
    if (true == fileSystemView.isTraversable(path).booleanValue() && false == isSymbolicLink(path)) {
      File[] childFiles = FileUtils.listFiles(path);
      if (null != childFiles) {
        for (int i = 0; i < childFiles.length; i++) {
          if (false == deleteRecursively(childFiles[i])) {
            return false;
          }
        }
      }
    }

    if (true == bValue) {
      bValue = path.delete();
    }

    return bValue;
  }

  private static boolean isSymbolicLink(File path) {
    try {
      return Files.isSymbolicLink(path.toPath());
    } catch (RuntimeException ex) {
      return false;
    }
  }

  public static final File rename(File file, String newName) {
    if (null == newName) {
      newName = ""; //$NON-NLS-1$
    }

    // The new name is resolved in the same parent folder; null is returned when renameTo fails or
    // is refused.
    File newPath = new File(file.getParent(), newName);

    try {
      if (!file.renameTo(newPath)) {
        newPath = null;
      }
    } catch (SecurityException se) {
      newPath = null;
    }
    return newPath;
  }

  /**
   * The root FileNode holds null, so the first level is the view's roots.
   */
  static final FileNode getFileChooserLookInComboBoxFolderTree() {
    FileNode tree = new FileNode(null);

    addChildNodes(tree, 0);

    return tree;
  }

  private static void addChildNodes(FileNode parent, int depth) {
    File[] childFiles = getChildFiles(parent.getFile(), true);

    if (childFiles != null) {
      for (int i = 0; i < childFiles.length; i++) {
        if (PathUtils.isTraversable(childFiles[i])) {
          // Levels 0 and 1 are added with their subfolders recursively; at level 2 only file
          // system roots are kept and nothing deeper is read, so the tree has at most three levels
          // under the root.
          if (depth < 2) {
            FileNode child = new FileNode(childFiles[i]);

            parent.add(child);
            addChildNodes(child, depth + 1);
          } else if (fileSystemView.isFileSystemRoot(childFiles[i])) {
            parent.add(new FileNode(childFiles[i]));
          }
        }
      }
    }
  }

  /**
   * Copy one file to another.
   * 
   * @param from the source file.
   * @param to the destination file.
   * @param append whether to append or truncate the destination file.
   * @throws IOException thrown by streams.
   */
  public static void copy(File from, File to, boolean append) throws IOException {
    if (null == from || null == to) {
      throw new IllegalArgumentException("Null params"); //$NON-NLS-1$
    }
    if (false == to.exists()) {
      to.createNewFile();
    }
    if (false == from.exists()) {
      throw new IllegalArgumentException(from.getAbsolutePath() + " does not exist"); //$NON-NLS-1$
    }

    FileChannel in = null;
    FileChannel out = null;

    try {
      in = new FileInputStream(from).getChannel();
      // append true writes after the destination's existing bytes; false truncates it first.
      FileOutputStream os = new FileOutputStream(to, append);

      out = os.getChannel();
      long size = in.size();
      // The whole source is memory-mapped read-only and handed to the output channel in a single
      // write call.
      MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

      out.write(buf);
    } finally {
      // Closing each channel closes the stream it came from.
      if (in != null) {
        in.close();
      }

      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Convenience method to read a file as string.
   * 
   * @param file the file.
   * @return String the file as String.
   */
  public static String readFileAsString(File file) throws java.io.IOException {
    // FileReader decodes with the platform's default charset; text is gathered in 1024-char
    // chunks.
    StringBuffer buffer = new StringBuffer(1000);

    BufferedReader reader = new BufferedReader(new FileReader(file));
    char[] c = new char[1024];
    int numRead = 0;

    while ((numRead = reader.read(c)) != -1) {
      String readData = String.valueOf(c, 0, numRead);

      buffer.append(readData);
      c = new char[1024];
    }
    reader.close();

    return buffer.toString();
  }

}
