/*
 * Lays out a grid, reading the thumbnails from the owning panel rather than from the container's
 * component list, which is why the add and remove hooks do nothing. cellSize takes one cell from
 * the first thumbnail's preferred size plus the spacing. perLine works out how many cells fit
 * across the container's width or down its height. cellOf then maps each index to a cell.
 * preferredLayoutSize and layoutContainer both work through these three.
 */
package qnext.external.services.sphoto.core.selection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * Places the thumbnails of a panel on a grid: each thumbnail at the grid cell its origin names,
 * cells as large as the thumbnails' preferred size plus the spacing. A thumbnail without an
 * origin takes the next cell, filling rows first (mode 1) or columns first (mode 0).
 */
public class ThumbnailLayout implements LayoutManager {

	private int layoutMode;
	private final int spacingX;
	private final int spacingY;
	private final ThumbnailPanel owner;

	public ThumbnailLayout(int layoutMode, int spacingX, int spacingY, ThumbnailPanel owner) {
		this.layoutMode = layoutMode;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.owner = owner;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension cellSize() {
		// With no thumbnails the cell has zero size, and perLine then falls back to 1.
		if (0 == owner.thumbs.size()) {
			return new Dimension(0, 0);
		}
		// All cells take the first thumbnail's size, so thumbnails of other sizes still share one
		// grid pitch.
		Dimension size = owner.getItemAt(0).getComponent().getPreferredSize();
		return new Dimension(size.width + spacingX, size.height + spacingY);
	}

	/**
	 * The cell of the index'th thumbnail: its origin, else the next one in layout order.
	 */
	private Point cellOf(int index, int perLine) {
		Point origin = owner.getItemAt(index).getOrigin();
		if (null != origin) {
			return origin;
		}
		// Clamped to at least 1, so the division and modulo below never see zero.
		int line = Math.max(perLine, 1);
		// With 3 per line, index 5 lands in column 2, row 1 in mode 1, and in column 1, row 2 in
		// mode 0.
		return (1 == layoutMode) ? new Point(index % line, index / line) : new Point(index / line, index % line);
	}

	private int perLine(Container parent, Dimension cell) {
		Insets in = parent.getInsets();
		if (1 == layoutMode) {
			int width = parent.getWidth() - in.left - in.right;
			// An interior 330 pixels wide with 110-pixel cells gives 3 per row; an interior
			// narrower than one cell still gives 1.
			return (0 == cell.width) ? 1 : Math.max(1, width / cell.width);
		}
		int height = parent.getHeight() - in.top - in.bottom;
		return (0 == cell.height) ? 1 : Math.max(1, height / cell.height);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension cell = cellSize();
		int perLine = perLine(parent, cell);
		int columns = 0;
		int rows = 0;
		int count = owner.thumbs.size();
		// The grid is as large as the furthest cell in use, so an origin far out grows the
		// preferred size even when there are few thumbnails.
		for (int i = 0; i < count; i++) {
			Point p = cellOf(i, perLine);
			columns = Math.max(columns, p.x + 1);
			rows = Math.max(rows, p.y + 1);
		}
		Insets in = parent.getInsets();
		return new Dimension(in.left + in.right + columns * cell.width, in.top + in.bottom + rows * cell.height);
	}

	/**
	 * Only one cell is required, or zero size when there are no thumbnails.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return cellSize();
	}

	public void layoutContainer(Container parent) {
		Dimension cell = cellSize();
		int perLine = perLine(parent, cell);
		Insets in = parent.getInsets();
		int count = owner.thumbs.size();
		for (int i = 0; i < count; i++) {
			Component comp = owner.getItemAt(i).getComponent();
			Dimension size = comp.getPreferredSize();
			Point p = cellOf(i, perLine);
			// Each thumbnail sits half the spacing in from its cell's corner: with a spacing of 10
			// it is 5 pixels in. With an odd spacing, integer division drops the remainder.
			comp.setBounds(in.left + p.x * cell.width + spacingX / 2, in.top + p.y * cell.height + spacingY / 2,
					size.width, size.height);
		}
	}
}
