/*
 * Skin panel that renders its children off screen and paints them back in gray. paintChildren
 * draws the children into an image sized to the current clip, filters that image through a shared
 * RGBImageFilter and draws the result at the clip origin, releasing the graphics and images in a
 * finally block. createGrayscalePanel builds one that fills its parent, and grayscale() applies
 * the same filter to any image.
 */
package qnext.external.services.common.gui.skin;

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
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

/**
 * Panel that paints its children in grayscale.
 */
public class GrayscalePanel extends InstancePanel
{

    private InstanceImage sourceImage;
    /**
     * Rectangle of sourceImage in the off-screen image's coordinates, set by updateClipBounds
     * during each paintChildren.
     */
    private int clipX, clipY, clipRight, clipBottom;

    public void setImage(InstanceImage sourceImage)
    {
        this.sourceImage = sourceImage;
    }   

    private static final GrayscaleFilter grayscaleFilter = new GrayscaleFilter();


    /**
     * @param skinFrame
     * @param template
     * @param component
     * @param padding
     */
    public GrayscalePanel(SkinFrame skinFrame, ComponentTemplate template, FramePanel component, 
    		Insets padding)
    {
        super(skinFrame, template, component, padding);
    }
    
 
    public static GrayscalePanel createGrayscalePanel(Container container, SkinAPI skin, SkinFrame frame)
    {       
        ComponentTemplate template = skin.getUtility().getSkin().findTemplate("Default.Static");
        // create bare bones FramePanel
        com.zalrelix.skin.FramePanel frameComponent = new com.zalrelix.skin.FramePanel();
        GrayscalePanel menu = new GrayscalePanel(frame, template, frameComponent, new Insets(0,0,0,0));

        // Use bounds of parent
        ComponentBounds bounds = menu.getComponentBounds();
        // Bounds are skin expressions, so the panel starts at the parent's origin and takes its
        // full width and height.
        bounds.setX("0");
        bounds.setY("0");
        bounds.setWidth("Parent.Width");
        bounds.setHeight("Parent.Height");
        
        menu.getFrameComponent().setSkinBounded(true);
        container.add(menu);
        return menu;
    }
    
   
    private void updateClipBounds(Rectangle clipBounds)
    {
        if (null == sourceImage)
        {
            return;
        }
        int x, y;
        x = y = 0;
        Container currentNode = sourceImage; 
        // Sums offsets up the parent chain until this panel is reached, so sourceImage must be a
        // descendant of this panel. Example: an image at (10, 5) inside a child at (20, 30) gives
        // (30, 35); with a clip origin of (15, 0) clipX is 15 and clipY is 35, and a 40-wide image
        // gives clipRight 55.
        do
        {
            x += currentNode.getX();
            y += currentNode.getY();
            currentNode = currentNode.getParent();
        }
        while (currentNode != this);
        clipX = x - clipBounds.x;
        clipY = y - clipBounds.y;
        clipRight = clipX + sourceImage.getWidth();
        clipBottom = clipY + sourceImage.getHeight();      
    }
    
    /* (non-Javadoc)
     * @see java.awt.Container#paintChildren(java.awt.Graphics)
     */
    @Override
    public void paintChildren(Graphics g)
    {
        Rectangle clipBounds = g.getClipBounds();
        Image cached = this.createImage(clipBounds.width, clipBounds.height);
        Image filtered = null;
        Graphics gc = null;
        try
        {
            gc = cached.getGraphics();
            // Shifting by the clip origin puts the clip's top-left at (0, 0) of the clip-sized
            // image, so children paint at their usual coordinates.
            gc.translate(-clipBounds.x, -clipBounds.y);
            gc.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            super.paintChildren(gc);
            updateClipBounds(clipBounds);                     
            ImageFilter grayScale = grayscaleFilter;
            ImageProducer producer = new FilteredImageSource(cached.getSource(), grayScale);
            filtered = createImage(producer);
            g.drawImage(filtered, clipBounds.x, clipBounds.y, this);

        }
        catch(Exception err)
        {
            // Any failure while painting is printed and swallowed, so the finally block still
            // flushes the images and the panel is still marked clean.
            err.printStackTrace();
        }
        finally
        {
            if (null != gc)
            {
                gc.dispose();
            }
            if (null != filtered)
            {
                filtered.flush();
            }
            if (null != cached)
                cached.flush();
        }
        // Mark the painted container as clean
        RepaintManager.currentManager(this).markCompletelyClean(this);

    }


    public static Image grayscale(Image image)
    {
            ImageFilter grayScale = grayscaleFilter;
            ImageProducer producer = new FilteredImageSource(image.getSource(), grayScale);
            return Toolkit.getDefaultToolkit().createImage(producer);         
    }
    
    
    private static class GrayscaleFilter extends RGBImageFilter {
        /* (non-Javadoc)
         * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
         */
        @Override
        public int filterRGB(int x, int y, int argb)
        {
            // Weights 0.262, 0.707 and 0.031 add to 1, which keeps the result in 0 to 255; opaque
            // pure red gives 66, so the pixel becomes 0xFF424242.
            int grayscale = (int)((0.262 * ((argb >> 16) &0xff)) + (0.707 * ((argb>>8)& 0xff)) + (0.031 * ( argb & 0xff))); 
            // Alpha is kept from the input, and the gray level is copied into the red, green and
            // blue bytes.
            return argb & 0xff000000 | grayscale << 16 | grayscale << 8 | grayscale << 0;

        }      
    }     
}
