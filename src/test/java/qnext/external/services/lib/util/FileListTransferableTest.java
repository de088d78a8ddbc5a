/*
 * Gives extractFiles() a Transferable that offers only uriListFlavor, carrying a file URI whose
 * space is percent-encoded, and expects the decoded File back. The temporary file and folder are
 * removed in finally.
 */
package qnext.external.services.lib.util;

import static org.junit.Assert.assertArrayEquals;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Files dropped on the photo service from a desktop file manager, which hands them over as a
 * text/uri-list only.
 */
public class FileListTransferableTest {

	@Test
	public void aDroppedFileWithASpaceInItsNameIsKept() throws Exception {
		File folder = Files.createTempDirectory("drop").toFile();
		final File photo = new File(folder, "my photo.jpg");
		try {
			photo.createNewFile();
			Transferable drop = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { FileListTransferable.uriListFlavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return FileListTransferable.uriListFlavor.equals(flavor);
				}

				public Object getTransferData(DataFlavor flavor) {
					// as a file manager writes it: "file:///tmp/drop.../my%20photo.jpg"
					return "file://" + photo.toURI().getRawPath() + "\r\n";
				}
			};

			// File equality compares paths, so the %20 must decode back to exactly "my photo.jpg".
			assertArrayEquals(new File[] { photo }, FileListTransferable.extractFiles(drop));
		} finally {
			photo.delete();
			folder.delete();
		}
	}
}
