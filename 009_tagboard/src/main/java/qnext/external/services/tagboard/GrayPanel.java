/*
 * Draws a skinned panel's children in grayscale. Child painting goes into an offscreen image the
 * size of the current clip. That image is run through a per-pixel filter, and the result is drawn
 * back at the clip position. createGrayPanel builds a panel that fills its container and adds it
 * there. setSourceImage only records the component that computeOffset walks up from.
 */
package qnext.external.services.tagboard;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.lang.ref.WeakReference;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

public class GrayPanel extends InstancePanel
{
	private InstanceImage sourceImage;
	private GrayscaleFilter grayFilter;

	/**
	 * Keeps each pixel's alpha and replaces red, green and blue with one weighted sum. The weights
	 * add up to one, so the gray value stays within 0 to 255, and the ignored x and y arguments
	 * make the result position-independent.
	 */
	class GrayscaleFilter extends RGBImageFilter
	{
		@Override
		public int filterRGB(int i, int j, int k)
		{
			// Example: pixel 0x80FF8040 has red 255, green 128 and blue 64, giving 66.81 + 90.50 +
			// 1.98 = 159.29. That truncates to 159, so the pixel becomes 0x809F9F9F.
			int i1 = (int) (0.262000000000000002D * (double) (k >> 16 & 0xff) + 0.707000000000000006D * (double) (k >> 8 & 0xff) + 0.031D * (double) (k & 0xff));
			return k & 0xff000000 | i1 << 16 | i1 << 8 | i1 << 0;
		}

	}

	public GrayPanel(SkinFrame oframe, ComponentTemplate componenttemplate, FramePanel framepanel, Insets insets)
	{
		super(oframe, componenttemplate, framepanel, insets);
		grayFilter = new GrayscaleFilter();
	}

	public void setSourceImage(InstanceImage instanceimage)
	{
		sourceImage = instanceimage;
	}

	/**
	 * Uses the skin's Default.Static template and sets bounds expressions that put the panel at
	 * the origin with its parent's full width and height.
	 */
	public static GrayPanel createGrayPanel(Container container, SkinAPI skinapi, SkinFrame oframe)
	{
		ComponentTemplate componenttemplate = skinapi.getUtility().getSkin().findTemplate("Default.Static");
		FramePanel framepanel = new FramePanel();
		WeakReference weakreference = new WeakReference(framepanel);
		GrayPanel grayPanel = new GrayPanel(oframe, componenttemplate, framepanel, new Insets(0, 0, 0, 0));
		weakreference = new WeakReference(grayPanel);
		ComponentBounds componentbounds = grayPanel.getComponentBounds();
		componentbounds.setX("0");
		componentbounds.setY("0");
		componentbounds.setWidth("Parent.Width");
		componentbounds.setHeight("Parent.Height");
		grayPanel.getFrameComponent().setSkinBounded(true);
		container.add(grayPanel);
		return grayPanel;
	}

	// Sums the source image's position relative to this panel; the result is not used.
	private void computeOffset(Rectangle p_rRect)
	{
		if (null == sourceImage)
			return;
		Component c = sourceImage;
		int x = 0;
		int y = 0;
		do
		{
			x += c.getX();
			y += c.getY();
			c = c.getParent();
		}
		while (c != this);
	}

	@Override
	public void paintChildren(Graphics p_rClipGraphics)
	{
		Rectangle clipRect = p_rClipGraphics.getClipBounds();
		Image imgClip = createImage(clipRect.width, clipRect.height);
		WeakReference rImageClipRef = new WeakReference(imgClip);

		Image rGrayImage = null;
		Graphics rClipGraphics = null;
		try
		{
			rClipGraphics = imgClip.getGraphics();
			// Shifting by the clip origin maps panel point (clip.x, clip.y) to buffer point (0,
			// 0). For a clip at (40, 10), a child drawn at (45, 12) lands at (5, 2).
			rClipGraphics.translate(-clipRect.x, -clipRect.y);
			rClipGraphics.setClip(clipRect.x, clipRect.y,
					clipRect.width, clipRect.height);

			super.paintChildren(rClipGraphics);

			computeOffset(clipRect);

			WeakReference rFilterRef = new WeakReference(grayFilter);
			ImageProducer rProducer = new FilteredImageSource(imgClip.getSource(), grayFilter);
			WeakReference rProducerRef = new WeakReference(rProducer);
			// The filtered copy is drawn at the clip origin, which undoes the earlier translation.
			rGrayImage = createImage(rProducer);
			p_rClipGraphics.drawImage(rGrayImage, clipRect.x, clipRect.y,
					this);
		}
		catch (Exception e)
		{
			// A painting failure is only printed; the finally block still disposes the buffer's
			// graphics and flushes both images.
			e.printStackTrace();
		}
		finally
		{
			if (null != rClipGraphics)
				rClipGraphics.dispose();
			if (null != rGrayImage)
				rGrayImage.flush();
			if (null != imgClip)
				imgClip.flush();
		}
		// Drops any dirty region the RepaintManager still holds for this panel once the gray copy
		// has been drawn.
		RepaintManager.currentManager(this).markCompletelyClean(this);
	}

}
