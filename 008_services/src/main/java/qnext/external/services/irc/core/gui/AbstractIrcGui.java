/*
 * Base for a connection's GUI plugin: subclasses supply the main component, the current view and
 * the event handler, while this class remembers the view the user works in and resolves it to its
 * source on demand.
 */
package qnext.external.services.irc.core.gui;

import java.awt.Component;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.events.EventHandler;
import qnext.external.services.irc.core.plugin.IrcPlugin;

/**
 * A GUI of a connection: a plugin that shows the sources. setOption(Boolean.TRUE) tells it the
 * connection is closing.
 */
public abstract class AbstractIrcGui extends IrcPlugin {
	protected SettingsProvider settings;
	private volatile SourceView activeSource;

	protected AbstractIrcGui(IrcConnection ircCore) {
		super(ircCore);
	}

	public void setOption(Object option) {
	}

	/**
	 * Records the view the user works in.
	 */
	public void setActiveSource(SourceView source) {
		activeSource = source;
	}

	/**
	 * The source of the view the user works in, or null.
	 */
	public IrcSource getActiveSource() {
		// The field is read once into a local, so the null check and the call see the same view.
		SourceView view = activeSource;
		return view == null ? null : view.getConnection();
	}

	public SettingsProvider getSettings() {
		return settings;
	}

	public abstract Component getMainComponent();

	public abstract SourceView getCurrentSource();

	public abstract EventHandler getEventHandler();
}
