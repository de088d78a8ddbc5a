/*
 * Creates a source panel with fixed title text and no icon, built from the given settings and
 * source.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.IrcSource;

public final class DefaultSourceWindow extends AbstractSourcePanel  {
	DefaultSourceWindow(IrcSettings settings, IrcSource context) {
		super(settings, context);
		setTitleText("Qnext IRC Defalt Source", null);
	}
}
