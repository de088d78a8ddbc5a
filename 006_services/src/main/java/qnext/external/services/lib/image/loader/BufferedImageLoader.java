/*
 * Cuts several scaled regions out of one decoded image and compresses each to JPEG at quality 0.7,
 * using a native engine that lives for a single call. The inherited decodeRegions supplies the
 * BufferedImage, and the engine then fills one output slot per request. Slots that fail come back
 * as EMPTY_IMAGE.
 */
package qnext.external.services.lib.image.loader;

import java.awt.image.BufferedImage;

import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.RegionSplitter;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;

class BufferedImageLoader extends ImageIOLoader {

	// ///////////////////////////////////////////////////////////////////////

	protected NativeImageProcessor engine;

	// ///////////////////////////////////////////////////////////////////////

	BufferedImageLoader(String fileName) {
		super(fileName);
	}

	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected ImageBuffer[] extractRegions(ScaledRect[] requests,
			int[] rowBreaks, RegionSplitter splitter) throws Exception {

		// A fresh engine is made on each call and destroyed before returning or throwing.
		engine = new NativeImageProcessor();

		BufferedImage image;
		try {
			image = decodeRegions(requests, splitter);

			engine.setInputImage(image);
		} catch (Exception e) {
			unload();
			engine.destroy();
			throw e;
		}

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

		// A processAll failure blanks every slot, while a processRegion failure blanks only its
		// own. Example: with three requests where the second fails, the result is [output 0,
		// EMPTY_IMAGE, output 2].
		for (int i = 0; i < count; i++)
			images[i] = ((true == ok) && (true == oks[i])) ? engine
					.getOutputImage(i) : EMPTY_IMAGE;

		unload();
		engine.destroy();

		return images;
	}
}
