package qnext.external.services.lib.image.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.nipl.JniClass;

/**
 * Extracts regions from an image.
 */
class ImageIOLoader extends AbstractImageLoader {

  protected ImageWriter imageWriter;
  protected ImageWriteParam writeParam;

  protected static final int DEFAULT_TYPE = 0;

  protected ImageReader imageReader;

  ImageIOLoader(String fileName) {
    super(fileName);

  }

  protected void initWriter() {
    Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
    if (it.hasNext()) {
      imageWriter = (ImageWriter) it.next();
      writeParam = imageWriter.getDefaultWriteParam();
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      writeParam.setCompressionQuality(LoaderConfig.DEFAULT_QUALITY);
    }

  }

  protected void open() throws ImageLoadException {
    ImageInputStream imageIs = null;
    try {
      imageIs = ImageIO.createImageInputStream(new File(source));
      Iterator it = ImageIO.getImageReaders(imageIs);
      imageReader = (ImageReader) it.next();
      imageReader.setInput(imageIs, true);
      String format = imageReader.getFormatName();
      // TIFF is left to the native loader when the JNI library is present; nulling the reader
      // makes open fail so the cache tries elsewhere.
      if ( (format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) &&
          (true == JniClass.isLibLoaded())) {
        imageReader.dispose();
        imageReader = null;
      }
      else {
        setFormatName(format.toUpperCase());
        setMediaType(IMAGE);
      }

    }
    catch (Exception ex) {
      // Any failure, including no reader being found, ends in the same ImageLoadException below.
      imageReader = null;
    }
    if (null == imageReader) {
      if (null != imageIs) {
        try {
          imageIs.close();
        }
        catch (IOException ex) {
          DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
        }
      }
      unload();
      throw new ImageLoadException(source);
    }
  }

  /**
   * Disposes the reader and the writer.
   */
  protected synchronized void close() {
    if (null != imageReader) {
      Object input = imageReader.getInput();
      imageReader.dispose();
      imageReader = null;
      if (input instanceof ImageInputStream) {
        try {
          ( (ImageInputStream) input).close();
        }
        catch (IOException ex) {
          DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
        }
      }
    }
    if (null != imageWriter) {
      imageWriter.dispose();
      imageWriter = null;
    }
  }

  protected Dimension readDimension() throws Exception {
    int width = imageReader.getWidth(DEFAULT_TYPE);
    int height = imageReader.getHeight(DEFAULT_TYPE);
    if (0 < width && 0 < height) {
      return new Dimension(width, height);
    }
    else {
      throw new ImageLoadException(source);
    }
  }

  protected int readImageType() throws IOException {

    Iterator it = imageReader.getImageTypes(DEFAULT_TYPE);
    int type = -1;
    // The first non-null specifier wins; -1 remains if none is given.
    while (it.hasNext() && type == -1) {
      ImageTypeSpecifier spec = (ImageTypeSpecifier) it.next();
      if (null != spec) {
        type = spec.getBufferedImageType();

      }
    }

    return type;
  }

  protected Image decodeImage(ScaledRect rect, RegionSplitter listener) throws Exception {
    BufferedImage img = null;

    try {
      img = decodeRegions(new ScaledRect[] {
                          rect}, listener);
    }
    catch (Exception ex) {
      DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
      throw ex;
    }

    // The decoded image is returned, but the reader is released right away, so the next call loads
    // again.
    unload();

    return img;
  }

  protected BufferedImage convertToRgb(BufferedImage indexed) {
    // color map lookup
    ColorModel cm = indexed.getColorModel();
    // Palette entry 1 is used as the background colour for drawing the 1-bit image; other
    // images are drawn on black, as scaleTo draws them.
    int color = cm.getPixelSize() == 1 ? cm.getRGB(1) : 0;
    // create suitable image
    BufferedImage image = new BufferedImage(indexed.getWidth(), indexed.getHeight(),
                                            BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D gr = null;
    try {
      gr = image.createGraphics();
      gr.drawImage(indexed, 0, 0, new Color(color), null);
    }
    finally {
      // gr would be null here if createGraphics threw.
      gr.dispose();
    }

    return image;

  }

  /**
   * Encodes each region as JPEG.
   *
   * @param rects
   * @param pages
   * @param listener
   * @return
   * @throws Exception
   */
  protected ImageBuffer[] extractRegions(ScaledRect[] rects, int[] pages,
                                         RegionSplitter listener) throws
      Exception {
    if (null == imageWriter) {
      initWriter();
    }
    ImageBuffer[] result = new ImageBuffer[rects.length];

    // The decoded image covers the union of all regions, and buildReadParam has already shifted
    // each rect to that union's origin.
    BufferedImage img = decodeRegions(rects, listener);

    int width = img.getWidth();
    int height = img.getHeight();

    // Region fractions are of the full image's longer side, which the output scale maps to
    // (never enlarged past the source size).
    double max = Math.min(rects[0].getScale(), Math.max(getWidth(), getHeight()));
    byte[] resultBytes;
    ImageBuffer[] pageBufs = new ImageBuffer[rects.length];

    for (int i = 0; i < rects.length; i++) {

      Rectangle2D rectangle = rects[i].getRect();

      ByteArrayOutputStream os = new ByteArrayOutputStream();

      // Create an image output stream on the byte array.
      ImageOutputStream ios = ImageIO.createImageOutputStream(os);
      imageWriter.setOutput(ios);

      // the relative rectangle coordinates are converted to absolute values
      // using width or height, whichever is bigger
      int imgW = (int) (rectangle.getWidth() * max), imgH = (int) (rectangle.getHeight() * max), imgX = (int) (rectangle.getX() *
          max), imgY = (int) (rectangle.getY() * max);

      // Make sure we don't exceed image bounds
      if (imgX + imgW > width) {
        imgW = width - imgX;
      }
      if (imgY + imgH > height) {
        imgH = height - imgY;
      }

      BufferedImage imgPart = img.getSubimage(imgX, imgY, imgW, imgH);

      imageWriter.write(null, new IIOImage(imgPart, null, null), writeParam);
      ios.close();
      resultBytes = os.toByteArray();

      pageBufs[i] = new ImageBuffer();
      pageBufs[i].setBuffer(resultBytes);

    }

    result = pageBufs;

    unload();

    return result;
  }

  protected ImageReadParam buildReadParam(ScaledRect[] rects, Dimension outDim) {

    // get the default parameters
    ImageReadParam param = imageReader.getDefaultReadParam();

    // get the multiple source region
    double scale = -1.0D;
    // The bounds start inverted (left 1, right 0) so the first rectangle always replaces them;
    // coordinates are fractions of the longer side.
    double left = 1.0D;
    double right = 0.0D;
    double top = 1.0D;
    double bottom = 0.0D;
    for (int i = 0; i < rects.length; i++) {
      Rectangle2D rectangle = rects[i].getRect();
      double x2 = rectangle.getX() + rectangle.getWidth();
      double y2 = rectangle.getY() + rectangle.getHeight();

      if (rectangle.getX() < left) {
        left = rectangle.getX();
      }

      if (x2 > right) {
        right = (x2);
      }
      if (rectangle.getY() < top) {
        top = rectangle.getY();
      }
      if (y2 > bottom) {
        bottom = (y2);
      }

      // All regions must share one scale, since a single subsampling factor is applied.
      if (scale < 0) {
        scale = rects[i].getScale();
      }
      else if (scale != rects[i].getScale()) {
        throw new IllegalStateException("Regions with different resolutions.");
      }
    }

    // the regions are made relative to the top left corner of the source region
    for (int i = 0; i < rects.length; i++) {
      Rectangle2D rectangle = rects[i].getRect();
      // This mutates the callers' rectangles in place; calling it twice on the same rects shifts
      // them again.
      rectangle.setRect(rectangle.getX() - left, rectangle.getY() - top,
                        rectangle.getWidth(), rectangle.getHeight());

    }

    // get the absolute source rectangle, scaled by the bigger side
    int width = getWidth();
    int height = getHeight();
    int max = Math.max(width, height);

    double x = left * max;
    double y = top * max;
    // Right and bottom are clipped to the image, e.g. 800x600 with bottom 1.0 gives h 600 rather
    // than 800.
    double w = Math.min(width, right * max);
    double h = Math.min(height, bottom * max);

    // set the region
    w -= x;
    h -= y;
    Rectangle rect = new Rectangle( (int) x, (int) y, (int) w, (int) h);
    param.setSourceRegion(rect);

    // the size of the new image after the operation
    // we use the scale value to convert from relative size to absolute size
    double newW = ( (w / max) * scale);
    double newH = ( (h / max) * scale);

    // set sub sampling
    int sSamplingX = (int) Math.max(1, w / newW);
    int sSamplingY = (int) Math.max(1, h / newH);

    param.setSourceSubsampling(sSamplingX, sSamplingY, 0, 0);

    if (null != outDim) {
      // round the output size up
      int oWidth = (int) Math.ceil(newW);
      int oHeight = (int) Math.ceil(newH);

      outDim.width = oWidth;
      outDim.height = oHeight;
    }

    return param;

  }

  protected static BufferedImage scaleTo(BufferedImage img, Dimension outDim) {
    // An image already within the bounds is returned unscaled, so it is never enlarged.
    if (img.getWidth() <= outDim.width && img.getHeight() <= outDim.height) {
      return img;
    }
    int transparency = BufferedImage.TYPE_3BYTE_BGR;

    BufferedImage result = new BufferedImage(outDim.width, outDim.height, transparency);

    Graphics g = result.createGraphics();
    g.drawImage(img, 0, 0, outDim.width, outDim.height, null);
    g.dispose();

    return result;
  }

  protected BufferedImage decodeRegions(ScaledRect[] rects, RegionSplitter listener) throws
      Exception {

    // Get dimensions and parameters
    Dimension outDim = new Dimension();

    ImageReadParam param = buildReadParam(rects, outDim);

    // Get the regions with source matched sub sampling
    BufferedImage img = imageReader.read(DEFAULT_TYPE, param);

    // Shrink the image to the output dimension
    img = scaleTo(img, outDim);

    int bitDepth = img.getColorModel().getPixelSize();

    if (bitDepth == 1 || img.getColorModel().hasAlpha() ||
        img.getSampleModel().getSampleSize(0) > 8) {
      // bitmap indexed 1 bit, or alpha or 16-bit samples the JPEG writer refuses
      // Convert to RGB
      img = convertToRgb(img);
    }

    if (null != listener) {
      listener.paint(mapRegion(param.getSourceRegion(), img), img);
    }

    return img;
  }


    /**
     * Translates the source rectangle into the region painted by
     * 'decodeRegions'.
     *
     * @param sourceRect
     *            Rectangle2D
     * @param img
     *            BufferedImage
     * @throws Exception
     * @return Rectangle2D.Double
     */
    private Rectangle2D mapRegion(Rectangle2D sourceRect,
                                  BufferedImage img) throws Exception {
      Dimension d = getSize();

      // The source region coords are relative to the loaded image size.
      double xRatio = img.getWidth() / sourceRect.getWidth();
      double yRatio = img.getHeight() / sourceRect.getHeight();

      double x = -sourceRect.getX() * xRatio;
      double y = -sourceRect.getY() * yRatio;

      return new Rectangle2D.Double(x, y,
        d.width * xRatio, d.height * yRatio);

    }
}
