/*
 * Defines a fixed set of pixel layouts, each an integer code paired with a bit depth, and a static
 * Vector that turns a layout into a position and back. Java runs the static initializers in
 * textual order, so the constants are built first, then the Vector, then the static block. The
 * block must stay below the Vector field, or register would run against a null Vector.
 */
package qnext.external.services.lib.image.format;

import java.util.Vector;

import qnext.external.services.lib.util.base.IntEnum;

/**
 * Pixel format and color format of an image.
 */
public class ColorFormat extends IntEnum {
	// ///////////////////////////////////////////////////////////////////////

	public static final ColorFormat NONE = new ColorFormat(0, 0);
	public static final ColorFormat RGB32 = new ColorFormat(1, 32);
	public static final ColorFormat ARGB32 = new ColorFormat(2, 32);
	public static final ColorFormat BGR32 = new ColorFormat(3, 32);
	public static final ColorFormat ABGR32 = new ColorFormat(4, 32);
	public static final ColorFormat XRGB32 = new ColorFormat(5, 32);
	public static final ColorFormat RGB24 = new ColorFormat(6, 24);
	public static final ColorFormat BGR24 = new ColorFormat(7, 24);
	public static final ColorFormat GRAY8 = new ColorFormat(8, 8);
	public static final ColorFormat MONO1 = new ColorFormat(9, 1);
	public static final ColorFormat INDEXED4 = new ColorFormat(9, 4);
	public static final ColorFormat INDEXED8 = new ColorFormat(9, 8);

	/**
	 * Each registered format sits at the position given by its value, and slots added by setSize
	 * hold null.
	 */
	private static final Vector formatsByIndex = new Vector();

	// ///////////////////////////////////////////////////////////////////////

	static {
		register(NONE);
		register(RGB32);
		register(ARGB32);
		register(BGR32);
		register(ABGR32);
		register(XRGB32);
		register(RGB24);
		register(BGR24);
		register(GRAY8);
		register(MONO1);
		register(INDEXED4);
		register(INDEXED8);
	}

	/**
	 * Pads the Vector with nulls when the value lies past its end, then inserts the format there.
	 * add(int, Object) shifts later entries up rather than replacing them. Example: NONE, value 0,
	 * on an empty Vector is padded to size 1 and the insert leaves [NONE, null].
	 */
	private static void register(ColorFormat imageColorFormat) {
		int index = imageColorFormat.getValue();

		if (index > formatsByIndex.size() - 1)
			formatsByIndex.setSize(index + 1);

		formatsByIndex.add(index, imageColorFormat);
	}

	// ///////////////////////////////////////////////////////////////////////

	private int bitsPerPixel;

	// ///////////////////////////////////////////////////////////////////////

	private ColorFormat(int value, int bitsPerPixel) {
		super(value);

		this.bitsPerPixel = bitsPerPixel;
	}

	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	/**
	 * May return a null padding slot, and a position outside the Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ColorFormat fromIndex(int index) {
		return (ColorFormat) formatsByIndex.get(index);
	}

	/**
	 * Searches from the front with equals and returns -1 when the format is absent.
	 */
	public static int toIndex(ColorFormat format) {
		return formatsByIndex.indexOf(format);
	}

	// ///////////////////////////////////////////////////////////////////////

	@Override
	public String toString() {
		return "NiplColorFormat: " + getValue() + " " + bitsPerPixel;
	}
}
