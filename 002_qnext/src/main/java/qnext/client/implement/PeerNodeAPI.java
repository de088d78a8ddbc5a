/*
 * Lets callers, once a permission check passes, reach the PeerNodeAPI of a registered PeerNodeMenu
 * by its name. The base perform ignores its arguments and returns null.
 */
package qnext.client.implement;

import com.zalrelix.utility.QnextPermission;

import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;

public class PeerNodeAPI
{
  protected PeerNodeMenu parent = null;

  public PeerNodeAPI(PeerNodeMenu parent)
  {
    this.parent = parent;
  }

  public Object perform(Object[] arguments)
  {
    return null;
  }

  public static PeerNodeAPI accessPeerNodeAPI(QNextServer server, String objectName)
  {
	System.getSecurityManager().checkPermission(new QnextPermission("accessPeerNodeAPI"));
	ServiceManager manager = server.getNodeMenus();
	for (int loop = 0; loop < manager.size(); loop++)
	{
		PeerNodeMenu menuServer = (PeerNodeMenu)manager.get(loop);
		// Names match without regard to case, and the first match in the manager's order wins.
		// Null means that no menu has that name.
		if (menuServer.getName().equalsIgnoreCase(objectName))
			return menuServer.getPeerNodeAPI();
	}
    return null;
  }
}
