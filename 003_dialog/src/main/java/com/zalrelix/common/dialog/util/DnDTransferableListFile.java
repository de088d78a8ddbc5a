package com.zalrelix.common.dialog.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Class DnDTransferableListFile - A transferable list of files used for
 * transferring files in DnD or clipboard copy/cut/paste.
 */
public class DnDTransferableListFile implements Transferable, ClipboardOwner {
	public static final DataFlavor dataFlavorListFile = DataFlavor.javaFileListFlavor;
	public static final DataFlavor dataFlavorListUri;

	static {
		DataFlavor flavor;
		try {
			// URI list flavor for drop targets that read plain text URIs; if creation fails it
			// stays null.
			flavor = new DataFlavor("text/uri-list; class=java.lang.String");
		} catch (ClassNotFoundException cnfe) {
			flavor = null;
			cnfe.printStackTrace();
		}
		dataFlavorListUri = flavor;
	}

	/**
	 * A null URI flavor here would make isFileFlavor throw on its second entry.
	 */
	private static final DataFlavor[] flavors = new DataFlavor[] {
			dataFlavorListFile, dataFlavorListUri };

	/**
	 * Constructor with an array of files.
	 * @param files the files involved in transfer
	 */
	public DnDTransferableListFile(File[] files) {
		// The list is a fixed-size view backed by the given array.
		this.files = Arrays.asList(files);
	}

	/**
	 * Constructor with a list of files.
	 * @param files - the files involved in transfer
	 * @throws ClassCastException if the first element of the list is not a File
	 */
	public DnDTransferableListFile(List files) throws ClassCastException {
		if (files.size() > 0) {
			// Only the first element is type-checked; later non-File elements fail as
			// ClassCastException in getTransferData.
			if (files.get(0) instanceof File) {
				this.files = files;
			} else {
				throw new ClassCastException();
			}
		} else {
			this.files = files;
		}

	}

	/* 
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// Returns a copy so callers cannot alter the shared static array.
		return flavors.clone();
	}

	/* 
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return isFileFlavor(flavor);
	}

	/**
	 * Tells whether flavor is a file flavor.
	 * @param flavor
	 * @return true if flavor is file flavour, false otherwise
	 */
	public static boolean isFileFlavor(final DataFlavor flavor) {
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor))
				return true;
		}
		return false;
	}
	/**
	 * Tells whether file flavor is supported.
	 * @param transferable
	 * @return true if file flavor is supported, false otherwise
	 */
	public static boolean isFileFlavorSupported(final Transferable transferable) {
		DataFlavor flavors[] = transferable.getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (isFileFlavor(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/* 
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (dataFlavorListFile.equals(flavor)) {
			return files;
		}
		if (dataFlavorListUri.equals(flavor)) {
			StringBuffer buffer = new StringBuffer(1024);
			for (Iterator iterator = files.iterator(); iterator.hasNext();) {
				File file = (File) iterator.next();
				// Each line is the file's absolute "file:" URI with CRLF endings, as a
				// text/uri-list; paths are URI-encoded.
				buffer.append(file.toURI().toASCIIString());
				buffer.append("\r\n");
			}
			return buffer.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/* 
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/** The list of files transfered. */
	private final List files;

}
