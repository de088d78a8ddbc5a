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
import java.awt.image.RGBImageFilter;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

/**
 * A panel covering its parent that paints its children in grayscale.
 */
public class ImageCapturePanel extends InstancePanel
{
   /**
    * The floating image.
    * (may not be registered with Skin)
    */
   private InstanceImage image;
   /**
    * The left coordinate of the floating image.
    */
   private int left;
   /**
    * The top coordinate of the floating image.
    */
   private int top;
   /**
    * The right coordinate (left + width) of the floating image.
    */
   private int right;
   /**
    * The bottom coordinate (top + height) of the floating image.
    */
   private int bottom;

   /**
    * Grayscale filter for gray images.
    */
   private static final GrayscaleFilter GRAYSCALE_FILTER = new GrayscaleFilter();

   /**
    * Only the create method is used to create this
    * 
    */
   public ImageCapturePanel(SkinFrame skinFrame, ComponentTemplate template, FramePanel framePanel, Insets insets)
   {
      super(skinFrame, template, framePanel, insets);
   }

   /**
    * Set the floating image for this translucent panel.
    *
    * @param image
    */
   public void setImage(InstanceImage image)
   {
      this.image = image;
   }
   
   
   public static ImageCapturePanel create(Container parent, SkinAPI src, SkinFrame skinFrame)
   {
      ImageCapturePanel panel;
      // Name of the skin template used to build the panel.
      String panelString = "Default.Static";
      ComponentTemplate panelTemplate = src.getUtility().getSkin().findTemplate(panelString);
      FramePanel framePanel = new FramePanel();
      panel = new ImageCapturePanel
         (skinFrame, panelTemplate, framePanel, new Insets(0, 0, 0, 0));
      ComponentBounds bounds = panel.getComponentBounds();
      bounds.setX("0");
      bounds.setY("0");
      // The panel follows its parent's size, so it always covers the parent.
      bounds.setWidth("Parent.Width");
      bounds.setHeight("Parent.Height");
      panel.getFrameComponent().setSkinBounded(true);
      parent.add(panel);
      return panel;
   }

   /**
    * Compute the bounds of the floating item(s).
    *
    * @param clip The clip area (when the bounds are translated, they are reduced by this amount).
    */
   private void computeBounds(Rectangle clip)
   {
      if (null == image)
         return;
      int x = 0;
      int y = 0;
      // The image must be a descendant of this panel; otherwise the walk reaches null and throws.
      Container current = image;
      // translate the image coordinates into the parent system
      do
        {
         x += current.getX();
         y += current.getY();
         current = current.getParent();
        }
      while (current != this);
      // set the coordinates based on the clip clipping
      left = x - clip.x;
      top = y - clip.y;
      right = left + image.getWidth();
      bottom = top + image.getHeight();
   }

   @Override
   public void paintChildren(Graphics g)
   {
      // get the clipping area
      Rectangle clip = g.getClipBounds();
      // create an image for the clip area
      Image imageClip = createImage(clip.width, clip.height);
      // the gray filtered image should only need garbage collection at this
      // point
      Image imageToGray = null;
      // create a graphics object for the image
      Graphics gClip = null;
      // handle possible errors, just to be careful
      try
        {
         gClip = imageClip.getGraphics();
         // translate to clip coordinates
         gClip.translate(-clip.x, -clip.y);
         // set a clip for the graphics object
         gClip.setClip(clip.x, clip.y, clip.width, clip.height);
         // paint the children to the clip graphics
         super.paintChildren(gClip);
         // compute the clip
         computeBounds(clip);
         // filter the screen capture
         imageToGray = createImage
            (new FilteredImageSource
               (imageClip.getSource(), GRAYSCALE_FILTER));
         // paint the gray filtered image to the screen
         g.drawImage(imageToGray, clip.x, clip.y, this);
        }
      // just to be careful...
      catch (Exception e)
        {
         e.printStackTrace();
        }
      finally
        {
         // Release system resources
         if (null != gClip)
            gClip.dispose();
         // Both images are released each time, so every paint makes new buffers.
         if (null != imageToGray)
            imageToGray.flush();
         if (null != imageClip)
            imageClip.flush();
        }
      // mark this panel as painted so the repaint manager does not repaint it again
      RepaintManager.
         currentManager(this).markCompletelyClean(this);
   }

   /**
    * Convert an image into its grayscale representation.
    *
    * @param src The source image to filter to gray.
    * @return The gray version of the image.
    */
   public static Image toGrayscale(Image src)
   {
      FilteredImageSource filter = new FilteredImageSource
         (src.getSource(), GRAYSCALE_FILTER);
      return Toolkit.getDefaultToolkit().createImage(filter);
   }

   /**
    * Custom filter used for converting image to grayscale, keeping the alpha.
    */
   private static class GrayscaleFilter extends RGBImageFilter
   {
      @Override
      public int filterRGB(int x, int y, int rgb)
      {
         // .262 red, .707 green, .031 blue
         int average = (int)(.262 * (rgb >> 16 & 0xff) +
            .707 * (rgb >> 8 & 0xff) +
            .031 * (rgb & 0xff));
         // Alpha is kept and gray is written to all three channels. E.g. pure green 0xff00ff00
         // gives (int)(.707*255)=180, so the result is 0xffb4b4b4.
         return (((rgb & 0xff000000) & ~0xffffff) | (average << 16) |
            (average << 8) | (average << 0));
      }
   }
}
