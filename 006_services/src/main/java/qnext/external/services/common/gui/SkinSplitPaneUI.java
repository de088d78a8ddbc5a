/*
 * Split pane look that keeps its own orientation field and replaces the divider, creating a
 * BlankSplitPaneDivider by default so no divider bar is painted.
 */
package qnext.external.services.common.gui;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SkinSplitPaneUI extends BasicSplitPaneUI
{

  protected BasicHorizontalLayoutManager layoutManager;
    
  /**
   * Kept in this class and also passed on to the base class's field.
   */
  private int orientation;  
  
  @Override
  public int getOrientation()
  { return orientation; }

  @Override
  public void setOrientation(int orientation)
  { this.orientation= orientation; super.setOrientation(orientation); }
  
  @Override
  public BasicSplitPaneDivider getDivider()
  { return divider; }
  
  public void setDivider(BasicSplitPaneDivider divider)
  { this.divider= divider; }
  
  /**
   * The base UI asks for this divider when it is installed on a pane.
   */
  @Override
  public BasicSplitPaneDivider createDefaultDivider()
  { return new BlankSplitPaneDivider(this); }
}
