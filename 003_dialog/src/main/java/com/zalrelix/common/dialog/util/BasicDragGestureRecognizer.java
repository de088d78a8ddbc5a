/*
 * Turns a press and a later drag into a Swing drag. mousePressed keeps the press only when
 * isDragPossible accepts it, and mouseReleased forgets it. mouseDragged starts the export once the
 * pointer leaves the threshold square around the press.
 */
package com.zalrelix.common.dialog.util;

import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Starts a Swing drag from a component: a left-button press where isDragPossible allows one,
 * followed by a drag beyond the platform's drag threshold, hands the component to its
 * TransferHandler. The drag moves the data, or copies it when Ctrl is held.
 * Install it as both mouse and mouse motion listener.
 */
public class BasicDragGestureRecognizer implements MouseListener, MouseMotionListener {

  private MouseEvent pressEvent = null;

  /**
   * True for a left-button press on an enabled component that has a TransferHandler.
   */
  protected boolean isDragPossible(MouseEvent e) {
    if (!(e.getSource() instanceof JComponent)) {
      return false;
    }
    JComponent c = (JComponent) e.getSource();
    return c.isEnabled() && (c.getTransferHandler() != null) && SwingUtilities.isLeftMouseButton(e);
  }

  public void mousePressed(MouseEvent e) {
    // A press that cannot start a drag clears any earlier one, so a drag only ever follows the
    // latest press.
    pressEvent = isDragPossible(e) ? e : null;
  }

  public void mouseReleased(MouseEvent e) {
    pressEvent = null;
  }

  public void mouseDragged(MouseEvent e) {
    if (pressEvent == null) {
      return;
    }
    Point start = pressEvent.getPoint();
    int threshold = DragSource.getDragThreshold();
    // When both offsets stay within the threshold, the gesture is not yet a drag; e.g. with
    // threshold 5 and a press at (10,10), a pointer at (14,16) starts one because 6 > 5.
    if ((Math.abs(e.getX() - start.x) <= threshold) && (Math.abs(e.getY() - start.y) <= threshold)) {
      return;
    }
    JComponent c = (JComponent) e.getSource();
    TransferHandler handler = c.getTransferHandler();
    int action = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) ? TransferHandler.COPY : TransferHandler.MOVE;
    if ((handler.getSourceActions(c) & action) == 0) {
      // If the wanted action is not offered, COPY is used when the handler offers it, else no drag
      // starts; so Ctrl over a handler that offers only MOVE starts nothing.
      action = ((handler.getSourceActions(c) & TransferHandler.COPY) != 0) ? TransferHandler.COPY : TransferHandler.NONE;
    }
    MouseEvent press = pressEvent;
    // Cleared before exporting, so one press starts at most one drag.
    pressEvent = null;
    if (action != TransferHandler.NONE) {
      e.consume();
      handler.exportAsDrag(c, press, action);
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }
}
