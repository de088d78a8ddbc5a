/*
 * Store for display options and highlight settings, which OptionsController saves into and loads
 * from.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.awt.Font;

public interface OptionsState {

  /**
   * OptionsController.setOptionsBridge passes its own HighlightSettings here, so implementations
   * receive the shared instance.
   */
  public void setHighlightSet(HighlightSettings highlights);
  public HighlightSettings getHighlightSet();

  public void setFont(Font font);
  public Font getFont();

  public void setShowTimestamps(boolean flag);
  public boolean isShowHighlights();

  public void setShowNicks(boolean flag);
  public boolean isShowNicks();

  public void setShowJoinParts(boolean flag);
  public boolean isShowJoinParts();

  public void setShowModes(boolean flag);
  public boolean isShowModes();

  public void setShowNotices(boolean flag);
  public boolean isShowNotices();

  public void setShowAway(boolean flag);
  public boolean isShowAway();
}
