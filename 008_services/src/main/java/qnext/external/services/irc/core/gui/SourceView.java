/*
 * Lets a GUI view name the IRC source it displays.
 */
package qnext.external.services.irc.core.gui;

import qnext.external.services.irc.core.IrcSource;

/**
 * A GUI's view of a source.
 */
public interface SourceView {
	public IrcSource getConnection();
}
