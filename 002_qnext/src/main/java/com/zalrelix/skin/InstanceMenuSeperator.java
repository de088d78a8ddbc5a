package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Menu separator
 */
public class InstanceMenuSeperator extends JSeparator
  {
  /** Image to paint */ ImageIcon image = null;
  
 /**
  * Constructor
  */
  public InstanceMenuSeperator(ImageIcon i) 
    {
    this.image = i;
    }

 
  /**
   * Get preffered size
   * @return Size
   */
   public Dimension getPreferredSize() 
     { 
     Dimension rc = super.getPreferredSize(); 
     
     if (image == null)
       return rc;
     
     // Height is taken from the image while width stays whatever the separator would normally
     // want.
     rc.height = image.getIconHeight(); 
     
     return rc;
     }

 
  /**
   * Get prefferred size (normal override)
   * @param c Component
   * @return Size
   */
   public Dimension getPreferredSize(JComponent c) 
     { 
     return getPreferredSize(); 
     }

   
  /**
   * Get minimum size
   * @return Size
   */
   public Dimension getMinimumSize() 
     { 
     // A minimum width of 1 lets the menu shrink the separator as needed without losing its
     // height.
     return new Dimension(1, getPreferredSize().height); 
     }
   
   
  /**
   * Paint component (normal override)
   * @param g Graphics instance
   */
   protected void paintComponent(Graphics g) 
     {
     Skin.validateThread();
     
     if (image != null)
       {
       Rectangle bounds = getBounds();

       SkinMenu.paintPopupBorder(g, this);
       
       // When the popup blends, the first pixel column is left for the popup border.
       int startX = SkinMenu.isBlendable(this) ? 1 : 0;
       
       // The image is tiled across, each tile stretched to full height; the last column is left
       // for the border and the last tile may run past it.
       for (int x = startX; x < bounds.width - 1; x += image.getIconWidth())
         g.drawImage(image.getImage(), x, 0, x + image.getIconWidth(), bounds.height,
             0, 0, image.getIconWidth(), image.getIconHeight(), null);
       }
     }   

  }
