/*
 * Paints one photo scaled to fit the component and centered, as a PhotoItemView. On each paint it
 * takes the current image from the superclass. When that image is a PhotoViewItem, its scale,
 * target bounds and source span are first passed to the overlay and progress listener. The layer
 * is then drawn through the buffer's render target. Resizes refit the image only for non-zero
 * sizes, and setImageHolder merely requests a repaint.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.Dimension;
import java.awt.Graphics;

import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.buffer.ThumbnailBounds;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.PhotoViewSkin;
import qnext.external.services.sphoto.model.PhotoViewItem;

public class PreviewPanel extends PhotoItemView implements Destroyable {

	@Override
	protected void onResize(Dimension newSize) {
		// A zero width or height, as reported for a component not yet laid out, skips fitting.
		if (0d != newSize.getWidth() && 0d != newSize.getHeight()) {
			this.fitImageToSize(newSize);
		}
	}
	
	public PreviewPanel(PhotoViewSkin listener, Photo photo) {
		super(listener, photo);
	}
	
	@Override
	public void setImageHolder(ImageHolder image) {
		requestRepaint();
	}

	private void applyPreviewState(ImageHolder image) {
		if (image instanceof PhotoViewItem) {
			PhotoViewItem item = (PhotoViewItem)image;
			applyImageInfo(item.getLayer(), item.getTarget());
			setProgress(item.getSource());
		}
	}
	
	private void setProgress(Span source) {
		this.progress = source;
		if (null != progressListener) {
			progressListener.updateProgress(source);
		}
	}
	
	/**
	 * Only when an overlay exists, the target receives the layer scale as its width and the larger
	 * of the resolution width and height as its height, and then the overlay is notified.
	 */
	private void applyImageInfo(ScaledRect layer, ThumbnailBounds target) {
		if (overlay != null) {
			target.setWidth(layer.getScale());
			target.setHeight(Math.max(imageSettings.getResolutionWidth(), imageSettings.getResolutionHeight()));
			overlay.onChanged(target);
		}
	}
	
	@Override
	public void paintContent(Graphics g) {
		ImageHolder referenceItem = super.getCurrentImage();
		Dimension size = getComponent().getSize();
		
		// With no image, the component size is passed to onComponentResized and nothing is drawn.
		if (referenceItem == null) {
			this.onComponentResized(size);
			return;
		} else {
			this.applyPreviewState(referenceItem);
		}
		
		ImageBuffer buffer = referenceItem.getImageBuffer();
		if (null == buffer) {
			return;
		}

		RenderTarget renderer = buffer.toRenderTarget();
		ScaledRect layer = referenceItem.getLayer();
		int x = 0;
		int y = 0;
		int destWidth = (int)(size.getWidth());
		int destHeight = (int)(size.getHeight());
		int min;
		int width;
		int height;
    	// min is the fitted length of the image's long side, which the branches below use as width
    	// or height depending on the scale.
    	min = ImageScaling.fitDimension(destWidth, destHeight, imageSettings.getMaxHorizontalResolution(), imageSettings.getMaxVerticalResolution());
    	double scale = imageSettings.getScale();
    	
    	//Center the scaled image in the available area
    	if (1d < scale) {
    		width = min;
    		height = (int)Math.round(1d / scale * width);
    		if (width < destWidth) {
    			x += (destWidth - width) / 2;
    		}
    		y += (destHeight - height) / 2;
    	} else {
    		height = min;
    		width = (int)Math.round(scale * height);
    		if (height < destHeight) {
    			y += (destHeight - height) / 2;
    		}
    		x += (destWidth - width) / 2;
    	}
    	
    	//paint scaled
    	renderer.drawLayer(layer, false, g, x, y, width, height, null);
	}
	
	/**
	 * 0 until the first destroy, then 1, so the superclass teardown runs only once.
	 */
	private int destroyState23 = 0;
	@Override
	public void destroy() {
		if (this.destroyState23 == 0) {
			synchronized (this) {
				if (this.destroyState23 == 0) {
					this.destroyState23 = 1;
				}
			}
		} else if (this.destroyState23 == 1) {
			return;
		}
		super.destroy();
	}
}
