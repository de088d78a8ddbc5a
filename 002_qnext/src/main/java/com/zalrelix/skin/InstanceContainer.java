package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * This class instantiates an FrameContainer for the purpose of the look and feel renderer.
 * This class adapts changes from the skin by registering on the convenience class
 * SkinAdapter.
 * <p>
 * FrameContainer:
 * <br>&#160;&#160;Will paint the base image when the paintComponent() method is invoked. 
 * This class is used for the paint of the look and feel component.
 */
public class InstanceContainer extends JPanel implements InstanceQuery {
  /**
   * The ComponentContainer template from the look and feel
   */
  private ComponentContainer container = null;

  /**
   * The FrameContainer from the skin file, frame spec
   */
  private FrameContainer component = null;

  /**
   * Insets around the painted component
   */
  private Insets padding = null;
  
  /**
   * The skin for this instance
   */
  private Skin skin = null;
  
  /**
   * The preferred size of the rendered component
   */
  private Dimension preferredSize = null;
  
  /**
   * The interaction region for this container
   */
  private Area regionArea = null;
  
  /**
   * The component bounds
   */
  private ComponentBounds componentBounds = new ComponentBounds();
  
  /**
   * Constructs an instance container for a frame skin, instantiated by a container from a parent panel
   * @param frame System SkinFrame
   * @param container The ComponentContainer look and feel component container
   * @param component the FrameContainer from the skin file
   * @param padding Insets for the rendered size
   */
  public InstanceContainer(SkinFrame frame, ComponentContainer container, FrameContainer component, Insets padding) {
    this.container = container;
    this.component = component;
    this.padding = padding;
  
    // get skin for the instance query
    if (frame != null)
      skin = frame.getSkin();
    
    // setup componentBounds and componentTemplate fields
    InstanceToolBox.initInstance(component, container, this);
    
    // Set name, the tool tip, location, size and visibility
    setInstanceBounds(frame);

    // Only a frame-backed instance registers with SkinAdapter; an instance built from a Skin alone
    // never receives skin change updates.
    if (frame != null) {
      // Register for skin observer notifications, to update the name,  tool tip, location, size and visibility
      new SkinAdapter(frame, this, component);
    }
  }
  
  /**
   * Constructs an instance container for a skin, instantiated by a container from a parent panel
   * @param skin Skin holding this instance
   * @param container The ComponentContainer look and feel component container
   * @param component the FrameContainer from the skin file
   * @param padding Insets for the rendered size
   */
  public InstanceContainer(Skin skin, ComponentContainer container, FrameContainer component,Insets padding) {
    // The delegated constructor leaves skin null because no frame is given, so the skin is
    // assigned afterwards; until then createToolTip and getPreferredSize see no skin.
    this((SkinFrame) null, container, component, padding);
    this.skin = skin;
  }
  
  public ComponentBounds getComponentBounds() {
    return componentBounds;
  }
  
  public JToolTip createToolTip() {
   return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
  }

  public void setRegionArea(Area area) {
    regionArea = area;
  }

  /**
   * When a region area is set, hit testing follows that shape instead of the rectangular bounds,
   * so clicks outside the shape fall through.
   */
  public boolean contains(int x, int y) {
    if (regionArea == null)
      return super.contains(x, y);
    else
      return regionArea.contains(x,y);
  }
  
  public boolean contains(Point p) {
    return contains(p.x, p.y);
  }
  
  public void resetState() { }

  public void setInstanceBounds(SkinFrame frame) {
    InstanceToolBox.updateInstanceBounds(frame,  this);
  }
      
  /**
   * Get the preferred size for this component.
   * @return Dimension the preferred size for this component
   */
  public Dimension getPreferredSize() {
    // Without a skin the Swing default is used and the stored preferred size and
    // getPreferredSize(Graphics) are bypassed here.
    if (skin == null)
      return super.getPreferredSize();
    else 
      return InstanceToolBox.resolvePreferredSize(skin, this, preferredSize);
  }
  public void setPreferredSize(Dimension size) {
    preferredSize = size;
  }
  
  /**
   * An explicitly set preferred size wins; otherwise the size is the base image plus padding and
   * margins, e.g. a 40x20 image with padding 2 and margins 3 on every side gives 50x30.
   */
  public Dimension getPreferredSize(Graphics g) {
    if (preferredSize != null)
      return preferredSize;
    
    Dimension size = new Dimension(0, 0);
    
    // Adjust for look and feel margins
    Insets margins = container.getAttributes().getMargins();

    // With no base image the size stays 0x0 before adjustment.
    if (container.getBaseImage() != null) {
      size.width = container.getBaseImage().getIconWidth() + padding.left + padding.right + margins.right 
                   + margins.left;
      size.height = container.getBaseImage().getIconHeight() + padding.top + padding.bottom + margins.top
                    + margins.bottom;
    }
    
    return InstanceToolBox.adjustPreferredSize(this, size);
  }  
  
  public void setExpressionBounds(java.awt.Rectangle r) {
    // nothing to do
  }
   
  /**
   * Close this container.
   */
  public void close() {
    // nothing to do
  }

  /**
   * Get the base JComponent for this instance
   * @return JComponent
   */
  public JComponent getBaseComponent() {
    return this;
  }

  /**
   * Return the component container for this instance
   * @return ComponentTemplate
   */
  public ComponentTemplate getComponentTemplate() {
    return container;
  }

  /**
   * Get this frame component
   * @return FrameComponent 
   */
  public FrameComponent getFrameComponent() {
    return component;
  }

  protected void paintComponent(java.awt.Graphics g) {    
    Skin.validateThread();
    Rectangle r = getBounds();
    // Padding is removed from the painted area only; drawing starts at padding.left, padding.top.
    r.width  -= (padding.left + padding.right);
    r.height -= (padding.top + padding.bottom);
         
    // The edge clip array holds left, top, right and bottom widths. The area is kept at least one
    // pixel wider and taller than the two edges, e.g. clip {4,4,4,4} forces at least 9x9, so the
    // stretched middle never gets a negative size.
    int[] clip = container.getEdgeClip();
    r.width = Math.max(r.width, clip[0] + clip[2] + 1);
    r.height = Math.max(r.height, clip[1] + clip[3] + 1);
    
    g.setColor(getBackground());    

    // fill if opaque
    if (this.isOpaque()) 
      g.fillRect(padding.left, padding.top, r.width, r.height);
  
    // display the image
    int x = padding.left;
    int y = padding.top;

    // Get the image from the container
    ImageIcon image = container.getBaseImage();
    if (image == null)
      return;
    
    int sx = 0;
    int sy = 0;
    
    // With no base image nothing beyond the background is painted, as in getPreferredSize(Graphics).
    int sw = image.getIconWidth();
    int sh = image.getIconHeight();
    
    // Edge clip paints a nine-slice: the four corners at natural size, the edges stretched from a
    // one pixel strip next to the corner, and the centre stretched from the inner part of the
    // image.
    if (container.isEdgeClipEnabled()) {
      // paint via edge clip
      g.drawImage(image.getImage(), x, y, x + clip[0], y + clip[1], sx, sy, sx + clip[0], sy + clip[1], null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y, x + r.width, y + clip[1], 
                  sx + sw - clip[2], sy, sx + sw, sy + clip[1], null);
      g.drawImage(image.getImage(), x, y + r.height - clip[3], x + clip[0], y + r.height, 
                  sx, sy + sh - clip[3], sx + clip[0], sy + sh, null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y + r.height - clip[3], x + r.width, y + r.height, 
                  sx + sw - clip[2], sy + sh - clip[3], sx + sw, sy + sh, null);
      
      // The top and bottom edges sample one source column at clip[0], so any pattern along those
      // edges is lost and only that column repeats.
      g.drawImage(image.getImage(), x + clip[0], y, x + r.width - clip[2], y + clip[1], 
                  sx + clip[0], sy, sx + clip[0] + 1, sy + clip[1], null);
      g.drawImage(image.getImage(), x + clip[0], y + r.height - clip[3], x + r.width - clip[2], y + r.height, 
                  sx + clip[0], sy + sh - clip[3], sx + clip[0] + 1, sy + sh, null);
      // The left and right edges likewise sample the single source row at clip[1].
      g.drawImage(image.getImage(), x, y + clip[1], x + clip[0], y + r.height - clip[3], 
                  sx, sy + clip[1], sx + clip[0], sy + clip[1] + 1, null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y + clip[1], x + r.width, y + r.height - clip[3], 
                  sx + sw - clip[2], sy + clip[1], sx + sw, sy + clip[1] + 1, null);
      
      g.drawImage(image.getImage(), x + clip[0], y + clip[1], x + r.width - clip[2], y + r.height - clip[3], 
                  sx + clip[0], sy + clip[1], sx + sw - clip[2], sy + sh - clip[3], null);
    
    } else {
      // paint via resize
      g.drawImage(image.getImage(), x, y, x + r.width, y + r.height, sx, sy, sx + sw, sy + sh, null);
    }
  }
}
