package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Runtime defined menu item
 */
public class InstanceMenuItem extends JMenuItem implements InstanceQuery
  {
  /** Component template */ private ComponentMenuItem template = null;
  /** Frame component */ private FrameMenuItem component = null;
  /** Panel insets */ private Insets insets = null;
  /** Handle to skin */ private Skin skin = null;
  /** Item state (checked) */ private boolean state = false;
  /** Region area */ private Area regionArea = null;
  /** Component bounds */ private ComponentBounds componentBounds = new ComponentBounds();
  /** Preferred size */ private Dimension preferredSize = null;
  /** Highlighted border */ private Border armedBorder = null;
  /** Normal border */ private Border normalBorder = null;
  
  /** Accelerator text */ private String acceleratorText = "";
  /** Alternate (checked) image */ private ImageIcon alternateIcon = null;
  /** Selection image */ private ImageIcon selectionIcon = null;
  
  /** Size array */ private Dimension sizes[] = null;
  /** Run-time sizes */ private Dimension runSizes[] = null;
  
  /** Default icon */ private static Icon defaultIcon = null;
  /** Default icon has been loaded */ private static boolean defaultIconLoaded = false;


 /**
  * Constructor
  * @param skin
  * @param template
  * @param component
  * @param insets
  */
  public InstanceMenuItem(Skin skin, ComponentMenuItem template, FrameMenuItem component, Insets insets) 
    {
    this.skin = skin;
    this.template = template;
    this.component = component;
    this.insets = insets;
    
    // Rollover tracking lets the look and feel react to hover; the armed border itself is switched
    // in setArmed.
    setRolloverEnabled(true);
 
 // Load the default icon if not loaded
 
    if (!defaultIconLoaded)
      {
      // The flag is set before the lookup, so a failed or null lookup is never retried and getIcon
      // falls back to null.
      defaultIconLoaded = true;
      
      // Shared by every item: getIcon returns it whenever no icon of the item's own is set.
      defaultIcon = Skin.findImage("Menu.Default", true);
      }
    
  // Apply template, then set the item text
    
    com.zalrelix.skin.InstanceToolBox.applyTemplate(component, template, this);

    // Called after applyTemplate so the frame component's text wins over any text the template
    // applied.
    setText(component.getText());
    
    if (component.getCheckBox())
      {
      // Check box items use the template's off and on images; getState picks the on image when
      // painting.
      setIcon(template.getCheckImageOff());
      setAlternateIcon(template.getCheckImageOn());
      }
    else
      {
      setIcon(component.getIconImage());
      setAlternateIcon(component.getAlternateImage());
      setSelectionIcon(component.getSelectionImage());
      }
    
    // Menu items stay unfocusable so keyboard focus stays with the menu, which drives arming.
    setFocusable(false);
    
    setMnemonic(component.getMnemonic());
    
    // A virtual key, when defined, replaces the mnemonic set just above.
    if (component.getVKey() != KeyEvent.VK_UNDEFINED)
      setMnemonic(component.getVKey());
    
    // setAccelerator is overridden, so this also fills acceleratorText and clears the cached
    // sizes.
    if (component.getKeystrokeKey() != KeyEvent.VK_UNDEFINED)
      setAccelerator(component.getKeyStroke());

  // Realize component
    
    component.realizeComponent(skin, this, template);
            
  // Normal border
    
    normalBorder = getBorder();

  // Selection border
    
    armedBorder = new SkinBorder(skin.findBorder(template.getSelectionBorder()));
    }

  
  /**
   * Adjust border when state changes (normal override)
   */
   public void adjustBorder()
     {
     // Both borders must be set before this runs; the constructor captures normalBorder only after
     // realizeComponent.
     setBorder(isArmed() ? armedBorder : normalBorder);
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
   * Set armed indicator
   * @param b New armed state
   */
   @Override
   public void setArmed(boolean b)
     {
     // Swing's arming is kept so menu selection and keyboard navigation still work; the border
     // follows it.
     super.setArmed(b);

   // Perform state changes
     
     adjustBorder();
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
     // Without a region area the plain rectangular bounds are used for hit testing.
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
     // Disarming also puts back the normal border through setArmed.
     setArmed(false);
     }

    
  /**
   * Set instance bounds from the window
   */
   public void setInstanceBounds(SkinFrame window)
     {
     // NOOP for this class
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
     
     // The stored preferred size is handed over so a size set explicitly can take precedence over
     // the skin's value.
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
   * Set text (normal override)
   * @param txt Text to set
   */
   public void setText(String txt)
     {
     super.setText(txt);
     
     // Clearing sizes forces computeSizes to measure again on the next layout or paint; every
     // setter that changes content does this.
     sizes = null;
     }
   
  /**
   * Get icon (normal override)
   * @return Icon
   */
   public Icon getIcon()
     {
     Icon icon = super.getIcon();
     
     // With no icon of its own, the item still reserves and paints the shared default icon.
     return icon != null ? icon : defaultIcon;
     }
   
  /**
   * Set icon (normal override)
   * @param icon Icon to set
   */
   public void setIcon(Icon icon)
     {
     super.setIcon(icon);
     
     sizes = null;
     }
   
  /**
   * Set alternate icon
   * @param icon Icon to set
   */
   public void setAlternateIcon(ImageIcon icon)
     {
     alternateIcon = icon;

     sizes = null;
     }

  /**
   * Get alternate icon
   * @return Icon
   */
   public ImageIcon getAlternateIcon()
     {
     return alternateIcon;
     }
   
  /**
   * Set selection icon
   * @param icon Icon to set
   */
   public void setSelectionIcon(ImageIcon icon)
     {
     selectionIcon = icon;

     sizes = null;
     }

  /**
   * Get selection icon
   * @return Icon
   */
   public ImageIcon getSelectionIcon()
     {
     return selectionIcon;
     }
   
  /**
   * Set accelerator (normal override)
   * @param key Key to set
   */
   public void setAccelerator(KeyStroke key)
     {
     super.setAccelerator(key);
     
     // Cached text so painting and measuring do not rebuild it; an empty string means no
     // accelerator column.
     acceleratorText = com.zalrelix.skin.InstanceToolBox.getAcceleratorText(key);
     
     sizes = null;
     }

  

  /**
   * Measure contents
   * @param g Graphics instance
   * @param sizes Size array
   */
   private void measureContents(Graphics g, Dimension sizes[])
     {
     // Text needs a Graphics for its bounds; with g null the text slot stays 0 wide and the item
     // is laid out as having no text.
     if (getText() != null && g != null)
       {
       // Bounds are truncated to int, so a 41.7 pixel string counts as 41.
       Rectangle2D stringBounds = getFontMetrics(getFont()).getStringBounds(getText(), g);
       
       sizes[0].width  = (int) stringBounds.getWidth();
       sizes[0].height = (int) stringBounds.getHeight();
       }

     // The icon slot is as large as the bigger of the normal and alternate images, so toggling
     // check state never shifts the text.
     if (getIcon() != null)
       {
       sizes[1].width  = getIcon().getIconWidth();
       sizes[1].height = getIcon().getIconHeight();
       
       if (getAlternateIcon() != null)
         {
         sizes[1].width  = Math.max(sizes[1].width,  getAlternateIcon().getIconWidth());
         sizes[1].height = Math.max(sizes[1].height, getAlternateIcon().getIconHeight());
         }
       }
     
     if (acceleratorText.length() > 0 && g != null)
       {
       Rectangle2D stringBounds = getFontMetrics(template.getAcceleratorFont()).getStringBounds(acceleratorText, g);
       
       sizes[3].width  = (int) stringBounds.getWidth();
       sizes[3].height = (int) stringBounds.getHeight();
       }
     
     // Slot layout: 0 text, 1 icon, 3 accelerator, 5 icon-to-text gap, 7 and 8 accelerator gaps, 9
     // and 10 outer gaps; 2, 4 and 6 stay zero here.
     sizes[9].setSize(template.getLeftGap(), 0);    // Left gap
     sizes[10].setSize(template.getRightGap(), 0);  // Right gap
     
     // Gaps are only reserved when the thing they separate exists, so an item with no icon starts
     // its text at the left gap.
     if (sizes[1].width > 0)
       sizes[5].setSize(template.getTextGap(), 0);  // Logo to text gap
    
     if (sizes[3].width > 0)
       {
       sizes[ 7].setSize(template.getALeadingGap(), 0);   // Acceletor leading gap
       sizes[ 8].setSize(template.getATrailingGap(), 0);  // Accelerator trailing gap
       }
     }
        
  /**
   * Compute sizes
   * @param g Graphics instance
   * @return Sizes array
   */
   protected Dimension[] computeSizes(Graphics g)
     {
   // Already initialized?
     
     if (sizes != null)
       return sizes;
   
   // Allocate size array
     
     sizes = new Dimension[11];
     
     // All eleven slots start at zero so unmeasured slots add nothing to the width sums.
     for (int i = 0; i < sizes.length; i++)
       sizes[i] = new Dimension(0,0);
     
     // The array is cached until a setter clears it; a measure taken with g null keeps zero text
     // widths until then.
     measureContents(g, sizes);
   
     return sizes;
     }
   
  /**
   * Set run-time sizes
   * @param sizes 
   */
   protected void setSizes(Dimension sizes[])
     {
     // Run-time sizes let a parent align columns across items; when unset, this item's own sizes
     // are used.
     runSizes = sizes;
     }
   
  /**
   * Get preferred size of instance (overridden to support dynamic skin size)
   * @return New bounds
   */
   public Dimension getPreferredSize(Graphics g)
     {
     // An explicitly set size wins over anything computed.
     if (preferredSize != null)
       return preferredSize;
     
  // Sizes not initialized?

     computeSizes(g);
     
  // Will use defaults
     
     Dimension runSizes[] = this.runSizes != null ? this.runSizes : sizes;
     
  // Extract template edge clip bounds
     
     int clip[] = template.getEdgeClip();
     
  // Override base panel
  
     Dimension dimension = new Dimension();
     
     // This value is overwritten on the next line, so the edge clip does not add to the preferred
     // width.
     dimension.width = clip[0] + clip[2];
     
     dimension.width = insets.left + insets.right +
       (template.getAttributes().getMargins().left + template.getAttributes().getMargins().right);
     
     // Height tests use this item's own sizes, while widths use runSizes so columns line up across
     // items.
     boolean hasText = sizes[0].width > 0;
     boolean hasIcon = sizes[1].width > 0;
     
  // Compute preferred width
     
     int mostWidth = 
         runSizes[9].width + runSizes[0].width + runSizes[1].width + runSizes[10].width +
         runSizes[5].width + runSizes[4].width + runSizes[7].width + runSizes[3].width + runSizes[8].width +
         (template.getSelectionMargins().left + template.getSelectionMargins().right);
     
     dimension.width += mostWidth;

     dimension.height = insets.top + insets.bottom + (template.getSelectionMargins().top + template.getSelectionMargins().bottom) +
       (template.getAttributes().getMargins().top + template.getAttributes().getMargins().bottom);

     // The base image holds getBaseImageCount frames stacked vertically; one frame's height is the
     // floor for the row height.
     int height = template.getBaseImage() != null ? template.getBaseImage().getIconHeight() / template.getBaseImageCount() : 0;
     
     if (hasText)
       height = Math.max(height, sizes[0].height);
     
     if (hasIcon)
       height = Math.max(height, sizes[1].height);
     
     if (acceleratorText.length() > 0)
       height = Math.max(height, sizes[3].height);

     dimension.height += height;
     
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
   * Return indication of component state (normal override)
   * @return State
   */
   public boolean getState()
     {
     return state;
     }

  /**
   * Set indication of component state (normal override)
   * @param state State
   */
   public void setState(boolean state)
     {
     this.state = state;
     }


  /**
   * Paint border (normal override)
   * @param g Graphics instance
   */
   protected void paintBorder(Graphics g) 
     {
     SkinMenu.paintPopupBorder(g, this);
     }

  /**
   * Paint component (normal override)
   * @param g Graphics instance
   */
  
   protected void paintComponent(Graphics g) 
     {
     // Painting is checked to be on the expected thread before any Swing state is read.
     Skin.validateThread();
     
  // Set anti-aliasing
   
     if (component.getAntialias(template))
       ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
     
  // Selection indicator
     
     boolean armed = isArmed();
     
     computeSizes(g);
     
  // Will use defaults
     
     Dimension runSizes[] = this.runSizes != null ? this.runSizes : sizes;
     
   // Choose graphic to paint
     
     int stateIndex = 0;
      
     if (armed) stateIndex = 1;

     // Disabled overrides armed, so a disabled item never shows the selected frame; index 2 is
     // never chosen here.
     if (!isEnabled()) stateIndex = 3;
      
   // Retrieve graphic from skin
      
     int imageIndex = template.getImageIndex(stateIndex);

     ImageIcon baseIcon = template.getBaseImage();
    
   // Get margin from template
     
     Insets margins = template.getAttributes().getMargins();
     
  // Fill in the background
      
     Rectangle rectangle = getBounds();
     
     g.setColor(getBackground());
     
     // The background fill only happens for opaque items; the armed fill further down happens
     // either way.
     if (isOpaque())
       g.fillRect(0, 0, rectangle.width, rectangle.height);

   // Compute content area
     
     Rectangle contentBounds = 
        new Rectangle(
            insets.left + margins.left,
            insets.top + margins.top,
            rectangle.width  - (margins.left + margins.right) - (insets.left + insets.right),
            rectangle.height - (margins.top + margins.bottom) - (insets.top + insets.bottom));

  // Render border (if any)
     
     SkinBorder border = (SkinBorder) getBorder();
      
     if (border != null)
       {
       SkinBorder.paintFrameBorder(this, g, border, contentBounds.x, contentBounds.y, 
           contentBounds.width, contentBounds.height);
       
       Insets insets = SkinBorder.getFrameBorderInsets(border);
       
       // The content box shrinks by the border insets so the selection fill and image stay inside
       // the border.
       contentBounds.x += insets.left;
       contentBounds.y += insets.top;
       contentBounds.width  -= (insets.left + insets.right);
       contentBounds.height -= (insets.top + insets.bottom);
       
       }
      
  // Edge clip
     
     int clip[] = template.getEdgeClip();
     
     // Enforces room for both corners plus one pixel of middle, e.g. clips 3 and 3 give at least 7
     // wide; this can paint past the item's bounds.
     contentBounds.width  = Math.max(contentBounds.width, clip[0] + clip[2] + 1);
     contentBounds.height = Math.max(contentBounds.height, clip[1] + clip[3] + 1);
     
  // Paint selected area
     
     if (armed)
       {
       g.setColor(template.getSelectBackground());
       g.fillRect(contentBounds.x, contentBounds.y, contentBounds.width, contentBounds.height);
       }
     
   // Background image
     
     if (baseIcon != null)
       {
       int x = contentBounds.x;
       int y = contentBounds.y;
       
       int width  = contentBounds.width;
       int height = contentBounds.height;
       
       int imgWidth  = baseIcon.getIconWidth();
       int imgHeight = baseIcon.getIconHeight() / template.getBaseImageCount();

       // Picks the frame for the current state, e.g. frame height 20 and index 1 start at source
       // row 20.
       int srcY = imgHeight * imageIndex;
       int srcX = 0;
       
    // If edge clip is set, it means the styling is applied using 9 images
       
       if (template.isEdgeClipSet())
         {
         // Nine-slice drawing: the four corners are copied at their own size.
         g.drawImage(baseIcon.getImage(), 
             x, y, x + clip[0], y + clip[1], 
             srcX, srcY, srcX + clip[0], srcY + clip[1], null); 

         g.drawImage(baseIcon.getImage(), 
             x + width - clip[2], y, x + width, y + clip[1], 
             srcX + imgWidth - clip[2], srcY, srcX + imgWidth, srcY + clip[1], null); 
         
         g.drawImage(baseIcon.getImage(), 
             x, y + height - clip[3], x + clip[0], y + height, 
             srcX, srcY + imgHeight - clip[3], srcX + clip[0], srcY + imgHeight, null); 

         g.drawImage(baseIcon.getImage(), 
             x + width - clip[2], y + height - clip[3], x + width, y + height,
             srcX + imgWidth - clip[2], srcY + imgHeight - clip[3], srcX + imgWidth, srcY + imgHeight, null); 

         // Edges and center
         
         g.drawImage(baseIcon.getImage(), 
             x + clip[0], y, x + width - clip[2], y + clip[1], 
             srcX + clip[0], srcY, srcX + clip[0] + 1, srcY + clip[1], null); 
         
         g.drawImage(baseIcon.getImage(), 
             x + clip[0], y + height - clip[3], x + width - clip[2], y + height, 
             srcX + clip[0], srcY + imgHeight - clip[3], srcX + clip[0] + 1, srcY + imgHeight, null); 

         g.drawImage(baseIcon.getImage(), 
             x, y + clip[1], x + clip[0], y + height - clip[3], 
             srcX, srcY + clip[1], srcX + clip[0], srcY + clip[1] + 1, null); 

         g.drawImage(baseIcon.getImage(), 
             x + width - clip[2], y + clip[1], x + width, y + height - clip[3],
             srcX + imgWidth - clip[2], srcY + clip[1], srcX + imgWidth, srcY + clip[1] + 1, null); 

         // The centre stretches everything between the corners.
         g.drawImage(baseIcon.getImage(), 
             x + clip[0], y + clip[1], x + width - clip[2], y + height - clip[3],
             srcX + clip[0], srcY + clip[1], srcX + imgWidth - clip[2], srcY + imgHeight - clip[3], null);         
         }
       
    // Otherwise the whole image is drawn in one piece
       
       else
         {
         // Without edge clips the whole frame is scaled to fill the content box.
         g.drawImage(baseIcon.getImage(), x, y, width, height, srcX, srcY, srcX + imgWidth, srcY + imgHeight, null);
         }
       }
  
  // Icon
     
     int startX = 
       contentBounds.x + template.getLeftGap() + template.getSelectionMargins().left;

     boolean hasIcon = sizes[1].width > 0;
     boolean hasText = sizes[0].width > 0;
     
     if (hasIcon)
       {
       int x = startX;
      // Icon is centred vertically using its measured size, which may exceed the drawn image's own
      // height.
      int y = contentBounds.y + (contentBounds.height - sizes[1].height) / 2;
      
       // Checked state outranks armed, so a checked item shows its alternate image even while
       // highlighted.
       if (getState() && getAlternateIcon() != null)
         getAlternateIcon().paintIcon(this, g, x, y);
              
       else if (armed && getSelectionIcon() != null)
         getSelectionIcon().paintIcon(this, g, x, y);
              
       else
         getIcon().paintIcon(this , g, x, y);                  
      }
     
     // Text starts after the icon and its gap taken from runSizes, so text lines up across items
     // of a menu.
     int startText = 
        startX + runSizes[1].width + runSizes[5].width;
        
   // Text
     
     if (hasText)
       {
       if (!isEnabled())
         g.setColor(template.getAttributes().getDisabledColor());
       else
         {
         if (armed)
           g.setColor(template.getSelectForeground());
         else
           g.setColor(getForeground());
         }
        
       FontMetrics metrics = getFontMetrics(getFont());
       
       int xPos = startText;
       
       // Centres text by bounds height, then lifts it by the max descent to reach the baseline.
       int yPos = contentBounds.y + (contentBounds.height + sizes[0].height) / 2;
       
       g.drawString(getText(), xPos, yPos - metrics.getMaxDescent() + 1);
       
    // Paint mnemonic
       
       int mnemonicIndex = getMnemonic();
        
       String lab = getText();
       
       // The mnemonic key code is matched against the upper-cased label, so the first matching
       // letter in either case is underlined.
       int index = lab.toUpperCase().indexOf(mnemonicIndex);
       
       if (index >= 0)
         {
         // This will only work with mnemonics which
          // are contained in the main font
           
         Rectangle2D leadingBounds  = metrics.getStringBounds(lab.substring(0, index), g);
         Rectangle2D matchedBounds  = metrics.getStringBounds(lab.substring(index, index + 1), g);

         xPos += (int) leadingBounds.getWidth();
        
         // The underline sits one pixel above the computed baseline position and spans the width
         // of the matched character.
         g.drawLine(xPos, 
             yPos - 1, 
             xPos + (int) matchedBounds.getWidth(), 
             yPos - 1);
         }
       }
    
  // Accelerator text
     
     int offset = startText + runSizes[0].width;
     
     if (acceleratorText.length() > 0)
       {
       g.setFont(template.getAcceleratorFont());
       
       // When armed or disabled the colour left from the text step is reused for the accelerator.
       if (isEnabled() && !armed)
         g.setColor(template.getAcceleratorColor());
       
       FontMetrics metrics = getFontMetrics(template.getAcceleratorFont());
       
       // The accelerator is right-aligned against the content edge, after the trailing and right
       // gaps.
       int xPos = 
           contentBounds.x + contentBounds.width - runSizes[3].width - runSizes[8].width - runSizes[4].width 
           - runSizes[10].width;
       
      int yPos = contentBounds.y + (contentBounds.height + sizes[3].height) / 2;

       g.drawString(acceleratorText, xPos, yPos - metrics.getMaxDescent() + 1);
       
       // Font is restored to the template font for any later painting on this Graphics.
       g.setFont(template.getAttributes().getFont());
       }
     }
    
  }
