/*
 * Paints a photo thumbnail that may be rotated. Depending on the state of the current image
 * holder, it draws the image, a centred loading text or a centred error text. The first paint
 * after the item is ready with a fit pending calls fitImageWithScale with a 140x140 box, and
 * setSizeProvider arms that fit again. Outside list mode the image is drawn from a softly cached
 * copy, which setImageHolder discards; in list mode the holder's layer is drawn directly. onReady
 * brings the angle in line with the item's RotationDegree property.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.buffer.ImageBuffer;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.RotatableThumbnail;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.core.selection.ZoomLevels;
import qnext.external.services.sphoto.skin.PhotoViewSkin;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.model.PhotoViewItem;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.common.gui.skin.SkinStrings;

public class PhotoView extends RotatableThumbnail {
	private static final boolean ENABLE_FLAG = false;
	/**
	 * Set when the image must be fitted again; cleared by the paint that performs the fit, or when
	 * a load is pending.
	 */
	private boolean fitPending = true;
	/**
	 * True until the first onReady, which adopts the stored angle directly instead of rotating to
	 * it.
	 */
	private boolean rotationInitialized = true;

	public PhotoView(PhotoViewSkin skin, Photo metrics, ThumbnailPanel parent) {
		super(skin, parent, metrics);
		// Expanded-viewer skins show no label.
		if (skin instanceof ExpandedViewerSkin) {
			hideLabel(true);
		}
	}
	
	@Override
	public void setSizeProvider(ZoomLevels zoom) {
		super.setSizeProvider(zoom);
		if (null != getCurrentImage()) {
			fitPending = true;
		}
	}
	
	@Override
	public void paintContent(Graphics g) {
		boolean ready = isReady();
		
		if (true == compact) {
			paintLarge(g);
		}
		else {
			paintBackground(g);
		}

		ImageHolder signal = getCurrentImage();
		boolean noPan = false;
		boolean pending = false;
		Object obj = null;
		
		// noPan is true while the span's current position has not reached its end; pending is true
		// for a non-zero order.
		if (signal instanceof PhotoViewItem) {
			Span span = ((PhotoViewItem) signal).getSource();
			noPan = span.getEnd() != span.getCurrent();
			pending = 0 != ((PhotoViewItem) signal).getOrder();
			qnext.external.services.lib.image.ImageBuffer buf2 = signal.getImageBuffer();
			if (null != buf2) {
				ImageBuffer buf = (ImageBuffer) buf2.getBuffer();
			}
		} 
		
		// A pending load also cancels any fit due on this paint.
		if (true == ready) {
			if (true == isLoadPending()) {
				pending = true;
				fitPending = false;
			}
		}
	
		Rectangle bounds = getContentBounds();
		int xoff = bounds.x;
		int yoff = bounds.y;
		
		int availableWidth = bounds.width;  
		int availableHeight = bounds.height;
		
		// Checks run in order. Pending shows the error-key text; otherwise an image whose span is
		// complete is painted rotated. Otherwise the loading text is drawn, and when noPan is
		// false, which here means there is no image, a fit is armed again.
		if (true == pending) {
			drawZoomHint(g);
		}
		else if (null != signal && 1 != (noPan ? 1 : 0)) {
			paintRotated((Graphics2D)g, xoff, yoff, availableWidth, availableHeight);
		}
		else {
			drawPanHint(g);
			if (0 == (noPan ? 1 : 0)) {
				fitPending = true;
			}
		}
	
		if (true == compact) {
			paintSmall(g);
		}
		
		if (true == isMovie()) {
			paintIcon(g);
		}
		
		paintLabel(g, super.getTitle());
		
		// Fits at most once per arming, after all drawing for this frame.
		if ((true == ready) && (true == fitPending)) {
			fitPending = false;
			Dimension b = new Dimension(140 * 1, 140 * 1);
			fitImageWithScale(b);
		}
	}
	
	@Override
	public void paintContent(Graphics2D g, int xoff, int yoff, int availableWidth, int availableHeight) {
		ImageHolder signal = getCurrentImage();
		if (null == signal) {
			return;
		}
		
		qnext.external.services.lib.image.ImageBuffer buf = signal.getImageBuffer();
		if (null == buf) {
			return;
		}
		
		RenderTarget tgt = buf.toRenderTarget();
		// List mode means the page handles keys or the view is compact.
		boolean isList = page.canHandleKeys() || compact;
		
		if (false == isList) {
			Image bufferedImage = null;
			synchronized (this) {
				// The soft reference lets the garbage collector drop the copy under memory
				// pressure; a miss rebuilds it from the render target. Locking on this pairs with
				// setImageHolder clearing the cache.
				bufferedImage = (null == cachedImage2 ? null : (Image)cachedImage2.get());
				if (null == bufferedImage) {
					bufferedImage = qnext.external.services.lib.image.ImageBuffer.copyToBufferedImage(tgt.getBufferedImage());
					cachedImage2 = new SoftReference<Image>(bufferedImage);
				}
			}
			
			g.drawImage(bufferedImage, xoff, yoff, availableWidth, availableHeight, null);
		}
		else {
			Rectangle2D.Double sourceRect = signal.getLayer().getRect();
			// The whole layer, from its origin at its own scale, is stretched to the given area.
			ScaledRect rect = new ScaledRect(new Rectangle2D.Double(0, 0, sourceRect.width, sourceRect.height), signal.getLayer().getScale());
			tgt.drawLayer(rect, false, g, xoff, yoff, availableWidth, availableHeight, null);
		}
	}
	
	public void drawPanHint(Graphics g) {
		if (true == compact) {
			return;
		}
		g.setFont(SkinToolbarBase.getFont());
		String str = page.getSkin().getLocalizedText(SkinLocalePhoto.loadingKey);
		int strlen = g.getFontMetrics().stringWidth(str);
		// Centred horizontally with the baseline at mid-height; for example, a 140-pixel thumb and
		// a 60-pixel string start at x = 40.
		g.drawString(str, (getThumbWidth() - strlen) / 2, getThumbHeight() / 2);
	}

	public void drawZoomHint(Graphics g) {
		if (true == compact) {
			return;
		}
		g.setFont(SkinToolbarBase.getFont());
		String str = page.getSkin().getLocalizedText(SkinStrings.ERROR_ID);
		int strlen = g.getFontMetrics().stringWidth(str);
		g.drawString(str, (getThumbWidth() - strlen) / 2, getThumbHeight() / 2);
	}

	private SoftReference cachedImage2;

	@Override
	public void setImageHolder(ImageHolder image) {
		synchronized (this) {
			cachedImage2 = null;
		}
		requestRepaint();
	}
	
	@Override
	public void onReady() {
		super.onReady();
		// The angle defaults to 0 when the property is absent.
		int degrees = photoItem.getInt("RotationDegree", 0);
		if (true == rotationInitialized) {
			rotationInitialized = false;
			currentAngle = targetAngle = baseAngle = degrees;
		}
		// A later change in the stored angle goes to rotateTo; an unchanged angle only repaints.
		if (degrees != targetAngle) {
			rotateTo(degrees);
		}
		else {
			getComponent().repaint();
		}
	}
}
