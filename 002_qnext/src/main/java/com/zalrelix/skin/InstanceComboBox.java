package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

/** A skinned combo box instance. */
public class InstanceComboBox
    extends JComboBox
    implements InstanceQuery {

    private ComponentComboBox componentBox = null; // the original component template
    private FrameComboBox component = null; // the current component settings
    private Skin skin = null; // the visual content

    private Dimension preferredSize = null; // the preferred size ( if overridden)

    private Area regionArea = null; // the region to fetch mouse clicks from (if overridden)

    private ComponentBounds componentBounds = new ComponentBounds(); // the bounds of various parts

    private boolean hovered = false;
    private boolean popupVisible = false;

    /** Create a new default instance. */
    public InstanceComboBox(
        Skin skin,
        SkinFrame skinFrame,
        ComponentComboBox componentBox,
        FrameComboBox component,
        Insets insets) {
        // initialize data
        this.componentBox = componentBox;
        this.component = component;
        this.skin = skin;

        // set combo box ui and renderer
        setUI(new SkinComboBoxUI(skin, componentBox));
        setRenderer(new ComboCellRenderer());
        InstanceToolBox.initInstance(component, componentBox, this);
        setInstanceBounds(skinFrame);
        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
        // Editable boxes skip skinned painting in paintComponent and let the editor draw.
        setEditable(component.getEditable());
        addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            // Popup visibility selects the pressed image; the repaint shows the change at once.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                popupVisible = false;
                repaint();
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupVisible = true;
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                hovered = true;
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                hovered = false;
                repaint();
            }
        });
    }

    /** Create a new instance. */
    public InstanceComboBox(
        SkinFrame skinFrame,
        ComponentComboBox componentBox,
        FrameComboBox component,
        Insets insets) {

        // This form requires a frame; a null skinFrame fails here, unlike the constructor that
        // takes a skin.
        this(skinFrame.getSkin(), skinFrame, componentBox, component, insets);
    }

    /** Create a new instance. */
    public InstanceComboBox(
        Skin skin,
        ComponentComboBox componentBox,
        FrameComboBox component,
        Insets insets) {

        this(skin, (SkinFrame)null, componentBox, component, insets);
    }

    /** Return the offset and size of various parts of the component. */
    public ComponentBounds getComponentBounds() {
        return componentBounds;
    }

    public JToolTip createToolTip() {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    /** Set the region to track mouse clicks from. */
    public void setRegionArea(Area regionArea) {
        this.regionArea = regionArea;
    }

    /** Return true if the given coordinates are within the component. */
    public boolean contains(int mx, int my) {
        if (regionArea == null)
            return super.contains(mx, my);
        return regionArea.contains(mx, my);
    }

    /** Return true if the given coordinates are within the component. */
    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    /** Get the selected item if it is a frame item, otherwise return default value. */
    public int getFrameItemSelected(int nDefault) {
        if (getSelectedItem() instanceof FrameItem)
            return ((FrameItem) getSelectedItem()).getValue();
        return nDefault;
    }

    /** Select the frame item with the given value; return true if one was found. */
    public boolean setFrameItemSelected(int value) {
        // Only FrameItem entries are compared; the first item with a matching value is selected
        // and other item types are skipped.
        for (int index = 0; index < getItemCount(); index++) {
            Object item = getItemAt(index);
            if (item instanceof FrameItem) {
                if (((FrameItem) item).getValue() == value) {
                    setSelectedItem(item);
                    return true;
                }
            }
        }
        return false;
    }

    /** Select the frame item with the given label (ignoring case); return true if one was found. */
    public boolean setFrameItemSelected(String value) {
        for (int index = 0; index < getItemCount(); index++) {
            Object item = getItemAt(index);
            if (item instanceof FrameItem) {
                // A FrameItem with a null label fails here; matching ignores case and stops at the
                // first hit.
                if (((FrameItem) item).getLabel().equalsIgnoreCase(value)) {
                    setSelectedItem(item);
                    return true;
                }
            }
        }
        return false;
    }

    /** Reset the state of the combo box. */
    public void resetState() {
        popupVisible = false;
        hovered = false;
    }

    /** Override the method to reset combobox state. */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Enabling or disabling clears hover and popup flags so a stale pressed or hovered image
        // is not drawn.
        resetState();
    }

    /** Set the bounds of the text label in the absolute coordinate system. */
    public void setInstanceBounds(SkinFrame skinFrame) {
        InstanceToolBox.setInstanceBounds(skinFrame, this);
    }

    /** Return the preferred size of this component. */
    public Dimension getPreferredSize() {
        if (skin==null)
            return super.getPreferredSize();

        return InstanceToolBox.getPreferredSize(skin,this,preferredSize);
    }

    /** Override the preferred size */
    public void setPreferredSize(Dimension preferredSize) {
        this.preferredSize = preferredSize;
    }

    /** Get the preferred size. */
    public Dimension getPreferredSize(Graphics g) {

        // return preferred size if it has been overridden
        if (preferredSize != null)
            return preferredSize;

        // build the initial preferred size
        Dimension dimension = new Dimension(90, 0);

        // get the component attribute margins
        Insets margins = componentBox.getAttributes().getMargins();

        // the taller of the text line and one image section
        dimension.height =
            Math.max(
                getFontMetrics(
                    (component.getFont() == null)
                        ? componentBox.getAttributes().getFont()
                        : component.getFont()).getHeight()
                    + componentBox.getMargins().top
                    + componentBox.getMargins().bottom,
                componentBox.getBaseImage().getIconHeight()
                    / componentBox.getBaseImageCount());

        // accumulate the margins
        dimension.height += margins.top + margins.bottom;

        return InstanceToolBox.adjustPreferredSize(this,dimension);
    }

    /** Set the bounds of the text label for a parameter. */
    public void setExpressionBounds(Rectangle parameterBounds) {
    }

    public void close() {
    }

    /** Get the baseComponent. */
    public JComponent getBaseComponent() {
        return this;
    }

    /** Return the component template originally assigned to the instance. */
    public ComponentTemplate getComponentTemplate() {
        return componentBox;
    }

    /** Return the component defining the current component's state. */
    public FrameComponent getFrameComponent() {
        return component;
    }

    /** Paint the combo box from the skin images; editable combo boxes are not painted here. */
    protected void paintComponent(Graphics g) {

        // check to see if we should be in main thread
        Skin.validateThread();

        // avoid painting artifacts if combo box is in edit mode
        if (isEditable)
            return;

        // set for anti aliasing if allowed
        if (component.getAntialias(componentBox))
            ((Graphics2D) g).setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // query parents for hovered/armed attributes
        boolean displayArmed = InstanceToolBox.isArmed(this);
        boolean displayHovered = hovered && displayArmed;
        boolean displayPressed = popupVisible && displayArmed;

        // notify the frame and any animations to repaint
        SkinFrame skinFrame = SkinWindow.getSkinFrame(this);
        if (skinFrame != null) {
            skinFrame.getSkinContentPane().notifyPaint(this, g);
        }
        // find the best image to use based on the hovered/pressed state
        int imageIndex = 0;
        // Later checks take priority: disabled beats pressed, pressed beats hovered, hovered beats
        // normal.
        if (displayHovered)
            imageIndex = 1;
        if (displayPressed)
            imageIndex = 2;
        if (!isEnabled())
            imageIndex = 3;

        // get the image section for the image state
        imageIndex = componentBox.getImageIndex(imageIndex);

        // buffer for source and destination rectangle
        int srcX1 = 0;
        int srcY1 = 0;
        int srcX2 = 0;
        int srcY2 = 0;
        int dstX1 = 0;
        int dstY1 = 0;
        int dstX2 = 0;
        int dstY2 = 0;

        // local reference for the graphic content
        ImageIcon baseImage = componentBox.getBaseImage();

        // get the height of the drawn and source image height from the section height
        int height = baseImage.getIconHeight() / componentBox.getBaseImageCount();

        // compute the source image piece to use
        srcY1 = height * imageIndex;
        srcY2 = srcY1 + height;
        // draw the left end as specified
        srcX1 = 0;
        // The first edge clip entry is the width of the left end, copied unscaled from the image.
        dstX2 = componentBox.getEdgeClip()[0];
        srcX2 = srcX1 + dstX2;

        Rectangle editorBounds =
            getEditor().getEditorComponent().getBounds();

        // A stretched button is drawn to the editor's height; otherwise one image section height
        // is kept.
        if (componentBox.getButtonStretched())
            dstY2 = editorBounds.height;
        else
            dstY2 = height;

        g.drawImage(
            baseImage.getImage(),
            dstX1, // destination x1
            dstY1, // destination y1
            dstX2, // destination x2
            dstY2, // destination y1
            srcX1, // source x1
            srcY1, // source y1
            srcX2, // source x2
            srcY2, // source y2
            null); // image observer

        // draw the right end as specified
        dstX1 = componentBox.getEdgeClip()[0];
        // The rest of the image from the clip point is stretched to fill up to the editor's right
        // edge, so the right end ends at editorBounds.width.
        dstX2 = dstX1 + editorBounds.width - dstX1;
        srcX1 = componentBox.getEdgeClip()[0];
        srcX2 = srcX1 + baseImage.getIconWidth() - componentBox.getEdgeClip()[0];

        if (componentBox.getButtonStretched())
            dstY2 = editorBounds.height;
        else
            dstY2 = height;

        g.drawImage(
            baseImage.getImage(),
            dstX1, // destination x1
            dstY1, // destination y1
            dstX2, // destination x2
            dstY2, // destination y1
            srcX1, // source x1
            srcY1, // source y1
            srcX2, // source x2
            srcY2, // source y2
            null); // image observer

        // draw the focus area
        if (hasFocus() && isEnabled()) {
            g.setColor(skin.getFocusColor());
            // The focus rectangle is inset by 2 on the sides and top and by 4 at the bottom.
            g.drawRect(
                editorBounds.x + 2,
                editorBounds.y + 2,
                editorBounds.width - 2 * 2,
                editorBounds.height - 2 - 4);
            // -4 for bottom
        }
        // get the section of the text to paint
        String text = "";
        if (getSelectedItem() != null) {
            // File filters show their description rather than their toString form.
            if (getSelectedItem() instanceof FileFilter) {
                text = ((FileFilter) getSelectedItem()).getDescription();
            } else
                text = getSelectedItem().toString();
        }
        // ignore null object and set to a blank string
        if (text == null)
            text = "";

        // set the proper text color
        if (isEnabled())
            g.setColor(getForeground());
        else
            g.setColor(componentBox.getAttributes().getDisabledColor());

        // draw the text of the selected item
        if (text != null) {
            FontMetrics fm = getFontMetrics(getFont());
            Shape saveClip = g.getClip();
            // The clip confines the text to the editor area so long items do not overrun the
            // button; the old clip is restored after drawing.
            g.setClip(editorBounds.x, editorBounds.y, editorBounds.width, editorBounds.height);
            // The baseline is 3 pixels below the editor top plus the ascent part of the line
            // height, and the text starts 5 pixels in.
            g.drawString(
                text,
                editorBounds.x +5,
                editorBounds.y+3+fm.getHeight() - fm.getDescent() - 1
                    );
            g.setClip(saveClip);
        }
    }

    /** This class overrides ListCellRenderer to style the items with the combo box style. */
    private class ComboCellRenderer extends JLabel implements ListCellRenderer {

        /** Create a new cell renderer. */
        public ComboCellRenderer() {
            setOpaque(true);
            setFont(componentBox.getAttributes().getFont());
            if (component.getAntialias(componentBox))
                Skin.setAntialias(this);
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

            Insets margins = componentBox.getDropMargins();
            // An empty item is shown as a single space so the cell keeps a full row height. A null
            // value fails here.
            setText(value.toString().length() == 0 ? " " : value.toString());

            setBackground(
                isSelected
                    ? componentBox.getSelectBackground()
                    : componentBox.getAttributes().getBackground());

            setForeground(
                isSelected
                    ? componentBox.getSelectForeground()
                    : componentBox.getAttributes().getForeground());

            setBorder(
                BorderFactory.createEmptyBorder(
                    margins.top,
                    margins.left,
                    margins.bottom,
                    margins.right));

            return this;
        }
    }
}
