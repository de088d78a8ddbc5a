/*
 * Provides the look of the thumbnail panel. installUI attaches a press and click handler, a drag
 * tracker and a RubberBandUI built around ThumbnailSelection, and uninstallUI removes them in
 * reverse order. Presses change selection and focus through the owning ThumbnailPanel, and clicks
 * may refresh the host state through its list model. The rubber band starts only over empty space,
 * sets check marks on the thumbnails it covers and restores the old marks when cancelled. paint
 * draws the band after the panel.
 */
package qnext.external.services.sphoto.core.selection;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicPanelUI;

import qnext.external.services.common.gui.RubberBandUI;
import qnext.external.services.common.gui.SelectionHandler;
import qnext.external.services.sphoto.viewer.PhotoPanel;

/**
 * The thumbnail container's look: a press on a thumbnail selects it (Ctrl adds or removes it,
 * Shift selects the run from the focused one) and focuses it; a click on it activates it, as a
 * row of the details table does (a plain click in the photo viewer, else a double click); a rubber
 * band over empty space checks the thumbnails it covers, and the last mouse drag point is kept
 * for drag and drop.
 */
public class SelectionPanelUI extends BasicPanelUI {

	private final ThumbnailPanel owner;
	private final RubberBandUI interaction;
	private final Point dragLocation = new Point();
	/**
	 * Records only drag positions; getDragLocation hands out a copy, so callers cannot move the
	 * stored point.
	 */
	private final MouseMotionAdapter dragTracker = new MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
			dragLocation.setLocation(e.getPoint());
		}
	};

	private final MouseAdapter clickHandler = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			int index = owner.indexAt(e.getPoint());
			// Presses on empty space, or with any button other than the left, change nothing here.
			if (-1 == index || false == SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			RotatableThumbnail item = owner.getItemAt(index);
			if (e.isControlDown()) {
				item.setSelected(!item.isSelected());
			} else if (e.isShiftDown() && null != owner.getSelectedThumb()) {
				owner.setOthersState(false, null);
				owner.selectRange(owner.getSelectedThumb(), item);
			} else {
				owner.setOthersState(false, item);
				item.setSelected(true);
			}
			// The pressed item becomes the focused one in every branch, so after a Shift range the
			// next Shift press starts its range from this item.
			owner.setSelectedThumb(item);
		}

		public void mouseClicked(MouseEvent e) {
			if (-1 == owner.indexAt(e.getPoint()) || false == SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			boolean plain = !e.isControlDown() && !e.isShiftDown() && !e.isAltDown() && !e.isMetaDown();
			// In the photo viewer a single click with no modifier key is enough. Elsewhere, or
			// with a modifier key held, only a double click refreshes the host state.
			if ((owner.skinRef instanceof PhotoPanel && plain) || 1 < e.getClickCount()) {
				owner.listModel.refreshHostState();
			}
		}
	};

	public SelectionPanelUI(ThumbnailPanel owner) {
		this.owner = owner;
		this.interaction = new RubberBandUI(new ThumbnailSelection());
	}

	public RubberBandUI getInteraction() {
		return interaction;
	}

	public Point getDragLocation() {
		return new Point(dragLocation);
	}

	public void installUI(JComponent component) {
		super.installUI(component);
		// The band is installed before the click handler, and uninstallUI removes them in the
		// opposite order.
		interaction.installUI(component);
		component.addMouseListener(clickHandler);
		component.addMouseMotionListener(dragTracker);
	}

	public void uninstallUI(JComponent component) {
		component.removeMouseMotionListener(dragTracker);
		component.removeMouseListener(clickHandler);
		interaction.uninstallUI(component);
		super.uninstallUI(component);
	}

	public void paint(Graphics g, JComponent component) {
		super.paint(g, component);
		// Painted after the panel, so the band is drawn over the thumbnails.
		interaction.paint(g, component);
	}

	/**
	 * Selection starts only on empty space; the thumbnails the band touches are checked, the
	 * others unchecked, and a cancelled band leaves the check marks as they were before it.
	 */
	private class ThumbnailSelection implements SelectionHandler {

		/**
		 * Indices collected when the band starts; endSelection restores them if the band is
		 * cancelled.
		 */
		private List before = new ArrayList();

		public boolean canSelectAt(Point p) {
			// Requires multi-select mode and a point that hits no thumbnail.
			return owner.isMultiSelect2() && -1 == owner.indexAt(p);
		}

		public void startSelection(MouseEvent e) {
			before = owner.collectIndices(true);
		}

		public void updateSelection(MouseEvent e, Component comp, Rectangle selection) {
			int count = owner.thumbs.size();
			for (int i = 0; i < count; i++) {
				RotatableThumbnail item = owner.getItemAt(i);
				// Every thumbnail is rechecked on each drag update, so a thumbnail the band stops
				// touching is unchecked again.
				item.setChecked(selection.intersects(item.getComponent().getBounds()));
			}
			owner.container.repaint();
		}

		public void endSelection(MouseEvent e, boolean commit) {
			if (false == commit) {
				// On cancel, the marks the band set are cleared first and the saved ones restored
				// after. A fresh copy is passed, so the saved list itself is never handed out.
				owner.setSelectedIndices(owner.collectIndices(true), false);
				owner.setSelectedIndices(new ArrayList(before), true);
			}
			owner.container.repaint();
		}
	}
}
