package qnext.external.services.irc.qnext.integration;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.BrowserLauncher;
import qnext.services.api.BaseAPI;

/**
 * Opens a browser for the IRC Core project.
 */
public class BrowserOpener implements BrowserLauncher {

    /**
     * The API used to activate the browser.
     */
    private final BaseAPI browserService;

    public BrowserOpener(BaseAPI api) {
        super();
        browserService = api;
    }

    public void openUrlInTarget(String url, String target) {
        try {
            // The target is ignored, so every URL goes through the same browser call whatever
            // target is asked for.
            browserService.activateBrowser(url);
        } catch (Exception e) {
            // Failures are logged as warnings and swallowed, so callers never see an exception
            // from opening a URL.
            DebugLog.logException(e, DebugLog.LogLevel.WARNING);
        }
    }

    public void openUrl(String url) {
        openUrlInTarget(url, "_blank");
    }

}
