/*
 * Wraps a ColorChooser in a chooser dialog with a localized title and makes the dialog the
 * chooser's confirmation listener. The blocking showDialog variants build the dialog through
 * Toolbox.invokeAndWait and show it. Afterwards, inside another invokeAndWait, they read the
 * colour if confirmed and dispose the dialog. The listener variant builds and shows the dialog
 * later through Toolbox.invokeLater and wraps the hide listener in AutoDisposeHideListener.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class ColorChooserDialog extends BasicChooserDialog {
	private final ColorChooser chooser;
	
	public ColorChooserDialog(SkinAPI skinAPI, JFrame mainFrame, Color defaultColor) {
		this(skinAPI, (Component)mainFrame, defaultColor);
	}
	
	public ColorChooserDialog(SkinAPI skinAPI, Component parentComponent, Color defaultColor) {
		super(skinAPI, parentComponent);
		setTitle(CommonResourceLoader.getString(skinAPI, "IDS_COLOR_CHOOSER_DIALOG_TITLE"));
		
		// The chooser is made without a GUI, so the default colour below is held as pending until
		// the chooser's GUI is built.
		chooser = new ColorChooser(skinAPI);
		chooser.setConfirmationListener(this);
		chooser.setSelectedColor(defaultColor);
	}
	
	public ColorChooser getChooser() {
		return chooser;
	}
	
	/**
	 * Disposes the chooser before the dialog itself.
	 */
	public void dispose() {
		chooser.dispose();
		super.dispose();
	}
	
	public static Color showDialog(SkinAPI skinAPI, JFrame parentComponent, Color defaultColor) {
		// A modal value of 1 is passed when the caller gives none.
		return showDialog(skinAPI, (Component)parentComponent, defaultColor, 1);
	}
	
	public static Color showDialog(SkinAPI skinAPI, JFrame parentComponent, Color defaultColor, int modal) {
		return showDialog(skinAPI, (Component)parentComponent, defaultColor, modal);
	}
	
	public static Color showDialog(SkinAPI skinAPI, Component parentComponent, Color defaultColor, int modal) {
		// One-element arrays let the anonymous Runnables hand the dialog and the result back to
		// this method.
		final ColorChooserDialog dlg[] = new ColorChooserDialog[1];		
		Toolbox.invokeAndWait(new Runnable(){
			public void run() {
				dlg[0] = new ColorChooserDialog(skinAPI , parentComponent, defaultColor);
			}
		});
		dlg[0].show(modal);
		
		final Color[] rslt = new Color[1];
		Toolbox.invokeAndWait(new Runnable(){
			public void run() {
				// Returns null when the dialog was not confirmed. The dialog is disposed in either
				// case.
				rslt[0] = dlg[0].isConfirmed() ? dlg[0].getChooser().getSelectedColor() : null;
				dlg[0].dispose();
			}
		});
	    
	    return rslt[0];
	}
	
	public static void showDialog(final SkinAPI skinAPI, final Component parentComponent, final Color defaultColor, final int modal, final IHideListener hideListener) {
		Toolbox.invokeLater(new Runnable(){
			public void run() {
				new ColorChooserDialog(skinAPI, parentComponent, defaultColor).show(modal, new BasicSkinDialog.AutoDisposeHideListener(hideListener));
			}
		});
	}
	
	
	protected Dimension getDefaultSize() {
		// Falls back to 220 by 220 when the skin supplies no "ColorChooserDialog" size.
		return CommonResourceLoader.getDimension(getSkinAPI(), "ColorChooserDialog", 220, 220);
	}
	
	protected void initGUI(){
		super.initGUI();
		InstanceButton okBtn = getOkBtn();
		// The OK button is enabled and focused at once, so Enter confirms the default colour.
		okBtn.setEnabled(true);
		okBtn.requestFocus();
	}
	
	protected BasicChooser getBasicChooser() {
		return chooser;
	}
}
