/*
 * Hosts a ColorIndex in a skinned dialog whose default size is the palette's preferred size.
 * initGUI finds the palette panel in the dialog layout and builds the grid inside it. Confirming
 * in the grid, by click or Enter, reports the selected colour and index to the optional
 * ColorIndexListener and then hides the dialog. An index set before the GUI exists is kept by
 * ColorIndex as pending.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.choosers.base.IConfirmationListener;
import com.zalrelix.skin.InstancePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import qnext.services.api.SkinAPI;

public class ColorIndexDialog extends BasicSkinDialog {
	private static final String XML_FILE = "color_index_dialog.xml";
	private static final String FRAME_ID = "IDF_COLOR_INDEX_DIALOG";
	
	private final ColorIndexListener listener;
	private final ColorIndex colorIndex;

	public ColorIndexDialog(SkinAPI skinAPI, Component parentComponent, Color[] colors, int columns, ColorIndexListener listener) {
		this(skinAPI, parentComponent, colors, columns, listener, 0);
	}
	
	public ColorIndexDialog(SkinAPI skinAPI, Component parentComponent, Color[] colors, int columns, ColorIndexListener listener, int options) {
		super(skinAPI, parentComponent);
		this.listener = listener;
		// The palette is created without a GUI; its cells appear only when initGUI calls
		// createGUI.
		colorIndex = new ColorIndex(skinAPI, colors, columns, options);
	}
	
	protected String getXMLFile() {
		return XML_FILE;
	}

	protected String getFrameID() {
		return FRAME_ID;
	}
	
	protected Dimension getDefaultSize(){
		// The dialog is sized to fit the grid, taking the gaps into account.
		return colorIndex.getPreferredSize();
	}
	
	protected void initGUI() {
		super.initGUI();
		InstancePanel panel = (InstancePanel)getSkinDialog().getSkinContentPane().findComponent(FRAME_ID + ".Panel.Palette");
		// The confirmation listener is set before createGUI, so the first click or Enter already
		// reaches it. The listener reports that it is always enabled.
		colorIndex.setConfirmationListener(new IConfirmationListener() {
			public void confirmed() {
				// With no listener, confirmation only hides the dialog.
				if (listener != null) {
					int index = colorIndex.getSelectedIndex();
					Color color = colorIndex.getSelectedColor();
					listener.colorSelected(color, index);
				}
				hide();
			}
			public void setEnabled(boolean enable){
			}
			public boolean isEnabled(){
				return true;
			}
		});
		colorIndex.createGUI(panel);
	}
	
	public void setSelectedIndex(int index) {
		colorIndex.setSelectedIndex(index);
	}
	
	public void dispose() {
		// Disposing the palette first restores the panel's focusability and removes its key and
		// focus listeners.
		colorIndex.dispose();
		super.dispose();
	}
	
}
