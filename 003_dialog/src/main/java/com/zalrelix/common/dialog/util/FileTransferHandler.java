package com.zalrelix.common.dialog.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A TransferHandler that handles exporting and importing files using drag and drop support also
 * lets user grab files and paste them into the other applications without performing actual drag
 * operation.
 */
public class FileTransferHandler extends TransferHandler {
  private final static String FILE_URI_PREFIX = "file:"; //$NON-NLS-1$

  /**
   * Flag indicating that data can be exported into the other apps. If set the files of the
   * components that use this TransferHandler can be exported. Either EXPORT or IMPORT must be set.
   */
  public final static int EXPORT = 0x80000000;
  /**
   * Flag indicating that the data from external apps can be imported into components that use this
   * TransferHandler. Either EXPORT or IMPORT must be set.
   */
  public final static int IMPORT = 0x40000000;

  private final int options;
  private final int sourceActions;

  /**
   * Creates new instance of FileTransferHandler.
   * 
   * @param options The following values can be specified: EXPORT to make this handler to be able
   *        exporting the data into other apps; IMPORT to make this handler to be able receiving
   *        data from the other apps; EXPORT | IMPORT to make this TransferHandler to be able
   *        exchanging data with external apps.
   * @param sa Specifies source actions that are supported by this TransferHandler
   */
  protected FileTransferHandler(int options, int sa) {
    // Rejects options with neither EXPORT nor IMPORT set; other bits are kept in options but never
    // read by this class.
    if ((options & (EXPORT | IMPORT)) == 0) {
      throw new IllegalArgumentException("At least one option (IMPORT/EXPORT) has to be specified"); //$NON-NLS-1$
    }

    sourceActions = sa;
    this.options = options;
  }

  /**
   * Returns the file that may be exported from this TransferHandler. The descendants should
   * override this method. This method returns null by default.
   */
  protected File[] getExportedFiles(JComponent c) {
    return null;
  }

  /**
   * Informs the TransferHandler that user is trying to import data into the component that uses
   * this transfer handler. The descendants should override this method. This method returns false
   * by default.
   * 
   * @param c The target component
   * @param files File content of the Transferable
   */
  protected boolean setImportedFiles(JComponent c, File[] files) {
    return false;
  }

  /** Creates a transferable holding the exported files that belong to the file system. */
  @Override
  protected Transferable createTransferable(JComponent c) {
    // A handler built without EXPORT never starts a drag or clipboard copy, whatever
    // getExportedFiles would return.
    if ((options & EXPORT) == 0) {
      return null;
    }

    File[] files = getExportedFiles(c);

    if (files == null) {
      return null;
    }

    List<File> realFiles = new LinkedList<File>();

    // Only files that PathUtils reports as file-system files are offered, so virtual shell items
    // are dropped; if none remain nothing is exported.
    for (int i = 0; i < files.length; i++) {
      if (PathUtils.isFileSystem(files[i])) {
        realFiles.add(files[i]);
      }
    }

    if (realFiles.isEmpty()) {
      return null;
    }

    return new DnDTransferableListFile(realFiles);
  }

  /** Imports the data into the target component. */
  @Override
  public boolean importData(JComponent c, Transferable t) {
    File[] files = getFiles(t);

    // A transferable with no readable File entries is refused without calling setImportedFiles.
    return (files == null) ? false : setImportedFiles(c, files);
  }

  /**
   * Returns true if importing is allowed and one of the flavors is a file list or a URI list.
   * Returns false - otherwise.
   */
  @Override
  public boolean canImport(JComponent c, DataFlavor[] flavors) {
    if ((options & IMPORT) == 0) {
      return false;
    }

    // The IMPORT flag is checked first, so an export-only handler refuses every drop even when a
    // file list is offered.
    for (int i = 0; i < flavors.length; i++) {
      if (flavors[i].equals(DnDTransferableListFile.dataFlavorListFile)
          || flavors[i].equals(DnDTransferableListFile.dataFlavorListUri)) {
        return true;
      }
    }

    return false;
  }

  /** Returns the actions defined for this TransferHandler. */
  @Override
  public int getSourceActions(JComponent c) {
    return sourceActions;
  }

  /** Returns the files from the given transferable. */
  public static File[] getFiles(Transferable t) {
    List<File> files = null;
    boolean tokenize = false;

    try {
      // The Java file-list flavor takes priority; the URI list is read only when no file list is
      // offered.
      if (t.isDataFlavorSupported(DnDTransferableListFile.dataFlavorListFile)) {
        Object data = t.getTransferData(DnDTransferableListFile.dataFlavorListFile);

        if (data != null && data instanceof List) {
          files = (List<File>) data;
        }
      } else if (t.isDataFlavorSupported(DnDTransferableListFile.dataFlavorListUri)) {
        Object data = t.getTransferData(DnDTransferableListFile.dataFlavorListUri);

        if (data != null && data instanceof String) {
          // URI lists put one entry per line, separated by CR LF; the tokenizer treats either
          // character as a separator, so empty lines are skipped.
          StringTokenizer st = new StringTokenizer((String) data, "\r\n"); //$NON-NLS-1$
          files = new ArrayList<File>();
          tokenize = true;

          while (st.hasMoreTokens()) {
            String uri = st.nextToken();

            // Only "file:" entries are kept. The path is the URI's decoded path, so
            // "file:/tmp/a%20b" gives "/tmp/a b". Entries that do not exist on disk are dropped.
            if (uri.toLowerCase().startsWith(FILE_URI_PREFIX)) {
              File file = new File(URI.create(uri).getPath());

              if (file != null && file.exists()) {
                files.add(file);
              }
            }
          }
        }
      }
    } catch (UnsupportedFlavorException ufe) {
      // Flavor or I/O failures are only printed; whatever was collected so far is still turned
      // into the result.
      ufe.printStackTrace();
    } catch (IOException ie) {
      ie.printStackTrace();
    }

    File fileArray[] = null;

    if (files != null) {
      int realFilesCount = 0;
      Iterator<File> iter = files.iterator();

      // The list may hold non-File objects or nulls, so it is counted first to size the array
      // exactly. The result is null, not empty, when no File is found.
      while (iter.hasNext()) {
        Object nextObj = iter.next();

        if (nextObj != null && nextObj instanceof File) {
          realFilesCount++;
        }
      }

      iter = files.iterator();

      if (realFilesCount > 0) {
        fileArray = new File[realFilesCount];

        int index = 0;

        while (iter.hasNext()) {
          Object nextObj = iter.next();

          if (nextObj != null && nextObj instanceof File) {
            fileArray[index++] = (File) nextObj;
          }
        }
      }

      // Only the list built here is cleared; a list handed over by the transferable is left
      // untouched.
      if (tokenize) {
        files.clear();
      }
    }

    return fileArray;
  }
}
