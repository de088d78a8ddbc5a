/*
 * Draws a line border whose top and bottom edges are always painted, while the left and right
 * edges can each be skipped. Fixed insets given at construction replace LineBorder's
 * thickness-based insets. paintBorder draws one nested box per unit of thickness, and drawBox
 * checks the leftOpen and rightOpen flags.
 */
package qnext.external.services.ui.editor.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * 左右两条边可以开放(不绘制)的边框, 上下两条边总是绘制.
 */
public class OpenSideBorder extends LineBorder {
	private Insets insets;
	private boolean leftOpen;
	private boolean rightOpen;
	
	/**
	 * 构建一个新的实例
	 * @param lineColor 边框颜色
	 */
	public OpenSideBorder(Color lineColor, int top, int left, int bottom, int right) {
		super(lineColor);
		insets = new Insets(top, left, bottom, right);
	}
	
	public Insets getBorderInsets(Component c) {
		// Returns the stored Insets object itself, so a caller that changes it changes this
		// border's insets.
		return insets;
	}

	/**
	 * Copies the fixed insets into the caller's object rather than allocating a new one.
	 */
	public Insets getBorderInsets(Component c, Insets s) {
		s.top = insets.top;
		s.left = insets.left;
		s.bottom = insets.bottom;
		s.right = insets.right;
		return s;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		// The caller's color is restored afterwards, so painting the border does not change the
		// color of later drawing.
		Color oldColor = g.getColor();
		g.setColor(lineColor);
		for(int i = 0; i < thickness; i++)  {
			// Each pass shrinks the box by i on every side. The -1 keeps the right and bottom
			// lines inside the w by h area: for w 100 and i 0, the right edge is at x+99.
			drawBox(g, x+i, y+i, w-i-i-1, h-i-i-1);
		}
		g.setColor(oldColor);
	}
	
	private void drawBox(Graphics g, int x, int y, int width, int height) {
		g.drawLine(x, y, x + width, y);
		if(false == rightOpen) {
			// Vertical lines run from y+1 to y+height-1, so the corner pixels are left to the
			// horizontal lines.
			g.drawLine(x + width, y + 1, x + width, y + height - 1);
		}
		g.drawLine(x + width, y + height, x, y + height);
		if(false == leftOpen) {
			g.drawLine(x, y + height - 1, x, y + 1);
		}
	}

	public boolean isLeftOpen() {
		return leftOpen;
	}

	public void setLeftOpen(boolean leftOpen) {
		this.leftOpen = leftOpen;
	}

	public boolean isRightOpen() {
		return rightOpen;
	}

	public void setRightOpen(boolean rightOpen) {
		this.rightOpen = rightOpen;
	}
}
