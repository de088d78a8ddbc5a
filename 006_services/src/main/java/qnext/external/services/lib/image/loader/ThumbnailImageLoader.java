/*
 * Reads an image file through a native engine that open creates and close destroys, and reports
 * its size, pixel format and codec name. It also cuts scaled regions out of the image. Without a
 * splitter, all requests share one batched JPEG pass. With a splitter, requests touching a
 * splitter region are decoded, painted by the splitter and compressed one at a time, and the rest
 * still go through the batch.
 */
package qnext.external.services.lib.image.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.NativeException;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;

class ThumbnailImageLoader extends AbstractImageLoader {

	// ///////////////////////////////////////////////////////////////////////

	public static final boolean DEBUG = false;

	// ///////////////////////////////////////////////////////////////////////

	protected NativeImageProcessor engine;

	// ///////////////////////////////////////////////////////////////////////

	ThumbnailImageLoader(String fileName) {
		super(fileName);
	}

	// ///////////////////////////////////////////////////////////////////////

	private ImageBuffer[] decodeRegions(ScaledRect requests[],
			RegionSplitter splitter) throws Exception {

		ImageBuffer rv[] = new ImageBuffer[requests.length];

		// requests outside every splitter region are decoded in one batch,
		// the others are decoded and painted one by one
		List trashList = new LinkedList();
		List paintList = new LinkedList();

		Dimension d = getSize();
		// Request rectangles are in units of the longer side. Example: an 800 by 600 image gives a
		// scale of 800, so the splitter divides a 1.0 by 0.75 rectangle.
		double scale = Math.max(d.width, d.height);

		Rectangle2D regions[] = splitter.split(new Rectangle2D.Double(0, 0, d
				.getWidth()
				/ scale, d.getHeight() / scale));

		// The inner loop stops at the first region the request intersects.
		for (int i = 0; i < requests.length; i++) {
			Rectangle2D r = requests[i].getRect();
			List list = trashList;

			for (int j = 0; j < regions.length; j++)
				if (r.intersects(regions[j])) {
					list = paintList;

					break;
				}

			list.add(new Integer(i));

		}

		int count = trashList.size();

		// Outputs are queued into slots 0 to count-1 in list order, and a second pass over the
		// same list maps slot i back to its request index.
		if (count > 0) {
			engine.resetOutputs(count);

			Iterator it = trashList.iterator();

			for (int i = 0; i < count; i++) {
				int idx = ((Integer) it.next()).intValue();

				engine.processRegion(requests[idx], ImageFormat.JPEG, 0.7f, i);
			}

			engine.processAll();

			it = trashList.iterator();

			for (int i = 0; i < count; i++)
				rv[((Integer) it.next()).intValue()] = engine.getOutputImage(i);

			// The source is unloaded and loaded again before the painted requests below use the
			// engine.
			unload();
			load();
		}

		for (Iterator it = paintList.iterator(); it.hasNext();) {
			int idx = ((Integer) it.next()).intValue();

			// Each request is decoded with ImageFormat.NONE and painted by the splitter. A
			// separate engine then recompresses it to JPEG at 0.7 at its own size, and that engine
			// is destroyed afterwards.
			engine.resetOutputs(1);
			engine.processRegion(requests[idx], ImageFormat.NONE, 0.5, 0);
			engine.processAll();

			BufferedImage image = (BufferedImage) engine.getOutputImage(0)
					.toImage();

			splitter.paint(computeRegion(requests[idx]), image);

			NativeImageProcessor p = new NativeImageProcessor();

			p.setInputImage(image);
			p.resetOutputs(1);
			p.processToSize(new Dimension(image.getWidth(), image.getHeight()),
					ImageFormat.JPEG, 0.7f, 0);
			p.processAll();

			rv[idx] = p.getOutputImage(0);
			p.destroy();

		}

		unload();

		return rv;
	}

	/**
	 * Places the whole image in the request's output pixels, with the request's corner at the
	 * origin. Example: an 800 by 600 image, request scale 200 and origin 0.25, 0.1 give a scale of
	 * 0.25 and the result -50, -20, 200, 150.
	 */
	private Rectangle2D computeRegion(ScaledRect request) throws Exception {
		Dimension d = getSize();
		double scale0 = Math.max(d.width, d.height);
		double scale = request.getScale() / scale0;

		Rectangle2D r = request.getRect();

		return new Rectangle2D.Double(-r.getX() * request.getScale(),
				-r.getY() * request.getScale(), d.getWidth() * scale, d
						.getHeight()
						* scale);
	}

	@Override
	protected ImageBuffer[] extractRegions(ScaledRect[] requests,
			int[] rowBreaks, RegionSplitter splitter) throws Exception {

		// Without a splitter, the batch below runs with the same slot rules: a processAll failure
		// blanks all slots, and a processRegion failure blanks one.
		if (splitter != null)
			return decodeRegions(requests, splitter);

		ImageBuffer images[] = null;
		int count = requests.length;

		images = new ImageBuffer[count];
		engine.resetOutputs(count);

		boolean oks[] = new boolean[count];

		for (int i = 0; i < count; i++)
			try {
				engine.processRegion(requests[i], ImageFormat.JPEG, 0.7f, i);

				oks[i] = true;
			} catch (Exception e1) {
				e1.printStackTrace();

				oks[i] = false;
			}

		boolean ok;

		try {
			engine.processAll();

			ok = true;
		} catch (Exception e) {
			e.printStackTrace();

			ok = false;
		}

		for (int i = 0; i < count; i++)
			images[i] = ((true == ok) && (true == oks[i])) ? engine
					.getOutputImage(i) : EMPTY_IMAGE;

		unload();

		return images;
	}

	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected void open() throws NativeException {
		// The codec guessed from the file name goes to the engine, and the reported format name is
		// the engine's compression type in upper case.
		engine = new NativeImageProcessor();

		ImageFormat format = ImageFormat.fromFileName(source);

		engine.setInputFile(source, format);

		setFormatName(engine.getCompressionType().toUpperCase());
		setMediaType("Image");
	}

	@Override
	protected void close() {
		engine.destroy();

	}

	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected java.awt.Dimension readDimension() throws Exception {
		return engine.getInput().getImageSize();
	}

	@Override
	protected int readImageType() throws Exception {
		return engine.getPixelFormat();
	}

	@Override
	protected Image decodeImage(ScaledRect request, RegionSplitter splitter)
			throws Exception {
		ImageBuffer imageBuffer = null;

		try {
			// The finally block unloads the source whether or not decoding succeeds, and a
			// NativeException is logged at ERROR before it is rethrown.
			engine.processRegion(request, ImageFormat.NONE, 0.5f, 0);
			engine.processAll();

			imageBuffer = engine.getOutputImage(0);
		} catch (NativeException e) {
			DebugLog.log(e, LogLevel.ERROR);

			throw e;
		} finally {
			unload();
		}

		if (splitter != null) {
			BufferedImage image = (BufferedImage) imageBuffer.toImage();

			splitter.paint(computeRegion(request), image);
		}

		return imageBuffer.toImage();
	}

	// ///////////////////////////////////////////////////////////////////////

	private byte[] readFile(File file) {
		byte fileData[] = null;
		FileInputStream is = null;

		try {
			is = new FileInputStream(file);

			int fileSize = (int) file.length();

			fileData = new byte[fileSize];
			int totalRead = 0;

			// Each read asks for the bytes currently available, and the loop stops at end of
			// stream or once the file's length is reached. On any exception the stack trace is
			// printed and the array is returned, or null if it was never allocated.
			for (int nRead = 0; nRead != -1 && fileSize > totalRead; totalRead += nRead)
				nRead = is.read(fileData, totalRead, is.available());
		} catch (Exception lastException) {
			lastException.printStackTrace();
		} finally {
			if (null != is)

			try {
				is.close();
			} catch (IOException e1) {
				DebugLog.log(e1);

			}
		}
		return fileData;
	}

}
