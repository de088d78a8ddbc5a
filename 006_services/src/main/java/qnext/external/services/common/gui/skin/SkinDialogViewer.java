/*
 * Gives dialog viewers typed access to their frame: the layout's frame is cast to SkinDialog, and
 * the visibility calls are forwarded to it.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.debuglog.DebugLog;

/**
 * Base class for dialogs viewer. Get access and static control to dialogs.
 */
public abstract class SkinDialogViewer extends SkinViewer {

  /**
   * Logs a warning and returns null for a non-dialog frame, so both visibility methods need a
   * SkinDialog frame.
   */
  protected SkinDialog getSkinDialog() {
    SkinFrame skinFrame = getSkinFrame().getSkinFrame();
    if (false == skinFrame instanceof SkinDialog) {
      DebugLog.log("skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!",
          DebugLog.LogLevel.WARNING, true);
      return null;
    }
    return (SkinDialog) skinFrame;
  }

  public void setDialogVisible(boolean visible) {
    getSkinDialog().setVisible(visible);
  }

  public boolean isDialogVisible() {
    return getSkinDialog().isVisible();
  }

}
