/*
 * Turns a press-and-drag gesture on the zoomed photo into a jump of the view. onPress starts a pan
 * inside the visible image area, and onMove extends the selection and repaints. onDrag fits the
 * selected rectangle to the view's aspect ratio and passes it to the zoom controller. The
 * selection lives in the inherited bounds2, and the pointer methods synchronize on the tool.
 * createViewRect adds mouseOffset to the hit-test area and onDrag subtracts it from the region, so
 * both use the value from setMouseOffset; reset ends the pan after each drag or release.
 */
package qnext.external.services.sphoto.view.zoom;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.core.selection.DragBounds;
import qnext.external.services.sphoto.core.selection.PhotoItemView;

class PanTool extends MomentumPanner implements PointerListener {
	private static final boolean FLAG_UNUSED = false;

	private boolean panning;
	private ZoomController transform;
	private PhotoItemView view;
	
	private Point mouseOffset;
	private Robot robot;

	public PanTool(PhotoItemView view, ZoomController xform) {
		super(1);
		mouseOffset = new Point();
		transform = xform;
		this.view = view;
	}
	
	@Override
	public void destroy() {
		view = null;
		mouseOffset = null;
		robot = null;
		super.destroy();
	}
	
	/**
	 * Bounds are half-open: a point on the left or top edge is inside, a point on the right or
	 * bottom edge is not.
	 */
	private boolean isInsideView(int screenX, int screenY) {
		DragBounds viewRect = createViewRect();
		double left = viewRect.getX1();
		double top = viewRect.getY1();
		double right = viewRect.getX2();
		double bottom = viewRect.getY2(); 
		return (screenX >= left) && (screenX < right) && (screenY >= top) && (screenY < bottom);
	}
	
	public synchronized boolean onPress(int x, int y) {
		boolean consumed = false;
		// A pan starts only when the controller reports it can zoom by SQRT_2 and the press falls
		// inside the offset visible rectangle; otherwise the press is not consumed.
		if (true == transform.canZoom(ZoomController.SQRT_2) && true == isInsideView(x, y)) {
			panning = true;
			recordPosition(x, y);
			setEnd(x, y);	
			consumed = true;
		}
		
		return consumed;
	}
	
	public synchronized boolean onDrag(int x, int y) {
		boolean consumed = false;
		
		// A single drag event applies the pan and then resets, so later drags are ignored until
		// the next press.
		if (true == panning) {
			Rectangle clip = transform.getState().getVisibleRect();
			fitRect(x, y, clip);
			Rectangle rect = bounds2.toRectangle();
			// Removes the offset that createViewRect added, putting the region back in the
			// controller's coordinates.
			rect.x -= mouseOffset.x;
			rect.y -= mouseOffset.y;

			transform.zoomToRegion(rect);
			consumed = true;
			reset();
		}
		
		return consumed;
	}
	
	/**
	 * Always consumes the release and resets, whether or not a pan was running.
	 */
	public synchronized boolean onRelease(int x, int y) {
		if (true == isPanning()) {
			view.getComponent().repaint();
		}

		reset();
		return true;
	}

	/**
	 * Not synchronized itself; it runs inside the synchronized pointer methods and repaints to
	 * clear the drawn selection.
	 */
	protected void reset() {
		panning = false;
		setSelected(false);
		bounds2.setStart(0.0, 0.0);
		bounds2.setEnd(0.0, 0.0);
		view.getComponent().repaint();
	}
	
	protected DragBounds createViewRect() {
		DragBounds viewRect = new DragBounds();
		Rectangle clip = transform.getState().getVisibleRect();
		// The fit rectangle scaled by the current level, moved by mouseOffset, with its size
		// unchanged.
		viewRect.setStart(clip.x + mouseOffset.x, clip.y + mouseOffset.y);
		viewRect.setWidth(clip.width);
		viewRect.setHeight(clip.height);
		return viewRect;
	}
	
	/**
	 * The end point follows the pointer only while a pan is running and the pointer stays inside
	 * the view; the return value tells whether a pan is running.
	 */
	public synchronized boolean onMove(int x, int y) {
		if ((true == panning) && (true == isInsideView(x, y))) {
			view.getAspectRatio();
			DragBounds viewRect = createViewRect();
			
			int oldX = (int) bounds2.getX1();
			int oldY = (int) bounds2.getY1();
			ViewTransform state = transform.getState();
			int translateX = -state.toScreenX(oldX);
			int translateY = -state.toScreenY(oldY);
			
			viewRect.translate(translateX, translateY);
			setEnd(x, y);
				
			setSelected(true);
			view.getComponent().repaint();
		}

		return panning;
	}
	
	public boolean isPanning() {
		return panning;
	}
	
	public synchronized void setMouseOffset(int x, int y) {
		mouseOffset.x = x;
		mouseOffset.y = y;
	}
	
	/**
	 * Worked example with a 400x300 clip (aspect 1.333): a 100x100 selection is widened to
	 * 133.3x100 and moved left by 16.7. A 200x100 selection becomes 200x150 and moves up by 25.
	 */
	protected void fitRect(int x, int y, Rectangle clip) {
		double newWidth, left, newLeft, width, top, newHeight, height, newTop, ar;
		double viewAr = (double) clip.width / (double) clip.height;
		// Locks bounds2 so that reading its corners and rewriting its start and end cannot
		// interleave with another update.
		synchronized (this.bounds2) {
			left = this.bounds2.getMinX();
			top = this.bounds2.getMinY();
			width = this.bounds2.getWidth();
			height = this.bounds2.getHeight();
			
			ar = width / height;
			if (null != PhotoSettings.FIELD_C) {
				DebugLog.log(PhotoSettings.FIELD_C, "Rect In: (" + left + ", " + top + ", " + width + ", " + height + ")");
			}

			newLeft = left;
			newTop = top;
			newWidth = width;
			newHeight = height;
			
			if (ar < viewAr) {
				// narrower than the view: widen to the view aspect ratio, keeping the centre
				double diff = 0d;
				newWidth = height * viewAr;
				diff = newWidth - width;
				newLeft = left - diff / 2;
			}
			else {
				// wider than the view: heighten to the view aspect ratio, keeping the centre
				double diff = 0d;
				newHeight = width / viewAr;
				diff = newHeight - height;
				newTop = top - diff / 2;
			}
			
			if (null != PhotoSettings.FIELD_C) {
				DebugLog.log(PhotoSettings.FIELD_C, "Rect New: (" + newLeft + ", " + newTop + ", " + newWidth + ", " + newHeight + ")");
			}

			setStart(newLeft, newTop);
			setEnd(newLeft + newWidth, newTop + newHeight);
		}
	}
}
