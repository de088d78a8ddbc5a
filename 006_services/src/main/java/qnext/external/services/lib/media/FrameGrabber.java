/*
 * Opens a video file with audio disabled and picks one frame with enough brightness contrast to
 * serve as its image. The constructor builds a VideoSource and drives it through createProcessor,
 * configure and prepareTracks, in that order, closing it and rethrowing if any step fails.
 * getImage runs selectFrame lazily and caches the result. selectFrame grabs a frame, converts it
 * to a BufferedImage and tests it with isAppropriate. If the frame is too flat, it skips ahead by
 * a fixed step until a frame passes, a frame or time limit is hit, or a skip fails. All tuning
 * values come from JmfSettings.
 */
package qnext.external.services.lib.media;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.media.Buffer;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.JmfSettings;

public class FrameGrabber {
	
	static {
		// Static initialisers run in textual order, so this runs before the static fields below
		// read their JmfSettings values.
		JmfSettings.initDumps();
	}
	
	private final static boolean debug = JmfSettings.hasSecondaryDump;
	
	private final static int maxFrames = JmfSettings.frameToAnalyseMax;
	private final static int skipStep = JmfSettings.frameToSkipStep;
	/**
	 * Both axes use the same setting, which is roughly the number of samples per row and per
	 * column in isAppropriate.
	 */
	private final static int widthDivisor = JmfSettings.analysePixelPercent;
	private final static int heightDivisor = JmfSettings.analysePixelPercent;
	private final static int contrastDivisor = JmfSettings.rangeValueDynamicRatio; 
	private final static long maxMillis = JmfSettings.timeAnalyseMax;
	
	private VideoSource _source = null;
	private BufferedImage _image;
	
	protected Object _lock = new Object();
	protected boolean _active = true;

	public FrameGrabber(String fileName) {
		
		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "Start grab for: " + fileName);
		
		_source = new VideoSource(fileName);
		
		_source.setAudioEnabled(false);
		
		try {
			_source.createProcessor();
			_source.configure();
			_source.prepareTracks();
		} 
		catch(IllegalStateException isex) {
			// Releases the partly built source before the exception reaches the caller; _source is
			// null afterwards.
			close();
			throw isex;
		}
		
	}
	
	public VideoSource getSource() {
		return _source;
	}
	
	private BufferedImage selectFrame() {

		long time = System.currentTimeMillis();
		long memory = Runtime.getRuntime().totalMemory();
		
		// These per-stage totals of milliseconds and of total-heap growth feed only the debug
		// dumps.
		long gt = 0; /* Grab time */
		long pt = 0; /* Image conversion time */
		long it = 0; /* Image creation time */
		long at = 0; /* Analyzing time */
		long st = 0; /* Seek time */
		long ct = 0;
		long gm = 0;
		long um = 0;
		long im = 0;
		long am = 0;
		long sm = 0;
		long cm = 0;
		
		FramePositioningControl fpc = _source.getFramePositioningControl();
		FrameGrabbingControl fgc = _source.getFrameGrabbingControl();

		BufferedImage out = null;
		Image image = null;
		Buffer buffer;
		int frame = 0;
		
		boolean done = false;
		
		do {
			long stepTime = System.currentTimeMillis();
			long stepMemory = Runtime.getRuntime().totalMemory();
			buffer = fgc.grabFrame();
			gt += System.currentTimeMillis() - stepTime;
			gm += Runtime.getRuntime().totalMemory() - stepMemory;

			stepTime = System.currentTimeMillis();
			stepMemory = Runtime.getRuntime().totalMemory();
			// Each buffer is converted using its own video format. A null image ends the selection
			// with null, and getImage then caches nothing.
			image = new BufferToImage((VideoFormat) buffer.getFormat()).createImage(buffer);
			
			if (null == image)
				return null;
			
			it += System.currentTimeMillis() - stepTime;
			um += Runtime.getRuntime().totalMemory() - stepMemory;
			
			stepTime = System.currentTimeMillis();
			stepMemory = Runtime.getRuntime().totalMemory();
			out = toBufferedImage(image);
			pt += System.currentTimeMillis() - stepTime;
			im += Runtime.getRuntime().totalMemory() - stepMemory;
			
			// Without a positioning control, the first grabbed frame is returned without analysis.
			if (null != fpc && null != fgc) {

				stepTime = System.currentTimeMillis();
				stepMemory = Runtime.getRuntime().totalMemory();
				if (debug)
					DebugLog.dump(JmfSettings.dumpPathB, "\tAnalise frame: " + (frame));
				
				done = isAppropriate(out);
				
				long endTime = System.currentTimeMillis();
				long endMemory = Runtime.getRuntime().totalMemory();
				at += endTime - stepTime;
				am += endMemory - stepMemory;

				// Give up after too many frames or too much time
				if (!done) {
					// The frame limit is compared with the requested position, not with a count.
					// For example, with maxFrames 10 and skipStep 5, frames 0, 5, ... 55 are
					// analysed (12 frames), because 50 > 50 is false and only 55 stops the loop.
					if (frame > (maxFrames * skipStep))
						done = true;
					else if (endTime - time > maxMillis)
						done = true;
				}

				if (!done) {
					stepTime = System.currentTimeMillis();
					stepMemory = Runtime.getRuntime().totalMemory();

					// frame counts requested skips; the actual number skipped is only checked for
					// being positive.
					frame += skipStep;
					int res = fpc.skip(skipStep);

					st += System.currentTimeMillis() - stepTime;
					sm += Runtime.getRuntime().totalMemory() - stepMemory;

					if (res > 0) {
						// Releases the rejected frame's image resources before the next grab
						// replaces out.
						image.flush();
						out.flush();
					}
					else {
						// A non-positive skip result ends the search, and the last grabbed frame
						// is returned even though it failed the contrast test.
						done = true;
					}
				}
			}
			else {
				done = true;
			}

		} while (!done);

		memory = Runtime.getRuntime().totalMemory() - memory;
		time = System.currentTimeMillis() - time;

		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "Select frame: " + frame + " times: total=" + time + 
					" grab=" + gt + " getBuf=" + it + " getImage=" + pt + " analyse=" + 
					at + " seek=" + st);

		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "Select frame: " + frame + " mems: total=" + memory + 
					" grab=" + gm + " getBuf=" + um + " getImage=" + im + " analyse=" + 
					am + " seek=" + sm);

		return out;
	}
	
	/**
	 * Accepts a frame when the luminance spread between its darkest and brightest sampled pixels
	 * exceeds a fixed fraction of full scale.
	 */
	public static boolean isAppropriate(BufferedImage image) {
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		// These are step sizes in pixels, at least 1, so small images are sampled at every pixel.
		// Example: w = 640 with divisor 20 gives a step of 32, which samples columns 16, 48, ...
		// 624, or 20 per row.
		int wPercent = (w <= widthDivisor ? 1 : w/widthDivisor);
		int hPercent = (h <= heightDivisor ? 1 : h/heightDivisor);
		
		ColorModel cm = image.getColorModel();
		
		// Appears only in the debug dump and is evaluated left to right as ((w / wPercent) * h) /
		// hPercent.
		int gSteCount = w / wPercent * h / hPercent;
		
		// The minimum starts at 2^bits of the first colour component, one above its largest value,
		// so the first sample always lowers it. Example: an 8-bit component gives 2 << 7 = 256.
		int minGray = 2 << (cm.getComponentSize(0) - 1);

		// The threshold is full scale divided by the contrast ratio; for example, 256 / 4 = 64.
		int range = minGray/contrastDivisor;
		
		int maxGray = 0;
		
		for (int y = hPercent / 2; y < h; y += hPercent) { 
			for (int x = wPercent / 2; x < w; x += wPercent) {
				
				int rgb = image.getRGB(x, y);
						
				// Integer luma weights sum to 256 (77 + 151 + 28), so the result stays in 0..255;
				// the masks drop alpha.
				rgb = (((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 151 + (rgb & 0xff) * 28) / 256;
				
				if (rgb < minGray) { 
					minGray = rgb;
				}
				if (rgb > maxGray) {
					maxGray = rgb;
				}
			}
		}
	
		// The comparison is strict, so a uniform frame (spread 0) is always rejected.
		boolean result = (Math.abs(maxGray - minGray) > range);

		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "\t\tresult: min=" + minGray + " max=" + maxGray + " analized=" + gSteCount + " result=" + result);

		return result;
	}
	
	public static BufferedImage toBufferedImage(Image image) {
		// A BufferedImage is returned as is; any other Image is drawn into a new opaque copy.
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// ImageIcon blocks until the image has loaded, so the widths and heights read below are
		// known.
		Image img = new ImageIcon(image).getImage();

		// This code ensures that all the pixels in the image are loaded
		BufferedImage bimage = null;
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();

		try {
			int transparency = Transparency.OPAQUE;
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			// A screen-compatible opaque image, so any alpha in the source is lost.
			bimage = gc.createCompatibleImage(img.getWidth(null), img
					.getHeight(null), transparency);
		} catch (HeadlessException e) {
			// The system does not have a screen
		}

		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (bimage == null) {
			// The headless fallback is a plain RGB image of the same size.
			bimage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}

		// Copy image to buffered image
		Graphics g = bimage.createGraphics();
		// Paint the image onto the buffered image
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();

		return bimage;
	}
	
	public BufferedImage getImage() {
		// Selection runs only when a grabbing control exists and nothing is cached. A null result
		// is not stored, so a later call tries again.
		if (!(null == _source.getFrameGrabbingControl()) && null == _image) {
			_image = selectFrame();
		}
		return _image;
	}
	
	public void close() {
		if (null != _source)
			_source.close();
		// A second call does nothing more because _source is already null.
		_source = null;
	}

	
}
