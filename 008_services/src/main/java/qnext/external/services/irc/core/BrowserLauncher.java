/*
 * Declares two ways to open an address: plainly, or in a named target.
 */
package qnext.external.services.irc.core;

/**
 * Opens addresses in the user's browser.
 */
public interface BrowserLauncher {
	public void openUrl(String url);

	public void openUrlInTarget(String url, String target);
}
