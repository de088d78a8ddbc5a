/*
 * Holds the client-side IRC settings: seven editor parts (display, perform, aliases, notify,
 * ignore, favorites, DCC file filters) on top of the zone params and server store. readXml decides
 * where the parts come from. With a version element it feeds them from the given XML. Without one
 * it marks the object for migration, and loadFromDirectory later reads the parts from the shared
 * file in the config subdirectory unless lock was called. writeXml writes the version element,
 * then the parts, then the inherited params, so the saved XML is read directly next time.
 * Favorites are loaded and saved with the client cipher once setClientData has run, else with
 * null.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.params.ParamXml.ExportMode;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyController;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformGui;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.OptionsController;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreController;
import qnext.external.services.irc.qnext.gui.qnext.alias.AliasesGuiPanel;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesEditor;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlUtil;

public final class KIRCClientConfiguration extends KIRCZoneConfiguration {

    private static final String IRC_CONFIG_NAME = "IRCConfig";

    private static final boolean DEBUG_ENABLED = false;
    /**
     * Read once when the class loads, from the debug flag "IrcLocalConfigTrace" (false by
     * default). When true, readXml, writeXml and loadFromDirectory log the full XML they handle.
     */
    private static final boolean TRACE_ENABLED =
            DebugLog.getBoolean("IrcLocalConfigTrace", false);

    private static final String VERSION_NAME = "version";

    /**
     * Set by readXml when no version element is found. loadFromDirectory then reads the
     * parts from the shared file, but only if this is set.
     */
    private boolean needsMigration = false;
    /**
     * Each instance builds its own client parts, even in the parent-sharing constructor, while the
     * zone parts come from the parent.
     */
    private final OptionsController displaySettings;
    private final PerformGui performSettings;
    private final AliasesGuiPanel aliasSettings;
    private final NotifyController notifySettings;
    private final IgnoreController ignoreSettings;
    private final FavoritesEditor favoritesSettings;
    private final FileFiltersSettings dccSettings;
    /**
     * Set by lock and never cleared; once true, loadFromDirectory skips reading the shared file
     * but still moves the legacy file.
     */
    private boolean locked = false;


    public KIRCClientConfiguration() {
        super();
        displaySettings = new OptionsController();
        performSettings = new PerformGui();
        aliasSettings = new AliasesGuiPanel();
        notifySettings = new NotifyController();
        ignoreSettings = new IgnoreController();
        favoritesSettings = new FavoritesEditor();
        dccSettings = new FileFiltersSettings();
    }

    /**
     * Shares the params, server panel, channel lists and plugin settings with the parent, but the
     * client parts start empty and clientData is not copied, so favorites get a null cipher until
     * setClientData is called on this object.
     */
    public KIRCClientConfiguration(KIRCZoneConfiguration parent) {
        super(parent);
        displaySettings = new OptionsController();
        performSettings = new PerformGui();
        aliasSettings = new AliasesGuiPanel();
        notifySettings = new NotifyController();
        ignoreSettings = new IgnoreController();
        favoritesSettings = new FavoritesEditor();
        dccSettings = new FileFiltersSettings();
    }

    /**
     * Called from the superclass constructor before this class's fields are assigned, so it must
     * not read instance state; it selects the CLIENT export mode for the params.
     */
    @Override
    protected ExportMode getLoadMode() {
        return ExportMode.CLIENT;
    }

    @Override
    public void update(boolean state) {
        // Zone parts get the state first; of the client parts only aliases and ignore receive it.
        super.update(state);
        aliasSettings.update(state);
        ignoreSettings.update(state);
    }

    @Override
    public void readXml(Element elRoot) {
        if (TRACE_ENABLED) {
          String xml = XmlUtil.documentToString(elRoot.getOwnerDocument()) + '\n';
          DebugLog.logInfo("IRC Client xml configuration - INIT\n");
          DebugLog.logInfo(xml);
        }

        // Without a version element the parts are read from the shared file instead
        final NodeList list = elRoot.getElementsByTagName(VERSION_NAME);
        // Once true the flag stays true, so later readXml calls skip applyParts even when they
        // carry a version element.
        if (list.getLength() == 0) {
            needsMigration = true;
        }

        if (!needsMigration) {
            applyParts(elRoot);
        }
        // The params are read after the parts in both cases.
        super.readXml(elRoot);
    }

    public void lock(){
        locked = true;
    }

    /**
     * Must run after readXml, because needsMigration is only set there. Called earlier, it
     * always returns without reading the shared file.
     */
    public void loadFromDirectory(final String dirName) {

        final String configFile = IrcConfig.getInstance().getConfigFileName();
        // Creates the config subdirectory if it is missing.
        final String configDir = ensureSubdirectory(dirName);
        try {
          // Move a legacy aliases file into the configuration directory
          File oldFile = new File(dirName, "irc_aliases.xml");
          if(oldFile.exists()) {
              oldFile.renameTo(new File (configDir, configFile));
          }
        } catch (Exception e) {
          DebugLog.logError(e, LogLevel.ERROR);
        }

        final File file = new File(configDir, configFile);
        // Returns when locked, when readXml found a version element, or when no shared file
        // exists; the parts then keep their current values.
        if (locked || !needsMigration || !file.exists())
          return;

        Element elRoot = null;
        try {
          String xml = FileUtils2.readFileToString(file, true);
          if (TRACE_ENABLED) {
            DebugLog.logDebug("IRC Client xml configuration (shared file - INIT");
            DebugLog.logDebug(xml);
          }
          final Document document = XmlUtil.parseDocument(xml);
          elRoot = document.getDocumentElement();
        } catch (IOException e) {
          DebugLog.logError(e, LogLevel.ERROR);
        }

        if (elRoot != null) {
          applyParts(elRoot);
        }
    }

    @Override
    public void writeXml(Element elRoot) {
        // The version element is written first. Because of it, the next readXml reads the
        // parts from this XML and not from the shared file.
        XmlUtil.writeVersion(elRoot, VERSION_NAME);
        // Parts are written before the params, mirroring readXml.
        writeParts(elRoot);
        super.writeXml(elRoot);

        if (TRACE_ENABLED) {
          String xml = XmlUtil.documentToString(elRoot.getOwnerDocument()) + '\n';
          DebugLog.logInfo("IRC Client xml configuration - BUILD\n");
          DebugLog.logInfo(xml);
        }
    }

    @Override
    public void saveServers(String dirName) {
        super.saveServers(dirName);
    }

    public AliasesGuiPanel getAliasSettings() {
        return aliasSettings;
    }

    public NotifyController getNotifySettings() {
        return notifySettings;
    }

    public IgnoreController getIgnoreSettings() {
        return ignoreSettings;
    }

    public FavoritesEditor getFavoritesSettings() {
        return favoritesSettings;
    }

    public FileFiltersSettings getDccSettings() {
        return dccSettings;
    }

    public OptionsController getDisplaySettings() {
        return displaySettings;
    }

    public PerformGui getPerformSettings() {
        return performSettings;
    }
    
    /**
     * Every part reads from the same root; the favorites get the client cipher when setClientData
     * has run, else null.
     */
    private void applyParts(Element elRoot) {
        displaySettings.readXml(elRoot);
        performSettings.readXml(elRoot);
        aliasSettings.readXml(elRoot);
        notifySettings.readXml(elRoot);
        ignoreSettings.readXml(elRoot);
        dccSettings.readXml(elRoot);
        favoritesSettings.loadXmlWith(elRoot, clientData != null ? clientData.handle : null);
    }

    /**
     * Writes the same parts as applyParts, in a different order, all into the same root; favorites
     * again use the client cipher or null.
     */
    private void writeParts(Element elRoot) {
        aliasSettings.writeXml(elRoot);
        notifySettings.writeXml(elRoot);
        ignoreSettings.writeXml(elRoot);
        dccSettings.writeXml(elRoot);
        displaySettings.writeXml(elRoot);
        performSettings.writeXml(elRoot);
        favoritesSettings.saveXmlWith(elRoot, clientData != null ? clientData.handle : null);
    }
}
