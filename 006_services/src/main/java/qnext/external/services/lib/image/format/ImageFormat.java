/*
 * Enumerates image codecs by integer code and name, and fills three static lookup tables from them
 * so that a file name can be resolved to a codec. register stores each codec under its name, under
 * its name with a leading dot, and in a code-to-name table. The static block then adds the jpg and
 * tif aliases. fromFileName queries the tables in a fixed order and falls back to UNKNOWN.
 */
package qnext.external.services.lib.image.format;

import java.util.Hashtable;

import qnext.external.services.lib.util.base.IntEnum;
import qnext.external.services.lib.util.base.lookup.KeyMatcher;

/**
 * Compressor codec identifier.
 */
public class ImageFormat extends IntEnum {
	// ///////////////////////////////////////////////////////////////////////

	public static final ImageFormat UNKNOWN = new ImageFormat(0, "unknown");
	public static final ImageFormat NONE = new ImageFormat(1, "none");
	public static final ImageFormat JPEG = new ImageFormat(2, "jpeg");
	public static final ImageFormat PNG = new ImageFormat(3, "png");
	public static final ImageFormat TIFF = new ImageFormat(4, "tiff");
	public static final ImageFormat BMP = new ImageFormat(5, "bmp");
	public static final ImageFormat TGA = new ImageFormat(6, "tga");
	public static final ImageFormat GIF = new ImageFormat(7, "gif");

	// ///////////////////////////////////////////////////////////////////////

	// Map of compression type names (from string to ImageFormat)
	public static final KeyMatcher namesMap = new KeyMatcher();

	// Map of compression names (from extension to ImageFormat)
	public static final KeyMatcher extensionsMap = new KeyMatcher();

	// Map of compression type codes (from integer to string)
	public static final Hashtable codesToNames = new Hashtable();

	// ///////////////////////////////////////////////////////////////////////

	static {
		// UNKNOWN and NONE are never registered, so no lookup in these tables returns them and
		// codesToNames has no entry for codes 0 or 1.
		register(JPEG);
		register(PNG);
		register(TIFF);
		register(BMP);
		register(GIF);
		register(TGA);

		// Aliases go only into the name and extension tables, so codesToNames keeps one name per
		// code; for example, 2 maps to jpeg.
		namesMap.put("jpg", JPEG);
		extensionsMap.put(".jpg", JPEG);

		namesMap.put("tif", TIFF);
		extensionsMap.put(".tif", TIFF);
	}

	// ///////////////////////////////////////////////////////////////////////

	private static void putByName(KeyMatcher map, ImageFormat compression) {
		map.put(compression.getName(), compression);
	}

	private static void putByExtension(KeyMatcher map, ImageFormat compression) {
		// Example: PNG is stored under the key .png.
		map.put("." + compression.getName(), compression);
	}

	// ///////////////////////////////////////////////////////////////////////

	private static void register(ImageFormat compression) {
		putByName(namesMap, compression);
		putByExtension(extensionsMap, compression);

		codesToNames.put(new Integer(compression.getValue()),
				compression.getName());
	}

	// ///////////////////////////////////////////////////////////////////////

	public static ImageFormat fromFileName(String fileName) {
		// Keeps the first non-null result of three lookups in turn: the extension table with
		// ENDS_WITH and IGNORE_CASE, then the name table with the same flags, then the name table
		// with IGNORE_CASE alone.
		Object match = extensionsMap.find(fileName,
				KeyMatcher.ENDS_WITH | KeyMatcher.IGNORE_CASE, 0, false);

		if (null == match) {
			match = namesMap.find(fileName, KeyMatcher.ENDS_WITH
					| KeyMatcher.IGNORE_CASE, 0, false);

			if (null == match)
				match = namesMap.find(fileName, KeyMatcher.IGNORE_CASE, 0, false);
		}

		ImageFormat compression;

		if (null != match)
			compression = (ImageFormat) match;
		else
			compression = UNKNOWN;

		return compression;
	}

	// ///////////////////////////////////////////////////////////////////////

	private String name;

	// ///////////////////////////////////////////////////////////////////////

	private ImageFormat(int value, String name) {
		super(value);

		this.name = name;
	}

	// ///////////////////////////////////////////////////////////////////////

	public String getName() {
		return name;
	}
}
