/*
 * Answers whether ignoring is on and whether a given nick is ignored.
 */
package qnext.external.services.irc.core;

/**
 * Answers whether messages from a nick are ignored.
 */
public interface IgnoreListOwner {
	public boolean isIgnoreEnabled();

	public boolean isIgnored(String nick);
}
