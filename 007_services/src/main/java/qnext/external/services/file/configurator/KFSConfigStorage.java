/*
 * Keeps one configuration container, parsed from text when the object is built, and relays update
 * calls to a sharing panel. A dirty update tells the panel to save; a clean one pushes the
 * container back into the panel. After close the container is cleared and dropped, so getContainer
 * returns null until setContainer is called.
 */
package qnext.external.services.file.configurator;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.configurator.sharing.ShareConfigPanel;
import qnext.external.services.debuglog.DebugLog;

/**
 * Holds the parsed configuration container and forwards dirty-state changes to a sharing panel;
 * the panel must be set with setHandler before update is called.
 */
public class KFSConfigStorage implements GuiConfiguration {
    private ConfigContainer container; // root of config items

    private ShareConfigPanel handler;

    /**
     * Used by the public constructor so the container exists before any text is parsed into it.
     */
    private KFSConfigStorage() {
        container = new ConfigContainer();
    }

    public KFSConfigStorage(String docText) {
        this();
        loadContainer(docText);
    }

    private void loadContainer(String docText) {
        if (null != docText && docText.length() > 0) {
            // load reports how many items it recognized; zero or less counts as a failed parse,
            // which is only logged when debugging is on, and the container is kept either way.
            int recognized = container.load(docText);
            if (recognized <= 0 && DebugFlags.debugEnabled) {
                DebugLog.log("Cannot load container from string: " + docText, DebugLog.Level.WARNING, false);
            }
        }
        else if (null != DebugFlags.logDir){
            // Null or empty text leaves the container as freshly built; the note is written only
            // when a log directory is configured.
            DebugLog.logTo(DebugFlags.logDir, "String for parse is empty!");
        }

    }

    public void close() {
        // The null check makes a second close do nothing.
        if (null != container) {
            container.clear();
            container = null;
        }
    }

    public ConfigContainer getContainer() {
        return container;
    }

    public void setContainer(ConfigContainer container) {
        this.container = container;
    }

    // true saves the configuration, false reloads the handler from the container
    public void update(boolean isDirty) {
        if (true == isDirty) {
            handler.saveConfig();
        }
        else {
            handler.loadContainer(container);
        }
    }

    public void setHandler(ShareConfigPanel handler) {
        this.handler = handler;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
