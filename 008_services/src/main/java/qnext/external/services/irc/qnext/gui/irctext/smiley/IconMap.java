/*
 * Stores icons by name in a map, ignoring any put with a null name or icon; a null name looks up
 * as null.
 */
package qnext.external.services.irc.qnext.gui.irctext.smiley;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class IconMap {

	private Map icons = new HashMap();

	public void putIcon(String name, Icon icon) {
		if (icon == null || name == null) {
			return;
		}
		icons.put(name, icon);
	}

	public Icon getIcon(String name) {
		if (name == null) {
			return null;
		}
		return (Icon) icons.get(name);
	}

	public int size() {
		return icons.size();
	}

	public String[] getNames() {
		if (size() == 0) {
			return new String[0];
		}
		return (String[]) icons.keySet().toArray(new String[1]);
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map show here.
	 */
	public void setIcons(Map icons) {
		this.icons = icons;
	}
}
