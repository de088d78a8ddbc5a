/*
 * Builds cell borders that share one focus color and a fixed horizontal padding. The color is read
 * once, when the class loads, from the look-and-feel's focused-cell highlight border. Each factory
 * starts from createBorder and then opens the left side, the right side or both sides of an
 * OpenSideBorder.
 */
package qnext.external.services.ui.editor.border;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * 生产单元格的边框.
 */
public class CellBorders {
	private final static int PADDING = 5;
	
	private static Color focusColor;

	static {
		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		// If the look-and-feel supplies no LineBorder here, focusColor stays null and every
		// OpenSideBorder built later gets a null line color.
		if (border instanceof LineBorder) {
			focusColor = ((LineBorder) border).getLineColor();
		}
	}
	
	private CellBorders() {}

	/**
	 * 创建一个基本的边框对象.该边框的左侧和右侧有一点"空"的边距.
	 * @return 返回单元格边框
	 */
	public static OpenSideBorder createBorder() {
		// Top and bottom insets are zero; left and right are PADDING (5) pixels each.
		return new OpenSideBorder(focusColor, 0, PADDING, 0, PADDING);
	}

	/**
	 * 创建二个侧边都开放的边框.
	 * @return 返回单元格边框
	 */
	public static OpenSideBorder createBothOpenBorder() {
		OpenSideBorder border = createBorder();
		border.setLeftOpen(true);
		border.setRightOpen(true);
		return border;
	}

	/**
	 * 创建右侧开放的边框.
	 * @return 返回单元格边框
	 */
	public static OpenSideBorder createRightOpenBorder() {
		OpenSideBorder border = createBorder();
		border.setRightOpen(true);
		return border;
	}

	/**
	 * 创建左侧开放的边框.
	 * @return 返回单元格边框
	 */
	public static OpenSideBorder createLeftOpenBorder() {
		OpenSideBorder border = createBorder();
		border.setLeftOpen(true);
		return border;
	}
	
	/**
	 * 创建一个没有颜色, 但有固定填充距离的空边框.
	 * 
	 * @return 边距
	 */
	public static Border createEmptyBorder() {
		return new EmptyBorder(0, PADDING, 0, PADDING);
	}
}
