package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
  * Frame item.
  * <br>
  * Holds a text label, an icon and an integer value.
  */
public class FrameItem {
  private String label = "";
  private ImageIcon icon = null;
  private int value = 0;

  /**
   * The label is returned so that Swing lists and combos show it as the item's text.
   */
  public String toString() {
    return(label);
  }

  public String getLabel() {
    return(label);
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ImageIcon getIcon() {
    return(icon);
  }

  /**
   * A null array keeps the current icon.
   */
  public void setIcon(byte[] data) {
    if (data != null) {
      icon = Skin.findImage(data);
    }
  }

  public int getValue() {
    return(value);
  }

  public void setValue(int value) {
    this.value = value;
  }
}
