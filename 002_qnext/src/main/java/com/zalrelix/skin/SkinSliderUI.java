/*
 * Paints a skinned slider: a skin image forms the track, inset by the thumb overhang, and a skin
 * button forms the thumb at the position BasicSliderUI computes. setParts must be called before
 * painting, since getThumbSize and paintThumb use the thumb it supplies.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class SkinSliderUI extends BasicSliderUI
{
	private InstanceButton thumb = null;
	private SkinFrame frame = null;
	private InstanceSlider slider = null;
	private InstanceImage trackImage = null;

/**
 * Constructor
 */
	public SkinSliderUI(InstanceSlider s)
	{
		super(s);

		this.slider = s;
	}

/**
 * Assign essential rendering parts
 */
	protected void setParts(SkinFrame frame, InstanceButton thumb, InstanceImage trackImage)
	{
		this.frame = frame;
		this.thumb = thumb;
		this.trackImage = trackImage;
	}

/**
 * Return the preferred size
 */
	public Dimension getPreferredSize(JComponent c)
	{
		return this.slider.getPreferredSize();
	}

/**
 * Return the thumb size
 */
	protected Dimension getThumbSize()
	{
		// Adds one pixel along the slider's axis to the thumb button's size; e.g. a 10x20 thumb on
		// a horizontal slider reports 11x20.
		Dimension result = new Dimension(this.thumb.getSize());

		if (this.slider.getOrientation() == JSlider.VERTICAL)
			result.height += 1;
		else
			result.width += 1;

		return result;
	}

/**
 * Paint the track
 */
	public void paintTrack(Graphics g)
	{
		if (this.trackImage != null)
		{
			Rectangle bounds = this.slider.getBounds();
			// A negative overhang from the template means the thumb's size along the axis is used.
			int overhang = ((ComponentSlider)this.slider.getComponentTemplate()).getOverhang();
			Dimension thumbSize = this.getThumbSize();

			if (overhang < 0)
			{
				if (this.slider.getOrientation() == JSlider.VERTICAL)
					overhang = thumbSize.height;
				else
					overhang = thumbSize.width;
			}

			if (this.slider.getOrientation() == JSlider.VERTICAL)
			{
				// Shifts the track by half the overhang and shortens it by the whole overhang, so
				// its ends line up with the thumb's centre at each extreme; e.g. width 200 with
				// overhang 11 draws from x 5 with width 189.
				g.translate(0, overhang / 2);
				bounds.height -= overhang;
			}
			else
			{
				g.translate(overhang / 2, 0);
				bounds.width -= overhang;
			}

			this.trackImage.setBounds(bounds);
			this.trackImage.paintIcon(g, this.frame);

			// Undoes the shift so later painting uses the original origin.
			if (this.slider.getOrientation() == JSlider.VERTICAL)
				g.translate(0, -overhang / 2);
			else
				g.translate(-overhang / 2, 0);
		}
	}

/**
 * Paint the thumb
 */
	public void paintThumb(Graphics g)
	{
		// thumbRect is in slider coordinates; moving the origin there lets the button paint at its
		// own origin.
		g.translate(this.thumbRect.x, this.thumbRect.y);
		this.thumb.setEnabled(this.slider.isEnabled());
		this.thumb.paintButton(g, this.frame);
		g.translate(-this.thumbRect.x, -this.thumbRect.y);
	}

/**
 * Paint the focus
 */
	public void paintFocus(Graphics g)
	{
	}
}
