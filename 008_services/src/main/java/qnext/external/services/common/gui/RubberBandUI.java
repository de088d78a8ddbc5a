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
 * This class is an action proccessor class. It listens to components and
 * progress and calls delegate back when an action is detected.
 */
public class RubberBandUI extends ComponentUI {	
	
	/** Components involved with Rubber band selection. */
	private Collection components;
		
	/** Selection Rectangle */
	private Rectangle selectionRect;
	
	/** Reference to last rectangle in cases used for refreshing */
	private Rectangle lastRect;
	
	/** Flag to indicate selection has started */
	private boolean selecting;
	
	/** Anchor point of the rubberband */
	private Point anchor;
	
	/** Current component of the rubberband */
	private Component selectedComponent;
	
	/** The event listener. */
	private MouseInputListener mouseListener;
	
	/** The key event listener. */
	private KeyListener keyListener;
	
	/** flag to indicate escape key was hit so we can consume mouse release */
	private boolean cancelled;
	
	/** Delegate for rubber band callbacks */
	private SelectionDelegate delegate;
	
	/**
	 * A one-pixel dash pattern draws a dotted outline.
	 */
	private static final Stroke dashedStroke = new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0F, new float[]{1F}, 0F);
	
	/** Constructor */
	public RubberBandUI(SelectionDelegate aDelegate) {
		this.delegate = aDelegate;
		components = new LinkedList();
		selecting = false;
		selectionRect = new Rectangle();
		lastRect = new Rectangle();
		mouseListener = createMouseListener();
		keyListener = new EscapeKeyListener();
	}

	/**
	 * Install Rubber Band UI <code>JComponent</code>
	 * 
	 * @param c the <code>JComponent</code> to be installed
	 */
	public void installUI(JComponent c) {
		addComponent(c);
	}

	/**
	 * Uninstall Rubber Band UI <code>JComponent</code>
	 * 
	 * @param c the <code>JComponent</code> to be uninstalled
	 */
	public void uninstallUI(JComponent c) {
		removeComponent(c);
	}

	/**
	 * Add a <code>JComponent</code> 
	 * 
	 * @param c the <code>JComponent</code> to be added
	 */
	public void addComponent(JComponent c) {
		components.add(c);
		installListeners(c);
	}

	/**
	 * Remove a <code>JComponent</code> 
	 * 
	 * @param c the <code>JComponent</code> to be removed
	 */
	public void removeComponent(JComponent c) {
		components.remove(c);
		uninstallListeners(c);
	}

	/**
	 * Install mouse, mouse motion and key listeners on
	 * specified <code>JComponent</code>
	 * 
	 * @param c the <code>JComponent</code>
	 */
	protected void installListeners(JComponent c) {
		c.addMouseListener(mouseListener);
		c.addMouseMotionListener(mouseListener);
		c.addKeyListener(keyListener);
	}

	/**
	 * Remove mouse, mouse motion and key listeners on
	 * specified <code>JComponent</code>
	 * 
	 * @param c the <code>JComponent</code>
	 */
	protected void uninstallListeners(JComponent c) {
		c.removeMouseListener(mouseListener);
		c.removeMouseMotionListener(mouseListener);
		c.removeKeyListener(keyListener);
	}

	/** Create the event listener for this UI delegate.
	 * @return the event listener.
	 */
	protected MouseInputListener createMouseListener() {
		return new DragMouseListener();
	}

	/**
	 * Paint the rubberband.
	 * @param aGraphics The graphics for painting.
	 * @param aComponent The component that is being painted.
	 */
	public void paint(Graphics aGraphics, JComponent aComponent) {
		super.paint(aGraphics, aComponent);
		if (true == selecting) {
			// Set stroke
			Graphics2D g2 = (Graphics2D) aGraphics;
			Stroke currentStroke = g2.getStroke();
			Color currentColor = g2.getColor();
			g2.setStroke(dashedStroke);
			g2.setColor(Color.BLACK);
			// XOR mode lets the same outline drawn twice cancel out over any background.
			g2.setXORMode(Color.WHITE);

			// Get corners in component space
			Point loc = SwingUtilities.convertPoint(selectedComponent, selectionRect.getLocation(), aComponent);
			g2.drawRect(loc.x, loc.y, selectionRect.width, selectionRect.height);

			// store last rect for refresh later
			lastRect = new Rectangle(selectionRect);

			// Clean up
			g2.setStroke(currentStroke);
			g2.setColor(currentColor);
		}
	}

	/**
	 * Determines whether the drag event originated from a valid component over a valid area.
	 *
	 * @param c the component under the cursor
	 * @param p the location of the mouse pressed event
	 * @return true if the drag should be allowed, false if the drag should
	 * be terminated right away
	 */
	protected boolean canStart(java.awt.Component c, java.awt.Point p) {
		// If component is a JViewport, then we want component behind the
		// view.  If it's a view, check if the object is selectable
		boolean rc;
		if (c instanceof JViewport) {
			Component view = ((JViewport) c).getView();
			// A press on a viewport starts only if it has an enabled view; other components ask
			// the delegate.
			rc = view != null && view.isEnabled();
		} else {
			rc = delegate.isSelectable(new java.awt.Point(p));
		}
		return rc;
	}

	/**
	 * Repaint the current selection
	 */
	private void repaintSelection() {
		JComponent aComponent;
		Point loc;
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			aComponent = (JComponent) iter.next();
			loc = SwingUtilities.convertPoint(selectedComponent, selectionRect.getLocation(), aComponent);
			// One pixel is added to each size because drawRect covers width + 1 by height + 1
			// pixels.
			aComponent.repaint(loc.x, loc.y, (int)selectionRect.getWidth() + 1, (int)selectionRect.getHeight() + 1);
			loc = SwingUtilities.convertPoint(selectedComponent, lastRect.getLocation(), aComponent);
			aComponent.repaint(loc.x, loc.y, (int)lastRect.getWidth() + 1, (int)lastRect.getHeight() + 1);
		}
	}

	/**
	 * Update the selection as the cursor moves.
	 *
	 * @param event the event that we are tracking for update
	 */
	protected void updateSelection(MouseEvent event) {
		Point p = event.getPoint();
		java.lang.Object source = event.getSource();
		if (source instanceof JViewport) {
			p = SwingUtilities.convertPoint((JViewport) source, p, selectedComponent);
		}

		selectionRect.x = p.x;
		// The rectangle is normalised so width and height stay non-negative whichever way the drag
		// goes.
		selectionRect.width = anchor.x - p.x;
		if (selectionRect.width < 0) {
			selectionRect.width = Math.abs(selectionRect.width);
			selectionRect.x = anchor.x;
		}
		selectionRect.y = p.y;
		selectionRect.height = anchor.y - p.y;
		if (selectionRect.height < 0) {
			selectionRect.height = Math.abs(selectionRect.height);
			selectionRect.y = anchor.y;
		}

		// Fire to delegate
		delegate.onSelectionUpdate(event, selectedComponent, selectionRect);

		// Refresh the old and new rects
		repaintSelection();
	}

	/**
	 * Initialize the selection rectangle and flags.
	 *
	 * @param event the event used to start
	 */
	protected void startSelection(MouseEvent event) {
		if (true == selecting) {
			// A second start without an end is a caller error.
			throw new IllegalStateException("Selection window is already started.");
		}
		Point p = event.getPoint();
		if (selectedComponent instanceof JViewport) {
			JViewport viewPort = (JViewport) selectedComponent;
			// For a viewport the anchor and later points are taken in the view's coordinates.
			selectedComponent = viewPort.getView();
			anchor = SwingUtilities.convertPoint(viewPort, p, (Component) selectedComponent);
		} else {
			anchor = p;
		}
		selecting = true;

		// Fire to delegate if they registered
		delegate.onSelectionStart(event);
	}

	/** 
	 * Terminate the selection process and perform cleanup.
	 * 
	 * @param event the event that terminated the selection
	 * @param notifyDelegate flag indicating if the delegate should be notified
	 */
	protected void endSelection(MouseEvent event, boolean notifyDelegate) {
		selecting = false;

		// Fire to delegate if they registered
		delegate.onSelectionEnd(event, notifyDelegate);

		// Refresh the old and new rects
		repaintSelection();
	}

	/** Check if the user is currently rubber-band selecting.
	 * @return true if the user is in the process of choosing
	 * the rubber-band selection.
	 */
	public boolean isSelecting() {
		return selecting;
	}

	/**
	 * Monitor the escape key from the keyboard. See if it triggers
	 * the cancellation process.
	 */
	protected class EscapeKeyListener implements KeyListener {

		/**
		 * Check to see if the escape key was pressed and cancel dragging.
		 */
		public void keyPressed(KeyEvent aKeyEvent) {
			if (KeyEvent.VK_ESCAPE == aKeyEvent.getKeyCode()) {
				if (true == selecting) {
					// Cancel dragging
					endSelection(null, false);
					// Set after ending, so the coming mouse release is consumed and does not act
					// on the cancelled selection.
					cancelled = true;
				}
			}
		}

		public void keyReleased(KeyEvent aKeyEvent) {
		}

		public void keyTyped(KeyEvent aKeyEvent) {
		}
	};

	/**
	 * This inner class is responsible for managing the interaction between the
	 * user and the rubberband selection window.
	 */
	public class DragMouseListener implements MouseInputListener {
		
		/** Initial click point. */
		private MouseEvent pressEvent = null;

		/**
		 * Mouse has been clicked - nothing to do.
		 * @param aEvent The event that triggered this notification.
		 */
		public void mouseClicked(MouseEvent aEvent) {
		}

		/**
		 * Mouse has entered a component.
		 * @param event The event that triggered this notification.
		 */
		public void mouseEntered(MouseEvent event) {
		}

		/**
		 * Mouse has left a component.
		 * @param event The event that triggered this notification.
		 */
		public void mouseExited(MouseEvent event) {
		}

		/** Mouse button has been pressed - start selecting.
		 * @param event the event that generated this notification.
		 */
		public void mousePressed(MouseEvent event) {
			if (false == canStart((Component) event.getSource(), event.getPoint())) {
				return;
			}
			pressEvent = event;
			event.consume();

			// If we are already dragging, then a mouse press means that we started a drag and then pressed another button.
			// We shall end the selection process here.
			if (true == selecting) {
				endSelection(event, true);
			}
		}

		/** Mouse button has been released. Finish selecting here.
		 * @param event the event that generated this notification.
		 */
		public void mouseReleased(MouseEvent event) {
			if (true == cancelled) {
				cancelled = false;
				// The cancel flag is cleared on the first release after Escape.
				event.consume();
			}
			pressEvent = null;
			if (true == selecting) {
				// End dragging 
				endSelection(event, true);

				// All is good, so consume it
				event.consume();
			}
		}

		/**
		 * Mouse is being dragged - update the selection window.
		 * @param event the event that generated this notification.
		 */
		public void mouseDragged(MouseEvent event) {
			if (false == selecting && pressEvent != null) {
				event.consume();

				// Start only if a minimum distance is covered
				int dx = Math.abs(event.getX() - pressEvent.getX());
				int dy = Math.abs(event.getY() - pressEvent.getY());
				// The selection starts only once the drag exceeds 5 pixels on either axis from the
				// press point, so small jitters during a click do not count.
				if (dx > 5 || dy > 5) {
					selectedComponent = (Component) event.getSource();
					// Start dragging
					startSelection(pressEvent);
					updateSelection(event);
					// Clearing the press stops a second start; the following check then updates
					// again for this same event.
					pressEvent = null;
				}
			}
			if (true == selecting) {
				updateSelection(event);
			}
		}

		/** Mouse is moving over a component - nothing to do.
		 * @param event the event that generated this notification.
		 */
		public void mouseMoved(MouseEvent event) {
		}
	};
}
