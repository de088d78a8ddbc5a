/*
 * Builds a scroll pane whose bars are InstanceScrollBars made from the scroll bar templates its
 * template names, with an optional fixed bar thickness and display policies mapped to Swing
 * constants. The bars are created without a frame, so the pane's layout alone places them. An
 * unknown or wrong template name fails construction with a SkinException, while a missing name
 * keeps Swing's default bar. Preferred size is either the value set or Swing's own, clamped to the
 * skin limits.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;

/**
 * Skinned scroll pane: its scroll bars come from the scroll bar templates its template names,
 * with the template's display policies and bar sizes.
 */
public class InstanceScrollPane extends JScrollPane implements InstanceQuery
{
    private Skin skin = null;
    private ComponentScrollPane template = null;
    private FrameScrollPane component = null;
    private Insets insets = null;
    private ComponentBounds componentBounds = new ComponentBounds();
    private Dimension preferredSize = null;
    private Area regionArea = null;

    public InstanceScrollPane(Skin skin, SkinFrame frame, ComponentScrollPane template, FrameScrollPane component, Insets insets)
        throws SkinException
    {
        super();
        this.skin = skin;
        this.template = template;
        this.component = component;
        this.insets = insets;

        InstanceToolBox.initInstance(component, template, this);
        // The viewport copies the pane's opacity, just set from the frame component or template,
        // so a see-through pane shows what lies behind it.
        getViewport().setOpaque(isOpaque());

        InstanceScrollBar vertical = createBar(frame, template.getVertical(), true);
        if (vertical != null)
        {
            // A positive width overrides only the thickness; the length is the bar's own preferred
            // height, read before the override is stored. Zero or less keeps the skin's size.
            if (template.getVerticalWidth() > 0)
                vertical.setPreferredSize(new Dimension(template.getVerticalWidth(), vertical.getPreferredSize().height));
            setVerticalScrollBar(vertical);
        }
        InstanceScrollBar horizontal = createBar(frame, template.getHorizontal(), false);
        if (horizontal != null)
        {
            // Same rule as for the vertical bar: only the height is forced.
            if (template.getHorizontalHeight() > 0)
                horizontal.setPreferredSize(new Dimension(horizontal.getPreferredSize().width, template.getHorizontalHeight()));
            setHorizontalScrollBar(horizontal);
        }
        setVerticalScrollBarPolicy(policy(template.getVerticalPolicy(), true));
        setHorizontalScrollBarPolicy(policy(template.getHorizontalPolicy(), false));

        setInstanceBounds(frame);
        if (frame != null)
            new SkinAdapter(frame, this, component);
    }

    /**
     * A null name returns null, keeping Swing's default bar; a name that resolves to nothing or to
     * a non-scrollbar template throws.
     */
    private InstanceScrollBar createBar(SkinFrame frame, String templateName, boolean vertical) throws SkinException
    {
        if (templateName == null)
            return null;
        ComponentTemplate t = skin.findTemplate(templateName);
        if (t == null)
            throw new SkinException("Unknown scrollbar template ID: " + templateName);
        if (!(t instanceof ComponentScrollBar))
            throw new SkinException("ComponentScrollBar expected: found " + t.getClass());
        FrameScrollBar bar = new FrameScrollBar();
        // The orientation comes from the side the bar serves, not from the template.
        bar.setVertical(vertical);
        // the scroll pane lays its bars out itself
        return new InstanceScrollBar(skin, null, t, bar);
    }

    /**
     * Maps a skin policy to the Swing constant for the given side; any value other than ALWAYS or
     * NEVER, including unset ones, becomes as-needed.
     */
    private static int policy(int skinPolicy, boolean vertical)
    {
        switch (skinPolicy)
        {
            case ComponentScrollPane.ALWAYS:
                return vertical ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;
            case ComponentScrollPane.NEVER:
                return vertical ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
            default:
                return vertical ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        }
    }

    /**
     * A table's header stands in the column header from the start, as the table puts it there once
     * shown: a frame's code can reach it through the header's parent as soon as the frame is
     * realized (the sound chooser takes it away there).
     */
    public void setViewportView(Component view)
    {
        super.setViewportView(view);
        // Only a JTable view gets this; other views leave the column header untouched.
        if (view instanceof JTable)
            setColumnHeaderView(((JTable)view).getTableHeader());
    }

    public JToolTip createToolTip()
    {
        // Tool tips take the skin's tool tip colours and border, switching to the disabled ones
        // while the pane is disabled.
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    public Dimension getPreferredSize()
    {
        if (preferredSize != null)
            return preferredSize;
        // Without a set size, Swing's measured size is clamped to the frame component's or
        // template's minimum and maximum.
        return InstanceToolBox.adjustPreferredSize(this, super.getPreferredSize());
    }

    public void setPreferredSize(Dimension size)
    {
        preferredSize = size;
    }

    public Dimension getPreferredSize(Graphics g)
    {
        // Measuring with a Graphics adds nothing here; both paths give the same size.
        return getPreferredSize();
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
        // A set region area replaces the rectangle for hit testing.
        return (regionArea == null) ? super.contains(x, y) : regionArea.contains(x, y);
    }

    public boolean contains(Point p)
    {
        return contains(p.x, p.y);
    }

    public void resetState()
    {
    }
}
