package qnext.services.api;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;

import qnext.client.implement.LiveZonePanel;
import qnext.services.proxy.LiveZonePanelCalls;

// QNext client live extension API, allows for the creation of live extension panels
public final class LiveExtensionAPI extends BaseAPI {
  
  /**
   * Each instance builds its own resource helper; every ResourceAPI method is static, so this
   * field only gives callers a handle to them.
   */
  public ResourceAPI resource = new ResourceAPI();
  public SkinAPI skin = null;
  
  // the public constructor
  public LiveExtensionAPI(SkinAPI attachedSkin) {
    skin = attachedSkin;
  }
  
  /**
   * Gets instances of a given zone panel
   * @param extensionName the name of the instances
   * @return an array of matching panels
   */
  public LiveZonePanel [] getInstances(String extensionName) {
    return server.getZoneManager().getPanelsByName(extensionName);
  }
  
  /**
   * Creates a new instance of a zone panel and opens it
   * @param extensionName the name of the instance
   * @param initInfo initialization information for the panel
   * @return the live panel
   */
  public LiveZonePanel create(String extensionName, Hashtable initInfo) {
    // A null result from the lookup is passed on: the panel is then neither opened nor reported,
    // and the caller receives null.
    LiveZonePanel panel=server.findLiveExtension(extensionName);
    create(panel,initInfo);
    return panel;
  }
  
  public void create(LiveZonePanel panel, Hashtable initInfo, boolean activate) {
    // A null panel is ignored here, so a failed lookup in create(String, Hashtable) does nothing
    // rather than throw.
    if (panel!=null) server.getZoneManager().addPanel(panel,initInfo, activate);
  }
  
  public void create(LiveZonePanel panel, Hashtable initInfo) {
    create(panel,initInfo,true);
  }
  
  public void update() {
    server.getLiveFrame().scheduleUpdate(true);
  }
  
  public void add(final LiveZonePanel zone) {
    // executed in gui thread
    Toolbox.invokeAndWait(new Runnable() {
      public void run() {
        server.getZoneTabs().addTab(LiveZonePanelCalls.getPanelName(zone),LiveZonePanelCalls.getPanelZone(zone));
      }
    });
  }
  
  public void close(LiveZonePanel panel) {
    if (panel!=null) server.getZoneManager().removePanel(panel);
  }
  
  public void remove(LiveZonePanel panel) {
    // Unlike close and activate, a null panel is not checked here and goes straight to the zone
    // lookup.
    server.getZoneTabs().remove(LiveZonePanelCalls.getPanelZone(panel));
  }
  
  public void activate(LiveZonePanel panel) {
    if (panel!=null) server.getZoneTabs().setSelectedComponent(LiveZonePanelCalls.getPanelZone(panel));
  }
  
  public String getConfiguration(String name) {
    return server.getUserAccounts().getSelectedSession().getExtension(name);
  }
  
  public void setConfiguration(String name, String value) {
    server.getUserAccounts().getSelectedSession().setExtension(name,value);
  }
}
