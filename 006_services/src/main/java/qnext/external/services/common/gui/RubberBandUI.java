package qnext.external.services.common.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * A user interface which enables a "rubber band" selection in a component.
 */
public class RubberBandUI extends ComponentUI
{
  private Collection             components;        // The list of components this UI is attached to.
  private Rectangle              selection;         // The current selection rectangle.
  private Rectangle              lastSelection;     // The previous selection rectangle.

  private boolean                selecting;         // Flags selection mode.
  private Point                  startPoint;        // Where the user pressed the mouse button to start selecting.
  private Component              targetComponent;   // The component clicked on to start a selection.

  private MouseInputListener     mouseListener;     // Handles mouse clicks/drags to create rubber band selections.
  private KeyListener            keyListener;       // Handles key clicks.
  private boolean                cancelled;         // Set when a selection was cancelled by pressing Escape.
  private SelectionHandler       selectionHandler;  // An instance of a SelectionHandler that is told when the selection rectangle changes so that something can be selected in the component.

  /**
   * Dash pattern of one pixel on, one pixel off, drawn with XOR so the band stays visible over any
   * background.
   */
  private static final Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 1 }, 0);

  /**
   * One instance may serve several components; they all share the same listeners and selection
   * state.
   */
  public RubberBandUI(SelectionHandler selectionHandler)
  {
    this.selectionHandler = selectionHandler;
    this.components       = new LinkedList();
    this.selecting        = false;
    this.selection        = new Rectangle();
    this.lastSelection    = new Rectangle();
    this.mouseListener    = createMouseListener();
    this.keyListener      = new EscapeKeyListener();
  }

  @Override
  public void installUI(JComponent component)
  {
    addComponent(component);
  }

  @Override
  public void uninstallUI(JComponent component)
  {
    removeComponent(component);
  }

  /**
   * Add an individual component to the set of components this UI manages.
   */
  public void addComponent(JComponent component)
  {
    components.add(component);
    addListeners(component);
  }

  /**
   * Remove an individual component from the set of components this UI manages.
   */
  public void removeComponent(JComponent component)
  {
    components.remove(component);
    removeListeners(component);
  }

  protected void addListeners(JComponent component)
  {
    component.addMouseListener(mouseListener);
    component.addMouseMotionListener(mouseListener);
    component.addKeyListener(keyListener);
  }

  protected void removeListeners(JComponent component)
  {
    component.removeMouseListener(mouseListener);
    component.removeMouseMotionListener(mouseListener);
    component.removeKeyListener(keyListener);
  }

  protected MouseInputListener createMouseListener()
  {
    return new RubberBandMouseListener();
  }

  public class RubberBandMouseListener implements MouseInputListener
  {
    private MouseEvent pressEvent= null;

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * A press only arms a possible selection; nothing starts until the drag passes the threshold
     * in mouseDragged.
     */
    public void mousePressed(MouseEvent e)
    {
      if (false == isSelectable((Component)e.getSource(), e.getPoint())) return;
      pressEvent= e;
      e.consume();
      // A new press while a band is still open commits the old selection before anything else
      // happens.
      if (true == selecting) endSelection(e,true);
    }

    public void mouseReleased(MouseEvent e)
    {
      // Escape already ended the selection, so this release is swallowed once and the flag is
      // reset.
      if (true == cancelled)
      {
        // This is here so we don't process the mouse button up when a cancel by pressing Escape occurs.
        // Consuming the event stops the default behavior.
        cancelled= false;
        e.consume();
      }
      // Clearing the press here means a later drag without a new press never starts a band.
      pressEvent= null;
      if (true == selecting)
      {
        endSelection(e,true);
        e.consume();
      }
    }

    public void mouseDragged(MouseEvent e)
    {
      if (false == selecting)
      {
        if (pressEvent != null)
        {
          e.consume();
          // Drag distance from the press point; a band starts only once either axis moves more
          // than 5 pixels, so plain clicks and small jitters never select.
          int wx= Math.abs(e.getX()-pressEvent.getX());
          int wy= Math.abs(e.getY()-pressEvent.getY());
          if ((wx>5) || (wy>5))
          {
            targetComponent= (Component)e.getSource();
            // The band's origin is the original press, not this drag point, so the first few
            // pixels of movement are kept.
            startSelection(pressEvent);
            updateSelection(e);
            pressEvent= null;
          }
        }
      }

      // Runs as well right after the start above, so the first drag sends the handler two updates.
      if (true == selecting) updateSelection(e);
    }

    public void mouseMoved(MouseEvent e)
    {
    }
  }

  /**
   * Listens for key presses while selecting and cancels the selection without
   * commiting the target when Escape is pressed.
   */
  protected class EscapeKeyListener implements KeyListener
  {
    public void keyPressed(KeyEvent e)
    {
      // Escape is acted on only while a band is open; any other key passes through untouched.
      if ( (KeyEvent.VK_ESCAPE == e.getKeyCode()) && (true == selecting) )
      {
        endSelection(null, false);
        cancelled= true;
      }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }
  }

  /**
   * Draws the band over the component's normal painting; selection is held in targetComponent
   * coordinates and is converted into c's space.
   */
  public void paint(Graphics g, JComponent c)
  {
    super.paint(g, c);

    if (true == selecting)
    {
      Graphics2D g2d = (Graphics2D)g;
      Stroke oldStroke = g2d.getStroke();
      Color oldColor = g2d.getColor();
      g2d.setStroke(dashStroke);
      g2d.setColor(Color.BLACK);
      g2d.setXORMode(Color.WHITE);
      Point p = SwingUtilities.convertPoint(targetComponent, selection.getLocation(), c);
      g2d.drawRect(p.x, p.y, selection.width, selection.height);
      // Remembers what was drawn so repaintSelection can erase it on the next change.
      lastSelection = new Rectangle(selection);
      g2d.setStroke(oldStroke);
      g2d.setColor(oldColor);
    }
  }

  protected boolean isSelectable(Component component, Point point)
  {
    boolean selectable;
    // A viewport can be selected only when it shows an enabled view; anything else is up to the
    // handler.
    if (component instanceof JViewport)
    {
      Component view= ((JViewport)component).getView();
      selectable=    (view != null) && (view.isEnabled());
    }
    else
    {
      // Ask the selection handler if the component under the point is able to be selected.
      selectable= selectionHandler.canSelectAt(new Point(point));
    }

    return selectable;
  }

  /**
   * Force the selection rectangle to be repainted in the correct context.  We
   * draw the selection rectangle as an overlay above all components.  When a
   * component moves the selection rectangle the previous rectangle may remain
   * painted.  So this method just tells all components to repaint the current
   * and the previous rectangle area.
   */
  private void repaintSelection()
  {
    // Every attached component repaints both the new and the old band area; the extra pixel covers
    // the stroke drawn on the right and bottom edges.
    for (Iterator i= components.iterator();i.hasNext();)
    {
      JComponent comp= (JComponent)i.next();
      Point p= SwingUtilities.convertPoint(targetComponent, selection.getLocation(), comp);
      comp.repaint(p.x,p.y,(int)selection.getWidth()+1,(int)selection.getHeight()+1);
      p= SwingUtilities.convertPoint(targetComponent, lastSelection.getLocation(), comp);
      comp.repaint(p.x,p.y,(int)lastSelection.getWidth()+1,(int)lastSelection.getHeight()+1);
    }
  }

  protected void updateSelection(MouseEvent e)
  {
    Point point= e.getPoint();
    Object source= e.getSource();
    // Drags reported by a viewport are moved into the view's space, which startPoint uses as well.
    if (source instanceof JViewport)
    {
      point= SwingUtilities.convertPoint((JViewport)source, point, targetComponent);
    }

    // Normalises the rectangle so width and height never go negative. Example: start x 50 and
    // point x 20 give x 20, width 30; start 20 and point 50 give x 20, width 30.
    selection.x     = point.x;
    selection.width = (startPoint.x - point.x);
    if (selection.width < 0)
    {
      selection.width= Math.abs(selection.width);
      selection.x= startPoint.x;
    }

    selection.y      = point.y;
    selection.height = (startPoint.y - point.y);
    if (selection.height < 0)
    {
      selection.height= Math.abs(selection.height);
      selection.y= startPoint.y;
    }

    // Allow the selection handler to act upon the new selection area.
    selectionHandler.updateSelection(e, targetComponent, selection);
    repaintSelection();
  }

  protected void startSelection(MouseEvent e)
  {
    // Callers must end one selection before they start another.
    if (true == selecting) throw new IllegalStateException("Selection window is already started.");

    Point point= e.getPoint();
    // A press on a viewport makes its view the target, so all later coordinates are relative to
    // the scrolled content.
    if (targetComponent instanceof JViewport)
    {
      JViewport viewport = (JViewport)targetComponent;
      targetComponent= viewport.getView();
      startPoint= SwingUtilities.convertPoint(viewport, point, targetComponent);
    }
    else
    {
      startPoint= point;
    }

    selecting = true;
    selectionHandler.startSelection(e);
  }

  protected void endSelection(MouseEvent e, boolean commite)
  {
    // Clears the flag before the repaint, so paint no longer draws the band and the repaint erases
    // it.
    selecting= false;
    selectionHandler.endSelection(e, commite);
    repaintSelection();
  }

  public boolean isSelecting()
  { return(this.selecting); }
}
