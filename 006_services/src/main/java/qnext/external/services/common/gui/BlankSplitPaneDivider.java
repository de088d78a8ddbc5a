/*
 * Split pane divider with no border whose paint does nothing, so the space between the panes shows
 * whatever lies behind it.
 */
package qnext.external.services.common.gui;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class BlankSplitPaneDivider extends BasicSplitPaneDivider
{
  public BlankSplitPaneDivider(BasicSplitPaneUI ui)
  { 
    super(ui);
    setBorder(null);
  }
  
  public void paint(Graphics g) {}
}
