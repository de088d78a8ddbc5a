/*
 * Contract for accepting a path and reporting whether the acceptor is available.
 */
package qnext.external.services.file.common.gui.browser;

import qnext.external.services.lib.external.util.path.KPath;

public interface PathAcceptor {

	public boolean accept(KPath n);
	
	public boolean isAvailable();
	
}
