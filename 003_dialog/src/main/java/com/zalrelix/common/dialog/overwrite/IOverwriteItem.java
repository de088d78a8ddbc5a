/*
 * Describes one side of an overwrite conflict: its name, attributes text and icon.
 */
package com.zalrelix.common.dialog.overwrite;

import javax.swing.Icon;

public interface IOverwriteItem {

	public String getName();
	
	public String getAttributes();
	
	public Icon getIcon();
	
}
