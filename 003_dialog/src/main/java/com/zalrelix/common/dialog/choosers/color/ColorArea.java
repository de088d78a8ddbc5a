/*
 * Base for a color-picking area: a skin image component fills a panel, a background thread renders
 * the picture through createImage, and mouse presses and drags turn pixel positions into x and y
 * fractions. setPosition repaints the old and new indicator regions, stores the fractions and
 * notifies the single change listener. Subclasses supply the image, the indicator drawing and the
 * indicator repaint rectangles. The static helpers convert between HSL and the HSB model that
 * java.awt.Color uses.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.FrameImage;
import com.zalrelix.skin.InstanceImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import qnext.services.api.SkinAPI;

abstract class ColorArea
{
    /**
     * The render thread that is current now; volatile so that render threads see a replacement at
     * once and stop through isOffRenderThread.
     */
    private volatile Thread thread;
    private ChangeListener changeListener;
    /**
     * -1 means no position yet; the indicator is then drawn at a negative pixel, outside the area.
     */
    protected float xFraction = -1f;
    protected float yFraction = -1f;
    private final ImageComponent imageComponent;
    
    /**
     * Shows the rendered icon and forwards its own resize and mouse events to the enclosing area.
     */
    private class ImageComponent extends InstanceImage 
    implements MouseInputListener, ComponentListener 
    {
        public ImageComponent(final SkinAPI SkinAPI)
        {
            super(SkinAPI.getSkin(), SkinAPI.getSkin().findTemplate("Default.Static"), new FrameImage(), new Insets(0, 0, 0, 0));
            addComponentListener(this);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        protected void paintComponent(final Graphics graphics)
        {
            super.paintComponent(graphics);
            // A fraction becomes a pixel over the last index: with width 101 and xFraction 0.5, x
            // is round(0.5 * 100) = 50.
            ColorArea.this.paintIndicator(graphics, Math.round(xFraction * (getWidth() - 1)), 
                Math.round(yFraction * (getHeight() - 1)));
        }

        public void componentResized(final ComponentEvent evt)
        {
            // A new size needs a new picture, so resizing starts a fresh render.
            refreshImage();            
        }

        public void componentHidden(final ComponentEvent evt)
        {
            // Empty
        } 
        
        public void componentMoved(final ComponentEvent evt)
        {
            // Empty
        }
        
        public void componentShown(final ComponentEvent evt)
        {
            // Empty
        }

        @Override
        public void mouseClicked(MouseEvent arg0) 
        {
        	// Empty
        }

        @Override
        public void mouseDragged(MouseEvent event) 
        {
            final Component component = (Component)event.getSource();
            int x = event.getX();
            int y = event.getY();
            // Clamps to 0..width-1 so the fractions stay in 0..1; with width 101, a drag to x 150
            // becomes 100, fraction 1.0.
            if (x<0) 
            {
            	x = 0;
            }
            if (x>=component.getWidth())
            {
            	x= component.getWidth()-1;
            }
            if (y<0)
            {
            	y = 0;
            }
            if (y>=component.getHeight())
            {
            	y = component.getHeight()-1;
            }
            setPosition((float)x / (getWidth() - 1), (float)y / (getHeight() - 1));
        }

        @Override
        public void mouseEntered(MouseEvent arg0) 
        {
        }

        @Override
        public void mouseExited(MouseEvent arg0) 
        {
        }

        @Override
        public void mousePressed(MouseEvent event) 
        {
            // Uses the press point as given, dividing by the last pixel index so the far edge
            // gives 1.
            setPosition((float)event.getX() / (getWidth() - 1), (float)event.getY() / (getHeight() - 1));
        }
        
        @Override
        public void mouseReleased(MouseEvent arg0) 
        {
        }

        @Override
        public void mouseMoved(MouseEvent arg0) 
        {
        }
    }
    
    protected ColorArea(final SkinAPI SkinAPI, final JPanel jpanel)
    {
        // Sizes the image to the panel inside its insets through skin expressions: insets left 3
        // and right 5 give x "3" and width "Parent.Width-3-5".
        imageComponent = new ImageComponent(SkinAPI);
        final Insets insets = jpanel.getInsets();
        final String left = String.valueOf(insets.left);
        final String top = String.valueOf(insets.top);
        final StringBuffer sb = new StringBuffer(24);
        sb.append("Parent.Width-");
        sb.append(left);
        sb.append('-');
        sb.append(String.valueOf(insets.right));
        final StringBuffer sb2 = new StringBuffer(24);
        sb2.append("Parent.Height-");
        sb2.append(top);
        sb2.append('-');
        sb2.append(String.valueOf(insets.bottom));
        final ComponentBounds componentBounds = imageComponent.getComponentBounds();
        componentBounds.setX(left);
        componentBounds.setY(top);
        componentBounds.setWidth(sb.toString());
        componentBounds.setHeight(sb2.toString());
        imageComponent.getFrameComponent().setSkinBounded(true);
        jpanel.add(imageComponent);
    }
    
    protected abstract ImageIcon createImage(final int width, final int height);
    
    protected abstract void paintIndicator(final Graphics graphics, final int xPixel, 
        final int yPixel);
    
    protected abstract void repaintIndicator(final int xPixel, final int yPixel);
    
    protected void refreshImage()
    {
        final int width = imageComponent.getWidth();
        final int height = imageComponent.getHeight();
        // Nothing is rendered while the component has no area.
        if (width <= 0 || height <= 0)
        {
            return;
        }
        // Each new render joins the one before it, so renders never overlap and icons are set in
        // start order; the older one sees it is no longer current and stops early.
        final Thread previousThread = thread;
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (previousThread != null)
                {
                    try
                    {
                        previousThread.join();
                    } 
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                final ImageIcon image = createImage(width, height);
                SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        // A null image means the render was superseded, so the icon shown stays.
                        if (image != null)
                        {
                            imageComponent.setIcon(image);
                        }
                    }
                });
            }
        });
        thread.start();
    }
    
    protected boolean isOffRenderThread()
    {
        // True on any thread but the current render thread, including the event thread.
        return Thread.currentThread() != thread;
    }
    
    public static final int hslToRgb(final float h, final float s, final float l)
    {
        // Turns HSL into HSB: l 0.5, s 1 gives q = 0.5 * 2 = 1 and u = (1 - 0.5) * 2 / 1 = 1, so
        // full saturation and brightness; q 0 (black) avoids dividing by zero.
        final float q = (l <= 0.5f) ? (l * (1.0f + s)) : (l + s - (l * s));
        final float u = q == 0? 0f: ((q - l) * 2.0f / q);
        return Color.HSBtoRGB(h, u, q);
      }

    public static final float[] rgbToHsl(final int red, final int green, 
        final int blue)
    {
        final float[] hsb = Color.RGBtoHSB(red, green, blue, null);
        // For non-gray colors, replaces HSB brightness and saturation with HSL lightness and
        // saturation; pure red gives hsb [0, 1, 1], min 0, lightness 0.5, saturation 1 / 1 = 1.
        if (hsb[1] != 0f)
        {
            final float min = (float)Math.min(red, Math.min(green, blue)) / 255f;
            final float add = hsb[2] + min;
            final float minus = hsb[2] - min;
            hsb[2] = add / 2f;
            hsb[1] = (hsb[2] <= 0.5) ? minus / add: minus / (2f - add);
        }
        return hsb;
    }
    
    protected void fireStateChanged()
    { 
        if (changeListener != null)
        {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }
    
    public void setChangeListener(final ChangeListener listener)
    {
        changeListener = listener;
    }
    
    public ChangeListener getChangeListener()
    {
        return changeListener;
    }
        
    protected void setPosition(final float newXFraction, 
        final float newYFraction)
    {
        // Equal positions do nothing, so repeated drags to one pixel fire no events; the old
        // region is repainted before the fields change, while its pixels can still be found.
        if (!isAtPosition(newXFraction, newYFraction))
        {
            final int maxXPixel = imageComponent.getWidth() - 1;
            final int maxYPixel = imageComponent.getHeight() - 1;
            repaintIndicator(Math.round(xFraction * maxXPixel), 
                Math.round(yFraction * maxYPixel));
            repaintIndicator(Math.round(newXFraction * maxXPixel), 
                Math.round(newYFraction * maxYPixel));
            xFraction = newXFraction;
            yFraction = newYFraction;
            fireStateChanged();
        }        
    }
    
    protected boolean isAtPosition(final float xFraction, final float yFraction)
    {
        // Overridable so a subclass can compare only the axis it uses.
        return xFraction == this.xFraction && yFraction == this.yFraction;
    }
    
    protected void repaintRegion(final int x, final int y, final int width, 
        final int height)
    {
        imageComponent.repaint(x, y, width, height);
    }
        
    protected int getAreaWidth()
    {
        return imageComponent.getWidth();
    }
    
    protected int getAreaHeight()
    {
        return imageComponent.getHeight();
    }
}
