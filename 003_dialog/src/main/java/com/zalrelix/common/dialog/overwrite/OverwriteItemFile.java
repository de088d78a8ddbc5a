/*
 * Presents an existing java.io.File as an overwrite item, reading its name, size, modification
 * date and system icon from the file on each request. The size unit labels are static and are
 * fetched only by the first instance constructed.
 */
package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;

import qnext.services.api.SkinAPI;

public class OverwriteItemFile implements IOverwriteItem {
	
	private static String BYTE_UNIT = null;
	
	private static String KILOBYTE_UNIT = null;
	
	private static String MEGABYTE_UNIT = null;
	
	private final File file;
	
	public OverwriteItemFile(SkinAPI skinAPI, File file) {
		if (null == file) {
			throw new NullPointerException("file");
		}
		this.file = file;
		if (null == BYTE_UNIT) {
			BYTE_UNIT = CommonResourceLoader.getString(skinAPI, "ft.B");
		}
		if (null == KILOBYTE_UNIT) {
			KILOBYTE_UNIT = CommonResourceLoader.getString(skinAPI, "ft.KB");
		}
		if (null == MEGABYTE_UNIT) {
			MEGABYTE_UNIT = CommonResourceLoader.getString(skinAPI, "ft.MB");
		}
	}

	public String getName() {
		return file.getName();
	}
	
	public String getAttributes() {		
		// Size and date are joined by a newline; for a missing file java.io.File reports 0 for
		// both, giving zero bytes and the epoch date.
		return Toolbox.bytesToDisplay(file.length(), BYTE_UNIT, KILOBYTE_UNIT, MEGABYTE_UNIT) + "\n" + (new Date(file.lastModified())).toString();
	}
	
	public Icon getIcon() {
		return PathUtils.getSystemIconLarge(file);
	}
}
