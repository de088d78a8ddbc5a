/*
 * A JList bound to a FrameList and its ComponentList template. Selection colours come from the
 * template, and cells are drawn by an inner renderer that follows the list's opacity. Hit testing
 * can be narrowed to a region area, and locationToIndex reports no cell for points outside every
 * cell. The preferred size comes from Swing, from the skin, or, in getPreferredSize(Graphics),
 * from an estimate of a single line.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.JViewport;

public class InstanceList extends JList implements InstanceQuery {

    private ComponentList template = null;
    private FrameList component = null;
    private Insets insets = null;
    private Skin skin = null;
    private Dimension preferredSize = null;
    private Area regionArea = null;
    private ComponentBounds componentBounds = new ComponentBounds();


    public InstanceList(SkinFrame frame, ComponentList template, FrameList component, Insets insets) {
        super();

        this.template = template;
        this.component = component;
        this.insets = insets;
        if (frame != null) {
            skin = frame.getSkin();
        }

        InstanceToolBox.initializeComponent(component, template, this);
        // Selected cells take their colours from the template, not from the look and feel.
        setSelectionBackground(template.getSelectBackground());
        setSelectionForeground(template.getSelectForeground());
        setCellRenderer(new InstanceListRenderer());

        setInstanceBounds(frame);
        if (frame != null) {
            new SkinAdapter(frame, this, component);
        }
    }

    public InstanceList(Skin skin, ComponentList template, FrameList component, Insets insets) {
        this((SkinFrame)null, template, component, insets);
        // skin is set only after the delegated constructor returns, so it is null while that
        // constructor runs.
        this.skin = skin;
    }

    public String getToolTipText(MouseEvent e) {
        String text = super.getToolTipText(e);
        // A tooltip equal to the list's own tooltip text is replaced by null, so a tooltip shows
        // only when the text for that point differs.
        if ((text != null) && text.equals(getToolTipText())) {
            text = null;
        }
        return text;
    }

    public ComponentBounds getComponentBounds() {
        return componentBounds;
    }

    public JToolTip createToolTip() {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    public void setRegionArea(Area regionArea) {
        this.regionArea = regionArea;
    }

    public boolean contains(int x, int y) {
        if (regionArea == null) {
            return super.contains(x, y);
        } else {
            return regionArea.contains(x, y);
        }
    }

    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    public void resetState() {
    }

    public void setInstanceBounds(SkinFrame frame) {
        InstanceToolBox.applyInstanceBounds(frame, this);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        if (skin == null) {
            return super.getPreferredSize();
        } else {
            return InstanceToolBox.getSkinPreferredSize(skin, this, preferredSize);
        }
    }

    public void setPreferredSize(Dimension value) {
        preferredSize = value;
    }

    public void setExpressionBounds(Rectangle expressionBounds) {
    }

    public int locationToIndex(Point p) {
        int index = super.locationToIndex(p);
        // JList reports the nearest cell even for points past the last row. Here such points give
        // -1, for example a click in the empty space below the items.
        if ((index >= 0) && !super.getCellBounds(index, index).contains(p)) {
            index= -1;
        }
        return index;
    }

    public Dimension getPreferredSize(Graphics g) {
        // Inside a scroll pane the list is measured by Swing from its contents.
        if (getParent() instanceof JViewport) {
            return super.getPreferredSize();
        }

        if (preferredSize != null) {
            return preferredSize;
        }
        // The estimate uses a fixed width of 90 and one line of height. For example, a line height
        // of 16 with insets 2 and 2 and margins 3 and 3 gives a height of 26.
        Dimension size = new Dimension(90, 0);
        // This local variable holds the template margins and hides the field, so the component
        // insets are read as this.insets.
        Insets insets = template.getAttributes().getMargins();
        Font font = component.getFont() != null ? component.getFont() : template.getAttributes().getFont();
        size.height = this.getFontMetrics(font).getHeight() + this.insets.top + this.insets.bottom +
                insets.top + insets.bottom;
        return InstanceToolBox.adjustPreferredSize(this, size);
    }

    public void close() {
    }

    public JComponent getBaseComponent() {
        return this;
    }

    public ComponentTemplate getComponentTemplate() {
        return template;
    }

    public FrameComponent getFrameComponent() {
        return component;
    }

    protected void paintComponent(Graphics g) {

        // Painting checks the thread first, then uses the normal JList painting.
        Skin.validateThread();

        super.paintComponent(g);
    }

    private class InstanceListRenderer extends DefaultListCellRenderer {

        protected InstanceListRenderer() {
            super();
            // Antialiasing is decided once, when the renderer is created.
            if (component.getAntialias(template)) {
                Skin.setAntialias(this);
            }
        }

        /**
         * Override behavior to suppress painting of background if the value
         * wasn't selected and the list is not an opaque component.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Unselected cells copy the list's opacity, so a transparent list shows through.
            // Selected cells are always filled so the selection colour shows.
            if (!isSelected) {
                renderer.setOpaque(list.isOpaque());
            } else
            {
                renderer.setOpaque(true);
            }
            return renderer;
        }
    }
}
