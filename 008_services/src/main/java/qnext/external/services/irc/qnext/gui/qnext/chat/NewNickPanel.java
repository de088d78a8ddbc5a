/*
 * Holds the skinned parts of the new nick form: a message label, a nick input field and two
 * buttons. onLoaded() looks them up by the names NewNickSkin defines. The setters write straight
 * into those components, so onLoaded() must have run first.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.Icon;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class NewNickPanel extends XmlSkinLayout
{
  /** Icon, unused */
  private Icon icon;

  /** Main message */
  private InstanceLabel messageLabel;

  /** Edit nick field */
  private InstanceTextField inputField;

  /** Buttons */
  private InstanceButton[] buttons;

  public NewNickPanel()
  {
  }

  @Override
  protected SkinComponentBase createTemplate()
  {
    return NewNickSkin.getInstance();
  }

  @Override
  protected void onLoaded()
  {
    super.onLoaded();

    // The cast assumes the keys are the NewNickSkin that createTemplate() returns.
    NewNickSkin skin = (NewNickSkin) getSkinKeys();

    /*
     * LABEL
     */
    this.messageLabel = (InstanceLabel) findComponent(skin.messageName);

    /*
     * TEXT FIELD
     */
    this.inputField = (InstanceTextField) findComponent(skin.inputName);

    /*
     * BUTTONS
     */
    this.buttons = new InstanceButton[] { (InstanceButton) findComponent(skin.button0Name),
        (InstanceButton) findComponent(skin.button1Name) };
  }

  public void setIcon(Icon icon)
  {
  }

  public void setMessage(String text)
  {
    this.messageLabel.setText(text);
  }

  public void setButtonText(int index, String text)
  {
    // Index 0 is the button0Name button and index 1 the button1Name button. Any other index, such
    // as 2 or -1, is ignored, as is a slot whose lookup gave null.
    if (0 <= index && index < this.buttons.length)
    {
      InstanceButton button = this.buttons[index];
      if (null != button)
        button.setText(text);
    }
  }

  public void setButtonVisible(int index, boolean visible)
  {
    // Uses the same bounds and null checks as setButtonText(), so hiding a missing button does
    // nothing.
    if (0 <= index && index < this.buttons.length)
    {
      InstanceButton button = this.buttons[index];
      if (null != button)
        button.setVisible(visible);
    }
  }

  public void setInput(String text)
  {
    this.inputField.setText(text);
  }

  public String getInput()
  {
    return this.inputField.getText();
  }
}
