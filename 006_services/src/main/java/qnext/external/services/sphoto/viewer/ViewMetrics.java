/*
 * Derives a photo's size, scale and tiling from its property bag. load reads the allowed
 * resolution or the pixel size, and can replace it with the bounds of the rotated image. It then
 * builds an ImagePyramid, takes the pyramid's base ratio as the scale and reads the top layer's
 * tile counts. Setting the scale recomputes fitRect, the unit-space rectangle that the view
 * transform scales to pixels. Until load succeeds the fields hold -1.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.lib.f.a.util.Destroyable;

public class ViewMetrics implements Destroyable {
	private static final double UNSET_SCALE = -1d;
	public static final int NO_VALUE = -1;
	public static final int NO_SIZE = -1;
	private double scale;
	private int resolutionHeight;
	private int resolutionWidth;
	private int columnCount;
	private int rowCount;
	private int maxHorizontalResolution;
	private int maxVerticalResolution;
	private int maxDimension;
	private int rotation;
	/**
	 * getFitRect returns this same instance and setScale rewrites it, so callers see later
	 * updates.
	 */
	private Rectangle2D.Double fitRect;
	
	public ViewMetrics() {
		scale = UNSET_SCALE;
		resolutionHeight = NO_VALUE;
		resolutionWidth = NO_VALUE;
		columnCount = NO_VALUE;
		rowCount = NO_VALUE;
		maxHorizontalResolution = NO_VALUE;
		maxVerticalResolution = NO_VALUE;
		maxDimension = NO_VALUE;
		rotation = NO_VALUE;
		fitRect = new Rectangle2D.Double();
	}

	/**
	 * Example: scale 1.5 gives a 1 x 0.667 rectangle and scale 0.75 gives 0.75 x 1. For any
	 * positive scale the longer side is 1.
	 */
	private void updateFitSize() {
		double scale = getScale();
		fitRect.x = 0;
		fitRect.y = 0;
		if (1 < scale) {
			fitRect.width = 1;
			fitRect.height = 1 / scale;
		}
		else {
			fitRect.width = scale;
			fitRect.height = 1;
		}
	}
	
	public Rectangle2D.Double getFitRect() {
		return fitRect;
	}

	public boolean hasValidSize() {
		return ((0 < resolutionWidth) && (0 < resolutionHeight));
	}

	public int getResolutionWidth() {
		return resolutionWidth;
	}
	
	public int getResolutionHeight() {
		return resolutionHeight;
	}
	
	public int getMaxDimension() {
		return maxDimension;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public boolean load(PropertyBag bag, boolean rotationApplied) {
		// The allowed resolution wins; the pixel-size keys are read only when an allowed value is
		// absent.
		resolutionWidth = bag.getInt("MaxAllowedHorizontalResolution", NO_VALUE);
		resolutionHeight = bag.getInt("MaxAllowedVerticalResolution", NO_VALUE);

		if (NO_VALUE == resolutionWidth) {
			resolutionWidth = bag.getIntOrZero("Width [Pixels]");
		}
		if (NO_VALUE == resolutionHeight) {
			resolutionHeight = bag.getIntOrZero("Height [Pixels]");
		}
		
		// Returns false for a missing or non-positive size, leaving rotation, scale and tiles as
		// they were.
		if ((0 >= resolutionHeight) || (0 >= resolutionWidth)) {
			return false;
		}
		
		rotation = bag.getInt("RotationDegree", NO_VALUE);
		
		// The width and height become those of the bounds computed for the image rotated by the
		// stored angle.
		if (true == rotationApplied) {
			AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			Rectangle bounds = TransformCache.transformBounds(transform, resolutionWidth, resolutionHeight);
			resolutionWidth = bounds.width;
			resolutionHeight = bounds.height;
		}
		
		maxDimension = Math.max(resolutionHeight, resolutionWidth);
		// valid also requires a stored rotation, but the pyramid, scale and tiles are computed
		// even when it is missing.
		boolean valid = (NO_VALUE != resolutionHeight) && (NO_VALUE != resolutionWidth) && (NO_VALUE != rotation);
		
		ImagePyramid pyramid = ImagePyramid.createForSize(resolutionWidth, resolutionHeight);
		setScale(pyramid.getBaseRatio());

		byte top = pyramid.getTopLayerIndex();
		columnCount = pyramid.getParams().getTilesX(top);
		rowCount = pyramid.getParams().getTilesY(top);

		// These keep the raw property values, so they stay -1 when the size came from the pixel
		// keys.
		maxHorizontalResolution = bag.getInt("MaxAllowedHorizontalResolution", NO_VALUE);
		maxVerticalResolution = bag.getInt("MaxAllowedVerticalResolution", NO_VALUE);
		
		return valid;
	}
	
	public double getScale() {
		return scale;
	}
	
	protected void setScale(double scale) {
		this.scale = scale;
		updateFitSize();
	}
	
	public int getTilesX() {
		return columnCount;
	}
	
	public int getTilesY() {
		return rowCount;
	}
	
	public int getMaxHorizontalResolution() {
		return maxHorizontalResolution;
	}
	
	public int getMaxVerticalResolution() {
		return maxVerticalResolution;
	}

	public void destroy() {
		fitRect = null;
	}
}
