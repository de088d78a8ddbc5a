package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;

/**
 * Instance query
 */
public interface InstanceQuery 
  {
  /**
   * Get component template
   * @return Template
   */
  public ComponentTemplate getComponentTemplate();
  
 /**
  * Get base frame component
  * @return Base component
  */
  public FrameComponent getFrameComponent();

  /**
   * Close & release instance resources
   */
   public void close();

  /**
   * Get base component
   * @return Base component
   */
   public JComponent getBaseComponent();
   
  /**
   * Compute preffered size of instance (normal override)
   * @param g Graphics instance
   * @return Size
   */
   public Dimension getPreferredSize(Graphics g);
      
  /**
   * Get bounds of region associated with skin renderer
   * @return Bounds (at window origin)
   */
   public ComponentBounds getComponentBounds();
   
  /**
   * Set instance bounds from the window
   * @param window Window
   */
   public void setInstanceBounds(SkinFrame window);

  /**
   * Set bounds of parent expression
   * @param r New area
   */
   public void setExpressionBounds(Rectangle r);

  /**
   * Set area covered by skin content panel for dropping into
   * @param r New area
   */
   public void setRegionArea(Area r);

  /**
   * Reset all graphics states to zero
   */
   public void resetState();
  
  }
