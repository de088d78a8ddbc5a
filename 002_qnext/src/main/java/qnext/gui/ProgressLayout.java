/*
 * An AWT layout manager that sizes the panel to the largest preferred child width and height plus
 * insets. It centers every child in the panel on its own, so children overlap rather than stack.
 */
package qnext.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Centers each child of a progress panel at its preferred size, within the panel's insets.
 */
public class ProgressLayout implements LayoutManager
{
	/**
	 * Nothing is recorded per component; layout reads the container's children directly each time.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Dimension size = parent.getComponent(i).getPreferredSize();
			width = Math.max(width, size.width);
			height = Math.max(height, size.height);
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// Minimum equals preferred, so the panel reports no smaller size it could accept.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int areaWidth = parent.getWidth() - insets.left - insets.right;
		int areaHeight = parent.getHeight() - insets.top - insets.bottom;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			Dimension size = child.getPreferredSize();
			// A child larger than the area is cut down to it. With an area 200 wide and a child
			// 150 wide, x is left + 25.
			int width = Math.min(size.width, areaWidth);
			int height = Math.min(size.height, areaHeight);
			child.setBounds(insets.left + (areaWidth - width) / 2, insets.top + (areaHeight - height) / 2, width, height);
		}
	}
}
