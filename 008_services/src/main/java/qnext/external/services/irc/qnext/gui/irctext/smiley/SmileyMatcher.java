/*
 * Matches words naming an icon in its IconMap, ignoring case, and reports them as type "smiley".
 * Only addIcon and setIconMap rebuild the word list from the map's names.
 */
package qnext.external.services.irc.qnext.gui.irctext.smiley;

import javax.swing.Icon;

import qnext.external.services.irc.qnext.gui.irctext.matcher.WordListMatcher;

public class SmileyMatcher extends WordListMatcher {

	public static final String TYPE_SMILEY = "smiley";

	private IconMap iconMap;

	public SmileyMatcher() {
		iconMap = new IconMap();
	}

	public SmileyMatcher(IconMap iconMap) {
		setIconMap(iconMap);
	}

	public void setIconMap(IconMap iconMap) {
		this.iconMap = iconMap;
		setWords(this.iconMap.getNames());
	}

	public void addIcon(String name, Icon icon) {
		iconMap.putIcon(name, icon);
		setWords(iconMap.getNames());
	}

	/**
	 * The map lookup uses the exact name, so a match with different case can return null here.
	 */
	public Icon getIcon(String name) {
		return iconMap.getIcon(name);
	}

	@Override
	public String getType() {
		return TYPE_SMILEY;
	}
}
