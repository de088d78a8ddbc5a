/*
 * Runs a CREATE of a two-path list through FsOperationHandler and checks that the status message
 * it was handed ends up marked failed with reason 3.
 */
package qnext.external.services.file.common.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/** The file share's create and rename requests report a refused request as a failure with a reason. */
public class FsOperationHandlerTest {

	@Test
	public void aCreateOfTwoPathsFailsWithAReason() {
		KFSStatusMessage status = new KFSStatusMessage(0, 0L, KOperationBase.CREATE, null);
		// The outcome is read afterwards from the same status object handed in here; any return
		// value of perform is not used.
		new FsOperationHandler(null).perform(new KFSListPath(new LocalPath("/tmp/a"), new LocalPath("/tmp/b")), KOperationBase.CREATE, status);
		assertFalse(status.getMessageStatus().isSucceed());
		assertEquals(3, status.getMessageStatus().getReason());
	}
}
