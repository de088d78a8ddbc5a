/*
 * Swing menu whose look comes from a skin template. The constructor copies the frame component's
 * text, icon and mnemonic, lets the component realize itself on this menu, and keeps two borders
 * that setSelected swaps between. Sizing caches eleven column widths per menu, which setText
 * clears. When the popup hands over its widest columns through setSizes, those replace the menu's
 * own widths. A size fixed through setPreferredSize overrides all measuring, and hit-testing
 * follows a region shape when one is set.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JToolTip;
import javax.swing.border.Border;

/**
 * Skinned menu (a menu bar entry or a sub menu) built from a menu item template. In a popup it
 * measures its columns like the menu items beside it, so their texts, icons and arrows line up.
 */
public class InstanceMenu extends JMenu implements InstanceQuery
{
    private Skin skin = null;
    private ComponentMenuItem template = null;
    private FrameMenuItem component = null;
    private Insets insets = null;
    private ComponentBounds componentBounds = new ComponentBounds();
    private Dimension preferredSize = null;
    private Area regionArea = null;
    private Border normalBorder = null;
    private Border armedBorder = null;
    /**
     * Column widths as InstanceMenuItem measures them (0 text, 1 icon, 4 arrow, 5 icon gap, 9 and
     * 10 outer gaps); runSizes are the widest of the popup.
     */
    private Dimension[] sizes = null;
    private Dimension[] runSizes = null;

    public InstanceMenu(Skin skin, ComponentMenuItem template, FrameMenuItem component, Insets insets)
    {
        this.skin = skin;
        this.template = template;
        this.component = component;
        this.insets = insets;

        InstanceToolBox.applyTemplate(component, template, this);
        setText(component.getText());
        setIcon(component.getIconImage());
        setFocusable(false);
        setMnemonic(component.getMnemonic());
        // A defined virtual key replaces the mnemonic set just before.
        if (component.getVKey() != KeyEvent.VK_UNDEFINED)
            setMnemonic(component.getVKey());

        component.realizeComponent(skin, this, template);
        // This is read after realizeComponent, so the normal border is whatever the realized menu
        // ended up with, and deselecting restores exactly that border.
        normalBorder = getBorder();
        armedBorder = new SkinBorder(skin.findBorder(template.getSelectionBorder()));
        skin.skinMenu.initializePopup(getPopupMenu());
    }

    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        setBorder(selected ? armedBorder : normalBorder);
        // Selection also switches the text colour between the template's selection foreground and
        // its normal foreground.
        setForeground(selected ? template.getSelectForeground() : template.getAttributes().getForeground());
    }

    public void setText(String text)
    {
        super.setText(text);
        // Clearing the cache makes the next measurement pick up the new text.
        sizes = null;
    }

    protected Dimension[] computeSizes(Graphics g)
    {
        // The first call fixes the cached widths. A null Graphics at that point leaves the text
        // column at 0 until setText clears the cache.
        if (sizes != null)
            return sizes;
        // Columns 2, 3, 6, 7 and 8 stay 0 here; only the popup's shared sizes can fill them.
        sizes = new Dimension[11];
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = new Dimension(0, 0);
        if ((getText() != null) && (g != null))
        {
            Rectangle2D bounds = getFontMetrics(getFont()).getStringBounds(getText(), g);
            sizes[0].setSize((int)bounds.getWidth(), (int)bounds.getHeight());
        }
        if (getIcon() != null)
        {
            sizes[1].setSize(getIcon().getIconWidth(), getIcon().getIconHeight());
            sizes[5].setSize(template.getTextGap(), 0);
        }
        if (template.getSubImage() != null)
            sizes[4].setSize(template.getArrowGap() + template.getSubImage().getIconWidth(), 0);
        sizes[9].setSize(template.getLeftGap(), 0);
        sizes[10].setSize(template.getRightGap(), 0);
        return sizes;
    }

    protected void setSizes(Dimension[] sizes)
    {
        runSizes = sizes;
    }

    public Dimension getPreferredSize()
    {
        if (preferredSize != null)
            return preferredSize;
        // a menu bar entry takes its own width; only a sub menu lines up with its popup's columns
        if (!(getParent() instanceof javax.swing.JPopupMenu) || (skin == null))
            return super.getPreferredSize();
        return InstanceToolBox.computePreferredSize(skin, this, null);
    }

    public void setPreferredSize(Dimension size)
    {
        preferredSize = size;
    }

    public Dimension getPreferredSize(Graphics g)
    {
        if (preferredSize != null)
            return preferredSize;
        computeSizes(g);
        Dimension[] columns = (runSizes != null) ? runSizes : sizes;
        Insets margins = template.getAttributes().getMargins();
        Insets selection = template.getSelectionMargins();
        Dimension size = new Dimension();
        // Width adds the outer insets, template margins and selection margins to columns 9, 1, 5,
        // 0, 7, 3, 8, 4 and 10; columns 2 and 6 never count.
        size.width = insets.left + insets.right + margins.left + margins.right + selection.left + selection.right
                     + columns[9].width + columns[1].width + columns[5].width + columns[0].width
                     + columns[7].width + columns[3].width + columns[8].width + columns[4].width + columns[10].width;
        // The base image's height is split evenly among its frames, so 60 pixels over 3 frames
        // gives 20. Math.max(1, ...) guards against a count of zero.
        int height = (template.getBaseImage() != null) ? template.getBaseImage().getIconHeight() / Math.max(1, template.getBaseImageCount()) : 0;
        // Height uses this menu's own text and icon sizes, not the popup's shared columns.
        height = Math.max(height, Math.max(sizes[0].height, sizes[1].height));
        size.height = insets.top + insets.bottom + margins.top + margins.bottom + selection.top + selection.bottom + height;
        return InstanceToolBox.adjustPreferredSize(this, size);
    }

    public JToolTip createToolTip()
    {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    public void resetState()
    {
        // Deselecting also restores the normal border and foreground.
        setSelected(false);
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
        // menus are placed by their menu bar or popup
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
        // With a region set, points outside its shape miss the menu even inside its rectangle;
        // contains(Point) delegates here so both forms agree.
        return (regionArea == null) ? super.contains(x, y) : regionArea.contains(x, y);
    }

    public boolean contains(Point p)
    {
        return contains(p.x, p.y);
    }
}
