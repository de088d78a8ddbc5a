/*
 * Treats a movie as one still image: open() grabs a single frame with a FrameGrabber, records the
 * encoding, frame rate and size, then closes the grabber, so later calls work on the held
 * BufferedImage. Regions are cut from that frame either with the ImageIO JPEG writer built in the
 * constructor, when the native library is absent, or with NativeImageProcessor otherwise.
 * readDimension and readImageType return values captured by open().
 */
package qnext.external.services.lib.image.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.Player;

import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;
import qnext.external.services.lib.media.FrameGrabber;
import qnext.external.services.lib.media.VideoSource;

/**
 * Loads a frame of a movie and extracts regions from it.
 */
public class MovieLoader extends AbstractImageLoader {


	 /**
	   * Media type.
	   */
	  public static final String MOVIE="Movie";
	  protected ImageWriter writer;
	  protected ImageWriteParam writeParam;

	  protected BufferedImage image;
	  /**
	   * Fixed at construction. It picks both whether the constructor builds the JPEG writer and
	   * which branch extractRegions takes.
	   */
	  private boolean useNative = JniClass.isLibLoaded();
	    private float frameRate;

	  private Dimension dimension;


	  private FrameGrabber decoder;

	  MovieLoader(String fileName) {
		super(fileName);



		// writer and writeParam are only set here, and only the non-native branch of
		// extractRegions uses them.
		if(false == useNative){

		    Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
		    if(it.hasNext()){
		      writer = (ImageWriter) it.next();
		      writeParam = writer.getDefaultWriteParam();
		      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		      writeParam.setCompressionQuality(LoaderConfig.DEFAULT_QUALITY);
		    }

		  }

	  }


	  protected void open() throws Exception {

		  decoder = new FrameGrabber(source) ;
		  VideoSource info = decoder.getSource();
		  setFormatName(info.getEncoding());
		  frameRate = info.getFrameRate();
		  dimension = info.getSize();
		  setMediaType(MOVIE);
		  image = decoder.getImage();
		  // The grabber is closed as soon as the frame is taken; regions are cut from the frame
		  // kept in image.
		  decoder.close();
		    // Without a frame the loader unloads and throws, so load() fails and LoaderCache
		    // reports an ImageLoadException for the file.
		    if (null == image) {
		        unload();
		        throw new ImageLoadException(source);
		     }



	  }


	 /**
	   * Closes the decoder
	   */
	  protected void close() {
		  decoder.close();
	  }

	  protected Dimension readDimension() throws Exception {
		return dimension;
	  }

	  protected int readImageType() throws Exception {
		  return image.getType();

	  }

	  public float getFrameRate(){
		  return frameRate;
	  }

	  public Player getPlayer(){
		 return decoder.getSource().getPlayer();

	  }

	  protected ImageBuffer[] extractRegions(ScaledRect[] rects, int[] pageNumbers,
	      RegionSplitter listener) throws Exception{

		if (false  == useNative) {
			  int width = image.getWidth();
			  int height = image.getHeight();
			  // Region fractions are of the longer side. For example, on a 640x480 frame a rect
			  // with x=0.5 and width=0.6 gives imgX=320 and imgW=384, which is clipped to 320
			  // because 320+384 exceeds 640.
			  int max = Math.max(width, height);

			  byte[] resultBytes;
			  ImageBuffer[] result = new ImageBuffer[rects.length];

			  for(int i=0; i<rects.length; i++){
				Rectangle2D.Double rectangle = rects[i].getRect();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ImageOutputStream ios = ImageIO.createImageOutputStream(os);
				writer.setOutput(ios);

				int imgX = (int)(rectangle.x*max);
				int imgY = (int)(rectangle.y*max);
				int imgW = (int)(rectangle.width*max);
				int imgH = (int)(rectangle.height*max);
				// Make sure we don't exceed image width
				if(imgX+imgW > width) {
				  imgW = width-imgX;
				}
				// Make sure we don't exceed image height
				if(imgY+imgH > height) {
				  imgH = height-imgY;
				}

				BufferedImage imgPart;

				imgPart = image.getSubimage(imgX,imgY,imgW,imgH);

				writer.write(null, new IIOImage(imgPart, null, null), writeParam);
				ios.close();
			    resultBytes = os.toByteArray();

				result[i] = new ImageBuffer();
				result[i].setBuffer(resultBytes);
			  }
			  return result;
			  }
		else {

		    // Each region is queued under its index i, processAll runs them together, and outputs
		    // are read back by the same index.
		    NativeImageProcessor processor = new NativeImageProcessor();
		    processor.setInputImage(image);

		    int count = rects.length;
		    ImageBuffer[] result = new ImageBuffer[count];
		    processor.resetOutputs(count);

		    boolean every;
		    boolean[] step = new boolean[count];
		    // A region that fails to queue is only marked false, so the remaining regions still
		    // get processed.
		    for (int i = 0; i < count; i++) {
		      try {
		        processor.processRegion(rects[i], ImageFormat.JPEG, LoaderConfig.DEFAULT_QUALITY,
		            i);
		        step[i] = true;
		      }
		      catch (Exception e) {
		        e.printStackTrace();
		        step[i] = false;
		      }
		    }

		    try {
		      processor.processAll();
		      every = true;
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      every = false;
		    }

		    // get results from all images and put them in the result array
		    for (int i = 0; i < count; i++) {
		      ImageBuffer buffer;
		      // A region gets real output only when both its queueing and processAll succeeded.
		      // Otherwise it gets EMPTY_IMAGE, so the result always has one entry per rect.
		      if (every && step[i] == true) {
		        buffer = processor.getOutputImage(i);
		      }
		      else {
		        buffer = EMPTY_IMAGE;
		      }
		      result[i] = buffer;
		    }
		    // The native path unloads the loader before it destroys the processor, and it does so
		    // only after all outputs have been collected.
		    unload();
		    processor.destroy();
		    return result;
		  }

	  }

	  protected Image decodeImage(ScaledRect rect, RegionSplitter listener)
	      throws Exception {

	    // Ignores the rect and the listener and returns the whole grabbed frame.
	    return image;
	  }



}
