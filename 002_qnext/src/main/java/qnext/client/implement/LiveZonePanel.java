/*
 * Declares a panel shown in a live zone. It is initialized with a persistence flag and a property
 * table and receives a LiveExtensionAPI. It reports its voice chat and search capabilities and
 * supplies the Swing component to display.
 */
package qnext.client.implement;

import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.services.api.LiveExtensionAPI;

public interface LiveZonePanel
{
  public void initialize(boolean isPersistent, Hashtable props);
  public void close();
  public String getName();
  public String getVersion();
  public String getIdentification();
  public void setAPI(LiveExtensionAPI api);
  public boolean getVoiceChat();
  public boolean getSearchEnabled();
  public String getTitle();
  public String getURL();
  public void createMenu(JComponent component);
  public void setNewSearchCriteria(Hashtable data);
  public void sendActivateMessage(boolean active);
  public void serverInitialized();
  public JComponent getZonePanel();
}
