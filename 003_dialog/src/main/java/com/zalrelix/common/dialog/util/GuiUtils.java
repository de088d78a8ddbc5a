/*
 * Static window helpers: toggling always-on-top through reflection, reporting screen and
 * usable-area limits as Insets whose bottom and right hold the far edges, finding the enclosing
 * Window or JFrame by walking parents, creating a skinned dialog owned by that window, and placing
 * a component against an anchor point. setLocationOnScreen computes the middle of a showing parent
 * or of the usable area and hands it to setLocation, which applies the alignment bits and optional
 * clamping.
 */
package com.zalrelix.common.dialog.util;

import com.zalrelix.common.dialog.base.IAlignmentConstants;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.SkinDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public final class GuiUtils implements IAlignmentConstants {

  /**
   * Looked up once on first use and cached; if lookup fails nothing is cached, so the next call
   * tries again.
   */
  private static Method setAlwaysOnTopMethod = null;

  private GuiUtils() {
    // Prevent creating instances
  }

  public final static void setAlwaysOnTop(Window component, boolean b) throws SecurityException {
    if (null == setAlwaysOnTopMethod) {
      try {
        setAlwaysOnTopMethod = Window.class.getMethod("setAlwaysOnTop", new Class[] { Boolean.TYPE }); //$NON-NLS-1$
      } catch (NoSuchMethodException nda) {
        // Without the method the call silently does nothing; invocation failures below are
        // printed, not thrown.
        return;
      }
    }
    try {
      Boolean param = Boolean.valueOf(b);
      setAlwaysOnTopMethod.invoke(component, new Object[] { param });
    } catch (java.lang.IllegalAccessException iae) {
      iae.printStackTrace();
    } catch (InvocationTargetException ite) {
      ite.printStackTrace();
    }
  }

  public final static Insets getLimitsScreen() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Insets here are bounds: top 0, left 0, bottom the screen height, right the screen width.
    return new Insets(0, 0, screenSize.height, screenSize.width);
  }

  public final static Insets getLimitsUsable() {
    Rectangle usableBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // Usable bounds x=0, y=40, width 1920, height 1000 give Insets(40, 0, 1040, 1920).
    return new Insets(usableBounds.y, usableBounds.x, usableBounds.y + usableBounds.height, usableBounds.x
        + usableBounds.width);
  }

  public static Window getWindowForComponent(Component component) {
    if (component == null) {
      return null;
    } else if (component instanceof Window) {
      return (Window) component;
    } else {
      // Returns the component itself if it is a Window, otherwise the nearest Window ancestor, or
      // null when there is none.
      return getWindowForComponent(component.getParent());
    }
  }

  public static JFrame getFrameForComponent(Component component) {
    if (component == null) {
      return null;
    } else if (component instanceof JFrame) {
      // A JFrame is also a Window
      return (JFrame) component;
    } else {
      return getFrameForComponent(component.getParent());
    }
  }

  public static SkinDialog createSkinDialog(SkinAPI skinService, ApplicationCallback parentClass,
      Component parentComponent, String title, boolean modal, Dimension size) {
    Window parent = getWindowForComponent(parentComponent);
    // A JDialog owner uses the dialog overload; any other result, including null, goes to the
    // JFrame overload.
    if (parent instanceof JDialog) {
      return skinService.getUtility().createSkinDialog(parentClass, (JDialog) parent, title, modal, size);
    }
    return skinService.getUtility().createSkinDialog(parentClass, (JFrame) parent, title, modal, size);
  }

  public static void setLocation(Component component, int x, int y, int alignment) {
    // horizontal bits: 1 = left, 2 = right, 4 = center
    int horizontal = alignment & 0x07;
    // vertical bits: 8 = top, 16 = bottom, 32 = center
    int vertical = alignment & 0x38;

    // With no horizontal bit the side is chosen by screen half: on a 1920-wide screen x=1500 picks
    // right, so a 300-wide component gets x = 1500 - 299 = 1201 and its last column lands on 1500.
    if (horizontal == 0) {
      horizontal = (x < Toolkit.getDefaultToolkit().getScreenSize().width / 2) ? 1 : 2;
    }
    if (vertical == 0) {
      vertical = (y < Toolkit.getDefaultToolkit().getScreenSize().height / 2) ? 8 : 16;
    }

    switch (horizontal) {
      case 1:
        break;
      case 2:
        x -= (component.getWidth() - 1);
        break;
      case 4:
        x -= (component.getWidth() - 1) / 2;
        break;
      // Combined bits such as 3 match no case and are rejected.
      default:
        throw new IllegalArgumentException(
            "Only one of {ALIGN_LEFT, ALIGN_RIGHT, ALIGN_HCENTER} must be specified."); //$NON-NLS-1$
    }

    switch (vertical) {
      case 8:
        break;
      case 16:
        y -= (component.getHeight() - 1);
        break;
      case 32:
        // Centering subtracts half of (height - 1), so a 101-high component at y=500 starts at
        // 450.
        y -= (component.getHeight() - 1) / 2;
        break;
      default:
        throw new IllegalArgumentException(
            "Only one of {ALIGN_TOP, ALIGN_BOTTOM, ALIGN_VCENTER} must be specified."); //$NON-NLS-1$
    }

    // Keep the component within the usable screen area
    if (0 != (alignment & 0x40)) {
      // Right and bottom limits are reduced by the component's size so the whole component fits:
      // usable right 1920 and width 300 allow x up to 1620.
      Insets limits = getLimitsUsable();
      limits.right -= component.getWidth();
      limits.bottom -= component.getHeight();
      if (x < limits.left) {
        x = limits.left;
      } else if (x > limits.right) {
        x = limits.right;
      }
      if (y < limits.top) {
        y = limits.top;
      } else if (y > limits.bottom) {
        y = limits.bottom;
      }
    }

    // Moves this Component to the new location. The top-left corner
    // of the new location is specified by the x and y parameters in
    // the coordinate space of this Component's parent
    component.setLocation(x, y);
  }

  public static void setLocationOnScreen(Component component, Component parent, int alignment) {
    // Bring up to a component on the screen which is visible
    while (null != parent && false == parent.isShowing()) {
      parent = parent.getParent();
    }

    Insets limits;
    if (null != parent && parent.isShowing()) {
      Point parentLoc = parent.getLocationOnScreen();
      limits = new Insets(parentLoc.y, parentLoc.x, parentLoc.y + parent.getHeight(), parentLoc.x
          + parent.getWidth());
    } else {
      limits = getLimitsUsable();
    }
    // A parent at (100, 50) sized 400x300 gives limits top 50, left 100, bottom 350, right 500 and
    // a middle of (300, 200), which the alignment bits then anchor the component to.
    Point middle = new Point((limits.right + limits.left) / 2, (limits.bottom + limits.top) / 2);
    setLocation(component, middle.x, middle.y, alignment);
  }
}
