/*
 * Wraps the skinned wrapper panel named by FavouritesSkin, and setContent() places one component
 * at a time inside it.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class FavouritesPanel extends XmlSkinLayout
{
  private InstancePanel panel;

  public FavouritesPanel()
  {
  }

  @Override
  protected SkinComponentBase createTemplate()
  {
    return FavouritesSkin.getInstance();
  }

  @Override
  protected void onLoaded()
  {
    super.onLoaded();

    FavouritesSkin skin = (FavouritesSkin) this.template;

    this.panel = (InstancePanel) findComponent(skin.wrapperName);
    // With a BorderLayout, the single child that setContent() adds goes to the center region and
    // fills the panel.
    this.panel.setLayout(new BorderLayout());
  }

  public void clear()
  {
    this.panel.removeAll();
  }

  public void setContent(JComponent component)
  {
    // Clearing first keeps at most one child in the wrapper.
    clear();

    this.panel.add(component);
  }
}
