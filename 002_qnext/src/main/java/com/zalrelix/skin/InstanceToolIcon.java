/*
 * Draws a tool button by hand: the template's base image is a vertical strip of equal frames
 * picked by the current state and stretched over the padded area, with the icon frame and text
 * centred on top. Mouse listeners keep its own hover and press flags, which stateIndex combines
 * with enabled and selected state and with the parents' enabled state. Preferred size measures the
 * icon frame, text and one base frame through InstanceToolBox, then adds padding and clamps to the
 * skin limits. Without a frame no skin is known, and Swing sizes it.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * Skinned tool icon: a button drawn from the frames of the template's base image (normal,
 * rollover, pushed, disabled) with the icon's own frame on top, shifted by the template offsets
 * while pushed, and an optional text beside it.
 */
public class InstanceToolIcon extends JButton implements InstanceQuery
{
    /**
     * Pixels between icon and text, used both when painting and when measuring so the two agree.
     */
    private static final int ICON_TEXT_GAP = 4;

    private Skin skin = null;
    private ComponentToolIcon template = null;
    private FrameToolIcon component = null;
    private Insets padding = null;
    private ComponentBounds componentBounds = new ComponentBounds();
    private Dimension preferredSize = null;
    private Area regionArea = null;
    /**
     * Tracked here rather than read from the button model, and cleared by resetState.
     */
    private boolean mouseOver = false;
    private boolean pressed = false;

    public InstanceToolIcon(SkinFrame frame, ComponentToolIcon template, FrameToolIcon component, Insets padding)
    {
        this.template = template;
        this.component = component;
        this.padding = padding;
        if (frame != null)
            skin = frame.getSkin();

        InstanceToolBox.initInstance(component, template, this);
        setRolloverEnabled(true);
        setFocusable(component.getFocusable());
        // A non-zero VKey replaces the mnemonic set just before.
        setMnemonic(component.getMnemonic());
        if (component.getVKey() != 0)
            setMnemonic(component.getVKey());
        setText(component.getText());
        setIcon(component.getIconImage());
        setInstanceBounds(frame);
        if (frame != null)
            new SkinAdapter(frame, this, component);

        // Each flag change repaints because paintComponent derives the frame from these flags.
        addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                mouseOver = true;
                repaint();
            }

            public void mouseExited(MouseEvent e)
            {
                mouseOver = false;
                repaint();
            }

            public void mousePressed(MouseEvent e)
            {
                pressed = true;
                repaint();
            }

            public void mouseReleased(MouseEvent e)
            {
                pressed = false;
                repaint();
            }
        });
    }

    /**
     * 0 normal, 1 rollover, 2 pushed (also a selected toggle), 3 disabled.
     */
    private int stateIndex()
    {
        // Disabled wins over everything, selection included.
        if (!isEnabled())
            return 3;
        boolean interactive = InstanceToolBox.isInteractive(this);
        // A press only looks pushed while the pointer is still over the icon; a selected toggle
        // looks pushed regardless of mouse or parents.
        if ((pressed && mouseOver && interactive) || isSelected())
            return 2;
        if (mouseOver && interactive)
            return 1;
        return 0;
    }

    protected void paintComponent(Graphics g)
    {
        Skin.validateThread();
        SkinFrame frame = SkinWindow.getSkinFrame(this);
        // Outside a skin window the content pane preprocessing is skipped.
        if (frame != null)
            frame.getSkinContentPane().preprocess(this, g);
        if (component.getAntialias(template))
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        int state = stateIndex();
        // The padding is excluded from both the background and the base image.
        int width = getWidth() - padding.left - padding.right;
        int height = getHeight() - padding.top - padding.bottom;
        if (isOpaque())
        {
            g.setColor(getBackground());
            g.fillRect(padding.left, padding.top, width, height);
        }

        ImageIcon base = template.getBaseImage();
        if ((base != null) && (template.getBaseImageCount() > 0))
        {
            // Example: a 90-pixel strip with 3 frames gives 30-pixel frames, and a state whose
            // image index is 2 reads rows 60 to 90. Negative indexes fall back to the first frame.
            int frameHeight = base.getIconHeight() / template.getBaseImageCount();
            int sy = Math.max(0, template.getImageIndex(state)) * frameHeight;
            g.drawImage(base.getImage(), padding.left, padding.top, padding.left + width, padding.top + height,
                        0, sy, base.getIconWidth(), sy + frameHeight, null);
        }

        // Only the pushed state shifts the content, by the template's two offsets.
        int shiftX = (state == 2) ? template.getOffset(0) : 0;
        int shiftY = (state == 2) ? template.getOffset(1) : 0;
        Dimension content = contentSize(g);
        // Icon and text are centred as one block; a 40-pixel area with 24 pixels of content starts
        // 8 pixels in.
        int x = padding.left + (width - content.width) / 2 + shiftX;

        Icon icon = getIcon();
        if (icon instanceof ImageIcon)
        {
            ImageIcon image = (ImageIcon)icon;
            // A zero or negative frame count is treated as one so the division stays valid.
            int count = Math.max(1, component.getIconImageCount());
            int frameHeight = image.getIconHeight() / count;
            int sy = Math.max(0, component.getIconImageIndex(state)) * frameHeight;
            int y = padding.top + (height - frameHeight) / 2 + shiftY;
            g.drawImage(image.getImage(), x, y, x + image.getIconWidth(), y + frameHeight,
                        0, sy, image.getIconWidth(), sy + frameHeight, null);
            // Text starts right after the icon plus the gap.
            x += image.getIconWidth() + ICON_TEXT_GAP;
        }

        String text = getText();
        if ((text != null) && (text.length() > 0))
        {
            FontMetrics fm = g.getFontMetrics(getFont());
            g.setFont(getFont());
            // Disabled text uses the template's disabled colour rather than the foreground.
            g.setColor(isEnabled() ? getForeground() : template.getAttributes().getDisabledColor());
            // The baseline centres the text's full height vertically in the padded area.
            int y = padding.top + (height - fm.getHeight()) / 2 + fm.getAscent() + shiftY;
            // Pushed text gets the text offsets in addition to the content shift.
            g.drawString(text, x + ((state == 2) ? template.getTextOffset(0) : 0), y + ((state == 2) ? template.getTextOffset(1) : 0));
        }
    }

    /**
     * Size of the icon's single frame and the text side by side, without padding; the gap counts
     * only when both exist.
     */
    private Dimension contentSize(Graphics g)
    {
        Dimension size = new Dimension(0, 0);
        Icon icon = getIcon();
        if (icon != null)
        {
            size.width = icon.getIconWidth();
            size.height = icon.getIconHeight() / Math.max(1, component.getIconImageCount());
        }
        String text = getText();
        if ((text != null) && (text.length() > 0))
        {
            // Without a Graphics the component's own font metrics are used.
            FontMetrics fm = (g != null) ? g.getFontMetrics(getFont()) : getFontMetrics(getFont());
            if (size.width > 0)
                size.width += ICON_TEXT_GAP;
            size.width += fm.stringWidth(text);
            size.height = Math.max(size.height, fm.getHeight());
        }
        return size;
    }

    public Dimension getPreferredSize()
    {
        // Without a skin from the frame, Swing's own measurement is used.
        if (skin == null)
            return super.getPreferredSize();
        return InstanceToolBox.getPreferredSize(skin, this, preferredSize);
    }

    public void setPreferredSize(Dimension size)
    {
        preferredSize = size;
    }

    /**
     * One frame of the base image, or the icon and text if they are larger, plus the padding.
     */
    public Dimension getPreferredSize(Graphics g)
    {
        if (preferredSize != null)
            return preferredSize;
        // Example: an icon 16x48 in 3 frames with text 30 wide and 14 high measures 50x16; a 40x60
        // base of 3 frames leaves 50x20, and 2-pixel padding all round gives 54x24 before
        // clamping.
        Dimension size = contentSize(g);
        ImageIcon base = template.getBaseImage();
        if ((base != null) && (template.getBaseImageCount() > 0))
        {
            size.width = Math.max(size.width, base.getIconWidth());
            size.height = Math.max(size.height, base.getIconHeight() / template.getBaseImageCount());
        }
        size.width += padding.left + padding.right;
        size.height += padding.top + padding.bottom;
        return InstanceToolBox.adjustPreferredSize(this, size);
    }

    public JToolTip createToolTip()
    {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Clearing hover and press keeps a re-enabled icon from showing a stale rollover or pushed
        // frame.
        resetState();
    }

    public void resetState()
    {
        mouseOver = false;
        pressed = false;
        repaint();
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
}
