package com.zalrelix.common.dialog.util;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** A helper class that can be used to modify the list cell renderer on the fly. */
public abstract class ModifiedListCellRenderer implements ListCellRenderer {
  private final ListCellRenderer renderer;

  /**
   * Modifies the component that was set up list cell renderer to render specified value. All
   * modifications need to be performed inside this method.
   */
  protected abstract void modify(Component comp, Object value);

  public ModifiedListCellRenderer(ListCellRenderer lcr) {
    renderer = lcr;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   * java.lang.Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // The wrapped renderer builds the component first, so modify only adjusts it and must not
    // replace it. The result is whatever that renderer returned.
    Component comp =
        renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    modify(comp, value);

    return comp;
  }

}
