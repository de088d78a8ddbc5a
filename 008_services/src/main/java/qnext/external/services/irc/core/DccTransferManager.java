package qnext.external.services.irc.core;

import qnext.external.services.irc.core.dcc.session.DccSession;

/**
 * Keeps the DCC sessions of a connection, so they are closed with it.
 */
public interface DccTransferManager {
	/**
	 * Takes a session in; with openSource its chat is opened as a source, shown active when
	 * activate is set.
	 */
	public void addTransfer(DccSession session, boolean activate, boolean openSource);
}
