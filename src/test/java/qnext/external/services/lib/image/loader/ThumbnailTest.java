/*
 * Writes synthetic JPEG photos made of coloured bands, opens them through LoaderCache and checks
 * extractRoi(). One test takes a whole-image thumbnail scaled into a 160x120 box; the other cuts
 * two full-size tiles out of fractional rectangles. Colours are compared within 40 per channel
 * because JPEG compression shifts pixel values.
 */
package qnext.external.services.lib.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ScaledRect;

/**
 * A photo's thumbnail is built through the loader cache: without the native image library the
 * cache hands the file to its ImageIO loader, which scales the photo into the requested box and
 * encodes it.
 */
public class ThumbnailTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void thumbnailOfAPhotoFitsTheBoxAndKeepsItsPicture() throws Exception {
		// an 800x400 photo: red left half, blue right half
		File file = photo("holiday.jpg", Color.RED, Color.RED, Color.BLUE, Color.BLUE);

		// The loader reports the photo's dimensions before anything is extracted.
		AbstractImageLoader loader = new LoaderCache().getLoader(file.getPath());
		assertEquals(800, loader.getWidth());
		assertEquals(400, loader.getHeight());

		// For an 800x400 photo in a 160x120 box the scale is min(160/800, 120/400) = min(0.2, 0.3)
		// = 0.2, so 160x80.
		ScaledRect roi = loader.createRoi(160, 120);
		// The assertion message below treats a null result as the loader failing the photo.
		ImageBuffer[] thumbs = loader.extractRoi(new ScaledRect[] { roi }, new int[] { 0 }, null);
		assertNotNull("the loader failed the photo", thumbs);
		BufferedImage thumb = thumbs[0].toBufferedImage();
		assertNotNull(thumb);

		// the longer side fills the box, the aspect ratio stays 2:1
		assertEquals(160, thumb.getWidth());
		assertEquals(80, thumb.getHeight());
		// At scale 0.2, point (20,40) comes from (100,200) in the red half and (140,40) from
		// (700,200) in the blue half. Both are far from the colour edge at x=400, where
		// compression blurs.
		assertColor(Color.RED, thumb.getRGB(20, 40));
		assertColor(Color.BLUE, thumb.getRGB(140, 40));
	}

	@Test
	public void twoTilesOfThePhotosRightHalfAreCutFromTheirOwnPlaces() throws Exception {
		// an 800x400 photo: red left half, then a green and a yellow quarter
		File file = photo("strip.jpg", Color.RED, Color.RED, Color.GREEN, Color.YELLOW);

		AbstractImageLoader loader = new LoaderCache().getLoader(file.getPath());
		// two full-size 200x200 tiles, fractions of the longer side: the green and the yellow one
		ScaledRect green = new ScaledRect(new Rectangle2D.Double(0.5, 0, 0.25, 0.25), 800);
		ScaledRect yellow = new ScaledRect(new Rectangle2D.Double(0.75, 0, 0.25, 0.25), 800);
		ImageBuffer[] tiles = loader.extractRoi(new ScaledRect[] { green, yellow }, new int[] { 0, 0 }, null);
		assertNotNull("the loader failed the photo", tiles);

		BufferedImage second = tiles[1].toBufferedImage();
		assertEquals(200, second.getWidth());
		assertEquals(200, second.getHeight());
		// Tile centres (100,100) lie 100 pixels from any band edge.
		assertColor(Color.YELLOW, second.getRGB(100, 100));
		assertColor(Color.GREEN, tiles[0].toBufferedImage().getRGB(100, 100));
	}

	/** An 800x400 JPEG photo of four upright bands, 200 pixels wide each, in the given colours. */
	private File photo(String name, Color... bands) throws Exception {
		// The image starts all black, so with fewer than four colours the bands beyond them stay
		// black.
		BufferedImage photo = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		for (int i = 0; i < bands.length; i++) {
			g.setColor(bands[i]);
			g.fillRect(200 * i, 0, 200, 400);
		}
		g.dispose();
		File file = new File(dir.getRoot(), name);
		// ImageIO.write() returns false when no JPEG writer is available.
		assertTrue(ImageIO.write(photo, "jpg", file));
		return file;
	}

	private static void assertColor(Color expected, int rgb) {
		Color c = new Color(rgb);
		// Each channel must differ by strictly less than 40.
		assertTrue("expected " + expected + " but was " + c,
			Math.abs(c.getRed() - expected.getRed()) < 40
				&& Math.abs(c.getGreen() - expected.getGreen()) < 40
				&& Math.abs(c.getBlue() - expected.getBlue()) < 40);
	}
}
