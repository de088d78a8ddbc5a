/*
 * Builds a scroll bar whose arrows, thumb and track come from the scroll bar template, and hands
 * them to SkinScrollBarUI only when all three buttons resolve. The skinned flag set then decides
 * whether preferred sizes come from the arrow buttons or from the standard Swing UI. Bounds are
 * resolved through InstanceToolBox against the owning frame, and a SkinAdapter is attached only
 * when a frame exists.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Skinned scroll bar: its arrow buttons and thumb are skin buttons and its track a skin image, as
 * the scroll bar template names them. Without those templates it keeps the standard look.
 */
public class InstanceScrollBar extends JScrollBar implements InstanceQuery
{
    private Skin skin = null;
    private ComponentTemplate template = null;
    private FrameScrollBar component = null;
    private ComponentBounds componentBounds = new ComponentBounds();
    private Dimension preferredSize = null;
    private Area regionArea = null;
    /**
     * Kept to measure the preferred size and to reset their hover and press state; the thumb and
     * track live only in the UI.
     */
    private InstanceButton decrButton = null;
    private InstanceButton incrButton = null;
    /**
     * True only after the skin UI was installed; every size method falls back to Swing while
     * false.
     */
    private boolean skinned = false;

    public InstanceScrollBar(Skin skin, SkinFrame frame, ComponentTemplate template, FrameScrollBar component)
    {
        // Orientation is fixed here from the frame component and later read back through
        // getOrientation.
        super(component.getVertical() ? VERTICAL : HORIZONTAL);
        this.skin = skin;
        this.template = template;
        this.component = component;

        InstanceToolBox.initInstance(component, template, this);

        // Any other template type leaves the default Swing UI in place.
        if (template instanceof ComponentScrollBar)
        {
            ComponentScrollBar bar = (ComponentScrollBar)template;
            boolean vertical = component.getVertical();
            decrButton = createButton(vertical ? bar.getUp() : bar.getLeft());
            incrButton = createButton(vertical ? bar.getDown() : bar.getRight());
            InstanceButton thumb = createButton(vertical ? bar.getVerticalThumb() : bar.getHorizontalThumb());
            InstanceImage track = createTrack(vertical ? bar.getVerticalImage() : bar.getHorizontalImage(),
                                              vertical ? bar.getVerticalFrames() : bar.getHorizontalFrames(),
                                              vertical ? bar.getVerticalDelay() : bar.getHorizontalDelay(),
                                              vertical ? bar.getVerticalEdgeClip() : bar.getHorizontalEdgeClip());
            // The track may be null, since createTrack returns null without an image; any missing
            // button keeps the standard look.
            if ((decrButton != null) && (incrButton != null) && (thumb != null))
            {
                setUI(new SkinScrollBarUI(frame, this, incrButton, decrButton, thumb, track));
                skinned = true;
            }
        }
        // A null frame, as when a scroll pane builds its bars, makes this a no-op and skips the
        // adapter.
        setInstanceBounds(frame);
        if (frame != null)
            new SkinAdapter(frame, this, component);
    }

    /**
     * Returns null for an absent name or a non-button template, so the caller can fall back. The
     * button is made unfocusable, so clicking an arrow does not take the focus.
     */
    private InstanceButton createButton(String templateName)
    {
        if (templateName == null)
            return null;
        ComponentTemplate t = skin.findTemplate(templateName);
        if (!(t instanceof ComponentButton))
            return null;
        InstanceButton button = new InstanceButton(skin, (ComponentButton)t, new FrameButton(), new Insets(0, 0, 0, 0));
        button.setFocusable(false);
        return button;
    }

    private InstanceImage createTrack(ImageIcon image, int frames, int delay, int[] edgeClip)
    {
        if (image == null)
            return null;
        FrameImage frameImage = new FrameImage();
        frameImage.setImage(image);
        frameImage.setFrames(frames);
        frameImage.setDelay(delay);
        // Copies each clip value by its index; a null array would throw here, so the template must
        // supply one whenever it gives an image.
        for (int i = 0; i < edgeClip.length; i++)
            frameImage.setEdgeClip(i, edgeClip[i]);
        // The track borrows the Default.Static template for its attributes, or a bare template
        // when the skin lacks it.
        ComponentTemplate t = skin.findTemplate("Default.Static");
        return new InstanceImage(skin, (t != null) ? t : new ComponentTemplate(), frameImage, new Insets(0, 0, 0, 0));
    }

    public Dimension getPreferredSize()
    {
        // A size set through setPreferredSize, such as the thickness a scroll pane imposes, always
        // wins.
        if (preferredSize != null)
            return preferredSize;
        if (!skinned)
            return super.getPreferredSize();
        return getPreferredSize((Graphics)null);
    }

    public void setPreferredSize(Dimension size)
    {
        preferredSize = size;
    }

    /**
     * The arrow buttons' thickness across the bar, and both buttons' length along it.
     */
    public Dimension getPreferredSize(Graphics g)
    {
        // Example: a vertical bar with arrows 15x17 and 16x17 gives 16x34 before the min and max
        // clamp.
        if (!skinned)
            return super.getPreferredSize();
        Dimension decr = decrButton.getPreferredSize();
        Dimension incr = incrButton.getPreferredSize();
        Dimension size;
        if (getOrientation() == VERTICAL)
            size = new Dimension(Math.max(decr.width, incr.width), decr.height + incr.height);
        else
            size = new Dimension(decr.width + incr.width, Math.max(decr.height, incr.height));
        return InstanceToolBox.adjustPreferredSize(this, size);
    }

    public ComponentTemplate getComponentTemplate()
    {
        return template;
    }

    public FrameComponent getFrameComponent()
    {
        return component;
    }

    public void close()
    {
    }

    public JComponent getBaseComponent()
    {
        return this;
    }

    public ComponentBounds getComponentBounds()
    {
        return componentBounds;
    }

    public void setInstanceBounds(SkinFrame frame)
    {
        InstanceToolBox.setInstanceBounds(frame, this);
    }

    public void setExpressionBounds(Rectangle r)
    {
    }

    public void setRegionArea(Area r)
    {
        regionArea = r;
    }

    public boolean contains(int x, int y)
    {
        // With a region area set, hit testing follows that shape instead of the rectangle.
        return (regionArea == null) ? super.contains(x, y) : regionArea.contains(x, y);
    }

    public boolean contains(Point p)
    {
        return contains(p.x, p.y);
    }

    public void resetState()
    {
        if (decrButton != null)
            decrButton.resetState();
        if (incrButton != null)
            incrButton.resetState();
    }
}
