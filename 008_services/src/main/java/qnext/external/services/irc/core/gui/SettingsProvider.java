/*
 * Looks up a GUI setting by name, returned as an untyped Object.
 */
package qnext.external.services.irc.core.gui;

/**
 * The settings of a GUI (display options and the like), read by name.
 */
public interface SettingsProvider {
	public Object getProperty(String name);
}
