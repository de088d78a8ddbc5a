package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;

/**
 * An InstanceTable instance is created dynamically from a component template.
 */
public class InstanceTable extends JTable implements InstanceQuery
{ 

	// Component data
	private ComponentTable  template = null;
	private FrameTable      component = null;
	private Insets          margins = null;	
	private Skin            skin = null;
	private Dimension		customSize = null;
		
	private Area            regionArea = null;	
	private ComponentBounds componentBounds = new ComponentBounds();	
	
	/**
	 * Constructor
	 * 
	 * @param frame		Top level frame containing the component
	 * @param template	Pointer to template component
	 * @param component	Frame component
	 * @param margins	Inset between top of frame and component start
	 */
	public InstanceTable( SkinFrame  frame,
			              ComponentTable template,
			              FrameTable component,
			              Insets margins )
	{
		super();
		
		// Store the data needed by the component
		this.template  = template;
		this.component = component;
		this.margins   = margins;
		if ( frame != null )
			this.skin = frame.getSkin();
		
		// Set the fonts & colors
		InstanceToolBox.setFontsAndColors( component, template, this );

		// Selection colours come from the template, after setFontsAndColors, so these values are
		// the ones left in place.
		this.setSelectionForeground( template.getSelectForeground() );
		this.setSelectionBackground( template.getSelectBackground() );
		
		// Set the Table colors
		this.setGridColor( template.getGridColor() );
		// The spacing is built from the template's X and Y values; for example 1 and 0 leave one
		// pixel between columns and none between rows.
		this.setIntercellSpacing( new Dimension( template.getIntercellSpacingX(),
				                                 template.getIntercellSpacingY() ) );
		this.setShowVerticalLines( template.getShowVertical() );
		this.setShowHorizontalLines( template.getShowHorizontal() );
		
		// Set the bounds
		setInstanceBounds( frame );
		
		
		// Set the default cell renderer if there is a skin
		if ( skin != null )
		{
			// Only a frame constructor with a skin installs the skinned header renderer; the Skin
			// constructor installs its own after delegation.
			SkinTableCellRenderer cellRenderer = new SkinTableCellRenderer( skin, template );
			this.getTableHeader().setDefaultRenderer( cellRenderer );
		}
		// Column reordering is always disabled, whichever constructor is used.
		this.getTableHeader().setReorderingAllowed(false);
		
		// Connect the Java component to the frame component
		if ( frame != null )
			new SkinAdapter( frame, this, component );
	
	} // End of Constructor with SkinFrame as first argument

	/**
	 * Constructor
	 * 
	 * @param skin		 		Skin being used
	 * @param template			Pointer to template component
	 * @param component			Frame component
	 * @param margins			Inset between top of frame and component start
	 */
	public InstanceTable( Skin skin,
			ComponentTable template,
			FrameTable component,
			Insets margins )
	{
		
		// Delegating with a null frame leaves skin unset, skips the SkinAdapter and skips the
		// header renderer, so the skin and renderer are applied here afterwards.
		this( (SkinFrame) null, template, component, margins );
		this.skin = skin;
		SkinTableCellRenderer cellRenderer = new SkinTableCellRenderer( skin, template );
		this.getTableHeader().setDefaultRenderer( cellRenderer );
	}

	/**
	 * Gets the bounds for this component
	 * 
	 * @return	Component bounds object
	 */
	public ComponentBounds getComponentBounds()
	{
		return componentBounds;	
	}
	
	/**
	 * Gets the tooltip 
	 * 
	 * @return	Tooltip associated with component
	 */
	public JToolTip createToolTip()
	{
		JToolTip tip = InstanceToolBox.createToolTip( this );
		tip = InstanceToolBox.setToolTip( skin, tip );
		return tip;
	}
	
	/**
	 * Set the region area for non-rectangular shapes
	 * 
	 * @param regionArea		Area for this component;
	 */
	public void setRegionArea( Area regionArea )
	{
		this.regionArea = regionArea;
	}
		
	/**
	 * Override contains method if setRegionArea was used before
	 * 
	 * @param x		x coordinate to check
	 * @param y		y coordinate to check
	 * @return	true if pointer is within the component bounds
	 */
	public boolean contains( int x, int y )
	{
		// With no region area this is the plain rectangular hit test; once an area is set, only
		// points inside that shape count, even within the bounds.
		if ( regionArea == null )
		{
			return super.contains( x, y );
		}
		else
		{
			return regionArea.contains( x, y );
		}
	}
	
	/**
	 * Overrides contains(Point) method if setRegionArea was used before
	 * 
	 * @param point Point to check
	 * @return true if point is within the component bounds
	 */
	public boolean contains( Point point )
	{
		 // Routes Point checks through the int version so the region area applies to both forms.
		 return contains( point.x, point.y );
	}
	
	/**
	 * Resets the state of the component
	 */
	public void resetState()
	{
	}
	
	/**
	 * Sets the frame component bounds
	 * 
	 * @param frame		Top level frame containing this component
	 */
	public void setInstanceBounds( SkinFrame frame )
	{
		InstanceToolBox.setInstanceBounds( frame, this );
		
	} // End of setInstanceBounds

	/**
	 * Gets the preferred size
	 * 
	 * @return	Preferred size of this component
	 */
	public Dimension getPreferredSize()
	{
		// Without a skin, Swing sizing is used and a size given to setPreferredSize is ignored.
		if ( skin == null )
		{
			return super.getPreferredSize();
		}
		return InstanceToolBox.getPreferredSize( skin, this, customSize );
	}
	
	/**
	 * Set the preferred size
	 * 
	 * @param d	Dimension to use as preferred size
	 */
	public void setPreferredSize( Dimension d )
	{
		// The size is only stored and is never passed to the superclass; the getPreferredSize
		// methods decide how it is used.
		customSize = d;
	}
		
	/**
	 * Override the setExpressionBounds function; does nothing for this component.
	 * 
	 * @param bounds	Overriding bounds 
	 */
	public void setExpressionBounds( Rectangle bounds )
	{
	} // End of setExpressionBounds
	
	/**
	 * Gets the preferred size given a graphics context
	 * 
	 * @param gc		Graphics context
	 * @return			Preferred size
	 */
	public Dimension getPreferredSize( Graphics gc )
	{
		// Inside a scroll pane the table keeps Swing's own size so the viewport can scroll it,
		// even when a custom size is set.
		if ( this.getParent() instanceof JViewport )
		{
			return super.getPreferredSize();
		}

		if ( customSize != null )
		{
			return customSize;
		}
	
		// Width starts at 90; height is the font line height plus the instance margins and the
		// template margins, for example 16 + 2 + 2 + 3 + 3 = 26.
		Dimension size = new Dimension( 90, 0 );
		
		// Insets outside the component
		Insets margins = template.getAttributes().getMargins(); 
		
		// Insets where text is inserted - Font must be consistent
		Font font = ( component.getFont() != null ) ? component.getFont() : template.getAttributes().getFont();
		// The frame component's font takes priority and the template font is the fallback, so the
		// height matches the font actually in use.
		FontMetrics metric = getFontMetrics( font);

		size.height = metric.getHeight() + this.margins.top + this.margins.bottom 
		              + margins.top + margins.bottom;
		
		return InstanceToolBox.adjustPreferredSize( this, size );
		
	} // End of getPreferredSize with Graphics parameter
	 	
	/**
	 * Closes the component
	 */
	public void close()
	{
	} // End of close
	
	/**
	 * Gets the Java wrapper component
	 * 
	 * @return	Java Swing JComponent
	 */
	public JComponent getBaseComponent()
	{
		return this;
		
	} // End of getBaseComponent
	
	/**
	 * Gets the template component
	 * 
	 * @return	Template component
	 */
	public ComponentTemplate getComponentTemplate()
	{
		return template;
		
	} // End of getComponentTemplate
	
	/**
	 * Gets the frame component
	 * 
	 * @return	Frame component
	 */
	public FrameComponent getFrameComponent()
	{
		return component;
		
	} // End of getFrameComponent
		
	/**
	 * Paint the component
	 * Called by the Java event dispatching thread.
	 */
	protected void paintComponent( Graphics graphics )
	{		
		// Painting goes through the thread check first; the background image is drawn before super
		// so the table paints over it.
		Skin.validateThread( );
		BackgroundImage.paintBackground( component, this, graphics );
		super.paintComponent( graphics );
		
	} // End of paintComponent
	
} // End of class
