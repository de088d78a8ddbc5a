package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.text.Document;

import com.zalrelix.skin.SkinTextEditContextMenu.ContextListener;

/**
 * An InstanceTextPane is a java component dynamically created
 */
public class InstanceTextPane extends JTextPane implements InstanceQuery, InstanceUndo
{ 

	// Component data
	private ComponentTextEdit template = null;
	private FrameTextEdit     component = null;
	private Insets            margins = null;	
	private Skin              skin = null;
	private Dimension         customSize = null;

	private Area              regionArea = null;	
	private ComponentBounds         componentBounds = new ComponentBounds();
	private ContextListener   contextListener;
	private UndoListener      undoListener = null;
	private Color             backgroundColor;	
	
	/**
	 * Constructor
	 * 
	 * @param frame		Top level frame containing the component
	 * @param template	Pointer to template component
	 * @param component	Frame component
	 * @param margins	Inset between top of frame and component start
	 */
	public InstanceTextPane( SkinFrame  frame,
			                 ComponentTextEdit template,
			                 FrameTextEdit component,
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

		// Select colors
		setSelectionColor( template.getSelectBackground() );
		setSelectedTextColor( template.getSelectForeground() );
		setDisabledTextColor( template.getAttributes().getDisabledColor() );
		
		setEditable( component.getEditable() );
		// setText must follow the TemplateDocument so the initial text is held to its length and
		// template rules.
		setDocument( new TemplateDocument( component.getLength( ),
				component.getMinimum( ),
				component.getTextTemplate( ) ) );
		setText( component.getText( ) );
		
		setInstanceBounds( frame );
		
		// This assumes the background color is constant on entry
		backgroundColor = template.getAttributes().getBackground();
		
		// Loading a URL replaces the text set above; a failure to load is ignored and that text
		// stays.
		if ( component.getURL() != null )
		{
			try
			{
				this.setPage( component.getURL() );
			}
			catch ( Exception e )
			{
			}
		}

		// Connect the Java component to the frame component
		if ( frame != null )
			new SkinAdapter( frame, this, component );
		
		// Attach the context menu listeners
		if ( skin != null )
		{
			// Only attached when the skin comes from the frame; the Skin constructor sets the skin
			// too late for these.
			contextListener = (ContextListener)skin.getEditContextMenu().getMenuListener(this);
			this.addMouseListener( contextListener );
			this.addKeyListener(skin.getEditContextMenu().getKeyListener(this));
		}	
        // Added here because setDocument, when called above, could not attach a listener that was
        // still null.
        undoListener = new	UndoListener( this );
        getDocument().addUndoableEditListener( undoListener );	
	}

	/**
	 * Constructor
	 * 
	 * @param skin	 			Skin being used
	 * @param template			Pointer to template component
	 * @param component			Frame component
	 * @param margins			Inset between top of frame and component start
	 */
	public InstanceTextPane( Skin        skin,
			ComponentTextEdit  template,
			FrameTextEdit component,
			Insets      margins )
	{		
		this( (SkinFrame) null, template, component, margins );
		this.skin = skin;
	}
	
	/**
	 * Context listener for the edit control
	 * 
	 * @return	Context listener for this control
	 */
	public ContextListener getContextListener()
	{
		return contextListener;      
	}

	public UndoListener getUndoListener( )
	{
	    return( undoListener );
	}
    
	public void setUndoListener( UndoListener listener )
	{
	    undoListener = UndoListener.replaceUndoListener( getDocument( ), undoListener, listener );
	}
    
    
    public void setBackground( Color color )
    {
    	// Cache the color, but still set it because this
    	// might not have been set yet
    	backgroundColor = color;
    	
    	// The cached colour is the one setEnabled(true) restores.
    	super.setBackground( color );
    }
    
    
    public void setEnabled( boolean b )
    {
    	// The super must be set first because that is what sets the enabled flag
    	super.setEnabled( b );

    	// Show the disabled background when the component is disabled.
    	Color c = ( b ) ? backgroundColor : template.getDisabledBackground();
		// Calls super directly so the disabled colour is not cached.
		super.setBackground( c );
    }
    
    
    public void paste( )
    {
		// Allow paste to be a single undo operation.
    	undoListener.setCoalesce( true );
    	super.paste( );
    	undoListener.setCoalesce( false );
    }
        
    /**
	 * Reattach the undo listener to the document after a new document is created.
	 * 
	 * @param doc	Document being set.
	 */
    public void setDocument( Document doc ) 
    {
        super.setDocument( doc );

        if ( skin != null )
            super.getDocument( ).addUndoableEditListener( undoListener );
    }
    

	/**
	 * Is the data valid for this component
	 */
	public boolean isDataValid()
	{
		// If the minimum number of characters has been entered, then the data is valid.		
		String value = getText();
		// Valid once the text length reaches the frame component's minimum; an empty text passes
		// only when that minimum is zero or less.
		return ( ( value.length() >= component.getMinimum() ) ? true : false );
	}
	
	/**
	 * Gets the bounds for this component
	 * 
	 * @return	Component bounds
	 */
	public ComponentBounds getComponentBounds()
	{
		return componentBounds;	
	}
	
	/**
	 * Gets the tooltip 
	 * 
	 * @return	Tooltip associated with the component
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
	 * @param regionArea		Area for this component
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
	 * @return		true if (x,y) coordinate is within the component
	 */
	public boolean contains( int x, int y )
	{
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
	 * @param point 	Point to check
	 * @return			true if the point is contained by the component 	
	 */
	public boolean contains( Point point )
	{
		 return contains( point.x, point.y );
	}
	
	/**
	 * Resets the component state
	 */
	public void resetState()
	{
	}
	
	/**
	 * Sets the instance bounds from the frame component
	 * 
	 * @param frame		Top level frame containing this component
	 */
	public void setInstanceBounds( SkinFrame frame )
	{
		InstanceToolBox.setInstanceBounds( frame, this );
		
	} // End of setInstanceBounds

	/**
	 * Gets the preferred size of this component
	 * 
	 * @return	Preferred bounds
	 */
	public Dimension getPreferredSize()
	{
		if ( skin == null )
		{
			return super.getPreferredSize();
		}
		return InstanceToolBox.getPreferredSize( skin, this, customSize );
	}

	/**
	 * Sets the preferred bounds
	 * 
	 * @param d		Preferred bounds to set
	 */
	public void setPreferredSize( Dimension d )
	{
		customSize = d;
	}
	
	/**
	 * Override the setExpressionBounds function; does nothing for this component.
	 * 
	 * @param bounds	Setting overriding bounds
	 */
	public void setExpressionBounds( Rectangle bounds )
	{
	} // End of setExpressionBounds
	
	/**
	 * Preferred size for layout: the Swing size inside a viewport, else the custom size, else one
	 * text line plus margins.
	 */
	public Dimension getPreferredSize( Graphics gc )
	{
		if ( this.getParent() instanceof JViewport )
		{
			// If Swing sizing fails inside a viewport, the computed size below is used instead.
			try
			{
				return super.getPreferredSize();
			}
			catch ( Throwable t )
			{
				// Fall back to the computed size below
			}
		}
		
		if ( customSize != null )
		{
			return customSize;
		}
		
		Dimension size = new Dimension( 90, 0 );
		
		// Insets outside the component
		Insets margins = template.getAttributes().getMargins(); 
		
		// Insets where text is inserted
		FontMetrics metric = getFontMetrics( this.getFont() );

		// For example, 16 + 2 + 2 + 3 + 3 gives a height of 26, with width starting at 90.
		size.height = metric.getHeight() + this.margins.top + this.margins.bottom 
		              + margins.top + margins.bottom;
		        
		return InstanceToolBox.adjustPreferredSize( this, size );
		
	} // End of getPreferredSize with Graphics parameter
	 	
	/**
	 * Closes this component
	 */
	public void close()
	{
	} // End of close
	
	/**
	 * The base component added to the panel that we used
	 * @return	Base component class used
	 */
	public JComponent getBaseComponent()
	{
		return this;
		
	} // End of getBaseComponent
	
	/**
	 * Gets the template component based on this creator
	 * 
	 * @return		Template used to create this component
	 */
	public ComponentTemplate getComponentTemplate()
	{
		return template;
		
	} // End of getComponentTemplate
	
	/**
	 * Gets the frame component this instance is working off of
	 * 
	 * @return		Frame component used to create this element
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
		Skin.validateThread( );     
		// The background image is painted before super so the text is drawn on top of it.
		BackgroundImage.paintBackground( component, this, graphics );
		super.paintComponent( graphics );
	}
	
} // End of class
