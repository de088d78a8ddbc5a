/*
 * Turns mouse gestures over a GridPanel into selection, moving and resizing of its ServiceBoxPanel
 * zones, and accepts dropped service data. A nested mouse handler finds the zone under the
 * pointer, skipping the grid's component 0. It sorts the pointer position into an edge code and,
 * on drag, rewrites each selected zone's two-rectangle GraphPaperLayout constraint, then lays out
 * and repaints the grid. When the code resolves to HIT_NONE, press, drag and release events go to
 * the deepest child component instead, with synthetic enter and exit events keeping hover state. A
 * nested drop target clears the handler's drag state and passes the dropped data and location to
 * the tab's addService. A popup trigger builds a skin menu whose command numbers end in the tab's
 * performAction.
 */
package qnext.client.layout;

import com.zalrelix.skin.GraphPaperLayout;
import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import qnext.gui.QNServiceList;

public class ZonePanel extends JPanel {

    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_TOP = 1;
    public static final int HANDLE_BOTTOM = 2;
    public static final int HANDLE_LEFT = 3;
    public static final int HANDLE_RIGHT = 4;
    public static final int HANDLE_TOP_LEFT = 5;
    public static final int HANDLE_TOP_RIGHT = 6;
    public static final int HANDLE_BOTTOM_LEFT = 7;
    public static final int HANDLE_BOTTOM_RIGHT = 8;
    public static final int HANDLE_CENTER = 9;
    public static final int MODE_MOVE = 10;
    public static final int MODE_RESIZE = 11;
    /**
     * FLAG_BORDERS through FLAG_NON_GUI have the same numbers, 12 to 15, as the border, grid,
     * properties and non-GUI commands that buildPopupMenu passes to createMenuItem.
     */
    public static final int FLAG_BORDERS = 12;
    public static final int FLAG_GRID = 13;
    public static final int FLAG_PROPERTIES = 14;
    public static final int FLAG_NON_GUI = 15;
    /**
     * Gates child-event forwarding in mousePressed and mouseDragged; because it is a constant
     * true, the forwarding paths depend only on the resolved edge and dragStarted.
     */
    private static final boolean dragEnabled = true;
    /**
     * Grid whose children after index 0 are treated as zones; every hit test, drag and release
     * loop in the handler starts at index 1 and casts the rest to ServiceBoxPanel.
     */
    private GridPanel layoutPanel = null;

    private ZoneMouseHandler mouseHandler = null;
    /**
     * Created at field initialisation so it already exists when the constructor installs it with
     * setDropTarget.
     */
    private ZoneDropTarget dropHandler = new ZoneDropTarget();

    public ZonePanel(GridPanel layoutPanel) {
        this.layoutPanel = layoutPanel;
        this.mouseHandler = new ZoneMouseHandler(this);
        // The same handler object receives both press/release and motion events, so the state set
        // on press (pressPoint, resizeEdge, pressedZone, dragTarget) is the state read on drag and
        // release.
        this.addMouseListener(this.mouseHandler);
        this.addMouseMotionListener(this.mouseHandler);
        // Non-opaque, so Swing does not fill the panel's background and whatever lies beneath
        // shows through.
        this.setOpaque(false);
        this.setEnabled(false);
        this.setDropTarget(this.dropHandler);
    }


    /**
     * Shares state with mouseHandler through the enclosing instance: starting a drag-and-drop
     * session wipes the handler's forwarding and selection-drag fields so a pending mouse drag
     * cannot resume inside the DnD gesture. acceptingDrop makes the wipe run once per session:
     * resetDragState raises it, and drop or clearDragFlag lowers it again.
     */
    private class ZoneDropTarget extends DropTarget {
        /**
         * The flavor is built from the ServiceTransferData class, so getTransferData succeeds only
         * for transferables offering that class; any other drop throws and goes to the rejecting
         * catch.
         */
        private DataFlavor serviceDataFlavor = new DataFlavor(QNServiceList.ServiceTransferData.class, "");
        private boolean acceptingDrop = false;

        /**
         * Raises acceptingDrop first, then clears every handler field that mouseReleased or
         * mouseDragged would act on, including pressedZone, so a release arriving later finds no
         * deferred deselection or forwarding target.
         */
        private void resetDragState() {
            acceptingDrop = true;
            mouseHandler.dragTarget = null;
            mouseHandler.hoverComponent = null;
            mouseHandler.dragStarted = false;
            mouseHandler.resizing = false;
            mouseHandler.pressedZone = null;
        }

        /**
         * Lowers only the flag; the next dragOver or drop then sees it false and resets the
         * handler state again.
         */
        public void clearDragFlag(DropTargetDragEvent dtde) {
            acceptingDrop = false;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            resetDragState();
        }

        /**
         * Only resets when the flag is down, which covers a session whose dragEnter was missed or
         * followed a clearDragFlag.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            if (! acceptingDrop) {
                resetDragState();
            }
        }

        public void drop(DropTargetDropEvent dtde) {
            if (! acceptingDrop) {
                resetDragState();
            }
            try {
                // Extraction comes before acceptDrop, so an unsupported flavor or a failed
                // transfer throws and is rejected without the drop ever being accepted.
                QNServiceList.ServiceTransferData dndData = (QNServiceList.ServiceTransferData) dtde.getTransferable().getTransferData(serviceDataFlavor);
                dtde.acceptDrop(dtde.getDropAction());
                // The wait cursor covers the addService call; the busy cursor is set only after it
                // returns. If addService throws, the catch runs and the cursor stays as set here.
                layoutPanel.setCursor(layoutPanel.getTab().getServer().waitCursor);
                layoutPanel.getTab().addService(dndData.transferData, dtde.getLocation());
                layoutPanel.setCursor(layoutPanel.getTab().getServer().busyCursor);
                dtde.dropComplete(true);
            } catch (Exception ex) {
                dtde.rejectDrop();
            } finally {
                // Runs on success and failure alike, so the next session's first dragOver or drop
                // resets the handler state again.
                acceptingDrop = false;
            }
        }
    }

    /**
     * Handles all mouse input on the overlay and doubles as the ActionListener passed to every
     * popup item built through createMenuItem, so those items end in actionPerformed.
     */
    private class ZoneMouseHandler extends MouseInputAdapter implements ActionListener {

        private static final int HIT_NONE = 0;
        private static final int HIT_TOP = 1;
        private static final int HIT_BOTTOM = 2;
        private static final int HIT_LEFT = 3;
        private static final int HIT_RIGHT = 4;
        private static final int HIT_TOP_LEFT = 5;
        private static final int HIT_TOP_RIGHT = 6;
        private static final int HIT_BOTTOM_LEFT = 7;
        private static final int HIT_BOTTOM_RIGHT = 8;
        private static final int HIT_CENTER = 9;
        private static final int HIT_DEFAULT = HIT_NONE;
        /**
         * Zone under the latest press, possibly null; release uses it for the deferred
         * deselection, and drag and release pass it to dispatchPress.
         */
        private ServiceBoxPanel pressedZone = null;
        /**
         * Raised when a plain press hits an already selected zone. Any non-forwarded drag lowers
         * it, so only a click without movement reaches mouseReleased with it set, and then the
         * other zones are deselected there.
         */
        private boolean resizing = false;
        /**
         * Press location in overlay coordinates; every drag event measures its delta from this
         * fixed point, not from the previous drag event.
         */
        private Point pressPoint = new Point();
        /**
         * Edge code from resolveEdge, refreshed on every move and press; mouseDragged picks move
         * (HIT_TOP), grid resize (other codes) or nothing (HIT_NONE).
         */
        private int resizeEdge = HIT_DEFAULT;
        private ZonePanel owner = null;
        /**
         * True while a press has been forwarded to a child component; mouseDragged then forwards
         * instead of moving or resizing.
         */
        private boolean dragStarted = false;
        /**
         * Child that received the forwarded press; while set, dispatchPress sends every event to
         * it even when the pointer has left it.
         */
        private Component dragTarget = null;
        /**
         * Deepest child last sent a synthetic MOUSE_ENTERED; dispatchHover compares against it to
         * send exit/enter pairs only on change.
         */
        private Component hoverComponent = null;

        public ZoneMouseHandler(ZonePanel owner) {
            this.owner = owner;
        }

        /**
         * Zeroing the bounds origin and converting the point into the zone's coordinates makes the
         * test equivalent to "point inside the zone". Invisible zones are skipped, the first match
         * in component order wins when zones overlap, and null means the point hits no zone.
         */
        private ServiceBoxPanel zoneAt(Point p) {
            /* Component 0 is skipped; the remaining components are zones. */
            Component[] allZones = layoutPanel.getComponents();
            for (int i = 1; i < allZones.length; ++i) {
                ServiceBoxPanel zone = (ServiceBoxPanel) allZones[i];
                if (zone.isVisible()) {
                    Rectangle r = zone.getBounds();
                    r.x = r.y = 0;
                    if (r.contains(SwingUtilities.convertPoint(this.owner, p, zone))) {
                        return zone;
                    }
                }
            }
            return null;
        }

        /**
         * Updates selection for a press and returns whether a repaint is needed, filling bounds
         * with the area to repaint. Ctrl toggles the zone and returns true even on empty space,
         * with an empty area. Shift only adds an unselected zone. A plain press on empty space
         * deselects everything. A plain press on an unselected zone selects it alone and repaints
         * the union of old and new selections. A plain press on a selected zone changes nothing
         * now but leaves resizing set, so release can narrow the selection.
         */
        private boolean beginSelection(MouseEvent e, ServiceBoxPanel zone, Rectangle bounds) {
            bounds.setBounds(0, 0, 0, 0);
            pressedZone = zone;
            if (e.isControlDown()) {
                if (zone != null) {
                    bounds.setBounds(zone.getBounds());
                    zone.setSelected(!zone.isSelected());
                }
                return true;
            } else if (e.isShiftDown()) {
                if (zone != null) {
                    if (zone.isSelected()) {
                        return false;
                    } else {
                        bounds.setBounds(zone.getBounds());
                        zone.setSelected(true);
                        return true;
                    }
                }
                return false;
            } else {
                if (zone == null) {
                    return layoutPanel.deselectOthers(null, bounds);
                } else {
                    // Left set only when the zone was already selected; the branch below lowers it
                    // again because that selection change is applied right now.
                    resizing = true;
                    if (!zone.isSelected()) {
                        zone.setSelected(true);
                        layoutPanel.deselectOthers(zone, bounds);
                        bounds.add(zone.getBounds());
                        resizing = false;
                        return true;
                    }
                    return false;
                }
            }
        }

        /* Returns 1 for the interior, 2..5 for the top, bottom, right and left edges,
           6..9 for the top-right, top-left, bottom-right and bottom-left corners. */
        private int edgeAt(MouseEvent event, ServiceBoxPanel zone) {
            // No zone gives HIT_NONE, which makes mousePressed try forwarding and mouseMoved show
            // the default cursor.
            if (zone == null) {
                return HIT_NONE;
            }
            Rectangle b = zone.getBounds();
            Point p = SwingUtilities.convertPoint(this.owner, event.getPoint(), zone);
            b.x = b.y = 0;
            // Bands 4 pixels wide run along each edge in zone-local coordinates, and corner
            // regions reach 8 more pixels along the edge. The top band is tested first, then
            // bottom, left and right, so a point in both the top and left bands is settled by the
            // top branch. For a 100x50 zone, (95,2) gives HIT_TOP_RIGHT, (50,2) HIT_BOTTOM, and
            // (2,25) HIT_TOP_LEFT because 25 is neither at most 12 nor at least 38. Adding
            // HIT_NONE adds zero.
            int ep = 4;
            if (p.y <= b.y + ep + HIT_NONE) {
                int ox = 8;
                if (p.x >= b.x + b.width - ep - ox) {
                    return HIT_TOP_RIGHT;
                } else if (p.x <= b.x + ep + ox) {
                    return HIT_BOTTOM_LEFT;
                }
                return HIT_BOTTOM;
            } else if (p.y >= b.y + b.height - ep - HIT_NONE) {
                int ox = 8;
                if (p.x >= b.x + b.width - ep - ox) {
                    return HIT_BOTTOM_RIGHT;
                } else if (p.x <= b.x + ep + ox) {
                    return HIT_CENTER;
                }
                return HIT_LEFT;
            } else if (p.x <= b.x + ep + HIT_NONE) {
                int oy = 8;
                if (p.y <= b.y + ep + oy) {
                    return HIT_BOTTOM_LEFT;
                } else if (p.y >= b.y + b.height - ep - oy) {
                    return HIT_CENTER;
                }
                return HIT_TOP_LEFT;
            } else if (p.x >= b.x + b.width - ep - HIT_NONE) {
                int oy = 8;
                if (p.y <= b.y + ep + oy) {
                    return HIT_TOP_RIGHT;
                } else if (p.y >= b.y + b.height - ep - oy) {
                    return HIT_BOTTOM_RIGHT;
                }
                return HIT_RIGHT;
            } else if (p.y < b.y + zone.getInsets().top) {
                return HIT_TOP;
            }
            // A point outside every band gives HIT_TOP whether or not it lies within the top
            // inset.
            return HIT_TOP;
        }

        /**
         * With padding disabled, every point maps to HIT_TOP, including empty space, so any drag
         * moves the selected zones. With padding enabled, a positive x in the zone's binding
         * location disables or remaps the codes in the first table, then a positive y applies the
         * second table to that result. For example, with both positive, HIT_TOP_RIGHT becomes
         * HIT_BOTTOM, then HIT_NONE.
         */
        private int resolveEdge(MouseEvent e, ServiceBoxPanel zone) {
            if (layoutPanel.isPaddingEnabled()) {
                int result = edgeAt(e, zone);
                if (zone != null) {
                    Point p = layoutPanel.getTab().getBinding(zone).getLocation();
                    if (p.x > 0) {
                        switch (result) {
                            case HIT_RIGHT:
                            case HIT_TOP_LEFT:
                                result = HIT_NONE;
                                break;
                            case HIT_BOTTOM_LEFT:
                            case HIT_TOP_RIGHT:
                                result = HIT_BOTTOM;
                                break;
                            case HIT_CENTER:
                            case HIT_BOTTOM_RIGHT:
                                result = HIT_LEFT;
                                break;
                        }
                    }
                    if (p.y > 0) {
                        switch (result) {
                            case HIT_BOTTOM:
                            case HIT_LEFT:
                                result = HIT_NONE;
                                break;
                            case HIT_TOP_RIGHT:
                            case HIT_BOTTOM_RIGHT:
                                result = HIT_RIGHT;
                                break;
                            case HIT_BOTTOM_LEFT:
                            case HIT_CENTER:
                                result = HIT_TOP_LEFT;
                                break;
                        }
                    }
                }
                return result;
            }
            return HIT_TOP;
        }

        /**
         * Moves a zone by the total delta since the press, starting each time from the hit areas
         * saved at the last release, so repeated drag events do not compound. Each pixel offset in
         * r[1] keeps its sign: a positive one is shifted and floored at 1, a negative one shifted
         * and capped at -1, so neither crosses zero and the second test cannot fire after the
         * first. Only a zero offset moves the grid position r[0] instead.
         */
        private void resizeZone(Point delta, ServiceBoxPanel zone) {
            Rectangle[] r = {new Rectangle(zone.getHitAreas()[0]), new Rectangle(zone.getHitAreas()[1])};
            if (r[1].x > 0) {
                r[1].x += delta.x;
                r[1].x = Math.max(r[1].x, 1);
            }
            if (r[1].x < 0) {
                r[1].x += delta.x;
                r[1].x = Math.min(r[1].x, -1);
            }
            if (r[1].x == 0) {
                // One grid unit is a hundredth of the grid's inner width. The compound assignment
                // below truncates the sum back to int: with an inner width of 500 (unit 5) and
                // r[0].x of 10, a delta of 23 gives (int)14.6 = 14, and a delta of -23 gives
                // (int)5.4 = 5.
                double xInc = (double) (layoutPanel.getBounds().width
                        - (layoutPanel.getInsets().left
                        + layoutPanel.getInsets().right))
                        / 100;
                r[0].x += delta.x / xInc;
            }

            if (r[1].y > 0) {
                r[1].y += delta.y;
                r[1].y = Math.max(r[1].y, 1);
            }
            if (r[1].y < 0) {
                r[1].y += delta.y;
                r[1].y = Math.min(r[1].y, -1);
            }

            if (r[1].y == 0) {
                double yInc =
                        (double) (layoutPanel.getBounds().height
                                - (layoutPanel.getInsets().top
                                + layoutPanel.getInsets().bottom))
                                / 100;
                r[0].y += (double) delta.y / yInc;
            }
            GridPanel.clampRectangle(r[0]);
            /* Perform layout */
            GraphPaperLayout layout = (GraphPaperLayout) layoutPanel.getLayout();
            /* Control repaint area */
            Rectangle repaintRect = zone.getBounds();
            layout.setConstraints(zone, r);
            layoutPanel.invalidate();
            // validate runs the layout now, so the zone's bounds read on the next line already
            // reflect the new constraint.
            layoutPanel.validate();
            repaintRect.add(zone.getBounds());
            layoutPanel.repaint(repaintRect);
            // Marks the tab as modified once the layout change is on screen.
            layoutPanel.getTab().setChanged(true);
        }

        /**
         * Resizes one zone toward the edge named by resizeEdge, using the same sign-preserving
         * rule as resizeZone for pixel offsets and sizes and grid units only where the pixel field
         * is zero. Edges that move the origin (x or y) adjust the size by the opposite amount so
         * the far edge stays put. Sizes never fall below 1 grid unit or 1 pixel in magnitude.
         */
        private void resizeZoneGrid(Point delta, ServiceBoxPanel zone) {
            if (resizeEdge == HIT_NONE) {
                // HIT_NONE, which includes any press with a button other than the first, leaves
                // the zone untouched.
                return;
            }
            Rectangle b = layoutPanel.getBounds();
            double xInc =
                    (double) (b.width
                            - (layoutPanel.getInsets().left
                            + layoutPanel.getInsets().right))
                            / 100;
            double yInc =
                    (double) (b.height
                            - (layoutPanel.getInsets().top
                            + layoutPanel.getInsets().bottom))
                            / 100;

            Rectangle[] r = {new Rectangle(zone.getHitAreas()[0]), new Rectangle(zone.getHitAreas()[1])};
            if (resizeEdge == HIT_RIGHT
                    || resizeEdge == HIT_TOP_RIGHT
                    || resizeEdge == HIT_BOTTOM_RIGHT) {
                if (r[1].width > 0) {
                    r[1].width = r[1].width + delta.x;
                    r[1].width = Math.max(r[1].width, 1);
                }
                if (r[1].width < 0) {
                    r[1].width = r[1].width + delta.x;
                    r[1].width = Math.min(r[1].width, -1);
                }
                if (r[1].width == 0) {
                    // The sum is truncated as a whole: a width of 10 units, a delta of 12 and a
                    // unit of 5 give (int)12.4 = 12.
                    r[0].width += delta.x / xInc;
                    r[0].width = Math.max(r[0].width, 1);
                }
            }
            if (resizeEdge == HIT_LEFT
                    || resizeEdge == HIT_BOTTOM_RIGHT
                    || resizeEdge == HIT_CENTER) {
                if (r[1].height > 0) {
                    r[1].height += delta.y;
                    r[1].height = Math.max(r[1].height, 1);
                }
                if (r[1].height < 0) {
                    r[1].height += delta.y;
                    r[1].height = Math.min(r[1].height, -1);
                }
                if (r[1].height == 0) {
                    r[0].height += delta.y / yInc;
                    r[0].height = Math.max(r[0].height, 1);
                }
            }
            if (resizeEdge == HIT_TOP_LEFT
                    || resizeEdge == HIT_CENTER
                    || resizeEdge == HIT_BOTTOM_LEFT) {
                if (r[1].x > 0) {
                    r[1].x += delta.x;
                    r[1].x = Math.max(r[1].x, 1);
                }
                if (r[1].x < 0) {
                    r[1].x += delta.x;
                    r[1].x = Math.min(r[1].x, -1);
                }
                if (r[1].x == 0) {
                    // Here the unit count is truncated before it is added, and the width below
                    // drops by the same count: with a unit of 5 and a delta of 12, x grows by 2
                    // and width shrinks by 2.
                    int count = (int) (delta.x / xInc);
                    r[0].x += count;
                }
                if (r[1].width > 0) {
                    r[1].width -= delta.x;
                    r[1].width = Math.max(r[1].width, 1);
                }
                if (r[1].width == 0) {
                    r[0].width -= (int) (delta.x / xInc);
                    r[0].width = Math.max(r[0].width, 1);
                }
            }
            if (resizeEdge == HIT_BOTTOM
                    || resizeEdge == HIT_BOTTOM_LEFT
                    || resizeEdge == HIT_TOP_RIGHT) {
                if (r[1].y > 0) {
                    r[1].y += delta.y;
                    r[1].y = Math.max(r[1].y, 1);
                }
                if (r[1].y < 0) {
                    r[1].y += delta.y;
                    r[1].y = Math.min(r[1].y, -1);
                }
                if (r[1].y == 0) {
                    int count = (int) (delta.y / yInc);
                    r[0].y += count;
                }
                if (r[1].height > 0) {
                    r[1].height -= delta.y;
                    r[1].height = Math.max(r[1].height, 1);
                }
                if (r[1].height == 0) {
                    r[0].height -= (int) (delta.y / yInc);
                    r[0].height = Math.max(r[0].height, 1);
                }
            }

            GridPanel.clampRectangle(r[0]);
            /* Perform layout */
            GraphPaperLayout layout = (GraphPaperLayout) layoutPanel.getLayout();
            /* Control repaint area */
            Rectangle repaintRect = zone.getBounds();
            layout.setConstraints(zone, r);
            layoutPanel.invalidate();
            layoutPanel.validate();
            // If layout held the zone at its minimum width, the constraint is rewritten from the
            // width actually shown, so the stored values match the screen: grid units become shown
            // width divided by the unit, truncated and at least 1. A positive pixel width becomes
            // the shown width. A negative one becomes minus the gap from the zone's right edge to
            // the grid's right edge, e.g. grid 600, zone x 400 and width 150 give -50. The layout
            // is then run again.
            if (zone.getMinimumSize().width == zone.getBounds().width) {
                if (r[1].width == 0) {
                    r[0].width = (int) (zone.getBounds().width / xInc);
                    r[0].width = Math.max(r[0].width, 1);
                }
                if (r[1].width > 0) {
                    r[1].width = zone.getBounds().width;
                    r[1].width = Math.max(r[1].width, 1);
                }
                if (r[1].width < 0) {
                    r[1].width =
                            -1 * (b.width
                                    - (zone.getLocation().x
                                    + zone.getBounds().width));
                    r[1].width = Math.min(r[1].width, -1);
                }
                layout.setConstraints(zone, r);
                layoutPanel.invalidate();
                layoutPanel.validate();
            }
            // Same correction for a zone held at its minimum height, using the grid's height, the
            // zone's y and the unit from yInc.
            if (zone.getMinimumSize().height == zone.getBounds().height) {
                if (r[1].height == 0) {
                    r[0].height = (int) (zone.getBounds().height / yInc);
                    r[0].height = Math.max(r[0].height, 1);
                }
                if (r[1].height > 0) {
                    r[1].height = zone.getBounds().height;
                    r[1].height = Math.max(r[1].height, 1);
                }
                if (r[1].height < 0) {
                    r[1].height =
                            -1 * (b.height
                                    - (zone.getLocation().y
                                    + zone.getBounds().height));
                    r[1].height = Math.min(r[1].height, -1);
                }
                layout.setConstraints(zone, r);
                layoutPanel.invalidate();
                layoutPanel.validate();
            }
            repaintRect.add(zone.getBounds());
            layoutPanel.repaint(repaintRect);
            layoutPanel.getTab().setChanged(true);
        }

        /**
         * Subtracting the hit zone's position from the overlay point treats overlay coordinates as
         * the grid's coordinates when finding the deepest child. The old hover child gets a
         * synthetic MOUSE_EXITED and the new one a MOUSE_ENTERED, both with click count 0, and
         * nothing is sent while the deepest child stays the same.
         */
        private void dispatchHover(Component hit, MouseEvent e) {
            if (hit == null) {
                hit = zoneAt(e.getPoint());
            }
            Component deepest = null;
            if (hit != null) {
                Point p = e.getPoint();
                p.translate(-hit.getX(), -hit.getY());
                deepest = SwingUtilities.getDeepestComponentAt(hit, p.x, p.y);
            }
            if (deepest == hoverComponent) {
                return;
            }
            if (hoverComponent != null) {
                Point p = SwingUtilities.convertPoint(owner, e.getPoint(), hoverComponent);
                MouseEvent dispatchEvent = new MouseEvent(hoverComponent, MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), p.x, p.y, 0, false);
                hoverComponent.dispatchEvent(dispatchEvent);
            }
            if (deepest != null) {
                Point p = SwingUtilities.convertPoint(owner, e.getPoint(), deepest);
                MouseEvent dispatchEvent = new MouseEvent(deepest, MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(), p.x, p.y, 0, false);
                deepest.dispatchEvent(dispatchEvent);
            }
            hoverComponent = deepest;
        }

        /**
         * Returns whether the event was delivered. An existing dragTarget takes priority over the
         * hit zone, so drag and release events follow the child that got the press even after the
         * pointer leaves it. With save true, as on press, the receiving child becomes that
         * dragTarget. A null hit with no dragTarget delivers nothing.
         */
        private boolean dispatchPress(Component hit, MouseEvent e, boolean save) {
            if (dragTarget != null) {
                MouseEvent dispatchEvent = SwingUtilities.convertMouseEvent(this.owner, e, this.dragTarget);
                this.dragTarget.dispatchEvent(dispatchEvent);
                return true;
            }
            if (hit != null) {
                Point p = e.getPoint();
                p.translate(-hit.getX(), -hit.getY());
                Component deepest = SwingUtilities.getDeepestComponentAt(hit, p.x, p.y);
                if (deepest != null) {
                    MouseEvent dispatchEvent = SwingUtilities.convertMouseEvent(this.owner, e, deepest);
                    deepest.dispatchEvent(dispatchEvent);
                    if (save) {
                        dragTarget = deepest;
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Silently ignores commands when there is no grid or the grid has no tab, such as a menu
         * event arriving after teardown.
         */
        public void onMenuCommand(int command) {
            if (layoutPanel == null) {
                return;
            }

            if (layoutPanel.getTab() == null) {
                return;
            }

            layoutPanel.getTab().performAction(command);
        }

        public void actionPerformed(ActionEvent e) {
            // The source must be an InstanceMenuItem; the skin menu maps it back to the command
            // number it was built with.
            InstanceMenuItem itemSelected = (InstanceMenuItem) e.getSource();
            onMenuCommand(layoutPanel.getTab().getServer().skin.skinMenu.getMenuItemID(itemSelected));
        }

        private InstanceMenu createMenu(String id) {
            return layoutPanel.getTab().getServer().skin.skinMenu.constructMenu(id, "???");
        }

        private InstanceMenuItem createMenuItem(JComponent parent, String id, int command) {
            // Passes this handler as the listener and the command as the item's ID, which
            // actionPerformed later recovers through getMenuItemID.
            return layoutPanel.getTab().getServer().skin.skinMenu.constructMenuItem(id, "???", this, parent, command);
        }

        /**
         * Besides the command registered through createMenuItem, the item gets its own listener.
         * IDs 6 and 7 call applyMoveMode with true only for 6, and IDs 8 and 9 call
         * applyResizeMode with true only for 9. subID is the item's place in its submenu, 0 to 2,
         * and other IDs do nothing here.
         */
        private InstanceMenuItem addMenuItem(String name, final int ID, final int subID, JMenu p) {
            InstanceMenuItem m = createMenuItem(p, name, ID);
            p.add(m);
            m.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    switch (ID) {
                        case 6: /* Anchor::Left */
                        case 7: /* Anchor::Top */
                            layoutPanel.getTab().applyMoveMode(subID, ID == 6);
                            break;
                        case 8: /* Anchor::Bottom */
                        case 9: /* Anchor::Right */
                            layoutPanel.getTab().applyResizeMode(subID, ID == 9);
                            break;
                        default:
                            break;
                    }
                }
            });
            return m;
        }

        /**
         * Builds a three-item submenu whose ids end in .1, .2 and .3, with subIDs 0, 1 and 2. When
         * a panel is selected, the first item is checked if the chosen field of its pixel
         * rectangle is positive, the second if negative and the third if zero. The field is x for
         * 6, y for 7, height for 8 and width for 9, matching the sign rule used when resizing.
         */
        private JMenu createAlignMenu(String name, int ID) {
            Skin guiSkin = layoutPanel.getTab().getServer().skin;
            InstanceMenu guiMenu = createMenu(name);
            InstanceMenuItem left = addMenuItem(name + ".1", ID, 0, guiMenu);
            InstanceMenuItem center = addMenuItem(name + ".2", ID, 1, guiMenu);
            InstanceMenuItem right = addMenuItem(name + ".3", ID, 2, guiMenu);
            ServiceBoxPanel zone = layoutPanel.getTab().getSelectedPanel();
            if (zone != null) {
                Rectangle[] r = {new Rectangle(zone.getHitAreas()[0]), new Rectangle(zone.getHitAreas()[1])};
                switch (ID) {
                    case 6:
                        left.setState(r[1].x > 0);
                        center.setState(r[1].x < 0);
                        right.setState(r[1].x == 0);
                        break;
                    case 7:
                        left.setState(r[1].y > 0);
                        center.setState(r[1].y < 0);
                        right.setState(r[1].y == 0);
                        break;
                    case 8:
                        left.setState(r[1].height > 0);
                        center.setState(r[1].height < 0);
                        right.setState(r[1].height == 0);
                        break;
                    case 9:
                        left.setState(r[1].width > 0);
                        center.setState(r[1].width < 0);
                        right.setState(r[1].width == 0);
                        break;
                    default:
                        break;
                }
            }
            return guiMenu;
        }

        /**
         * Save, NonGUI, Revert and Close always appear. Remove, Forward, Backward and the anchor
         * submenu need at least one checked zone. Right and Bottom anchors appear only when the
         * selected zone's handle location has zero x or y, or when no zone is selected. The border
         * and grid items keep commands 12 and 13 and only switch label with the current state.
         * Properties needs exactly one checked zone whose handle is available. The result is never
         * null.
         */
        private SkinPopupMenu buildPopupMenu() {
            int checked = layoutPanel.countChecked();
            int hidden = layoutPanel.countHiddenCells();
            ServiceBoxPanel zone = layoutPanel.getTab().getSelectedPanel();
            Skin guiSkin = layoutPanel.getTab().getServer().skin;
            SkinPopupMenu guiMenu = new SkinPopupMenu();
            guiSkin.skinMenu.initializePopup(guiMenu);
            createMenuItem(guiMenu, "Menu.Zone.Config.Save", 0);
            createMenuItem(guiMenu, "Menu.Zone.Config.NonGUI", 15);
            createMenuItem(guiMenu, "Menu.Zone.Config.Revert", 1);
            createMenuItem(guiMenu, "Menu.Zone.Config.Close", 2);
            if (checked > 0) {
                guiSkin.skinMenu.addSeparator(guiMenu);
                createMenuItem(guiMenu, "Menu.Zone.Config.Remove", 3);
                createMenuItem(guiMenu, "Menu.Zone.Config.Forward", 4);
                createMenuItem(guiMenu, "Menu.Zone.Config.Backward", 5);
                InstanceMenu guiAnchorMenu = createMenu("Menu.Zone.Config.Anchor");
                guiAnchorMenu.add(createAlignMenu("Menu.Zone.Config.Anchor.Left", 6));
                guiAnchorMenu.add(createAlignMenu("Menu.Zone.Config.Anchor.Top", 7));
                boolean addRight = true;
                boolean addBottom = true;
                if (zone != null) {
                    addRight = zone.getHandle().getLocation().x == 0;
                    addBottom = zone.getHandle().getLocation().y == 0;
                }
                if (addRight) {
                    guiAnchorMenu.add(createAlignMenu("Menu.Zone.Config.Anchor.Right", 9));
                }
                if (addBottom) {
                    guiAnchorMenu.add(createAlignMenu("Menu.Zone.Config.Anchor.Bottom", 8));
                }
                guiMenu.add(guiAnchorMenu);
            }
            // A separator is added only when a Hide or Show item follows it.
            if (checked > 0 || hidden > 0) {
                guiSkin.skinMenu.addSeparator(guiMenu);
            }
            if (checked > 0) {
                createMenuItem(guiMenu, "Menu.Zone.Config.Hide", 10);
            }
            if (hidden > 0) {
                createMenuItem(guiMenu, "Menu.Zone.Config.Show", 11);
            }
            guiSkin.skinMenu.addSeparator(guiMenu);
            if (layoutPanel.isPaddingEnabled()) {
                createMenuItem(guiMenu, "Menu.Zone.Config.Hide.Borders", 12);
            } else {
                createMenuItem(guiMenu, "Menu.Zone.Config.Show.Borders", 12);
            }
            if (layoutPanel.isGridVisible()) {
                createMenuItem(guiMenu, "Menu.Zone.Config.Hide.Grid", 13);
            } else {
                createMenuItem(guiMenu, "Menu.Zone.Config.Show.Grid", 13);
            }
            if (checked == 1) {
                if (zone != null && zone.getHandle().isAvailable()) {
                    guiSkin.skinMenu.addSeparator(guiMenu);
                    createMenuItem(guiMenu, "Menu.Zone.Config.Properties", 14);
                }
            }
            return guiMenu;
        }

        /**
         * Called from both press and release because platforms report the popup trigger on either
         * one; a true result makes mousePressed skip edge resolution and forwarding.
         */
        private boolean showPopupIfTriggered(MouseEvent e) {
            if (e.isPopupTrigger()) {
                SkinPopupMenu guiMenu = buildPopupMenu();
                if (guiMenu != null) {
                    guiMenu.show(e.getComponent(), e.getX(), e.getY());
                }
                return true;
            }
            return false;
        }

        /**
         * Order matters: selection is updated and repainted first, so a double-click on a zone
         * that ends up selected opens its properties before any popup or drag setup. Only then are
         * the edge and press point recorded for mouseDragged.
         */
        public void mousePressed(MouseEvent e) {
            ServiceBoxPanel zone = zoneAt(e.getPoint());
            Rectangle visualArea = new Rectangle(0, 0, 0, 0);
            layoutPanel.requestFocusInWindow();
            if (beginSelection(e, zone, visualArea)) {
                layoutPanel.getTab().resetSelection();
                layoutPanel.repaint(visualArea);
            }
            if (zone != null
                    && zone.isSelected()) {
                if (e.getClickCount() == 2) {
                    layoutPanel.getTab().startShowProperties(zone);
                    return;
                }
            }
            if (showPopupIfTriggered(e)) {
                return;
            }
            resizeEdge = resolveEdge(e, zone);
            pressPoint.x = e.getX();
            pressPoint.y = e.getY();
            if (dragEnabled && resizeEdge == HIT_DEFAULT) {
                // Forwarding happens before the button check below, so the press reaches a child
                // whatever button was used.
                dragStarted = dispatchPress(zone, e, true);
            }
            // Any button other than the first forces HIT_NONE, so a drag with it neither moves nor
            // resizes zones.
            if (e.getButton() != MouseEvent.BUTTON1) {
                resizeEdge = HIT_NONE;
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (dragStarted) {
                // The release goes to dragTarget, which is still set at this point, before the
                // forwarding state is cleared.
                dispatchPress(pressedZone, e, false);
            }
            dragStarted = false;
            dragTarget = null;

            // Still set only after a click on an already selected zone with no drag, and then the
            // selection narrows to that zone.
            if (resizing) {
                Rectangle visualArea = new Rectangle(0, 0, 0, 0);
                if (layoutPanel.deselectOthers(pressedZone, visualArea)) {
                    layoutPanel.repaint(visualArea);
                }
            }
            resizing = false;
            pressedZone = null;

            // Copies each selected zone's current layout constraint back into its hit areas, so
            // the next drag starts from the geometry left by this one.
            Component[] allZones = layoutPanel.getComponents();
            for (int i = 1; i < allZones.length; ++i) {
                ServiceBoxPanel zone = (ServiceBoxPanel) allZones[i];
                if (zone.isSelected()) {
                    zone.setHitAreas((Rectangle[]) ((GraphPaperLayout) layoutPanel.getLayout()).getConstraints(zone));
                }
            }

            showPopupIfTriggered(e);
        }

        public void mouseDragged(MouseEvent e) {
            // While forwarding, the drag refreshes hover state and follows the press to dragTarget
            // instead of moving zones.
            if (dragEnabled && dragStarted) {
                dispatchHover(null, e);
                dispatchPress(pressedZone, e, false);
                return;
            }
            // A real move or resize cancels the deselection deferred by beginSelection.
            resizing = false;
            Rectangle b = layoutPanel.getBounds();
            Point p = e.getPoint();
            // Clamps the pointer to the grid's bounds rectangle before the delta is taken, which
            // limits how far one gesture can push a zone.
            p.x = Math.max(p.x, b.x);
            p.y = Math.max(p.y, b.y);
            p.x = Math.min(p.x, b.x + b.width);
            p.y = Math.min(p.y, b.y + b.height);
            // Total offset from the press, e.g. a press at (100,40) and a pointer at (130,35) give
            // (30,-5), applied to every selected zone.
            Point delta =
                    new Point(
                            p.x - pressPoint.x,
                            p.y - pressPoint.y);
            Component[] allZones = layoutPanel.getComponents();
            for (int i = 1; i < allZones.length; ++i) {
                ServiceBoxPanel zone = (ServiceBoxPanel) allZones[i];
                if (zone.isSelected()) {
                    if (resizeEdge == HIT_TOP) {
                        resizeZone(delta, zone);
                    } else {
                        resizeZoneGrid(delta, zone);
                    }
                    zone.revalidate();
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
            dispatchHover(null, e);
        }

        public void mouseExited(MouseEvent e) {
            dispatchHover(null, e);
        }

        /**
         * Refreshes resizeEdge on every move, so a later press and the cursor agree. The cursor
         * for each code follows the edge that resizeZoneGrid moves for it, and HIT_NONE also
         * passes the move event through dispatchPress, so the child under the pointer, or an
         * active dragTarget, receives it.
         */
        public void mouseMoved(MouseEvent e) {
            ServiceBoxPanel zone = zoneAt(e.getPoint());
            resizeEdge = resolveEdge(e, zone);
            dispatchHover(zone, e);
            switch (resizeEdge) {
                case HIT_TOP:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    break;
                case HIT_BOTTOM:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                    break;
                case HIT_RIGHT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    break;
                case HIT_LEFT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                    break;
                case HIT_BOTTOM_LEFT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                    break;
                case HIT_BOTTOM_RIGHT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                    break;
                case HIT_TOP_LEFT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                    break;
                case HIT_TOP_RIGHT:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                    break;
                case HIT_CENTER:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                    break;
                default:
                    layoutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    dispatchPress(zone, e, false);
                    break;
            }
        }
    }
}
