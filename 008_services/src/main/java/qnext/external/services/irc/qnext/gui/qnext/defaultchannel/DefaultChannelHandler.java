/*
 * Copies the default channel name between the dialog's name field and the TrackedParams store
 * under the key "defaultchannel". A true mode copies the field into the store, and a false mode
 * copies the store into the field. setSkin acts only when handed the same panel object given to
 * setGui, while update acts whenever a panel is set. getHost reads the "host" value that
 * DefaultChannelGui uses to look up its cache, and the XML methods do nothing.
 */
package qnext.external.services.irc.qnext.gui.qnext.defaultchannel;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.options.ListDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.params.TrackedParams;

public class DefaultChannelHandler extends ZoneConfigurationBase {

  private final TrackedParams store;
  private ListDialogPanel gui;

  public DefaultChannelHandler(TrackedParams store) {
    this.store = store;
  }

  @Override
  public void setSkin(boolean triggered, SkinLayout skin) {
    if (this.gui == skin) {
      syncDefaultChannel(triggered);
    }
  }
  
  @Override
  public void update(boolean active) {
    if (gui != null) {
      syncDefaultChannel(active);
    }
  }

  /**
   * When saving, a missing name field means nothing is stored; when loading, the field is assumed
   * to exist.
   */
  private void syncDefaultChannel(boolean mode) {
    if (mode) {
      if (gui.getNameField() != null) {
        String text = gui.getNameField().getText();
        store.setValue("defaultchannel", text);
      }
    } else {
      String text = store.getString("defaultchannel");
      gui.getNameField().setText(text);
    }
  }

  public void writeXml(Element el) {}

  public void readXml(Element el) {}

  public void setGui(ListDialogPanel gui) {
    this.gui = gui;
  }

  public String getHost() {
    return store.getString("host");
  }

}
