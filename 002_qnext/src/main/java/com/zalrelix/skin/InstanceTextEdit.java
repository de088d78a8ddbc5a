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
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.text.Document;

import com.zalrelix.skin.SkinTextEditContextMenu.ContextListener;

/**
 * An InstanceTextEdit is created dynamically from a component template
 */
public class InstanceTextEdit extends JTextArea implements InstanceQuery, InstanceUndo
{ 

	// Component data
	private ComponentTextEdit template = null;
	private FrameTextEdit     component = null;
	private Insets            margins = null;	
	private Skin              skin = null;
	private Dimension		  customSize = null;
		
	private Area               regionArea = null;
	private ComponentBounds    componentBounds = new ComponentBounds();	

	/** Context listener associated with this text entry */
	private ContextListener contextListener;
	private UndoListener    undoListener = null;

	private Color backgroundColor;

	/**
	 * Constructor
	 * 
	 * @param frame		Top level frame containing the component
	 * @param template	Pointer to template component
	 * @param component	Frame component
	 * @param margins	Inset between top of frame and component start
	 */
	public InstanceTextEdit( SkinFrame frame,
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
		setWrapStyleWord(component.getWrap());
		// Wrap style and line wrap both follow the same frame component flag.
		setLineWrap( component.getWrap() );
		setSelectionColor(template.getSelectBackground());
		setSelectedTextColor(template.getSelectForeground());
		setDisabledTextColor ( template.getAttributes().getDisabledColor() );
		
		setEditable( component.getEditable( ) );
		// The TemplateDocument enforces the length, minimum and template, so setText must come
		// after it or the text would go into the default document.
		setDocument( new TemplateDocument( component.getLength( ), 
				                                  component.getMinimum( ),
				                                  component.getTextTemplate( ) ) );
		
		setText( component.getText( ) );

		setInstanceBounds( frame );
		
		// This assumes the background color is constant on entry
		backgroundColor = template.getAttributes().getBackground();
		
		// Connect the Java component to the frame component
		if ( frame != null )
			new SkinAdapter( frame, this, component );

		// Attach the context menu listeners
		if ( skin != null )
		{
			// The context menu and key listeners are attached only when a skin exists, so the Skin
			// constructor, which sets the skin after delegation, never gets them.
			contextListener = (ContextListener)skin.getEditContextMenu().getMenuListener(this);
			this.addMouseListener( contextListener );
			this.addKeyListener(skin.getEditContextMenu().getKeyListener(this));
		}	
        // The undo listener is created after the document is replaced; setDocument skips it while
        // skin is null, and here the field is still null in any case.
        undoListener = new	UndoListener( this );
        getDocument().addUndoableEditListener( undoListener );	
	} // End of Constructor with SkinFrame as 1st argument

	/**
	 * Constructor
	 * 
	 * @param skin	Current skin being used
	 * @param template			Pointer to template component
	 * @param component			Frame component
	 * @param margins			Inset between top of frame and component start
	 */
	public InstanceTextEdit( Skin        skin,
							 ComponentTextEdit  template,
							 FrameTextEdit component,
							 Insets      margins )
	{
		
		
		this( (SkinFrame) null, template, component, margins );
		this.skin = skin;
	}
	
	/**
	 * Gets the context listener associated with this component
	 * 
	 * @return Context listener
	 */
	public ContextListener getContextListener()
	{
		
		return contextListener;      
		
	} // End of getContextListener

    
	public UndoListener getUndoListener( )
	{
	    return( undoListener );
	}
    
	public void setUndoListener( UndoListener listener )
	{
	    // replaceUndoListener takes both the old and new listener, so the listener on the document
	    // and this field stay in step.
	    undoListener = UndoListener.replaceUndoListener( getDocument( ), undoListener, listener );
	}
    
    
    public void setBackground( Color color )
    {
    	// Cache the color, but still set it because this
    	// might not have been set yet
    	backgroundColor = color;

    	// The cache is updated first so that a later setEnabled(true) restores this colour.
    	super.setBackground( color );
    }
    
    
    public void setEnabled( boolean b )
    {
    	// The super must be set first because that is what sets the enabled flag
    	super.setEnabled( b );

    	// Show the disabled background when the component is disabled.
    	Color c = ( b ) ? backgroundColor : template.getDisabledBackground();
		// Calls super directly so the disabled colour does not overwrite the cached enabled
		// background.
		super.setBackground( c );
    }
    
    
    public void paste( )
    {
		// Allow paste to be a single undo operation.
    	undoListener.setCoalesce( true );
    	// Coalescing is switched off again right after the paste; if paste throws, it stays on.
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

        // Only adds the listener when a skin exists; during the frame constructor a frame without
        // a skin, or the Skin constructor, skips this.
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
		
		// An empty text is valid only when the minimum is zero or less.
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
	 * Gets the tooltip for the component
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
	 * @return	true if the (x,y) coordinate is within the component
	 */
	public boolean contains( int x, int y )
	{
		// With no region area this is the plain rectangular hit test; a set area narrows hits to
		// its shape.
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
	 * @return	dimension of preferred size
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
	 * Set preferred size
	 * 
	 * @param d		Dimension to use as preferred size
	 */
	public void setPreferredSize( Dimension d )
	{
		customSize = d;
	}
	
	/**
	 * Override the setExpressionBounds function; does nothing for this component.
	 * 
	 * @param bounds	Overriding bounds to use
	 */
	public void setExpressionBounds( Rectangle bounds )
	{
	} // End of setExpressionBounds
	
	/**
	 * Gets the preferred dimension for this object
	 * 
	 * @param gc			Graphics context
	 * @return				Dimension of component
	 */
	public Dimension getPreferredSize( Graphics gc )
	{
		// Inside a scroll pane the Swing size is kept so the text can scroll and wrap, even when a
		// custom size is set.
		if ( this.getParent() instanceof JViewport )
		{
			return super.getPreferredSize();
		}

		if ( customSize != null )
		{
			return customSize;
		}
	
		// The height fits one line of the current font plus both sets of top and bottom margins,
		// for example 16 + 2 + 2 + 3 + 3 = 26, with width starting at 90.
		Dimension size = new Dimension( 90, 0 );
		
		// Insets outside the component
		Insets margins = template.getAttributes().getMargins(); 
		
		// Insets where text is inserted
		FontMetrics metric = getFontMetrics( this.getFont() );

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
	 * Gets the Java component that's added in the container
	 * 
	 * @return Swing component to add to container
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
		// The background image is painted before super so the text is drawn on top of it.
		Skin.validateThread( );
		BackgroundImage.paintBackground( component, this, graphics );
		super.paintComponent( graphics );
	}
	
} // End of class
