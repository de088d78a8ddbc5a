/*
 * Keeps the DRM and watermark choices for shared photos: whether downloads are restricted, an
 * index into a fixed table of maximum sizes, whether a watermark is drawn and its text. readXml
 * and writeXml move these values to and from XML attributes. update copies them to or from a
 * PhotoViewHost set through setHost. The getters report effective values that depend on the DRM
 * flag. WatermarkRenderer lays out the shared logo and optional text inside a region, optionally
 * rotated, and paints them with ImageOverlay; the logo image and font are static, created lazily
 * and shared by all instances.
 */
package qnext.external.services.sphoto.view.watermark;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.w3c.dom.Element;

import qnext.external.services.common.config.ConfigBase;
import qnext.external.services.lib.image.ImageOverlay;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.sphoto.KPSConfiguration;
import qnext.external.services.sphoto.browser.PhotoViewHost;
import qnext.external.services.sphoto.browser.settings.DrmSettingsKeys;
import qnext.services.api.BaseAPI;
import qnext.services.api.ResourceAPI;

/**
 * DRM and watermark settings.
 */
public class WatermarkSettings extends ConfigBase
{
    /**
     * Maximum picture sizes selected by sizeIndex. The last entry stands for no limit, and getSize
     * returns it while DRM is off.
     */
    private static final Dimension[] SIZES = {new Dimension(640, 480), new Dimension(800, 600),
            new Dimension(1024, 768), new Dimension(1280, 1024), new Dimension(1600, 1200),
            new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE)};

    private static final int MAX_SIZE_INDEX = SIZES.length - 1;

    private static final int MAX_TEXT_LENGTH = 40;

    private static Font textFont;

    /**
     * Holds the logo softly so the garbage collector may drop it; loadImage then reads it again
     * from the resource.
     */
    private static SoftReference watermarkImageRef;

    /**
     * Defaults to index 1, which is 800x600.
     */
    private int sizeIndex = 1;
    private boolean watermarkEnabled;
    /**
     * The DRM flag. isDrmEnabled and isEnabled both return it, and the size cap and watermark
     * apply only while it is true.
     */
    private boolean enabled;
    private String text;
    /**
     * Not serialized. setHost must be called before update, which dereferences it.
     */
    private transient PhotoViewHost host;

    // the last entry holds the text, the others hold integer values
    private static final String[] ATTRIBUTE_NAMES = {"DRMEnabled", DrmSettingsKeys.getInstance().sliderKey,
            "OriginalDownloadForbidden", "WatermarkEnabled", DrmSettingsKeys.getInstance().watermarkFieldKey
    };

    public static final String CONFIG_NAME = "DRMConfiguration";

    public WatermarkSettings()
    {
        // Intentionally left blank
    }

    public WatermarkSettings(final BaseAPI api)
    {
        if (api != null)
        {
            StringBuffer sbuff = new StringBuffer(MAX_TEXT_LENGTH + 1);
            sbuff.append("Copyright").append('\u00a9');
            sbuff.append(' ');
            sbuff.append(api.getClientName());
            sbuff.append(", ");
            sbuff.append(new SimpleDateFormat("yyyy").format(new Date()));

            text = sbuff.toString();
            if (text.length() > MAX_TEXT_LENGTH)
            {
                text = text.substring(0, MAX_TEXT_LENGTH);
            }
        }
    }

    public boolean isDrmEnabled()
    {
        return enabled;
    }

    public Dimension getSize()
    {
        // Returns a copy so callers cannot change the shared table entry. For example, DRM on with
        // sizeIndex 2 gives 1024x768, and DRM off gives the unlimited entry.
        return new Dimension(SIZES[enabled ? sizeIndex : MAX_SIZE_INDEX]);
    }

    /**
     * False while DRM is off, or once sizeIndex reaches the unlimited entry.
     */
    public boolean canIncreaseSize()
    {
        return enabled && (sizeIndex < MAX_SIZE_INDEX);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * null means no watermark. An empty string means a watermark is on but has no text, which
     * computeBounds lays out as the logo only.
     */
    public String getText()
    {
        if (!(enabled && watermarkEnabled))
        {
            return null;
        }
        if (text == null)
        {
            return "";
        }
        return text;
    }

    public Image getWatermarkImage()
    {
        return enabled && watermarkEnabled ? loadImage() : null;
    }

    /**
     * Synchronized on the class because the soft reference is shared. A cleared reference makes it
     * load the image again from the resource next to KPSConfiguration.
     */
    private static synchronized Image loadImage()
    {
        Image img = watermarkImageRef == null ? null : ( Image )watermarkImageRef.get();
        if (img == null)
        {
            img = ResourceAPI.getImageIcon(KPSConfiguration.class, "Watermark.png").getImage();
            watermarkImageRef = new SoftReference(img);
        }
        return img;
    }

    /**
     * The renderer is an inner instance, so it reads this object's current text each time it lays
     * out or paints.
     */
    public WatermarkRenderer createRenderer()
    {
        return (enabled && watermarkEnabled) ? new WatermarkRenderer() : null;
    }

    private static synchronized Font getFont()
    {
        if (textFont == null)
        {
            textFont = new Font("Dialog", Font.BOLD, 12);
        }
        return textFont;
    }

    /**
     * true pulls all four values from the host into this object; false pushes them to the host.
     */
    public void update(final boolean forward)
    {
        if (forward)
        {
            this.enabled = host.isDownloadForbidden();
            this.sizeIndex = host.getSizeIndex();
            this.watermarkEnabled = host.isWatermarkEnabled();
            this.text = host.getWatermarkText();
        }
        else
        {
            boolean update = host.setDownloadForbidden(this.enabled);
            host.setSizeIndex(this.sizeIndex);
            update = host.setWatermarkEnabled(this.watermarkEnabled) || update;
            host.setWatermarkText(this.text);
        }
    }

    /**
     * A null element leaves every value as it was. Each integer attribute goes into flags, where
     * -1 marks an absent or non-numeric value and leaves its field unchanged. After the loop, i
     * equals 4 and indexes the text attribute.
     */
    public void readXml(final Element e)
    {
        if (e == null)
        {
            return;
        }
        final int[] flags = new int[ATTRIBUTE_NAMES.length - 1];
        int i;
        for (i = 0; i < flags.length; i++)
        {
            flags[i] = -1;
            final String str = e.getAttribute(ATTRIBUTE_NAMES[i]);
            if (str != null)
            {
                try
                {
                    flags[i] = Integer.parseInt(str);
                }
                catch (final NumberFormatException ign)
                {
                }
            }
        }
        final String str = e.getAttribute(ATTRIBUTE_NAMES[i]);
        if (str != null)
        {
            text = str;
        }
        // DRMEnabled decides first, and OriginalDownloadForbidden is consulted only while the flag
        // is still false. So DRMEnabled="0" with OriginalDownloadForbidden="1" ends with DRM on.
        if (flags[0] != -1)
        {
            enabled = flags[0] != 0;
        }
        if (false == enabled && flags[2] != -1)
        {

            enabled = (flags[2] != 0);

        }
        // Only indexes 0 to 5 are taken; anything else, including -1 for a missing value, keeps
        // the previous sizeIndex.
        if (flags[1] >= 0 && flags[1] < SIZES.length)
        {
            sizeIndex = flags[1];
        }
        if (flags[3] != -1)
        {
            watermarkEnabled = (flags[3] != 0);
        }
    }

    /**
     * The DRM flag is written to both DRMEnabled and OriginalDownloadForbidden, so readXml reads
     * back the same state whichever attribute it checks. The loop leaves i at 4 for the text.
     */
    public void writeXml(final Element e)
    {
        final int[] flags = {enabled ? 1 : 0, sizeIndex, enabled ? 1 : 0, watermarkEnabled ? 1 : 0};
        int i;
        for (i = 0; i < flags.length; i++)
        {
            e.setAttribute(ATTRIBUTE_NAMES[i], String.valueOf(flags[i]));
        }
        e.setAttribute(ATTRIBUTE_NAMES[i], text);
    }

    public void setHost(final PhotoViewHost host)
    {
        this.host = host;
    }

    /**
     * Compares effective values through the getters. Two disabled settings with different size
     * indexes or texts therefore count as equal, and watermarkEnabled matters only through
     * getText.
     */
    public boolean isDifferent(final WatermarkSettings other)
    {
        if (this.isDrmEnabled() != other.isDrmEnabled())
        {
            return true;
        }
        if (false == Objects.equals(this.getText(), other.getText()))
        {
            return true;
        }
        if (false == this.getSize().equals(other.getSize()))
        {
            return true;
        }
        return false;
    }

    /**
     * Lays out and paints the logo and text for one region. angle is in radians and is 0 until
     * setAngle is called.
     */
    public class WatermarkRenderer implements RegionSplitter
    {
        private double angle;

        // Computes the bounding box of the logo and, when there is text, of the text below it.
        private Rectangle2D[] computeBounds(Rectangle2D box)
        {

            // For a rotated watermark, the layout is done inside the bounding box of the region
            // rotated about its own centre, which keeps that centre.
            if (angle != 0)
            {
                box = rotateBounds(box, AffineTransform.getRotateInstance(angle, box.getX() + box.getWidth() / 2, box
                        .getY()
                        + box.getHeight() / 2));
            }

            final Image image = loadImage();

            // The logo keeps its aspect ratio and fits in half the box width and a sixth of its
            // height. For a 600x600 box and a 200x100 logo, the factors are 1.5 and 1.0, so it is
            // drawn at 200x100.
            final double widthFactor = box.getWidth() / 2 / image.getWidth(null);
            final double heightFactor = box.getHeight() / 6 / image.getHeight(null);

            final double factor = Math.min(widthFactor, heightFactor);

            final double drawWidth = factor * image.getWidth(null);
            final double drawHeight = factor * image.getHeight(null);

            // Centres the logo horizontally and puts its vertical centre at five sixths of the box
            // height. In the example, drawY is (3000 - 300) / 6 = 450, so the logo spans 450 to
            // 550.
            final double drawX = box.getX() + (box.getWidth() - drawWidth) / 2;
            final double drawY = box.getY() + (5 * box.getHeight() - 3 * drawHeight) / 6;

            Rectangle2D logo = new Rectangle2D.Double(drawX, drawY, drawWidth, drawHeight);
            Rectangle2D[] result;
            // Checks the outer text field. The Rectangle2D local named text, declared further
            // down, shadows it only inside the else block.
            if (text == null || text.length() == 0)
            {
                result = new Rectangle2D[1];
                result[0] = logo;
            }
            else
            {
                // Measured with an identity transform, antialiasing and fractional metrics, so the
                // result does not depend on any screen.
                final TextLayout layout = new TextLayout(text, getFont(), new FontRenderContext(null, true, true));
                final Rectangle2D textBounds = layout.getBounds();

                // The text is scaled so its height is a third of the logo height, about 33.3 for
                // the 100-high logo above. It is centred under the logo and touches its lower
                // edge.
                final double textFactor = logo.getHeight() / (3 * textBounds.getHeight());
                final double textDrawWidth = textBounds.getWidth() * textFactor;
                final double textDrawHeight = textBounds.getHeight() * textFactor;

                final double textDrawX = logo.getX() + (logo.getWidth() - textDrawWidth) / 2;
                final double textDrawY = logo.getY() + logo.getHeight();

                Rectangle2D text = new Rectangle2D.Double(textDrawX, textDrawY, textDrawWidth, textDrawHeight);
                result = new Rectangle2D[2];
                result[0] = logo;
                result[1] = text;
            }
            return result;
        }

        /**
         * Lays out the region again on each call and hands the logo, text and angle to
         * ImageOverlay, which draws into target.
         */
        public void paint(final Rectangle2D box, final BufferedImage target)
        {
            final Image image = loadImage();
            Rectangle2D[] bounds = computeBounds(box);
            ImageOverlay overlay = new ImageOverlay(target, box, image, bounds[0]);
            if (bounds.length > 1)
            {
                overlay.setText(text, getFont(), bounds[1]);
            }
            overlay.setRotation(angle);
            overlay.draw((ImageObserver)null);
        }

        /**
         * All four corners are transformed. The result spans their minimum and maximum, so width
         * and height come out non-negative.
         */
        private Rectangle2D rotateBounds(final Rectangle2D rect, final AffineTransform xform)
        {
            // Corners are packed as x,y pairs: top-left, bottom-right, top-right, bottom-left.
            final double[] pt = new double[8];
            pt[0] = rect.getX();
            pt[1] = rect.getY();
            pt[2] = rect.getX() + rect.getWidth();
            pt[3] = rect.getY() + rect.getHeight();
            pt[4] = pt[2];
            pt[5] = pt[1];
            pt[6] = pt[0];
            pt[7] = pt[3];

            // Transforms all four points in place.
            xform.transform(pt, 0, pt, 0, 4);

            // Orders the first two corners so that indexes 0 to 3 hold min x, min y, max x and max
            // y before the loop widens them with the other corners. Rotating a 100x50 rectangle at
            // the origin by 90 degrees about (50, 25) gives x from 25 to 75 and y from -25 to 75.
            if (pt[2] < pt[0])
            {
                final double swp = pt[0];
                pt[0] = pt[2];
                pt[2] = swp;
            }
            if (pt[3] < pt[1])
            {
                final double swp = pt[1];
                pt[1] = pt[3];
                pt[3] = swp;
            }

            for (int i = 4; i < pt.length; i += 2)
            {
                pt[0] = Math.min(pt[0], pt[i]);
                pt[2] = Math.max(pt[2], pt[i]);
                pt[1] = Math.min(pt[1], pt[i + 1]);
                pt[3] = Math.max(pt[3], pt[i + 1]);
            }

            return new Rectangle2D.Double(pt[0], pt[1], pt[2] - pt[0], pt[3] - pt[1]);
        }

        /**
         * Lays the parts out in the rotated frame, then maps each back by the opposite angle about
         * the same centre. This gives axis-aligned bounds in the region's own frame.
         */
        public Rectangle2D[] split(Rectangle2D box)
        {
            Rectangle2D[] result = computeBounds(box);

            if (angle != 0)
            {
                // invert the rotation and update the result array elements
                AffineTransform xform = AffineTransform.getRotateInstance(-angle, box.getX() + box.getWidth() / 2, box
                        .getY()
                        + box.getHeight() / 2);

                for (int i = 0; i < result.length; i++)
                {
                    result[i] = rotateBounds(result[i], xform);
                }
            }

            return result;
        }

        public void setAngle(int angle)
        {
            // Reduces degrees modulo 360 and keeps the sign: 450 becomes 90 and -450 becomes -90,
            // stored as about 1.571 and -1.571 radians.
            angle %= 360;
            this.angle = Math.toRadians(angle);
        }
    }
}
