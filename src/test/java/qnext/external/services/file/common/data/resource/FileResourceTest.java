package qnext.external.services.file.common.data.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A copy of a shared file's resource is a file resource equal to the original. */
public class FileResourceTest {

	@Test
	public void aClonedFileResourceEqualsItsOriginal() throws Exception {
		File file = Files.createTempFile("resource", ".txt").toFile();
		try {
			KFSResource original = ResourceFactory.createFileResourceDefault(file);
			assertEquals(original, ((FileResource) original).clone());
		} finally {
			file.delete();
		}
	}
}
