/*
 * Writes a three-byte file with an upper-case extension into a fresh temporary folder and asks the
 * browser's type filter to accept it; the file and the folder are removed afterwards whatever the
 * outcome.
 */
package qnext.external.services.file.common.gui.tableview;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import qnext.external.services.file.common.io.PersistentFile;

/** The browser's type filter "images" shows a photo whose extension is written in capitals. */
public class FileTypeFilterTest {

	@Test
	public void anUpperCaseImageIsShownByTheImageFilter() throws Exception {
		File dir = Files.createTempDirectory("typefilter").toFile();
		File photo = new File(dir, "HOLIDAY.JPG");
		try {
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			assertTrue(new FileTypeFilter(1).accepts(new PersistentFile(photo)));
		} finally {
			photo.delete();
			dir.delete();
		}
	}
}
