/*
 * Turns pointer presses and moves into incremental pans of the zoom viewport: onPress starts a
 * drag at an anchor, each onMove while dragging pans by the offset since the anchor and loads the
 * result into the view, and onDrag ends the drag, pushing the image and a history entry.
 */
package qnext.external.services.sphoto.view.zoom;

import java.awt.Point;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.core.selection.PhotoItemView;

/**
 * Absorbs mouse input events and only handles panning.
 *
 */
public class PanController implements PointerListener, Destroyable {
	public static final double SAFETY_BORDER_X = DebugLog.getDouble("PhotoPanSafetyBorderX", 0);
	public static final double SAFETY_BORDER_Y = DebugLog.getDouble("PhotoPanSafetyBorderY", 0);

	private PhotoItemView view;
	
	protected Point anchor = new Point();
	
	private ZoomController viewport;
	private boolean dragging;

	public boolean isPanning() {
		return dragging;
	}
	
	public PanController(PhotoItemView view, ZoomController vc) {
		this.viewport = vc;
		this.view = view;
	}
	
	public synchronized boolean onPress(int x, int y) {
		dragging = true;
		anchor.x = x;
		anchor.y = y;
		return true;
	}
	public synchronized boolean onDrag(int x, int y) {
		// Ends the drag, so later onMove calls do nothing until the next onPress.
		dragging = false;
		viewport.pushImageToView();
		viewport.pushHistory();
		return true;
	}
	public synchronized boolean onRelease(int x, int y) {
		return true;
	}
	public synchronized boolean onMove(int x, int y) {
		if (!dragging) {
			return true;
		}
		ScaledRect sr = pageAt(x, y);
		view.loadImage(sr);
		// Moving the anchor keeps pans incremental: anchor (10,10) and a move to (15,12) pans by
		// (5,2), and the next move is measured from (15,12).
		anchor.x = x;
		anchor.y = y;
		viewport.notifyListener(sr);
		return true;
	}
	
	protected Point offsetFrom(int x, int y) {
		Point p = new Point();
		p.x = x - anchor.x;
		p.y = y - anchor.y;
		return p;
	}
	
	/**
	 *  get the ScaledRect for the current positions and return it.
	 */
	protected ScaledRect pageAt(int x, int y) {
		Point p = offsetFrom(x, y);
		return viewport.panBy(p.x, p.y);
	}
	
	public void destroy() {
		MemoryUtil.release(anchor);
		anchor = null;
		view = null;
		viewport = null;
	}
}
