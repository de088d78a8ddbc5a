/*
 * Holds process-wide font, color and border defaults that custom controls read, and replaces them
 * once with values taken from the first skin passed to initialize. Each value is loaded in its own
 * try block, so a failure logs an error and keeps the built-in default for that value only.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import qnext.external.services.debuglog.DebugLog;

/**
 * Static definitions for default fields from skin needed by our custom skinning controls.
 */
public class SkinDefaults {
  private static volatile boolean initialized = false;

  private static Font font = SkinConstants.font;

  private static Color selectionColor = Color.BLUE;

  private static Border border =
      new SkinBorder(new FrameBorder());

  private static Color foreground = Color.BLACK;

  private static Color focusColor = Color.BLUE;

  public final static void initialize(Skin skin) {
    // After the first successful call every later call returns here, so a different skin passed
    // afterwards changes nothing.
    if (initialized) {
      return;
    }
    if (null == skin) {
      throw new NullPointerException("Constant should be initilize with correct skin instance");
    }
    // Set after the null check, so a call with null leaves the loading to the first real skin.
    initialized = true;

    try {
      // Font and foreground share one try block, so an exception leaves both at their defaults.
      InstanceLabel label = skin.utility.createTemplateLabel();
      font = label.getFont();
      foreground = label.getForeground();
    } catch (Exception e) {
      DebugLog.logException(e, DebugLog.Level.ERROR);
    }

    try {
      selectionColor = skin.utility.createTemplateTextField().getSelectionColor();
    } catch (Exception e) {
      DebugLog.logException(e, DebugLog.Level.ERROR);
    }

    try {
      focusColor = skin.getFocusColor();
    } catch (Exception e) {
      DebugLog.logException(e, DebugLog.Level.ERROR);
    }

    try {
      // A skin with no such border keeps the default SkinBorder instead of storing null.
      FrameBorder frameBorder = skin.findBorder("Border.Simple");
      if (null != frameBorder) {
        border = new SkinBorder(frameBorder);
      }
    } catch (Exception e) {
      DebugLog.logException(e, DebugLog.Level.ERROR);
    }
  }

  public final static Color getSelectionColor(Skin skin) {
    initialize(skin);
    return selectionColor;
  }

  /**
   * Passes null, so before any skin has initialized the defaults this throws NullPointerException;
   * afterwards it just returns the stored value.
   */
  public final static Color getSelectionColor() {
    return getSelectionColor(null);
  }

  public final static Font getFont(Skin skin) {
    initialize(skin);
    return font;
  }

  public final static Font getFont() {
    return getFont(null);
  }

  public final static Border getBorder(Skin skin) {
    initialize(skin);
    return border;
  }

  public final static Border getBorder() {
    return getBorder(null);
  }

  public final static Color getForeground(Skin skin) {
    initialize(skin);
    return foreground;
  }

  /**
   * Returns the field directly without calling initialize, so before a skin has initialized the
   * defaults it yields black rather than throwing.
   */
  public final static Color getForeground() {
    return foreground;
  }

  public final static Color getFocusColor(Skin skin) {
    initialize(skin);
    return focusColor;
  }

  public final static Color getFocusColor() {
    return getFocusColor(null);
  }
}
