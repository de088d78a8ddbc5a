/*
 * Maps emoticon texts to their icons, one at a time or as a whole map.
 */
package qnext.external.services.irc.core;

import java.util.Map;

import javax.swing.Icon;

/**
 * The emoticon icons, keyed by the text that stands for them.
 */
public interface EmoticonSource {
	public Icon getIcon(String text);

	public Map getIcons();
}
