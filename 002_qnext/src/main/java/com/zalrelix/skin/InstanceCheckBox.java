package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToolTip;

/** A skinned check box instance. */
public class InstanceCheckBox extends JCheckBox implements InstanceQuery {

    private final static int imageGap = 4; // the space between image label and check image

    private ComponentCheckBox componentBox = null; // the original component template
    private FrameCheckBox component = null; // the current component settings

    private Insets insets = null; // the margins for rendered content offset
    private Skin skin = null; // the visual content

    private Dimension preferredSize = null; // the preferred size of the check box (if overridden)

    private boolean hovered = false; // true if hovered over

    private Area regionArea = null; // the region to fetch mouse clicks from (if overridden)

    private ComponentBounds componentBounds = new ComponentBounds(); // the bounds of various parts

    private SkinFrame skinFrame = null; // the associated skin frame
    private StyleLabel styleLabel = new StyleLabel(); // the rendered text label

    private String mnemonicText = ""; // the text with the mnemonic char underlined
    private String underlinedText = ""; // the text completely underlined

    /** Create a new check box instance. */
    public InstanceCheckBox(
        SkinFrame skinFrame,
        ComponentCheckBox componentBox,
        FrameCheckBox component,
        Insets insets) {

        // save params
        this.skinFrame = skinFrame;
        this.componentBox = componentBox;
        this.component = component;
        this.insets = insets;

        // save skin
        if (skinFrame != null)
            skin = skinFrame.getSkin();

        // Shared setup runs before the mnemonic and text calls below; setMnemonic and setText read
        // component state and the style label, so this order keeps the first text processing
        // consistent.
        InstanceToolBox.initInstance(component, componentBox, this);
        // The character mnemonic is applied first; a nonzero virtual key from the component
        // replaces it, so a VKey of 0 means "use the character".
        setMnemonic(component.getMnemonic());
        if (component.getVKey() != 0)
            setMnemonic(component.getVKey());

        // Called after the mnemonic is set so the mnemonic character is located in the text and
        // underlined in the processed label text.
        setText(component.getText());
        setRolloverEnabled(true);
        setInstanceBounds(skinFrame);
        if (skinFrame != null) {
            new SkinAdapter(skinFrame, this, component);
        }
        // Hover state only drives the underlined label in paintLabel; each change repaints so the
        // underline appears and disappears at once.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
                repaint();
            }
        });
    }

    /** Create a new check box instance that uses the given skin. */
    public InstanceCheckBox(
        Skin skin,
        ComponentCheckBox componentBox,
        FrameCheckBox component,
        Insets insets) {

        // The delegated constructor sees a null frame, so it leaves skin unset and adds no
        // SkinAdapter; the given skin is stored only afterwards.
        this((SkinFrame)null, componentBox, component, insets);
        this.skin = skin;
    }

    /** Override setText() to set underlined mnemonic char. */
    public void setText(String text) {
        String mnemonicText = text;

        // check the character to underline
        int mnemonicIndex = getMnemonic();
        // The mnemonic is matched against the upper-cased text, so only the first occurrence of
        // that letter in either case is underlined, e.g. mnemonic 'F' in "File" gives
        // "[u]F[/u]ile". A null text fails here.
        mnemonicIndex = text.toUpperCase().indexOf(mnemonicIndex);

        // underline specific character
        if (mnemonicIndex >= 0) {
            // The matched character is wrapped in style tags that the StyleLabel turns into an
            // underline; text without the character stays unchanged.
            mnemonicText =
                text.substring(0, mnemonicIndex) +
                "[u]" +
                text.substring(mnemonicIndex, mnemonicIndex + 1) +
                "[/u]" +
                text.substring(mnemonicIndex + 1);

        }
        // save underlined text
        StringBuffer buf = new StringBuffer();
        // The whole-text underline form is prepared once here so painting a hovered state only
        // swaps processed text instead of reparsing tags.
        buf.append("[u]").append(text).append("[/u]");
        styleLabel.setText(buf.toString());
        // The shared styleLabel is reused for both conversions, so its text ends as the mnemonic
        // version, which paintLabel also restores after each paint.
        underlinedText = styleLabel.getProcessedText();

        // save mnemonic text
        styleLabel.setText(mnemonicText);
        this.mnemonicText = styleLabel.getProcessedText();

        super.setText(text);
    }

    /** Override setMnemonic to underline mnemonic char. */
    public void setMnemonic(int mnemonic) {
        // The text is reprocessed before the new mnemonic is stored, so the underline reflects the
        // previous mnemonic; this relies on the superclass setMnemonic updating the text through
        // setText again.
        setText(getText());
        super.setMnemonic(mnemonic);
    }

    /** Override setMnemonic to underline mnemonic char. */
    public void setMnemonic(char mnemonic) {
        setText(getText());
        super.setMnemonic(mnemonic);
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
        // When a region is set it alone decides hit tests, so points inside the bounds but outside
        // the region are ignored by the mouse.
        return regionArea.contains(mx, my);
    }

    /** Return true if the given coordinates are within the component. */
    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    /** Reset the state of the button. */
    public void resetState() {
        hovered = false;
    }

    /** Override the method to reset the button state. */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Enabling or disabling clears the hover flag so a stale underline is not kept after the
        // state change.
        resetState();
    }

    /** Set the bounds of the text label in the absolute coordinate system. */
    public void setInstanceBounds(SkinFrame skinFrame) {
        InstanceToolBox.setInstanceBounds(skinFrame, this);
    }

    /** Set the bounds of the text label for a parameter. */
    public void setExpressionBounds(Rectangle bounds) {
    }

    /** Return the preferred size of this component. */
    public Dimension getPreferredSize() {
        if (skin==null)
            return super.getPreferredSize();

        // Without a skin the plain Swing size is used; otherwise the toolbox decides, honoring an
        // overridden size if one was set.
        return InstanceToolBox.getPreferredSize(skin,this,preferredSize);
    }

    /** Override the preferred size */
    public void setPreferredSize(Dimension preferredSize) {
        // This only stores the override; it does not call the superclass, so Swing's own preferred
        // size stays unchanged.
        this.preferredSize = preferredSize;
    }

    /** Return the preferred size of this component. */
    public Dimension getPreferredSize(Graphics g) {
        if (preferredSize != null)
            return preferredSize;
        SkinFrame rootFrame = skinFrame;
        if (rootFrame == null)
            rootFrame = SkinWindow.getSkinFrame(this);
        // Without an own frame the window's frame is looked up; a check box outside any frame
        // (made from a template, or a list cell's renderer off screen) measures with g.
        return InstanceToolBox.adjustPreferredSize(this,computePreferredSize(rootFrame,g));
    }

    /** Compute the preferred size of this component from the label and check image. */
    private Dimension computePreferredSize(SkinFrame skinFrame, Graphics measure) {

        // bail without results if neither a skin frame nor a graphics to measure with is given
        if (skinFrame == null && measure == null) {
            return new Dimension(0, 0);
        }
        // get a graphics object
        Graphics g = getGraphics();
        // Before the box is displayed it has no graphics, so the frame's graphics (or the given
        // ones) are used for measuring text.
        if (g == null)
            g = (skinFrame != null) ? skinFrame.getFrame().getGraphics() : measure.create();

        // get the label size to start
        Dimension labelSize =
            paintLabel(g, new Rectangle(0, 0, 0, 0), false);

        // The graphics were obtained here for measuring only and are disposed right after the
        // label is measured.
        g.dispose();

        // The base image holds all states stacked vertically, so one state is the height divided
        // by the image count; e.g. a 16-wide, 80-high image with 5 states adds 16 plus the gap to
        // the width and needs 16 in height.
        if (componentBox.getBaseImage() != null) {
            // get the check image size
            labelSize.height = Math.max(
                labelSize.height,
                componentBox.getBaseImage().getIconHeight()
                    / componentBox.getBaseImageCount());

            // accumulate sizes
            labelSize.width +=
                componentBox.getBaseImage().getIconWidth() + imageGap;
        }
        // get the component attribute margins
        Insets margins = componentBox.getAttributes().getMargins();

        // accumulate the margins
        labelSize.height +=
            insets.top
                + insets.bottom
                + margins.top
                + margins.bottom
                + 1;

        // The extra gap matches the few pixels the check is drawn inset from the edge.
        labelSize.width +=
            insets.left
                + insets.right
                + margins.left
                + margins.right
                + imageGap; // the check is drawn inset a few pixels

        return labelSize;
    }
    
    public void close(){

    }
    
    /** Return the swing component capable of being attached to the dom tree. */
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

    /** Paint the check box. */
    protected void paintComponent(Graphics g) {
        // Painting and measuring share one routine so the preferred size matches what is drawn.
        paintLabel(g, getBounds(), true);
    }

    /** Paint the label and return the painted area. */
    private Dimension paintLabel(Graphics g, Rectangle bounds, boolean doPaint) {

        // check to see if we should be in main thread
        if (doPaint)
            Skin.validateThread();

        // set for anti aliasing if allowed
        if (component.getAntialias(componentBox))
            ((Graphics2D) g).setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // query parents for hovered/armed attributes
        boolean displayArmed = InstanceToolBox.isArmed(this);
        // Hover only shows when the parents report the box armed, so a hovered but disarmed box is
        // drawn plain.
        boolean displayHovered = hovered && displayArmed;

        // notify the frame and any animations to repaint
        SkinFrame skinFrame = SkinWindow.getSkinFrame(this);
        if (skinFrame != null) {
            skinFrame.getSkinContentPane().notifyPaint(this, g);
        }
        // get image index to use based on state
        int imageIndex = 2;
        if (isSelected()) {
            imageIndex = 0;
        }
        if (!isEnabled()) {
            imageIndex = 4;
            if (isSelected())
                imageIndex = 3;
        }
        // paint base (do not clear the focus area)
        if (doPaint) {
            g.setColor(getBackground());
            // Only the inner area within the insets is filled so the focus area around it is not
            // cleared.
            if (isOpaque()) {
                g.fillRect(
                    insets.left,
                    insets.top,
                    bounds.width - (insets.left + insets.right),
                    bounds.height - (insets.top + insets.bottom));
            }
        }
        // set the proper text color
        if (!isEnabled())
            g.setColor(componentBox.getAttributes().getDisabledColor());
        else
            g.setColor(getForeground());

        // use the font from the component if it is set, otherwise
        // use the component template
        Font font = component.getFont();
        if (font == null)
            font = componentBox.getAttributes().getFont();

        // compute label and icon x and y
        Point labelOrigin = new Point(0, 0);

        // paint the check image
        if (componentBox.getBaseImage() != null && doPaint) {

            int drawWidth = componentBox.getBaseImage().getIconWidth();
            int drawHeight =
                componentBox.getBaseImage().getIconHeight()
                    / componentBox.getBaseImageCount();

            // The check image is centered vertically; for justification 1 it sits at the right
            // edge instead of the left.
            int destY1 = (bounds.height - drawHeight) / 2;
            int srcY1 = drawHeight * componentBox.getImageIndex(imageIndex);
            int destX1 = 0;
            // justification 1 places the check image at the right edge
            if (component.getJustification() == 1)
                destX1 = bounds.width - componentBox.getBaseImage().getIconWidth();

            g.drawImage(
                componentBox.getBaseImage().getImage(),
                destX1, // destination x1
                destY1, // destination y1
                destX1 + drawWidth, // destination x2
                destY1 + drawHeight, // destination y2
                0, // source x1
                srcY1, // source y1
                0 + drawWidth, // source x2
                srcY1 + drawHeight, // source y2
                null); // image observer

            // set drawing origin of label
            labelOrigin.x += componentBox.getBaseImage().getIconWidth() + imageGap;
        }
        // underline the whole label while hovered
        if (displayHovered && isEnabled() && doPaint)
            styleLabel.setProcessedText(underlinedText);

        // render the button text label (return the size of the text)
        Dimension labelSize =
            styleLabel.paintStyledLabel(
                g,
                bounds,
                labelOrigin,
                insets,
                font,
                g.getColor(),
                component.getJustification(),
                false,
                doPaint,
                0,
                false);

        // set back to the non-underlined version of text that contains mnemonic lettter tokens
        styleLabel.setProcessedText(mnemonicText);

        // paint focus area if the button has focus
        if (doPaint && hasFocus() && isEnabled()) {

            int focusX = labelOrigin.x;
            int focusY = (bounds.height - labelSize.height) / 2;

            if (component.getJustification() == 1)
                focusX = bounds.width - labelOrigin.x - labelSize.width - 1;

            g.setColor(skin.getFocusColor());
            g.drawRect(
                focusX - 2,
                focusY,
                labelSize.width + 4,
                labelSize.height);
        }
        return labelSize;
    }
}
