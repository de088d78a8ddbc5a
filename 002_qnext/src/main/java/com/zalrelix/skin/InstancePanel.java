package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * Runtime defined panel 
 */
public class InstancePanel extends JPanel implements InstanceQuery
  {
  /** Component template */ private ComponentTemplate template = null;
  /** Frame component */ private FramePanel component = null;
  /** Panel insets */ private Insets insets = null;
  /** Handle to skin */ private Skin skin = null;
  /** Preffered size */ private Dimension preferredSize = null;
  /** Region area */ private Area regionArea = null;  
  /** Component bounds */ private ComponentBounds componentBounds = new ComponentBounds();


 /**
  * Constructor
  * @param window
  * @param template
  * @param component
  * @param insets
  */
  public InstancePanel(SkinFrame window, ComponentTemplate template, FramePanel component, Insets insets) 
    {
    this.template = template;
    this.component = component;
    this.insets = insets;
    
    // With no window the skin stays null until the secondary constructor sets it, so
    // getPreferredSize falls back to Swing.
    if (window != null)
      skin = window.getSkin();
    
    // The template is applied before bounds are set so the bounds step sees the styled panel.
    com.zalrelix.skin.InstanceToolBox.applyTemplate(component, template, this);
    
    setInstanceBounds(window);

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
   public InstancePanel(Skin skin, ComponentTemplate template, FramePanel component, Insets insets) 
     {
     // Passing null skips window bounds and the skin adapter; the skin is set afterwards by this
     // constructor.
     this((SkinFrame) null, template, component, insets);
     
     this.skin = skin;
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
     // Without a region area, plain rectangular bounds decide hit testing.
     if (regionArea == null)
       return super.contains(x, y);
     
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
     
     // A preferred size set on this panel takes precedence in the skin's computation.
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
   * Get preferred size of instance (overridden to support dynamic skin size)
   * @return New bounds
   */
   public Dimension getPreferredSize(Graphics g)
     {
     // Local preffered value
     
     if (preferredSize != null)
       return preferredSize;
     
  // Default size
     
     Dimension dimension = new Dimension(0, 0);
     
  // Return preferred size
     
     dimension = com.zalrelix.skin.InstanceToolBox.adjustPreferredSize(this, dimension);
     
     return dimension;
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
     
     SkinFrame window = SkinWindow.getSkinFrame(this);
     
  // Let the skin content pane paint behind this panel
     
     if (window != null)
       window.getSkinContentPane().paintChildBackground(this, g);
         
     Rectangle r = getBounds();
     
     g.setColor(getBackground());
     
     // Only the area inside the insets is filled, leaving the inset margins showing the skin
     // background.
     if (isOpaque())
       g.fillRect(insets.left, insets.top, r.width - (insets.left + insets.right), r.height - (insets.top + insets.bottom));
     }  
  }
