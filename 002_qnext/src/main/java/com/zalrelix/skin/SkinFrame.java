/*
 * Common contract for skinned top-level windows. It lets skin code run actions, reach the skin and
 * content pane, change window state and register show/hide listeners without knowing the window
 * class.
 */
package com.zalrelix.skin;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JFrame;

public
interface SkinFrame
{
  /**
   * Window-state codes for setWindowState and getWindowState. SkinDialog acts only on WINDOW_CLOSE
   * and always reports WINDOW_NORMAL.
   */
  public static final int WINDOW_CLOSE    = 0;
  public static final int WINDOW_MINIMIZE = 1;
  public static final int WINDOW_MAXIMIZE = 2;
  public static final int WINDOW_NORMAL   = 3;

  public abstract void          performAction(InstanceQuery query, String action);
  public abstract void          performAction(InstanceQuery query, String action, MouseEvent mouseEvent);
  /**
   * In SkinDialog, sync is handed unchanged to SkinAction.parseAction.
   */
  public abstract void          performAction(InstanceQuery query, String action, MouseEvent mouseEvent, boolean sync);
  public abstract SkinWindow    getSkinContentPane();
  public abstract Skin          getSkin();
  public abstract JFrame        getFrame();
  public abstract Window        getWindow();
  public abstract void          setTitle(String title);
  public abstract Hashtable     getStateTable();
  public abstract void          setWindowState(int windowState);
  public abstract int           getWindowState();
  public abstract void          addSkinFrameListener(SkinFrameListener skinFrameListener);
  public abstract void          removeSkinFrameListener(SkinFrameListener skinFrameListener);
}
