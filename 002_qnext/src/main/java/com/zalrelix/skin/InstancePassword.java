package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JToolTip;

/**
 * Runtime defined password field 
 */
public class InstancePassword extends JPasswordField implements InstanceQuery, InstanceFocusTracker
  {
  /** Component template */ private ComponentTextEdit template = null;
  /** Frame component */ private FrameTextEdit component = null;
  /** Panel insets */ private Insets insets = null;
  /** Handle to skin */ private Skin skin = null;
  /** Preffered size */ private Dimension preferredSize = null;
  /** Region area */ private Area regionArea = null;
  /** Mouse event has been received */ private boolean mouseEvent = false;
  /** Component bounds */ private ComponentBounds componentBounds = new ComponentBounds();
  /** Background color (selectively set) */ private Color backgroundColor;

 /**
  * Constructor
  * @param window
  * @param template
  * @param component
  * @param insets
  */
  public InstancePassword(SkinFrame window, ComponentTextEdit template, FrameTextEdit component, Insets insets)
    {
    this.template = template;
    this.component = component;
    this.insets = insets;
    
    if (window != null)
      skin = window.getSkin();

    // The template is applied before the colours and editability below, which then take precedence
    // over it.
    com.zalrelix.skin.InstanceToolBox.applyTemplate(component, template, this); 
    
    setSelectionColor(template.getSelectBackground());
    setSelectedTextColor(template.getSelectForeground());
    setDisabledTextColor(template.getAttributes().getDisabledColor());
    
    setEditable(component.getEditable());
    
    setInstanceBounds(window);

  // Install filter
    
    setDocument(new TemplateDocument(component.getLength(), component.getMinimum(), component.getTextTemplate()));
    // Set after the filtering document is installed, so the initial text goes into it and is held
    // to its rules.
    setText(component.getText());
        
  // Add focus listener
    
    addFocusListener(new TextEditFocusListener());
    
  // Store initial background color
    
    backgroundColor = template.getAttributes().getBackground();
    
  // Install a custom skin adapter
      
    if (window != null)
      new SkinAdapter(window, this, component);    
    }

  /**
   * Secondary form of constructor (used when skin is passed directly)
   * @param skin
   * @param template
   * @param component
   * @param insets
   */
   public InstancePassword(Skin skin, ComponentTextEdit template, FrameTextEdit component, Insets insets) 
     {
     this((SkinFrame) null, template, component, insets);
     
     this.skin = skin;
     }

   
  /**
   * Set mouse event indicator
   * @param state (normal override)
   */
   public void setMouseEvent(boolean state)
     {
     this.mouseEvent = state;
     }
   
  /**
   * Get mouse event indicator
   * @return State (normal override)
   */
   public boolean getMouseEvent()
     {
     return mouseEvent;
     }
   
  /**
   * Set background color based on enabled state
   * @param c New color
   */
   public void setBackground(Color c)
     {
     // Remembered even while disabled, so the new colour appears on re-enable.
     backgroundColor = c;

     super.setBackground(c);
     }
   
  /**
   * Set enabled state (normal override)
   * @param state State
   */
   public void setEnabled(boolean state)
     {
     super.setEnabled(state);

     // Calls the superclass directly so the disabled colour does not overwrite the remembered
     // enabled colour.
     super.setBackground(state ? backgroundColor : template.getDisabledBackground());
     }
   
  /**
   * Is the data entered validated
   * @return Validated
   */
   public boolean isDataValid()
     {
     // Only length is checked: a minimum of 0 makes any input valid.
     return getPassword().length >= component.getMinimum();
     }
  
  /**
   * Get bounds of region associated with skin renderer
   * @return Bounds (at window origin)
   */
   public ComponentBounds getComponentBounds()
     {
     return componentBounds;
     }

  /**
   * Create tool tip (normal override)
   * @return Tip (also added to tool tip manager)
   */
   public JToolTip createToolTip()
     {
     return com.zalrelix.skin.InstanceToolBox.setToolTip(skin, com.zalrelix.skin.InstanceToolBox.createToolTip(this));
     }

   
  /**
   * Set area covered by skin content panel for dropping into
   * @param r New area
   */
   public void setRegionArea(Area r)
     {
     regionArea = r;
     }

   
  /**
   * Contains coordinate? (normal override)
   * @param x X coordinate
   * @param y Y coordinate
   * @return Contained within bounds
   */
   public boolean contains(int x, int y)
     {
     if (regionArea == null)
       return super.contains(x, y);
     
     // With a region area set, hit testing follows its shape rather than the rectangle.
     return regionArea.contains(x, y);
     }

    
  /**
   * Contained within bounds?
   * @param pt Coordinates
   * @return Contained within bounds (normal override)
   */
   public boolean contains(Point pt)
     {
     return contains(pt.x, pt.y);
     }

    
  /**
   * Reset all graphics states to zero
   */
   public void resetState()
     {
     // Nothing to reset
     }

    
  /**
   * Set instance bounds from the window
   */
   public void setInstanceBounds(SkinFrame window)
     {
     com.zalrelix.skin.InstanceToolBox.setInstanceBounds(window, this);
     }

  /**
   * Get preferred component size (overridden to get dynamic value for skin)
   * @return Preferred size
   */
   public Dimension getPreferredSize()
     {
     if (skin == null)
       {
       return super.getPreferredSize();
       }
     
     return com.zalrelix.skin.InstanceToolBox.computePreferredSize(skin, this, preferredSize);
     }

   
  /**
   * Set preferred size (normal override)
   * @param d New size
   */
   public void setPreferredSize(Dimension d)
     {
     preferredSize = d;
     }

   
  /**
   * Set bounds of expression associated with this panel (normal override)
   * @param bounds Bounds at window origin
   */
   public void setExpressionBounds(Rectangle bounds)
     {
     // Not used
     }

   
  /**
   * Compute preffered size of instance (normal override)
   * @param g Graphics instance
   * @return Size
   */
   public Dimension getPreferredSize(Graphics g)
     {
     // Local preffered value
     
     if (preferredSize != null)
       return preferredSize;
     
     // Default width is fixed at 90 pixels; height follows the font.
     Dimension dimension = new Dimension(90, 0);

  // Get margin
     
     Insets margins = template.getAttributes().getMargins();
     
  // Compute height
     
     dimension.height = getFontMetrics(getFont()).getHeight() + insets.top + insets.bottom + margins.top + margins.bottom;
     
  // Return preferred size
     
     dimension = com.zalrelix.skin.InstanceToolBox.adjustPreferredSize(this, dimension);
     
     return dimension;
     }

   
  /**
   * Close & release instance resources
   */
   public void close()
     {
     // None to release
     }

   /**
   * Get base component
   * @return Base component
   */
   public JComponent getBaseComponent()
     {
     return this;
     }
   
  /**
   * Get component template
   * @return Template
   */
   public ComponentTemplate getComponentTemplate()
     {
     return template;
     }

  /**
   * Get base frame component
   * @return Base component
   */
   public FrameComponent getFrameComponent()
     {
     return component;
     }

          
  /**
   * Paint component (normal override)
   * @param g Graphics instance
   */
   protected void paintComponent(Graphics g) 
     {
     Skin.validateThread();
     
     super.paintComponent(g);
     }  

  }
