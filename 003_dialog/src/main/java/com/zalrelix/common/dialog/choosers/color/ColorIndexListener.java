/*
 * Callback that receives the confirmed palette colour together with its cell index.
 */
package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;

public interface ColorIndexListener {
	
	void colorSelected(Color color, int index);
	
}
