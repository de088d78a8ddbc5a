package qnext.external.services.skin;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

public class GrayscalePanel extends InstancePanel
{
	private InstanceImage image;
	private int offsetX;
	private int offsetY;
	private int right;
	private int bottom;
	private static final GrayscaleFilter GRAYSCALE_FILTER = new GrayscaleFilter();
	
	/**
	 * Insets are passed as given; create uses all-zero insets so the panel fills its parent.
	 */
	public GrayscalePanel(
	    SkinFrame skinFrame, 
	    ComponentTemplate template, 
	    FramePanel framePanel,
	    Insets zeroInsets)
	{
		super(skinFrame, template, framePanel, zeroInsets);
	}
	
	public void setImage(InstanceImage image)
	{
		this.image = image;
	}
	
	/**
	 * Create a new panel, add it to the given container and return it.
	 * @param container
	 * @param skinApi
	 * @param skinFrame
	 * @return the created panel.
	 */
	public static GrayscalePanel create(
		Container container, SkinAPI skinApi, SkinFrame skinFrame)
	{
		final ComponentTemplate template 
			= skinApi.getUtility().getSkin().findTemplate("Default.Static");
		final FramePanel framePanel = new FramePanel();
		final GrayscalePanel grayscalePanel 
			= new GrayscalePanel(skinFrame, template, framePanel, new Insets(0, 0, 0, 0));
	
		// Fill the whole parent component
		final ComponentBounds panelBounds = grayscalePanel.getComponentBounds();
		panelBounds.setX("0");
		panelBounds.setY("0");
		panelBounds.setWidth("Parent.Width");
		panelBounds.setHeight("Parent.Height");

		// Respect size changes of parent component!
		grayscalePanel.getFrameComponent().setSkinBounded(true);
	
		container.add(grayscalePanel);
	
		return grayscalePanel;
	}
   
	/**
	 * Offsets of the image relative to the clip, found by summing the positions of each container
	 * up to this panel; image must be a descendant of this panel or the loop runs past it.
	 */
	private void computeBounds(Rectangle bounds)
    {
        if (null == image)
		{
			return;
		}

		int gblX = 0;
		int gblY = 0;
    	Container container = image;
    	do 
    	{
    		gblX += container.getX();
    		gblY += container.getY();
    		container = container.getParent();
    	} 
    	while (true == (container != this));

        offsetX = gblX - bounds.x;
        offsetY = gblY - bounds.y;
        right = offsetX + image.getWidth();
        bottom = offsetY + image.getHeight();
    }

    /**
     * Paint the children and gray scale.
     */
    // OVERRIDE
    @Override
    public void paintChildren(Graphics g)
    {
    	final Rectangle clip	= g.getClipBounds();
		Image source			= createImage(clip.width, clip.height);
		Image target			= null;
		Graphics targetG		= null;
		try
		{
			targetG = source.getGraphics();
			// Shifting by the clip origin makes a child at (clip.x, clip.y) land at (0, 0) in the
			// buffer.
			targetG.translate(-clip.x, -clip.y);
			targetG.setClip(clip.x, clip.y, clip.width, clip.height);
			super.paintChildren(targetG);
			computeBounds(clip);
			
			target = createImage(new FilteredImageSource(source.getSource(), GRAYSCALE_FILTER));
			g.drawImage(target, clip.x, clip.y, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Resources are released even when painting throws.
			if (null != targetG)	{ targetG.dispose(); }
			if (null != target)	{ target.flush(); }
			if (null != source)	{ source.flush(); }
		}
		
		// Commit the buffered painting to the graphics subsystem.
		RepaintManager currentManager = RepaintManager.currentManager(this);
		currentManager.markCompletelyClean(this);
    }
    
    public static Image toGrayscale(Image image)
    {
        FilteredImageSource fis = new FilteredImageSource(image.getSource(), GRAYSCALE_FILTER);
        return Toolkit.getDefaultToolkit().createImage(fis);
    }

	/**
	 * A filter for gray scaling an RGB image.
	 */
	private static class GrayscaleFilter extends RGBImageFilter
	{
	    /**
	     * Luminance weights for R, G, B.
	     */
	    private static final double wR 		= 0.262;
	    private static final double wG 		= 0.707;
	    private static final double wB 		= 0.031;
	
		/**
		 * Change the ARGB value of the given pixel to the weighted gray value,
		 * keeping its alpha.
		 * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
		 */
		@Override
		public int filterRGB(int x, int y, int rgb)
		{
	        int alpha = ((rgb >> 24) & 0xFF);
	        int rr = ((rgb >> 16) & 0xFF);
	        int gg = ((rgb >> 8) & 0xFF);
	        int bb = ((rgb >> 0) & 0xFF);
	        int ng = (int) ((wR * rr) + (wG * gg) + (wB * bb));
	
	        // regenerate the color and return:
	        return (alpha << 24) | (ng << 16) | (ng << 8) | (ng << 0);
		}
	}
}
