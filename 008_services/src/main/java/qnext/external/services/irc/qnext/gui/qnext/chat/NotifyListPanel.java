/*
 * Exposes the notify list tree of the NotifyListSkin layout, which onLoaded() finds by the skin's
 * tree name.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceTree;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class NotifyListPanel extends XmlSkinLayout
{
  //TREE
  private InstanceTree tree;

  public NotifyListPanel()
  {
  }

  @Override
  protected SkinComponentBase createTemplate()
  {
    return NotifyListSkin.getInstance();
  }

  @Override
  protected void onLoaded()
  {
    super.onLoaded();
    // The cast relies on createTemplate() supplying NotifyListSkin.
    NotifyListSkin skin = (NotifyListSkin) getSkinKeys();

    /*
     * TREE
     */
    this.tree = (InstanceTree) this.findComponent(skin.treeName);
  }

  /**
   * Null until onLoaded() has stored the tree.
   */
  public InstanceTree getTree()
  {
    return this.tree;
  }

}
