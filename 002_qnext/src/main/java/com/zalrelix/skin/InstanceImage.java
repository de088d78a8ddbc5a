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
 * This class is an example of the implemented classes for rendering a look and feel component.
 * This class adapts changes from the skin by registering on the convenience class
 * SkinAdapter.
 * <p>
 * FrameImage:
 * <br>&#160;&#160;Is the rendered component, so the class extends a JPanel, which is registered
 *   by the SkinAdapter for notification of skin changes.
 * <br>&#160;&#160;Will paint the base image when the paintComponent() method is invoked. An
 * animation thread advances the frames and repaints; poke() wakes it after a change.
 * Animation supports multiple frames within the image.
 */
public class InstanceImage extends JPanel implements InstanceQuery {

  /**
   * The ComponentTemplate from the look and feel
   */
  private ComponentTemplate template = null;

  /**
   * The FrameImage from the skin file, image spec
   */
  private FrameImage component = null;

  /**
   * The current animation frame
   */
  private int animationFrame = 0;

  /**
   * The animator thread
   */
  private Animate animator = null;
  
  /**
   * The insets for the start position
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
   * The image icon for this image instance
   */
  private ImageIcon icon = null;

  /**
   * The animation frame delay
   */
  private int delay = 0;
  
  /**
   * The loop delay, post sequence
   */
  private int loopDelay = 0;

  /**
   * The loop count, how many time to repeat the animation sequence
   */
  private int loopCounter = -1;
  
  /**
   * A flag that is turned true when the animation thread has been started
   */
  private boolean animationStarted = false;
  
  /**
   * The interaction region for this image
   */
  private Area regionArea = null;
  
  /**
   * The component bounds
   */
  private ComponentBounds componentBounds = new ComponentBounds();
  
  /**
   * Constructs an instance image for a frame skin,  instantiated by a template from a parent panel
   * @param frame SkinFrame holding this instance
   * @param template The ComponentTemplate for this component instance
   * @param component the FrameImage describes the skin attributes
   * @param padding Insets for the rendered size
   */
  public InstanceImage(SkinFrame frame, ComponentTemplate template, FrameImage component,Insets padding) {
    this.template = template;
    this.component = component;
    this.padding = padding;
  
    // get skin for the instance query
    if (frame != null)
      skin = frame.getSkin();
    
    // setup componentBounds and componentTemplate fields
    InstanceToolBox.initInstance(component, template, this);
    
    // Set the icon from the frame image
    setIcon(component.getImage());
    
    // Set delay and loop information
    setDelay(component.getDelay());
    setLoopCounter(component.getLoopCounter());
    setLoopDelay(component.getLoopDelay());
    
    // Set name, the tool tip, location, size and visibility
    setInstanceBounds(frame);

    if (frame != null) {
      // Register for skin observer notifications, to update the name,  tool tip, location, size and visibility, 
      new SkinAdapter(frame, this, component);
    }
    
    // The animation thread is created only for multi-frame images and is started on the first
    // paint, not here; the setters called above run before it exists and so do not poke it.
    if (component.getFrames() > 1)
      animator = new Animate();
  }
  
  /**
   * Constructs an instance image for a frame skin,  instantiated by a template from a parent panel
   * @param skin Skin holding this instance
   * @param template The ComponentTemplate for this component instance
   * @param component the FrameImage describes the skin attributes
   * @param padding Insets for the rendered size
   */
  public InstanceImage(Skin skin, ComponentTemplate template, FrameImage component,Insets padding) {
    this((SkinFrame) null, template, component, padding);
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

  public boolean contains(int x, int y) {
    if (regionArea == null)
      return super.contains(x, y);
    else {
      return regionArea.contains(x,y);
    }
  }
  
  public boolean contains(Point p) {
    return contains(p.x, p.y);
  }
  
  public void resetState() { }
  
  /**
   * Get the icon for the rendered image
   * @return ImageIcon
   */
  public ImageIcon getIcon() {
    return icon;
  }
  
  /**
   * Set the icon for the rendered image
   * @param icon ImageIcon
   */
  public void setIcon(ImageIcon icon) {
    // Set the image
    this.icon = icon;
    // repaint
    repaint();
  }
  
  /**
   * Get the delay for the next animation frame
   * @return int the delay in 1/1000 of a second
   */
  public int getDelay() {
    return delay;
  }

  /**
   * Set the animation delay, for the next animation frame
   * @param delay int delay in 1/1000 of a second
   */
  public void setDelay(int delay) {
    // A negative delay is ignored and the previous value kept.
    if (delay < 0)
      return;
    this.delay = delay;
    if (animator != null)
      animator.poke();
  }

  /**
   * Get the animation loop delay
   * @return int delay in 1/1000 of a second
   */
  public int getLoopDelay() {
    return loopDelay;
  }

  /**
   * Set the animation loop delay
   * @param delay int delay in 1/1000 of a second
   */
  public void setLoopDelay(int delay) {
    this.loopDelay = delay;
    if (animator != null)
      animator.poke();
  }

  /**
   * get the loop count, a negative count loops without end
   * @return int the number of animation iterations
   */
  public int getLoopCounter() {
    return loopCounter;
  }

  /**
   * set the loop count, a negative count loops without end
   * @param count int the number of animation iterations
   */
  public void setLoopCounter(int count) {
    loopCounter = count;
    if (animator != null)
      animator.poke();
  }

  /**
   * set the animation frame for the next paint in the thread loop
   * @param frame int animation frame
   */
  public void setAnimationFrame(int frame) {
    if (animator == null)
      return;
    // With endless looping the index is stepped back one, because the thread increments the frame
    // after its delay and would otherwise skip the requested frame.
    if (loopCounter < 0) frame--;
    animationFrame = frame;
    animator.poke();
    repaint();
  }

  /**
   * get the animation frame
   * @return int animation frame
   */
  public int getAnimationFrame() {
    return animationFrame;
  }
  
  /**
   * Update the name, the tool tip, the most preferred size and visibility for the component from the skin
   */
  public void setInstanceBounds(SkinFrame frame) {
    InstanceToolBox.updateInstanceBounds(frame,  this);
  }
  
  /**
   * Get the preferred size for this component.
   * @return Dimension the preferred size for this component
   */
  public Dimension getPreferredSize() {
    if (skin == null)
      return super.getPreferredSize();
    else
      return InstanceToolBox.resolvePreferredSize(skin, this, preferredSize);
  }
  public void setPreferredSize(Dimension size) {
    preferredSize = size;
  }
  public void setExpressionBounds(java.awt.Rectangle r) {
    // nothing to do
  }
  
  public Dimension getPreferredSize(Graphics g) {
    if (preferredSize != null)
      return preferredSize;

    Dimension size = new Dimension(0, 0);
    
    // Adjust for look and feel margins
    Insets margins = template.getAttributes().getMargins();

    if (getIcon() != null) {
      // Frames lie side by side in one strip, so each frame is the icon width divided by the frame
      // count, e.g. a 120 pixel wide strip of 4 frames gives 30 pixel frames.
      size.width = getIcon().getIconWidth() / component.getFrames() + padding.left + padding.right + margins.right + margins.left;
      size.height = getIcon().getIconHeight() + padding.top + padding.bottom + margins.top + margins.bottom;
    }
    
    return InstanceToolBox.adjustPreferredSize(this, size);
  }  
  
  /**
   * Close this image and stop its animation thread.
   */
  public void close() {
    // Closing wakes the thread so it leaves its loop; the reference is cleared so later setters no
    // longer poke it.
    if (animator != null) {
      animator.close();
      animator = null;
    }
  }
  
  /**
   * Get the base JComponent for this instance
   * @return JComponent
   */
  public JComponent getBaseComponent() {
    return this;
  }

  /**
   * Return the component template for this instance
   * @return ComponentTemplate
   */
  public ComponentTemplate getComponentTemplate() {
    return template;
  }

  /**
   * Get this frame component
   * @return FrameComponent 
   */
  public FrameComponent getFrameComponent() {
    return component;
  }

  protected void paintComponent(java.awt.Graphics g) {
    // The content pane paints whatever lies behind this instance first, so transparent parts of
    // the icon show the skin background.
    SkinFrame frame = SkinWindow.getSkinFrame(this); 
    if (frame != null) {
      SkinWindow skinContentPane = frame.getSkinContentPane();
      // let the content pane paint behind this instance
      skinContentPane.paintChildBackground(this, g);
    }

    paintIcon(g, frame);
  }

  /**
   * Paint the icon for this instance
   * @param g Graphics
   * @param frame SkinFrame holding this instance, may be null
   */
  protected void paintIcon(java.awt.Graphics g, SkinFrame frame) {
    Skin.validateThread();
    
    if (getIcon() == null) return;
    java.awt.Rectangle r = getBounds();
    r.width  -= (padding.left + padding.right);
    r.height -= (padding.top + padding.bottom);

    g.setColor(getBackground());

    // fill if opaque
    if (isOpaque())
      g.fillRect(padding.left, padding.top, r.width, r.height);

    // get the animation frame
    int index = animationFrame;
    // The index is clamped because animationFrame is written by the animation thread and by
    // setAnimationFrame without synchronisation.
    if (index >= component.getFrames()) index = component.getFrames() - 1;
    if (index < 0) index = 0;

    // get the image from the container
    ImageIcon image = getIcon();
    
    // display the image
    int x = padding.left;
    int y = padding.top;

    // Source rectangle of the current frame within the strip, e.g. frame 2 of a 120 pixel strip of
    // 4 frames starts at x=60 and is 30 wide.
    int sx = index * (image.getIconWidth() / component.getFrames()); 
    int sy = 0; 
    int sw = image.getIconWidth() / component.getFrames();
    int sh = image.getIconHeight();
    
    if (component.useEdgeClip()) {
      int[] clip = component.getEdgeClip();
    
      // paint via edge clip
      g.drawImage(image.getImage(), x, y, x + clip[0], y + clip[1], sx, sy, sx + clip[0], sy + clip[1], null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y, x + r.width, y + clip[1], 
                  sx + sw - clip[2], sy, sx + sw, sy + clip[1], null);
      g.drawImage(image.getImage(), x, y + r.height - clip[3], x + clip[0], y + r.height, 
                  sx, sy + sh - clip[3], sx + clip[0], sy + sh, null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y + r.height - clip[3], x + r.width, y + r.height, 
                  sx + sw - clip[2], sy + sh - clip[3], sx + sw, sy + sh, null);
      
      g.drawImage(image.getImage(), x + clip[0], y, x + r.width - clip[2], y + clip[1], 
                  sx + clip[0], sy, sx + clip[0] + 1, sy + clip[1], null);
      g.drawImage(image.getImage(), x + clip[0], y + r.height - clip[3], x + r.width - clip[2], y + r.height, 
                  sx + clip[0], sy + sh - clip[3], sx + clip[0] + 1, sy + sh, null);
      g.drawImage(image.getImage(), x, y + clip[1], x + clip[0], y + r.height - clip[3], 
                  sx, sy + clip[1], sx + clip[0], sy + clip[1] + 1, null);
      g.drawImage(image.getImage(), x + r.width - clip[2], y + clip[1], x + r.width, y + r.height - clip[3], 
                  sx + sw - clip[2], sy + clip[1], sx + sw, sy + clip[1] + 1, null);
      
      g.drawImage(image.getImage(), x + clip[0], y + clip[1], x + r.width - clip[2], y + r.height - clip[3], 
                  sx + clip[0], sy + clip[1], sx + sw - clip[2], sy + sh - clip[3], null);       
    } else {
      // paint via tiling or resize
      int useWidth  = (component.getTileX()) ? sw : r.width;
      int useHeight = (component.getTileY()) ? sh : r.height;

      // A zero useWidth or useHeight here, from a zero width frame or an empty area, would throw
      // an ArithmeticException.
      int tilesX = r.width / useWidth;
      if (tilesX * useWidth < r.width) tilesX++;

      int tilesY = r.height / useHeight;
      if (tilesY * useHeight < r.height) tilesY++;

      for(int tx = 0; tx < tilesX;tx++) {
        for(int ty = 0; ty < tilesY; ty++) {
          int dx = x + (tx * useWidth);
          int dy = y + (ty * useHeight);
          g.drawImage(image.getImage(), dx, dy, dx + useWidth, dy + useHeight, sx, sy, sx + sw, sy + sh, null);
        }
      }
    }

    // start the animation
    if (!animationStarted && animator != null) {
      // The flag makes sure Thread.start runs only once, since starting a thread twice throws.
      animationStarted = true;
      animator.start();
    }
  }

  /**
   * Inner class is a thread for animation processing
   */
  private class Animate extends Thread {
    
    boolean closed = false;
    
    /**
     * Notify a wakeup and then terminate run
     */
    public synchronized void close() {
      closed = true;
      notifyAll();
    }
    
    /**
     * Notify the animation that the properties have changed, delays, loops or frame index
     */
    public synchronized void poke() {
      notifyAll();      
    }

    /**
     * The animation loop
     */
    public synchronized void run() {      
      // All waits are on this thread's monitor, so poke and close wake it early and a changed
      // delay or loop count is used at once.
      while(!closed) {
        // check for a sleep loop counter
        if (loopCounter == 0) {
          try {
            // sleep
            wait(0);
          } catch(InterruptedException ie) { }
          continue;
        }
        
        // check for rollover to zero
        if (animationFrame < 0 || animationFrame >= component.getFrames())
          animationFrame = 0;
        
        // repaint
        repaint();

        // wait on delay if it exists
        try {
          // A delay of zero waits until the next poke rather than not waiting, so frames advance
          // only on notifications.
          wait(getDelay()); 
        } catch(InterruptedException ie) { }
        
        // increment the animation frame
        animationFrame++;
        
        // After the last frame the loop count drops by one and the optional loop delay is waited;
        // the frame wraps to 0 at the top of the loop.
        if (animationFrame >= component.getFrames()) {
          // check for loop counts
          if (loopCounter > 0)
            loopCounter--;

          // check for delay while looping
          if (getLoopDelay() > 0) {
            try {
              wait(getLoopDelay());  
            } catch (InterruptedException ie) {}
          }
        }
      }     
    }
  }  
}
