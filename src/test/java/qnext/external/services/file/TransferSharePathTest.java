/*
 * Checks two conversions of ShareVirtualPath: a transfer path whose first segment is wrapped in
 * the marker, and the safe name given to a numbered share.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A transfer names its remote file with the share marked as %%name%%; the share server's upload
 * and download handlers turn that name back into the share path they look the file up by.
 */
public class TransferSharePathTest {

	@Test
	public void transferPathBecomesTheSharePath() {
		ShareVirtualPath path = ShareVirtualPath.create(new KPath("%%Music%%/albums/cover.jpg"), "%%");

		assertEquals("$/Music/albums/cover.jpg", path.getFullName());
		assertEquals("%%Music%%", path.getShareName());
	}

	/** A second share of a 31-character folder name keeps its number, so the two names differ. */
	@Test
	public void aLongShareNameKeepsItsNumber() {
		// The 31 characters are cut to 30, "Holiday pictures of summer 200", before " 2" is added,
		// which gives 32.
		assertEquals("Holiday pictures of summer 200 2", ShareVirtualPath.makeSafeName("Holiday pictures of summer 2006", 2));
	}
}
