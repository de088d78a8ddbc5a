/*
 * Maps between screen pixels of the photo view and image units, using a ZoomSnapshot that holds
 * the zoom, the derived pixel level and the pan origin. The level is the fit scale for the
 * component and image resolution multiplied by the zoom, so pixels equal units times level.
 * setZoom recomputes the level and notifies the listener. setPanX and setPanY change only the
 * origin and notify no one. getState and setState exchange clones, so callers never share the live
 * snapshot.
 */
package qnext.external.services.sphoto.view.zoom;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.viewer.ViewMetrics;

public class ViewTransform implements Destroyable {
	private ZoomSnapshot snapshot;
	private ViewChangeListener controller;
	private PhotoItemView itemView;
	
	private ViewMetrics metrics;
	
	public void setZoom(double value) {
		snapshot.zoom = value;
		updateScale();
		if (null != controller) {
			controller.onChanged(snapshot);
		}
	}
	
	public void setController(ViewChangeListener controller) {
		this.controller = controller;
	}

	/**
	 * Example: a fit scale of 400 with zoom 1.5 gives level 600, rounded to an int.
	 */
	protected void updateScale() {
		int fitScale = ImageScaling.fitDimension(itemView.getComponent().getWidth(), itemView.getComponent().getHeight(), metrics.getResolutionWidth(), metrics.getResolutionHeight());
		snapshot.level = (int) Math.round(fitScale * snapshot.zoom);
	}
	
	public ViewTransform(PhotoItemView view) {
		snapshot = new ZoomSnapshot();
		itemView = view;
		metrics = view.getImageSettings();
	}
	
	/**
	 * Rounds after scaling, so 0.3 units at level 600 gives 180 pixels.
	 */
	protected int toScreenLength(double dim) {
		return (int) (Math.round(dim * snapshot.level));
	}
	
	public double getViewRight() {
		// viewLeft + viewWidth;
		return snapshot.panX + getViewWidthUnits();
	}
	
	public double getViewBottom() {
		return snapshot.panY + getViewHeightUnits();
	}
	
	/**
	 * Divides by the level, so the result only makes sense once the level is positive.
	 */
	public double getViewWidthUnits() { 
		return (double) itemView.getComponent().getWidth() / (double) snapshot.level;
	}
	
	public double getViewHeightUnits() { 
		return (double) itemView.getComponent().getHeight() / (double) snapshot.level;
	}
	
	/**
	 * Equivalent to panX + screenX / level. Example: width 800, level 400 and panX 0.25 give a
	 * right edge of 2.25, and pixel 400 maps to 0.25 + 2 * 0.5 = 1.25. A zero-width component maps
	 * every pixel to panX.
	 */
	public double toImageX(int screenCoord) {
		// x = b.x1 + rel * (b.x2 - b.x1);
		double screenr = getViewRight();
		int width = itemView.getComponent().getWidth();
		double factor = 0 < width ? (double) screenCoord / (double) width : 0d;
		return 0 < width ? snapshot.panX + (screenr - snapshot.panX) * factor : snapshot.panX;
	}
	
	public double toImageY(int screenCoord) {
		double screenb = getViewBottom();
		int height = itemView.getComponent().getHeight();
		double factor = 0 < height ? (double) screenCoord / (double) height : 0d;
		return 0 < height ? (screenb - snapshot.panY) * factor + snapshot.panY : snapshot.panY;
	}
	
	protected double toImageLength(double screenCoordLength) {
		return screenCoordLength / snapshot.level;
	}
	
	/**
	 * The fit rectangle scaled to pixels with no pan applied.
	 */
	public Rectangle getVisibleRect() {
		Rectangle clip = new Rectangle();
		Rectangle2D.Double fit = metrics.getFitRect();
		clip.x = toScreenLength(fit.x);
		clip.y = toScreenLength(fit.y);
		clip.width = toScreenLength(fit.width);
		clip.height = toScreenLength(fit.height);
				
		return clip;
	}
	
	/**
	 * Takes an int image coordinate, so only whole-unit positions can be passed in.
	 */
	public int toScreenX(int imageCoord) {
		// Subtracts the pan from the image coordinate, then converts the result to pixels.
		double offset = imageCoord - snapshot.panX;
		return toScreenLength(offset);
	}
	
	public int toScreenY(int imageCoord) {
		double b = imageCoord - snapshot.panY;
		return toScreenLength(b);
	}
	
	public double getViewLeft() {
		return snapshot.panX;
	}
	
	public double getViewTop() {
		return snapshot.panY;
	}
	
	public void setPanX(double x) {
		snapshot.panX = x;
	}
	
	public void setPanY(double y) {
		snapshot.panY = y;
	}
	
	public double getZoom() {
		return snapshot.getZoom();
	}
	
	/**
	 * A level of zero or less is recomputed from the current component size and metrics before it
	 * is returned.
	 */
	public int getScreenScale() {
		int level = snapshot.getLevel();
		if (level <= 0) {
			updateScale();
			level = snapshot.getLevel();
		}
		return level;
	}
	
	/**
	 * If cloning fails the snapshot becomes null, and any later call that reads it throws
	 * NullPointerException.
	 */
	public void setState(ZoomSnapshot obj) {
		ZoomSnapshot tmp = null;
		try {
			tmp = (ZoomSnapshot)obj.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
			tmp = null;
		}
		snapshot = tmp;
	}
	
	/**
	 * Returns a copy, so changing it does not move the view; pass it back through setState to
	 * apply it.
	 */
	public ZoomSnapshot getState() {
		ZoomSnapshot tmp = null;
		try {
			tmp = (ZoomSnapshot)snapshot.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
			tmp = null;
		}
		return tmp;
	}

	public void destroy() {
		MemoryUtil.release(snapshot);
		snapshot = null;
		itemView = null;
		metrics = null;
	}
}
