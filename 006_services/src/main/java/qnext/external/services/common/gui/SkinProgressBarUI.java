/*
 * Progress bar look whose two selection colors start from the UIManager ProgressBar selection
 * defaults and can be replaced later. The overridden protected getters return the stored fields,
 * so the base class's string painting uses whatever colors were set here.
 * SkinProgressBar.setBarColor reaches this class through setSelectionColors.
 */
package qnext.external.services.common.gui;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class SkinProgressBarUI extends BasicProgressBarUI {
	
	//------------------------------------------------------------------------------------------------
	// Protected Fields

	protected Color selectionForegroundColor = null;
	protected Color selectionBackgroundColor = null;
	
	public SkinProgressBarUI() {
		// Cell length 4 and cell spacing 0 are the values handed to the base class.
		this(4, 0);
	}
	
	public SkinProgressBarUI(int cellLength, int cellSpacing) {
		super.setCellLength(cellLength);
		super.setCellSpacing(cellSpacing);
		
		this.selectionForegroundColor = UIManager.getColor("ProgressBar.selectionForeground");
		this.selectionBackgroundColor = UIManager.getColor("ProgressBar.selectionBackground");
	}
	
	public void setSelectionColors(Color color) {
		// One color for both means the progress text is drawn in the same color over the filled
		// and the unfilled parts.
		this.setSelectionBackground(color);
		this.setSelectionForeground(color);
	}
	
    public void setSelectionForeground(Color color) {
        selectionForegroundColor = color;
    }

    public void setSelectionBackground(Color color) {
    	selectionBackgroundColor = color;
    }
    
    protected Color getSelectionBackground(){
		return selectionBackgroundColor;
    }

    protected Color getSelectionForeground() {
    	return selectionForegroundColor;
    }
	
}
