/*
 * Translates between BufferedImage type codes and ColorFormat constants through two HashMaps
 * filled by hand in the static block. formatForType and formatOf read the type-to-format map and
 * fall back to NONE, while typeOf reads the format-to-type map. The maps are not mirror images:
 * several formats share one type code, so a round trip can come back as a different format.
 */
package qnext.external.services.lib.image.format;

import java.awt.image.BufferedImage;
import java.util.HashMap;

public class ColorFormatMapper {

	/**
	 * Keys are boxed BufferedImage type codes, and a type with no entry here is reported as NONE.
	 */
	private static final HashMap typeIdToColorFormatMap;
	/**
	 * Given an entry for each of the twelve ColorFormat constants; XRGB32, BGR24 and NONE all go
	 * to TYPE_CUSTOM, and the three indexed or mono formats go to TYPE_BYTE_INDEXED.
	 */
	private static final HashMap colorFormatToTypeIdMap;

	static {
		typeIdToColorFormatMap = new HashMap();

		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_3BYTE_BGR),
				ColorFormat.RGB24);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_4BYTE_ABGR),
				ColorFormat.RGB32);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_BYTE_GRAY),
				ColorFormat.GRAY8);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_BYTE_INDEXED),
				ColorFormat.INDEXED8);

		typeIdToColorFormatMap
				.put(
						new Integer(
								BufferedImage.TYPE_CUSTOM),
						ColorFormat.NONE);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_INT_ARGB_PRE),
				ColorFormat.ARGB32);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_INT_BGR),
				ColorFormat.BGR32);
		typeIdToColorFormatMap.put(new Integer(
				BufferedImage.TYPE_INT_RGB),
				ColorFormat.ABGR32);

		colorFormatToTypeIdMap = new HashMap();

		colorFormatToTypeIdMap.put(ColorFormat.RGB32,
				new Integer(BufferedImage.TYPE_4BYTE_ABGR));
		colorFormatToTypeIdMap.put(ColorFormat.ARGB32,
				new Integer(BufferedImage.TYPE_INT_ARGB_PRE));
		colorFormatToTypeIdMap.put(ColorFormat.RGB24,
				new Integer(BufferedImage.TYPE_3BYTE_BGR));
		colorFormatToTypeIdMap.put(ColorFormat.MONO1,
				new Integer(
						BufferedImage.TYPE_BYTE_INDEXED));
		colorFormatToTypeIdMap.put(ColorFormat.INDEXED4,
				new Integer(
						BufferedImage.TYPE_BYTE_INDEXED));
		colorFormatToTypeIdMap.put(ColorFormat.INDEXED8,
				new Integer(
						BufferedImage.TYPE_BYTE_INDEXED));
		colorFormatToTypeIdMap.put(ColorFormat.XRGB32,
				new Integer(
						BufferedImage.TYPE_CUSTOM));
		colorFormatToTypeIdMap.put(ColorFormat.GRAY8,
				new Integer(
						BufferedImage.TYPE_BYTE_GRAY));
		colorFormatToTypeIdMap.put(ColorFormat.BGR24,
				new Integer(
						BufferedImage.TYPE_CUSTOM));
		colorFormatToTypeIdMap.put(ColorFormat.NONE,
				new Integer(
						BufferedImage.TYPE_CUSTOM));
		colorFormatToTypeIdMap.put(ColorFormat.BGR32,
				new Integer(
						BufferedImage.TYPE_INT_BGR));
		colorFormatToTypeIdMap.put(ColorFormat.ABGR32,
				new Integer(
						BufferedImage.TYPE_INT_RGB));
	}

	/**
	 * Example: TYPE_INT_ARGB has no entry, so get returns null and NONE is returned.
	 */
	public static ColorFormat formatForType(int typeId) {
		ColorFormat colorFormat = (ColorFormat) typeIdToColorFormatMap
				.get(new Integer(typeId));
		if (null == colorFormat)
			colorFormat = ColorFormat.NONE;

		return colorFormat;
	}

	public static ColorFormat formatOf(BufferedImage image) {
		return formatForType(image.getType());
	}

	/**
	 * Example: BGR24 gives TYPE_CUSTOM, which formatForType turns into NONE, not BGR24. A format
	 * with no entry makes get return null, and the unboxing then throws NullPointerException.
	 */
	public static int typeOf(ColorFormat colorFormat) {
		return ((Integer) colorFormatToTypeIdMap.get(colorFormat)).intValue();
	}
}
