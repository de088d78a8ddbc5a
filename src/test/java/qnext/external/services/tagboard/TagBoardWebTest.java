package qnext.external.services.tagboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import qnext.client.LaidOutProgram;

/**
 * The tag board's web page: the host loads the plug-in from services/tagboard.jar and a zone
 * connects its PLTBOARDSRV service; a browser on the peer port gets the page and posts a tag as
 * the page posts it (an url-encoded form: url, name, message, with the page's escapes for + = &
 * %), and two as a multipart form (one of two lines, which the board keeps on one line); the
 * page's load reads them back as the board's HTML.
 */
public class TagBoardWebTest {

	private static String post(int port, String path, String type, String form) throws Exception {
		String reply = new String(LaidOutProgram.post(port, path, type, form), "utf-8");
		assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
		return reply;
	}

	private static String part(String name, String value) {
		return "--b\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	@Test
	public void tagsPostedFromTheWebPageAreReadBack() throws Exception {
		LaidOutProgram.serving(LaidOutProgram.class, (port, ready) -> {
			String path = "/0/" + ready[1] + "/";
			String page = new String(LaidOutProgram.get(port, path, true), "utf-8");
			assertTrue(page, page.startsWith("HTTP/1.1 200"));
			assertTrue(page, page.contains("post(\"url=\" + enc(") && page.contains("post(\"load=\""));

			String form = "application/x-www-form-urlencoded";
			post(port, path, form, "url=e-mail/url&name=ann&message=two CHAR_ADD two CHAR_EQ four");
			post(port, path, "multipart/form-data; boundary=b",
				part("url", "e-mail/url") + part("name", "bob") + part("message", "hello ann") + "--b--\r\n");
			post(port, path, "multipart/form-data; boundary=b",
				part("url", "e-mail/url") + part("name", "cy") + part("message", "one\ntwo") + "--b--\r\n");
			String board = post(port, path, form, "load=0");
			assertTrue(board, board.contains("ann</a>: two + two = four"));
			assertTrue(board, board.contains("bob</a>: hello ann"));
			assertTrue(board, board.contains("cy</a>: one two"));
		}, "PLTBOARDSRV", "<tagboard><created>1</created><uid>0</uid></tagboard>");
	}

	@Test
	public void anImageOfTheBoardPageIsSentAsItsBytes() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, (byte) 0xff, (byte) 0xc3, (byte) 0x80 };
		LaidOutProgram.serving(base -> {
			URI jar = URI.create("jar:" + new File(base, "services/tagboard.jar").toURI());
			try (FileSystem fs = FileSystems.newFileSystem(jar, Map.of())) {
				Files.write(fs.getPath("qnext/external/services/tagboard/wwwroot/pic.png"), png);
			}
		}, LaidOutProgram.class, (port, ready) -> {
			byte[] reply = LaidOutProgram.get(port, "/0/" + ready[1] + "/pic.png", true);
			assertTrue(new String(reply, "iso-8859-1").startsWith("HTTP/1.1 200"));
			assertArrayEquals(png, Arrays.copyOfRange(reply, reply.length - png.length, reply.length));
		}, "PLTBOARDSRV", "<tagboard><created>1</created><uid>0</uid></tagboard>");
	}
}
