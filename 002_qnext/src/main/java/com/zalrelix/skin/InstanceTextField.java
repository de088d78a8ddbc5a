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
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.text.Document;

import com.zalrelix.skin.SkinTextEditContextMenu.ContextListener;

/**
 * An InstanceTextField is a java component dynamically created
 */
public class InstanceTextField extends JTextField implements InstanceQuery, InstanceFocusTracker, InstanceUndo
{ 
	
	// Component data
	private ComponentTextEdit template = null;
	private FrameTextEdit     component = null;
	private Insets            margins = null;	
	private Skin              skin = null;
	private Dimension		  customSize = null;
	private Area               regionArea = null;	
	private boolean            mouseEvent = false;
	private ComponentBounds    componentBounds = new ComponentBounds();	
	private ContextListener      contextListener;
    private UndoListener         undoListener = null;
	
    private Color backgroundColor;

	/**
	 * Constructor
	 * 
	 * @param frame			Frame component
	 * @param template		Reference to template component
	 * @param component		Frame component
	 * @param margins		Top margin between frame and component
	 */
	public InstanceTextField( SkinFrame  frame,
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
		setSelectionColor(template.getSelectBackground());
		setSelectedTextColor(template.getSelectForeground());
		setDisabledTextColor ( template.getAttributes().getDisabledColor() );
		
		setEditable( component.getEditable( ) );
		// setText must follow the TemplateDocument so the length, minimum and template rules apply
		// to the initial text.
		setDocument( new TemplateDocument( component.getLength( ),
				                                  component.getMinimum( ),
				                                  component.getTextTemplate( ) ) );
		setText( component.getText( ) );
		
		setInstanceBounds( frame );
		
		// Wrap the focus listener
		addFocusListener( new TextEditFocusListener( ) );
		
		// This assumes the background color is constant on entry
		backgroundColor = template.getAttributes().getBackground();
		
		// Connect the Java component to the frame component
		if ( frame != null )
			new SkinAdapter( frame, this, component );
		

		// Attach the context menu listeners
		if ( skin != null )
		{
			// Only attached when a skin is known at this point, so the Skin constructor leaves the
			// field without them.
			contextListener = (ContextListener)skin.getEditContextMenu().getMenuListener(this);
			this.addMouseListener( contextListener );
			this.addKeyListener(skin.getEditContextMenu().getKeyListener(this));
		}		
        // Created after setDocument, which skips adding it while skin is null, so it is added
        // here.
        undoListener = new	UndoListener( this );
        getDocument().addUndoableEditListener( undoListener );
	
		
	} // End of Constructor with SkinFrame argument
	
	/**
	 * Constructor
	 * 
	 * @param skin			Skin being used
	 * @param template		Reference to template component
	 * @param component		Frame component
	 * @param margins		Inset between frame and component
	 */
	public InstanceTextField( Skin       skin,
			                  ComponentTextEdit template,
			                  FrameTextEdit component,
			                  Insets margins )
	{		
		this( (SkinFrame) null, template, component, margins );
		this.skin = skin;
	}
    
    
	/**
	 * Gets the context listener for this component
	 * 
	 * @return Context Listener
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
    	
    	// The cached colour is what setEnabled(true) restores later.
    	super.setBackground( color );
    }
    
    
    public void setEnabled( boolean b )
    {
    	// The super must be set first because that is what sets the enabled flag
    	super.setEnabled( b );

    	// Show the disabled background when the component is disabled.
    	Color c = ( b ) ? backgroundColor : template.getDisabledBackground();
		// Calls super directly so the disabled colour is not cached as the enabled background.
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
     * Used to determine if the mouse is handling the event or not
     * 
     * @param mouseEvent	True if the mouse is handling the event
     */
	public void setMouseEvent( boolean mouseEvent )
    {
    	// The flag is only stored here; other code reads it to tell mouse-driven focus changes
    	// from others.
    	this.mouseEvent = mouseEvent;
    }

    /**
     * Gets the mouse event flag
     * 
     * @return True if the mouse is handling the event
     */
    public boolean getMouseEvent()
    {
    	return mouseEvent;
    }

	/**
	 * Is the data valid for this component
	 * 
	 * @return	true if the data is valid
	 */
	public boolean isDataValid()
	{
		// With a minimum of 3, the text "ab" is invalid and "abc" is valid.
		return ( ( getText().length() >= component.getMinimum() ) ? true : false );
	}
		
	/**
	 * Gets the bounds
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
	 * @return	true if the (x,y) position is in this component
	 */
	public boolean contains( int x, int y )
	{
		// With no region area this is the rectangular test; a set area limits hits to its shape.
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
	 * @param point		Point to check
	 * @return	true if the point is contained in this component
	 */
	public boolean contains( Point point )
	{
		 return contains( point.x, point.y );
	}
	
	/**
	 * Resets the state of this component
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
		if ( skin == null )
		{
			return super.getPreferredSize();
		}
		
		return InstanceToolBox.getPreferredSize( skin, this, customSize );
	}

	/**
	 * Sets the preferred size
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
	 * Gets the sized based on a graphics context
	 * 
	 * @param gc		Graphics context to use
	 * @return 			Preferred size
	 */
	public Dimension getPreferredSize( Graphics gc )
	{
		// Unlike the other instances there is no viewport check, so a custom size always applies.
		if ( customSize != null )
		{
			return customSize;
		}
		
		Dimension size = new Dimension( 90, 0 );
		
		// Insets outside the component
		Insets margins = template.getAttributes().getMargins(); 
		
		// Insets where text is inserted
		FontMetrics metric = getFontMetrics( this.getFont() );
		// Height fits one line plus both margin pairs, for example 16 + 2 + 2 + 3 + 3 = 26, with
		// width starting at 90.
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
	 * Gets the wrapper base component
	 * 
	 * @return	Base component 
	 */
	public JComponent getBaseComponent()
	{
		return this;
		
	} // End of getBaseComponent
	
	/**
	 * Gets the template component
	 * 
	 * @return Template component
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
	 * 
	 * @param graphics	Graphics context to draw on
	 */
	protected void paintComponent( Graphics graphics )
	{		
		Skin.validateThread( );
		// No background image is painted for the text field, unlike the other instances.
		super.paintComponent( graphics );
		
	} // End of paintComponent
	
} // End of class
