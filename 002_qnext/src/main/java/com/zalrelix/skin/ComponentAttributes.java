/*
 * Holds the look attributes shared by skinned components: font, colors for normal, background and
 * disabled states, opacity, antialiasing, a border name, margins, a region and optional size
 * limits. Defaults are a black-on-white, non-opaque, non-antialiased look with the skin's default
 * font and zero margins; output dumps the main values to standard output.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

//
// Maintain common attributes used by all components
public class ComponentAttributes
{
	private Font		  font             = SkinConstants.font;
	private boolean		  opaque           = false;
	private boolean		  antialias        = false;
	private Color		  foreground       = Color.BLACK;
	private Color		  background       = Color.WHITE;
	private Color         disabledColor    = Color.GRAY;
	/**
	 * Null border and region mean none was set; the minimum and maximum sizes likewise stay null
	 * until set.
	 */
	private String		  border           = null;
	private Insets		  margins          = new Insets (0,0,0,0);
	private SkinRegion    region           = null;
	private Dimension     minimumSize      = null;
	private Dimension     maximumSize      = null;

	public void output()
	{
		System.out.println ("\tFont: '"+font.getName()+"' Style: "+font.getStyle()+" Size: "+font.getSize());
		System.out.println ("\tBorder: "+border);
		System.out.println ("\tMargins: "+margins);
		// Colors print as red.green.blue, e.g. Color.GRAY shows as 128.128.128.
		System.out.println ("\tForeground: "+foreground.getRed()+"."+foreground.getGreen()+"."+foreground.getBlue());
		System.out.println ("\tBackground: "+background.getRed()+"."+background.getGreen()+"."+background.getBlue());
		System.out.println ("\tDisabled: "+disabledColor.getRed()+"."+disabledColor.getGreen()+"."+disabledColor.getBlue());
		System.out.println ("\tOpaque: "+opaque);
		System.out.println ("");
	}

	public SkinRegion getRegion  ()
	{
		return region;
	}
	protected void setRegion (SkinRegion r)
	{
		region = r;
	}

	public Font getFont ()
	{
	   return font;
	}
	protected void setFont (Font font)
	{
	   this.font = font;
	}

	/**
	 * Unlike most setters here, the size limits are public, so code outside the package can set
	 * them.
	 */
	public void setMinimumSize (Dimension dim)
	{
		this.minimumSize = dim;
	}
	public Dimension getMinimumSize ()
	{
		return minimumSize;
	}

	public void setMaximumSize (Dimension dim)
	{
		this.maximumSize = dim;
	}
	public Dimension getMaximumSize ()
	{
		return maximumSize;
	}

	public boolean getOpaque ()
	{
		return opaque;
	}
	protected void setOpaque (boolean flag)
	{
		opaque = flag;
	}

	public boolean getAntialias ()
	{
		return antialias;
	}
	protected void setAntialias (boolean flag)
	{
		antialias = flag;
	}

	public Color getForeground ()
	{
		return foreground;
	}

	protected void setForeground (Color foreground)
	{
		this.foreground = foreground;
	}

	public Color getBackground ()
	{
		return background;
	}

	protected void setBackground (Color background)
	{
		this.background = background;
	}

	public Color getDisabledColor ()
	{
		return disabledColor;
	}

	protected void setDisabledColor (Color color)
	{
		this.disabledColor = color;
	}

	public String getBorder ()
	{
		return border;
	}

	protected void setBorder (String b)
	{
		border = b;
	}

	/**
	 * Returns the held Insets object itself, so changing its fields changes the margins kept here.
	 */
	public Insets getMargins ()
	{
		return margins;
	}
}
