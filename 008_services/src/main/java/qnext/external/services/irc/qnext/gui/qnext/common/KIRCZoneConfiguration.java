/*
 * Base IRC zone configuration: a TrackedParams store plus three parts working on it, a server
 * connection panel and default channel lists (both built over the params) and channel plugin
 * settings. readXml and writeXml carry the params. loadServers reads the server list from the
 * config subdirectory using the cipher that setClientData builds, so setClientData should come
 * first. A child made with the protected constructor shares the params and all three parts with
 * its parent. setCallback wires a listener into the server panel and plugin settings, and dispose
 * clears it.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import java.io.File;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerConnectionPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings.ChannelSettingsBinder;
import qnext.external.services.irc.qnext.gui.qnext.defaultchannel.DefaultChannelHandler;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.irc.qnext.params.ParamXml.ExportMode;
import qnext.external.services.irc.qnext.params.TrackedParams;
import qnext.external.services.irc.qnext.support.DesCipher;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.dispose.Refreshable;

public class KIRCZoneConfiguration extends ZoneConfigurationBase implements Refreshable {
  protected static final boolean ENABLED_DEFAULT = true;

  public static final String PROPERTIES_NAME = "IRCProperties";

  protected static final boolean VERBOSE = false;

  /**
   * Holds the cipher passed to the server panel and the client parts when they load and save.
   */
  protected static class ClientData {

    protected final transient DesCipher handle;

    ClientData(long uid) {
       // A uid of 42 gives new DesCipher(42); a uid of 0 falls back to DesCipher.createDefault().
       if (uid != 0) {
         handle = new DesCipher(uid);
       } else {
         handle = DesCipher.createDefault();
       }
    }


  }


  private final ServerConnectionPanel serverConnection;
  private TrackedParams config;
  private final ChannelSettingsBinder pluginSettings;
  private final DefaultChannelHandler channelLists;

  /**
   * 0 until initOnce first runs, 1 afterwards.
   */
  private int initState = 0;

  /**
   * Null until setClientData; while null, loadServers and the client parts pass a null cipher.
   */
  protected ClientData clientData = null;

  public KIRCZoneConfiguration() {
    super();
    config = new TrackedParams();
    // getLoadMode is virtual, so a subclass override (CLIENT) is what runs here.
    config.setExportMode(getLoadMode());
    // Both parts are built over the same params, so their edits travel with readXml and writeXml.
    serverConnection = new ServerConnectionPanel(config);
    channelLists = new DefaultChannelHandler(config);
    pluginSettings = new ChannelSettingsBinder();
  }

  /**
   * The clone shares the params with this object, as it shares the server store, channel lists,
   * plugin settings and client data that write into them: the properties dialog edits through
   * those parts and keeps the clone once it finishes, so both must see the same values.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  protected ExportMode getLoadMode() {
    return ExportMode.CONFIG;
  }

  /**
   * Shares the parent's params and parts but not its clientData; setting the export mode here also
   * changes it for the parent, since the params object is shared.
   */
  protected KIRCZoneConfiguration(KIRCZoneConfiguration parent) {
    super();
    config = parent.config;
    config.setExportMode(getLoadMode());
    serverConnection = parent.serverConnection;
    channelLists = parent.channelLists;
    pluginSettings = parent.pluginSettings;
  }

  /**
   * Moves a legacy servers file into the config subdirectory and then loads the servers from
   * there. setClientData must come first, or no cipher is used.
   */
  public final void loadServers(String dirName) {
    final String configDir = ensureSubdirectory(dirName);
    final String serverFile = IrcConfig.getInstance().getServersFileName();
    try {
      // A servers file left at the top of dirName is moved under the same name into the config
      // subdirectory.
      File oldFile = new File(dirName, serverFile);
      if(oldFile.exists()) {
        oldFile.renameTo(new File(configDir, serverFile));
      }
    } catch (Exception e) {
      DebugLog.logError(e, LogLevel.ERROR);
    }
    serverConnection.initServers(new File(configDir, serverFile),
        clientData != null ? clientData.handle : null);
  }

  @Override
  public void update(boolean state) {
    serverConnection.update(state);
    pluginSettings.update(state);
    channelLists.update(state);
  }

  @Override
  public final void setSkin(boolean direct, SkinLayout skin) {
  }

  public void readXml(Element elRoot) {
    config.readXml(elRoot);
  }

  public void writeXml(Element elRoot) {
    config.writeXml(elRoot);
  }

  public void saveServers(String dirName) {
    serverConnection.saveServers();
  }

  /**
   * The first call moves initState from 0 to 1, re-checking inside the lock so concurrent first
   * calls set it only once; later calls do nothing.
   */
  public final void initOnce() {
    if (initState == 0) {
      synchronized(this) {
        if (initState == 0) {
          initState = 1;
        }
      }
    } else if (initState == 1) {
      return;
    }
  }

  // Client data
  public final void setClientData(String qnextDir, String nick, int uid) {
    // Allowed once per object; a second call throws IllegalStateException.
    if(clientData != null) {
      throw new IllegalStateException("Acme client data has been "
          + "already set in KIRCZoneConfiguration!");
    }
    clientData = new ClientData(uid);

    // Each identity param below is filled only when missing or empty, so values already read from
    // XML win.
    String dir = config.getString("qnextdir");
    if(dir == null || dir.length() == 0) {
      // Drops one trailing Unix separator, e.g. "/home/u/q/" becomes "/home/u/q"; qnextDir must be
      // non-empty or charAt(-1) throws.
      if(qnextDir.charAt(qnextDir.length() - 1) == DesktopUtils.unixSeparator) {
        qnextDir = qnextDir.substring(0, qnextDir.length() - 1);
      }
      config.setValue("qnextdir", qnextDir);
    }
    String qnextUid = config.getString("qnextuid");
    if ((qnextUid == null) || (qnextUid.length() == 0)) {
      // The uid is stored as a decimal string, e.g. 1234 as "1234".
      config.setValue("qnextuid", Integer.toString(uid));
    }
    String qnextNick = config.getString("qnextnick");
    if((qnextNick == null) || (qnextNick.length() == 0)) {
      config.setValue("qnextnick", nick);
    }
    String value = config.getString("nick");
    if((value == null) || (value.length() == 0)) {
      // The same nick also fills empty "nick" and "name" params.
      config.setValue("nick", nick);
    }
    value = config.getString("name");
    if((value == null) || (value.length() == 0)) {
      config.setValue("name", nick);
    }
  }

  public final void setPluginMode(boolean enabled) {
    // Stored as the string "true" or "false".
    config.setValue("pluginmode", Boolean.toString(enabled));
  }

  public final void setCallback(ConfigListener listener) {
    serverConnection.setConnection(listener);
    pluginSettings.setChannel(listener);
  }

  /**
   * Releases the configuration: its parts no longer follow a connection.
   */
  public void dispose() {
    // Passing null detaches both the server panel and the plugin settings from any listener.
    setCallback(null);
  }

  public final IrcServerList getDataSource() {
    return serverConnection.getServers();
  }

  public final ParamStore getConfig() {
    return config;
  }

  /**
   * Takes a snapshot of the params, which restoreConfig later restores.
   */
  public final void snapshotConfig() {
    config.snapshot();
  }

  public final void restoreConfig() {
    config.restoreSnapshot();
  }

  public final String getHost() {
    return config.getString("host");
  }

  public final ChannelSettingsBinder getPluginSettings() {
    return pluginSettings;
  }

  public final ServerConnectionPanel getServerConnection() {
    return serverConnection;
  }

  public final DefaultChannelHandler getChannelLists() {
    return channelLists;
  }

  //----- Utility -----

  protected final static String ensureSubdirectory(final String dirName) {
    // Always joins with the Unix separator, e.g. "/data" gives "/data/" followed by the IRC
    // directory name; the path is returned whether or not mkdirs succeeds.
    final String configDir = dirName + DesktopUtils.unixSeparator + IrcConfig.getInstance().getDirectoryName();
    File directory = new File(configDir);
    if (!directory.exists()){
      directory.mkdirs();
    }
    return configDir;
  }
}
