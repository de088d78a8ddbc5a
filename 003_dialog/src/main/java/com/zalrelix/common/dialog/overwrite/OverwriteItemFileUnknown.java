/*
 * Describes an item known only by the values handed in, any of which except the name may be null.
 * As in the file-backed item, the unit labels are cached statically on first construction. The
 * icon falls back lazily to a resource image.
 */
package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

public class OverwriteItemFileUnknown implements IOverwriteItem {
	private String name;
	private Long length;
	private Date lastModified;
	private ImageIcon icon;
	private SkinAPI skinAPI;
	
	private static String byteUnit = null;
	private static String kilobyteUnit = null;
	private static String megabyteUnit = null;
	
	public OverwriteItemFileUnknown(SkinAPI skinAPI, String name, ImageIcon icon, Long length, Date lastModified) {
		this.name = name;
		this.icon = icon;
		this.lastModified = lastModified;
		this.length = length;
		this.skinAPI = skinAPI;
		if (null == byteUnit) {
			byteUnit = CommonResourceLoader.getString(skinAPI, "ft.B");
		}
		if (null == kilobyteUnit) {
			kilobyteUnit = CommonResourceLoader.getString(skinAPI, "ft.KB");
		}
		if (null == megabyteUnit) {
			megabyteUnit = CommonResourceLoader.getString(skinAPI, "ft.MB");
		}
	}
	
	/**
	 * With only a name, the attributes read as the localized unknown-attributes text and the icon
	 * becomes the fallback image.
	 */
	public OverwriteItemFileUnknown(SkinAPI skinAPI, String name) {
		this(skinAPI, name, null, null, null);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAttributes() {
		String result;
		if ((null == lastModified) && (null == length)) {
			result = CommonResourceLoader.getString(skinAPI, "IDS_OWD_UNKNOWN_ATTRIBUTES");
		} else {
			StringBuffer buf = new StringBuffer(0);
			if (null != length) {
				buf.append(Toolbox.bytesToDisplay(length.longValue(), byteUnit, kilobyteUnit, megabyteUnit));
			}
			if (null != lastModified) {
				// The newline goes between size and date only when both are present; a date alone
				// yields just the date string.
				if (null != length) {
					buf.append('\n');
				}
				buf.append(lastModified.toString());
			}
			result = buf.toString();
		}
		return result;
	}

	@Override
	public Icon getIcon() {
		if (null == icon) {
			// The fallback is stored, so later calls return the same icon without reloading it.
			icon = CommonResourceLoader.getImageIcon("Image.File.Large");
		}
		return icon;
	}
}
