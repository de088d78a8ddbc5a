/*
 * Paints a frame component's background image onto a component in one of three modes, chosen per
 * axis by helper functions: stretched to fill, repeated as tiles, or drawn once at its natural
 * size and aligned. paintBackground asks the helpers for a tile count, draw size and offset on
 * each axis, then draws every column and row combination. Inside a JViewport only the visible view
 * rectangle is covered.
 */
package com.zalrelix.skin;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;

// Background modes: 0 = fit, 1 = tile, 2 = center
public class BackgroundImage
{
	/**
	 * Tile mode rounds up so a partial tile covers the edge, e.g. width 100 with 30-pixel tiles
	 * gives 3 plus 1, so 4 tiles; an unknown mode gives 0 and nothing is drawn.
	 */
	private static int getTileCount (int mode, int containerSize, int tileSize)
	{
		switch (mode)
		{
			case 0:
				return 1;

			case 1:
				int count;

				count = containerSize / tileSize;

				if (containerSize % tileSize > 0)
					count++;

				return count;

			case 2:
				return 1;

			default:
				return 0;
		}
	}

	private static int getTileStep (int mode, int containerSize, int tileSize)
	{
		switch (mode)
		{
			case 0:
				return containerSize;

			case 1:
				return containerSize;

			case 2:
				return tileSize;

			default:
				return -1;
		}
	}

	/**
	 * The result is the drawn size along the axis: the container size in mode 0, which stretches
	 * the image, and the image size otherwise.
	 */
	private static int getTileRemainder (int mode, int containerSize, int tileSize)
	{
		switch (mode)
		{
			case 0:
				return containerSize;

			case 1:
				return tileSize;

			case 2:
				return tileSize;

			default:
				return -1;
		}
	}

	/**
	 * In mode 2 the justify value picks start, end or middle, e.g. container 100 and image 30
	 * gives offset 0, 70 or 35.
	 */
	private static int getTileOffset (int mode, int justify, int tileCount, int offsetSize,
									  int tileSize, int containerSize,int tileIndex)
	{
		switch (mode)
		{
			case 0:
				return 0;

			case 1:
				return tileSize * tileIndex;

			case 2:
				switch (justify)
				{
					case 0:
						return 0;

					case 1:
						return containerSize - tileSize;

					case 2:
						return (containerSize - tileSize) / 2;

					default:
						return 0;
				}

			default:
				return 0;
		}
	}

	protected static void paintBackground (FrameComponent frameComponent, JComponent component, Graphics g)
	{
		ImageIcon icon;
		Rectangle bounds, vpBounds;
		int       horzTileCount, vertTileCount,
				  horzTileStep, vertTileStep, horzTileRemainder, vertTileRemainder;
		int       horzTileOffset, vertTileOffset;
		int       i, j;

		icon = frameComponent.getBackgroundImage();

		if (icon == null)
			return;

		// An image with no width or height could make tile mode divide by zero, so painting stops
		// here.
		if (icon.getIconWidth() < 1 || icon.getIconHeight() < 1)
			return;

		bounds = component.getBounds();

		// Outside a viewport the component's own bounds, moved to the origin, are used.
		if (component.getParent() instanceof JViewport)
			vpBounds = ((JViewport) component.getParent()).getViewRect();
		else
		{ vpBounds = bounds; vpBounds.x=0;vpBounds.y=0; }

		// Inside a viewport only the visible rectangle is painted
		bounds = vpBounds;

		// Figure out how to render it relative to the client size
		horzTileCount     = getTileCount (frameComponent.getBackgroundMode(), bounds.width,  icon.getIconWidth());
		vertTileCount     = getTileCount (frameComponent.getBackgroundMode(), bounds.height, icon.getIconHeight());
		horzTileStep      = getTileStep (frameComponent.getBackgroundMode(), bounds.width,   icon.getIconWidth());
		vertTileStep      = getTileStep (frameComponent.getBackgroundMode(), bounds.height,  icon.getIconHeight());
		horzTileRemainder = getTileRemainder (frameComponent.getBackgroundMode(), bounds.width,   icon.getIconWidth());
		vertTileRemainder = getTileRemainder (frameComponent.getBackgroundMode(), bounds.height,  icon.getIconHeight());

		for (i=0; i<horzTileCount; i++)
		{
			horzTileOffset = getTileOffset (frameComponent.getBackgroundMode(),
											frameComponent.getBackgroundHJustify(),
											horzTileCount, horzTileStep,
									        horzTileRemainder,  bounds.width, i);

			for (j=0; j<vertTileCount; j++)
			{
				vertTileOffset = getTileOffset (frameComponent.getBackgroundMode(),
												frameComponent.getBackgroundVJustify(),
												vertTileCount, vertTileStep,
											    vertTileRemainder,  bounds.height, j);

				// Finally, just draw at the modified loc
				g.drawImage (icon.getImage (),
							 vpBounds.x + horzTileOffset, vpBounds.y + vertTileOffset, // To adjust for viewport issues
							 horzTileRemainder, vertTileRemainder,
							 null);
			}
		}
	}
}
