package qnext.external.services.lib.image.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.lib.image.ScaledRect;

/**
 * Loads an image and extracts regions of it.
 *
 * Subclasses open the source, read the image size and type and decode
 * the requested regions. The loader notifies its <code>LoaderListener</code>
 * on each access.
 * <code>AbstractImageLoader</code> synchronizes all calls, beside setListener().
 */
public abstract class AbstractImageLoader implements LoaderConfig, LoadState {


  /**
   * Sizes must lie strictly between 0 and this bound, otherwise getSize fails the loader.
   */
  private static int MAX_DIMENSION = 100000;
  private static boolean measureEnabled = false;
  static{
    if ( null != LogConfig.verboseTarget) {

      measureEnabled = DebugLog.getFlag("MeasureExtract", true);

      // open the measurement log
      if (true == measureEnabled) {
        DebugLog.openLog(LogConfig.verboseTarget, "./services/KDbg_ImageIO.log", 0);
      }
    }
  }

  /**
   * Empty buffer returned for a region that could not be extracted.
   */
  protected static final ImageBuffer EMPTY_IMAGE = new ImageBuffer();

  static{
    // One shared zero-length buffer marks every region that failed.
    EMPTY_IMAGE.setBuffer(new byte[0]);
  }

  // synchronized all methods except setListener,
  // thus listener should be set immediately


  private Dimension cachedSize = null;
  private int cachedType;
  private boolean typeCached = false;
  protected final String source;
  protected LoaderListener listener;
  private boolean loaded = false;
  // 1 initial, 2 decoding, 3 decoded, 4 failed
  private int state = 1;
  private String formatName;


  /**
   * Media type.
   */
  public static final String IMAGE = "Image";

  /**
   * Media type.
   */
  public static final String MOVIE= "Movie";

  /**
   * Media type name.
   */
  private String mediaType;



  public String getSource()
  {
    return source;
  }


  public void setListener(LoaderListener listener) {
    this.listener = listener;
  }


  AbstractImageLoader(String fileName) 	{
    this.source = fileName;
  }

  /**
   * Loads a page to be accessed.
   *
   * @throws Exception
   */
  final synchronized void load() throws Exception {
    // State 4 is terminal: no method shown resets it, so a failed loader refuses to load again.
    if (state == 4) {
      throw new ImageLoadException(source);
    }

    open();
    // Reading the size here validates the dimensions before the loader counts as loaded.
    getSize();
    loaded = true;

  }

  /**
   * Releases the loaded resources.
   */
  final synchronized void unload() {
    close();
    loaded = false;
  }

  /**
   * Opens the stream, or decodes the whole image.
   */
  protected abstract void open() throws Exception;

  /**
   * Closes the stream or frees the decoded image.
   */
  protected abstract void close();

  /**
   * The value is cached by getSize().
   *
   * @return int width, 0 if encounters exception
   */
  public int getWidth() {
    try{

      return getSize().width;
    }
    catch(Exception e1)
    {
      // Failure is reported as 0 and the loader is marked failed instead of throwing.
      state = 4;
      return 0;
    }
  }

  /**
   * The value is cached by getSize().
   *
   * @return int height, 0 if encounters error
   */
  public int getHeight() {
    try{
      return getSize().height;
    }catch(Exception e1)
    {
      state = 4;
      return 0;
    }
  }

  /**
   * Returns the image width and height. Image size is cached
   * on first usage.
   *
   * @throws Exception if failed to read image
   * @return Dimension, image size
   */
  public final synchronized Dimension getSize() throws Exception {

    if (cachedSize == null) {
      // checkState notifies the listener, which may register and load this loader, before the size
      // is read.
      checkState();
      cachedSize = readDimension();
      boolean valid = (0 < cachedSize.height &&
                       0 < cachedSize.width &&
                       cachedSize.height < MAX_DIMENSION &&
                       cachedSize.width < MAX_DIMENSION) ;

      if (false == valid) {
        // The unload must happen before the throw so the resources of an invalid image are
        // released.
        state = 4;
        cachedSize = null;
        unload();
        throw new ImageLoadException(source);
      }
    }

    return cachedSize;
  }

  /**
   * Implementers subclasses read and set the image size. This method is only
   * called once per loader (result is cached).
   *
   * @return Dimension, image size
   * @throws Exception
   */
  protected abstract Dimension readDimension() throws Exception;

  /**
   * Type values are cached by getImageType()
   *
   * @return int
   */
  public final synchronized int getImageType() {
    if (!typeCached) {
      try {
        checkState();
        cachedType = readImageType();

        // The flag is set only on success, so a failed read is retried, although state 4 makes
        // checkState throw first.
        typeCached=true;
      }
      catch (Exception ex) {
        state = 4;
        ex.printStackTrace();
      }
    }

    return cachedType;
  }

  /**
   * Read the image type- implementations should not call either getImageType() or
   * getSize(), but directly read the image information.
   *
   * @throws Exception
   * @return int
   */
  protected abstract int readImageType() throws Exception;

  /**
   * Extracts bytes from the image to represent the regions.
   *
   * @param rects
   * @param pageNumbers
   * @param listener
   * @return the region buffers, null on failure
   */
  public final synchronized ImageBuffer[] extractRoi(ScaledRect[] rects, int[] pageNumbers,
                                               RegionSplitter listener) {

    ImageBuffer[] result = null;

    try{
      checkState();
      long start = 0;

      if(null != LogConfig.verboseTarget && true == measureEnabled){
        start = NativeCpuMeasure.getCpuTick();
      }

       result = extractRegions(rects, pageNumbers, listener);

       if(null != LogConfig.verboseTarget && true == measureEnabled){
         DebugLog.write(LogConfig.verboseTarget, rects.length+" "+(NativeCpuMeasure.getCpuTick()-start));
       }

     }
     catch(Exception e1)
     {
       // Any extraction error permanently fails the loader and yields null instead of an
       // exception.
       state = 4;

       DebugLog.log("AbstractImageLoader.extractRoi: "+e1.getMessage()+" "+source, DebugLog.LogLevel.WARNING, false);
     }

    return result;

  }

  /**
   * Implementers should extract the regions from the image using whatever image processing
   * is necessary.
   *
   * @param regions
   * @param pageNumbers
   * @param listener
   * @return
   * @throws Exception
   */
  protected abstract qnext.external.services.lib.image.ImageBuffer[] extractRegions(ScaledRect[] regions,
      int[] pageNumbers,
      RegionSplitter listener) throws
      Exception;

  /**
   * Returns the image or throws an exception.
   *
   * @param rect ScaledRect
   * @param listener RegionSplitter
   * @throws ImageLoadException
   * @return Image
   */
  public final synchronized Image getImage(ScaledRect rect, RegionSplitter listener) throws
      ImageLoadException {

    Image img;
    // State 2 is set before checkState, so a failed loader is overwritten to 2 until the catch
    // resets it to 4.
    state = 2;
    try {

      checkState();
      img = decodeImage(rect, listener);
    }
    catch (Exception ex) {
      state = 4;
      if	(ex	instanceof	ImageLoadException)
      {
        throw (ImageLoadException)ex;
      }

      throw new ImageLoadException(source);
    }
    state = 3;
    return img;
  }

  /**
   * Implementers should decode the image in some implementing specific way.
   */
  protected abstract Image decodeImage(ScaledRect rect, RegionSplitter listener) throws
      Exception;

  /**
   * Creates a region or sub image for scaling within the
   * <code>maxX</code> and <code> maxY</code> values.
   *
   * @param maxX
   * @param maxY
   * @return ScaledRect
   */
  public ScaledRect createRoi(int maxX, int maxY) {
    int width = getWidth();
    int height = getHeight();
    int scale = ImageScaling.fitDimension(maxX, maxY, width, height);
    // use the aspect ratio
    Rectangle2D.Double rect = ImageScaling.aspectRectangle( (width) / (double) (
        height));
    ScaledRect roi = new ScaledRect();
    roi.setScale(scale);
    roi.setRect(rect);
    return roi;
  }

  /**
   * Returns the current state of the encapsulated image.
   *
   * @return int
   */
  public int getState() {
    return state;
  }

  /**
   * Throws an exception if the loader has failed, otherwise
   * notifies the listener of the access.
   *
   * @throws Exception
   */
  protected void checkState() throws Exception {
    if (state == 4) {
      throw new ImageLoadException(source);

    }

    // Each guarded access notifies the cache, which refreshes the use time and reloads if needed.
    if (listener != null) {
      listener.onLoad(this);
    }

  }

  /**
   * @return boolean, true means object is loaded
   */
  boolean isLoaded() {
    return loaded;
  }

  /**
   * Guesses bit depth from the image type.
   *
   * @return
   */
  public int getBitDepth() {
    int bits = 0;
    try {
      int type = getImageType();
      if (BufferedImage.TYPE_BYTE_GRAY == type) {
        bits = 8;
      }
      else if (BufferedImage.TYPE_BYTE_INDEXED == type) {
        bits = 8;
      }
      else if (BufferedImage.TYPE_3BYTE_BGR == type) {
        bits = 24;
      }
      else {
        // Every unlisted type, including unknown (-1), counts as 32 bits.
        bits = 32;
      }
    }
    catch (IllegalStateException ex) {
      // ignore this exception and simply return 0, as if it is not able
      // to read the bit depth
    }

    return bits;
  }

  public String getFormatName() {
    return formatName;
  }

  protected void setFormatName(String formatName) {
    this.formatName = formatName;
  }

  public String getMediaType() {
    return mediaType;
  }

  protected void setMediaType(String mediaTypeParam) {
    this.mediaType = mediaTypeParam;
  }

}
