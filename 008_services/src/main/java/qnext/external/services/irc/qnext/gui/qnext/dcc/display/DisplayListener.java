/*
 * Receiver of display option changes; HighlightBase.notifyListeners calls these methods, passing a
 * Font for the font and, from HighlightPanel, a HighlightSettings for highlights.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.awt.Font;

public interface DisplayListener {

  public void setShowTimestamps(boolean flag);
  public void setShowNicks(boolean flag);
  public void setShowJoinParts(boolean flag);
  public void setShowUserSeparators(boolean flag);
  public void setShowModes(boolean flag);
  public void setHideServerMessages(boolean flag);
  public void setFont(Font font);
  public void setHighlights(Object obj);

}
