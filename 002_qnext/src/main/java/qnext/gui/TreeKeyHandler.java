package qnext.gui;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
Allow keyboard access to certain tree controls.
Enter sends a double-click and Space a popup trigger to the selected row.
*/
public class TreeKeyHandler implements KeyListener {
/*
DETAILS:
*/
  /**
  The tree that receives the simulated mouse events.
  */
  private JTree tree;


  /**
  Listener that sees each key event first; may be null.
  */
  private KeyListener delegate;


/*
METHODS:
*/
  /**
  The one-and-only constructor.
  */
  public TreeKeyHandler(JTree tree, KeyListener delegate) {
    this.tree = tree;
    this.delegate = delegate;
  }


  /**
  Construct a new MouseEvent instead of reusing the given event.
  */
  private MouseEvent createMouseEvent(int type, int clickCount,
    int x, int y, boolean popupTrigger) {
      // Modifiers are 0, so the tree sees a plain press without button or key modifiers.
      return new MouseEvent(tree, type, System.currentTimeMillis(), 0,
        x, y, clickCount, popupTrigger);
  }


  public void keyReleased(KeyEvent e)
  {
    if(delegate != null) {
      delegate.keyReleased(e);
    }
  }  // keyReleased(KeyEvent)


  public void keyTyped(KeyEvent e)
  {
    if(delegate != null) {
      delegate.keyTyped(e);
    }
  }  // keyTyped(KeyEvent)


  /**
  Simulate certain mouse events for keystrokes.
  */
  public void keyPressed(KeyEvent k) {
    if(delegate != null) {
      // The delegate goes first, and any key it consumes gets no simulated mouse event.
      delegate.keyPressed(k);

      //  If the delegate consumes the event, ignore it.
      if(k.isConsumed()) {
        return;
      }
    }


    // Only a bare Enter with no modifiers counts, so a modified Enter still reaches the tree's
    // normal handling.
    if(k.getKeyChar() == '\n' && k.getModifiers() == 0) {
          // The key is consumed even when nothing is selected, so Enter does nothing then.
          k.consume();

          //  Compute a reasonable location for the mouse double-click.
          TreePath selectedPath = tree.getSelectionPath();
    if (selectedPath == null) 
        return;
          Rectangle rowBounds = tree.getPathBounds(selectedPath);
    if (rowBounds == null)
        return;
          // An offset of 8 pixels places the point inside the row, so getRowForLocation in the
          // mouse listener finds it rather than returning -1.
          int x = rowBounds.x + 8;
          int y = rowBounds.y + 8;

          //  Construct a new MouseEvent instead of reusing the given event.
          MouseEvent clickEvent = createMouseEvent(
            MouseEvent.MOUSE_PRESSED, 2, x, y, false);

          // Send
          tree.dispatchEvent(clickEvent);
      }
      // Dispatch a popup trigger event for keyboard access to the tree context menu.
      else if(k.getKeyChar() == ' ' && k.getModifiers() == 0) {
        k.consume();

        //  Compute a reasonable location for the event.
        TreePath selectedPath = tree.getSelectionPath();
    if (selectedPath == null) 
        return;
        Rectangle rowBounds = tree.getPathBounds(selectedPath);
    if (rowBounds == null)
        return;
        int x = rowBounds.x + 8;
        int y = rowBounds.y + 8;

        //  Construct a new MouseEvent instead of reusing the given event.
        MouseEvent clickEvent = createMouseEvent(
          MouseEvent.MOUSE_PRESSED, 1, x, y, true);

        // Send
        tree.dispatchEvent(clickEvent);
      }


  }  // keyPressed(KeyEvent)


}  // End class TreeKeyHandler
