package qnext.gui.contacts;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The SplitIconLabel representation for an icon. Shows a single frame of
 * an icon whose frames are stacked vertically.
 * 
 */
public class SplitIconLabel extends JLabel 
{

	/** The icon to split. */
	private ImageIcon icon = null;
	
	/** The frame count. */
	private int frameCount = 0;
	
	/** Whether the second frame is shown. */
	private boolean bottomHalf = false;
	
	/** The cell size. */
	private Dimension cellSize = null;

	/**
	 * Creates a new instance.
	 * 
	 * @param icon the icon
	 * @param frameCount the frame count
	 * @param bottomHalf whether the second frame is shown
	 */
	public SplitIconLabel(ImageIcon icon, int frameCount, boolean bottomHalf)
	{
		this.icon = icon;
		this.frameCount = frameCount;
		this.bottomHalf = bottomHalf;
		// Height is split evenly across frames; e.g. a 16x32 icon with 2 frames gives 16x16. A
		// frameCount of 0 throws ArithmeticException.
		this.cellSize = new Dimension(icon.getIconWidth(), icon.getIconHeight() / frameCount);
	}
	
	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		return cellSize;
	}
	
	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(Graphics g)
	{
		// Only frames 0 and 1 are reachable; clamping keeps a single-frame icon on frame 0.
		int offset = Math.min((bottomHalf ? 1 : 0), frameCount - 1);
		
		int yoff = (int)(cellSize.getHeight() * offset);
		
		// Copies one frame-high strip starting at yoff into the top-left of the label.
		g.drawImage(icon.getImage(), 0, 0, cellSize.width, cellSize.height, 0, yoff, cellSize.width, yoff + cellSize.height, null);
	
	}
	
}
