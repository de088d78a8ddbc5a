/*
 * Builds a PermissionManager that holds one share with full permission, then asks it whether
 * rename and delete are allowed on that share; each check returns a result whose isSucceed gives
 * the outcome.
 */
package qnext.external.services.file.common.data.permission;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * A shared folder given with full permissions may be renamed and deleted.
 */
public class PermissionManagerTest {

	@Test
	public void aFullShareMayBeRenamedAndDeleted() {
		PermissionManager perms = new PermissionManager();
		ShareVirtualPath docs = new ShareVirtualPath("$/Docs");
		perms.addPermission(docs, KFSPermission.createFull(), new VirtualPath("Docs"));

		// The check uses the same ShareVirtualPath instance that was registered above.
		assertTrue(perms.checkOperation(KOperationBase.RENAME, docs, null).isSucceed());
		assertTrue(perms.checkOperation(KOperationBase.DELETE, docs, null).isSucceed());
	}
}
