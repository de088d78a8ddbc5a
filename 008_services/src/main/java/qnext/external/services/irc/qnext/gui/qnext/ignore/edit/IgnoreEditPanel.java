/*
 * Holds the nick and note text fields of the ignore edit skin, which onLoaded() finds by
 * IgnoreEditSkin's names. It offers package-only accessors, which IgnoreDialog uses to read, write
 * and focus them.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore.edit;

import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class IgnoreEditPanel extends XmlSkinLayout
{
  private InstanceTextField nickField;

  private InstanceTextField noteField;

  public IgnoreEditPanel()
  {
  }

  @Override
  protected SkinComponentBase createTemplate()
  {
    return IgnoreEditSkin.getInstance();
  }

  @Override
  protected void onLoaded()
  {
    super.onLoaded();

    IgnoreEditSkin skin = (IgnoreEditSkin) getSkinKeys();

    this.nickField = (InstanceTextField) findComponent(skin.nickFieldName);
    this.noteField = (InstanceTextField) findComponent(skin.noteFieldName);
  }

  void focusNick()
  {
    this.nickField.requestFocus();
  }

  String getNick()
  {
    return this.nickField.getText();
  }

  String getNote()
  {
    return this.noteField.getText();
  }

  void setNick(String nick)
  {
    // A null nick clears the field instead of being passed to setText(), so loading an empty entry
    // shows blank text.
    if (null != nick)
      this.nickField.setText(nick);
    else
      this.nickField.setText("");
  }

  void setNote(String note)
  {
    // Null is handled the same way as in setNick().
    if (null != note)
      this.noteField.setText(note);
    else
      this.noteField.setText("");
  }

}
