package qnext.external.services.common.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JProgressBar;

import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.services.api.SkinAPI;

public class SkinProgressBar extends JProgressBar {
	
	//------------------------------------------------------------------------------------------------
	// Protected Fields

	protected Insets insets = super.getInsets();
	
	protected SkinAPI skinApi = null;
	
	//------------------------------------------------------------------------------------------------
	// Constructor
	
	/**
	 *  Instantiates a new SkinProgressBar object
	 */
	public SkinProgressBar(SkinAPI skinApi) 
	{
		this.skinApi = skinApi;
		SkinProgressBarUI skinProgressBarUI = new SkinProgressBarUI();
		// installUI is also called explicitly after setUI, so the UI is installed twice on this
		// bar.
		setUI(skinProgressBarUI);
		skinProgressBarUI.installUI(this);
		
		// Border and foreground are taken from the current skin only at construction.
		this.setBorder(SkinDefaults.getBorder(skinApi.getSkin()));
		this.setForeground(SkinDefaults.getFocusColor(skinApi.getSkin()));
	}

    //------------------------------------------------------------------------------------------------
    // Public methods
	
	/**
	 * Gets the insets for this component
	 * 
	 * @return java.awt.Insets
	 */	
	public Insets getInsets() {
		return this.insets;
	}
		
	/**
	 * Sets the insets for this component
	 *
	 * @param java.awt.Insets, the insets to use
	 */
	public void setInsets(Insets insets) {
		this.insets = insets;
	}
			
	public void setBarColor(Color color) {
		((SkinProgressBarUI)this.getUI()).setSelectionColors(color);
	}
	
	
}
