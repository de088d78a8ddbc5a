package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolTip;

/**
 * Skinned version of the JButton class.
 */
public class InstanceButton extends JButton implements InstanceQuery {

    // gap between icons and text in pixels
    private static final int ICON_TEXT_GAP = 5;
    // one pixel of extra spacing used in the layout
    private static final int EXTRA_WIDTH = 1;

    // minimum button width in pixels
    private static int minimumButtonWidth = 0;

    // The button template
    private ComponentButton buttonTemplate = null;

    // state information
    private FrameButton component = null;
    private Insets padding = null;           // Padding from component
    private Skin skin = null;                // Skin reference
    /**
     * When null, the preferred size is calculated from the skin. Otherwise it is returned as set.
     */
    private Dimension preferredSize = null;  // Manual preferred size (calculated if null)
    private Area regionArea = null;          // hit test region
    private ComponentBounds componentBounds = new ComponentBounds();

    // mouse and button states
    private boolean mouseOver = false;
    private boolean pressed = false;
    /**
     * This is initialised from the frame component and can be changed later through setDefault.
     */
    private boolean defaultFlag = false;

    /**
     * Public constructor.
     *
     * @param skinFrame  the skin frame, may be null.
     * @param component  the instance frame component.
     * @param padding    the padding around the instance button.
     */
    public InstanceButton(
        final SkinFrame skinFrame,
        final ComponentButton buttonTemplate,
        final FrameButton component,
        final Insets padding) {

        this.buttonTemplate = buttonTemplate;
        this.component = component;
        this.padding = padding;
        this.defaultFlag = component.getDefaultButton();

        // initialize internal variables
        if (skinFrame != null) {
            this.skin = skinFrame.getSkin();
        }

        // initialize internal toolbox
        InstanceToolBox.initInstance(component, buttonTemplate, this);

        // enable rollover
        setRolloverEnabled(true);

        // set mnemonics
        setMnemonic(component.getMnemonic());
        // A non-zero virtual key replaces the mnemonic taken from getMnemonic().
        if (component.getVKey() != 0) {
            setMnemonic(component.getVKey());
        }

        // set label text and icon
        setText(component.getText());
        setIcon(component.getIconImage());

        // set position and size
        setInstanceBounds(skinFrame);

        // set marker for default button
        setDefaultCapable(buttonTemplate.getDefaultEnabled());

        // add skin adapter
        if (skinFrame != null) {
            // The adapter is created only for its side effects. No reference to it is kept here.
            new SkinAdapter(skinFrame, this, component);
        }

        // set instance as context for implied closure
        final InstanceButton query = this;

        // add mouse listensers
        addMouseListener(new MouseAdapter() {

            // mouse enters component
            public void mouseEntered(MouseEvent event) {
                // The transition is started before mouseOver changes, so it starts from the old
                // state. captureAfter then records the state after the change.
                TransitionThread thread = TransitionThread.startTransition(query, true);
                mouseOver = true;
                if (thread != null) {
                    thread.captureAfter();
                }
            }

            // mouse exits component
            public void mouseExited(MouseEvent event) {
                // Without a running transition, the exit has nothing that repaints the button, so
                // it is repainted here to drop the rollover look.
                TransitionThread thread = TransitionThread.startTransition(query, false);
                mouseOver = false;
                if (thread != null) {
                    thread.captureBefore();
                } else {
                    repaint();
                }
            }

            // mouse button pressed
            public void mousePressed(MouseEvent event) {
                // Any running rollover transition is ended first, so the pressed state is painted
                // directly rather than by the transition.
                TransitionThread.endTransition(query);
                pressed = true;
            }

            // mouse button released
            public void mouseReleased(MouseEvent event) {
                TransitionThread.endTransition(query);
                pressed = false;
            }
        });

        // add focus listener
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
            }
            public void focusLost(FocusEvent event) {
                // Check for default button update
                if ((getRootPane() != null) && (skinFrame != null)) {
                    // When focus leaves this button while it holds the root pane default but is
                    // not flagged default, and focus is not moving to another button, the default
                    // is handed back to a component in the skin content pane.
                    if ((getRootPane().getDefaultButton() == query) &&
                        (!getDefault()) &&
                        (!(event.getOppositeComponent() instanceof JButton))) {
                            SkinWindow.setDefaultButtonIn(getRootPane(), skinFrame.getSkinContentPane().getComponents());
                    }
                }
            }
        });
    }

    /**
     * Public constructor.
     *
     * @param skin       the Skin instance that owns the component.
     * @param component  the instance frame component.
     * @param padding    the padding around the instance button.
     */
    public InstanceButton(
        final Skin skin,
        final ComponentButton buttonTemplate,
        final FrameButton component,
        final Insets padding) {

        // The delegated constructor runs with no skin frame, so no SkinAdapter is attached and
        // bounds are set with a null frame. The skin is only assigned after it returns, so
        // anything the delegated constructor triggers sees a null skin.
        this((SkinFrame) null, buttonTemplate, component, padding);
        this.skin = skin;
    }

    /**
     * Returns the minimum button width in pixels.
     *
     * @return minimum width in pixels.
     */
    public static int getMinimumButtonWidth() {
        return minimumButtonWidth;
    }

    /**
     * Sets the minimum button width in pixels.
     *
     * @param minimumButtonWidth  minimum width in pixels.
     */
    public static void setMinimumButtonWidth(final int minimumButtonWidth) {
        InstanceButton.minimumButtonWidth = minimumButtonWidth;
    }

    /**
     * Provides access to the component bounds.
     *
     * @return the component bounds.
     */
    public ComponentBounds getComponentBounds() {
        return componentBounds;
    }

    /**
     * Called by the Swing toolkit to create the tool tip.
     *
     * @return the tool tip.
     */
    public JToolTip createToolTip() {
        return InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));
    }

    /**
     * Sets the region used for hit testing the instance button.
     *
     * @param regionArea  the hit test region for the instance button.
     */
    public void setRegionArea(final Area regionArea) {
        this.regionArea = regionArea;
    }

    /**
     * Checks if the point is included inside the instance button.
     *
     * @param x  the x coordiante of the point under test.
     * @param y  the y coordiante of the point under test.
     * @return true if the point belongs inside the instance button.
     */
    public boolean contains(int x, int y) {
        // Without a region, hit testing falls back to the rectangular bounds. With a region set,
        // clicks outside its shape are not received even inside the bounds.
        if (regionArea == null) {
            return super.contains(x, y);
        }
        return regionArea.contains(x, y);
    }

    /**
     * Checks if the point is included inside the instance button.
     *
     * @param point  the point under test (relative coordinates).
     * @return true if the point belongs inside the instance button.
     */
    public boolean contains(final Point point) {
        return contains(point.x, point.y);
    }

    /**
     * Callback that gets called when the internal state of the component needs
     * to be reset.
     */
    public void resetState() {
        // end any running transition and clear the mouse states
        TransitionThread.endTransition(this);
        pressed = false;
        mouseOver = false;
    }

    /**
     * Sets if the component is enabled.
     *
     * @param enabled  true if enabled.
     */
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Changing the enabled state ends transitions and clears hover and press flags, so the
        // button does not keep showing the look it had before the change.
        resetState();
    }

    /**
     * Closes the instance button.
     */
    public void close() {
    }

    /**
     * Override for default button flag.
     *
     * @return true if this button is the default button and is default capable.
     */
    public boolean getDefault()
    {
        // The default look needs both the flag and default capability. The flag alone is not
        // enough.
        return (defaultFlag && isDefaultCapable());
    }

    /**
     * Defines if this button is the default button for the window.
     *
     * @param defaultFlag  true if this button is the default button of the window.
     */
    public void setDefault(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    /**
     * Sets the instance chain position and size.
     *
     * @param skinFrame  the skin frame that owns the button.
     */
    public void setInstanceBounds(final SkinFrame skinFrame) {
        InstanceToolBox.setInstanceBounds(skinFrame, this);
    }

    /**
     * Calculates the actual preferred size.
     *
     * @return the preferred size.
     */
    public Dimension getPreferredSize() {
        // Without a skin the standard Swing size is used instead of the skinned calculation.
        if (skin == null) {
            return super.getPreferredSize();
        }
        return InstanceToolBox.getPreferredSize(skin, this, preferredSize);
    }

    /**
     * Defines the preferred size of the component. The preferred size can be
     * and undefined (null) size.
     *
     * @param preferredSize  the new preferred size of the component.
     */
    public void setPreferredSize(final Dimension preferredSize) {
        this.preferredSize = preferredSize;
    }

    /**
     * Calculates the preferred size of the button.
     *
     * @param graphics  the graphics object that will be used for rendering the
     *                  label text. If null is passed then the label text is
     *                  not measured.
     * @return the preferred size.
     */
    public Dimension getPreferredSize(Graphics graphics) {
        // A manually set size is returned unchanged. It bypasses the minimum width and
        // InstanceToolBox.adjustSize.
        if (preferredSize != null) {
            return preferredSize;
        }

        // create intermediate dimension
        Dimension dimension = new Dimension(0, 0);

        // estimate the button size
        Insets margins = buttonTemplate.getAttributes().getMargins();
        int[] edgeClip = buttonTemplate.getEdgeClip();

        dimension.width = padding.left + padding.right+
            (margins.right + margins.left);
        dimension.width += edgeClip[0] + edgeClip[2];

        // estimate the text width, only when a graphics object is available
        Rectangle2D textBounds = new Rectangle(0, 0, 0, 0);
        FontMetrics fontMetrics = getFontMetrics(getFont());
        boolean isText = false;
        // Text is only measured when a Graphics is given. A null Graphics leaves the text width at
        // zero and also skips the minimum width rule below, since isText stays false.
        if ((getText() != null) && (getText().length() > 0) && (graphics != null)) {
            textBounds = fontMetrics.getStringBounds(getText(), graphics);
            isText = true;
        }

        // estimate the icon width
        Rectangle iconBounds = new Rectangle(0, 0, 0, 0);
        boolean isIcon = false;
        if (getIcon() != null) {
            iconBounds.width = getIcon().getIconWidth();
            // The icon image is a vertical strip of getIconImageCount() equal frames, so one
            // frame's height is the full height divided by the count. A 64 pixel strip with 4
            // frames gives 16 pixel frames.
            iconBounds.height = getIcon().getIconHeight() / component.getIconImageCount();
            isIcon = true;
        }

        // estimate default image width
        Rectangle defaultBounds = new Rectangle(0, 0, 0, 0);
        boolean isDefaultImage = false;
        // The default image only takes space when this button is flagged default, so default and
        // non-default buttons with the same label can differ in width.
        if ((buttonTemplate.getDefaultImage() != null) && (defaultFlag)) {
            defaultBounds.width = buttonTemplate.getDefaultImage().getIconWidth();
            defaultBounds.height = buttonTemplate.getDefaultImage().getIconHeight() / buttonTemplate.getDefaultImageCount();
            isDefaultImage = true;
        }

        // get content width
        int contentWidth = (int) textBounds.getWidth() + iconBounds.width + defaultBounds.width;
        // The gap is added once when the icon sits next to text or the default image. One extra
        // pixel is added when the default image sits next to text.
        if ((isIcon) && ((isText) || (isDefaultImage))) {
            contentWidth += ICON_TEXT_GAP;
        }
        if ((isDefaultImage) && (isText)) {
            contentWidth += EXTRA_WIDTH;
        }

        // adjust the horizontal component prefered size
        if (buttonTemplate.isEdgeClipEnabled()) {
            dimension.width += contentWidth;
        } else {
            // Without edge clipping the base image cannot stretch, so its own width is used and
            // the content width is ignored.
            dimension.width += buttonTemplate.getBaseImage().getIconWidth();
        }

        // estimate the height
        dimension.height = padding.top + padding.bottom +
            (margins.top + margins.bottom);
        // Height always comes from one base image frame plus padding and margins. Text and icon
        // height do not affect it.
        dimension.height += buttonTemplate.getBaseImage().getIconHeight() /
            buttonTemplate.getBaseImageCount();

        // make sure the width is larger than a minimum
        // for text only buttons
        if ((isText) && (!isIcon) )
            dimension.width = Math.max(dimension.width, minimumButtonWidth);

        // adjust the size
        Dimension preferredSize = InstanceToolBox.adjustSize(this, dimension);
        // return the preferred size
        return preferredSize;
    }

    /**
     * Defines the bounds for the expression object.
     *
     * @param rect  the expression bounds.
     */
    public void setExpressionBounds(Rectangle rect) {
        // do nothing
    }

    /**
     * Provides access to the component where the template is used.
     *
     * @return the component where the template is used.
     */
    public JComponent getBaseComponent() {
        return this;
    }

    /**
     * Provides access to the component template.
     *
     * @return the component template.
     */
    public ComponentTemplate getComponentTemplate() {
        return buttonTemplate;
    }

    /**
     * Provides access to the component instance.
     *
     * @return the component instance.
     */
    public FrameComponent getFrameComponent() {
        return component;
    }

    /**
     * Paints the component.
     *
     * @param graphics  the graphics context.
     */
    protected void paintComponent(Graphics graphics) {
        // get skin frame
        SkinFrame skinFrame = null;
        skinFrame = SkinWindow.getSkinFrame(this);

        // preprocess image using template
        if (skinFrame != null) {
            // The content pane pre-processes the graphics before the button paints, and only when
            // the button sits in a skin frame.
            skinFrame.getSkinContentPane().preprocess(this, graphics);
        }

        // paint button
        paintButton(graphics, skinFrame);
    }

    // returns true when the button is default and active
    private boolean isDefaultActive(final SkinFrame skinFrame) {
        // check for failed initialization
        if (getRootPane() == null) {
            return false;
        }

        // make sure the button is enabled
        if (!isEnabled()) {
            return false;
        }

        // if the button is not default capable then return false
        if (!buttonTemplate.getDefaultEnabled()) {
            return false;
        }

        // if the owner frame is not active then the button cannot be default
        if ((skinFrame != null) && skinFrame.getWindow().isActive()) {
            // A focused default-capable button always paints as default while its window is
            // active.
            if (isFocusOwner()) {
                return true;
            } else if (!getDefault()) {
                return false;
            } else {
                // check what the focus owner is
                Component component =
                    FocusManager.getCurrentManager().getFocusOwner();
                // Another button or a text pane holding focus suppresses the default look. Any
                // other focus owner lets it show.
                if (component instanceof JButton) {
                    // if the focus owner is another button then this button
                    // cannot be default
                    return false;
                } else if (component instanceof JTextPane) {
                    return false;
                } else {
                    // this button is default because some other component is
                    // the focus owner
                    return true;
                }
            }
        }

        // owner window is not active
        return false;
    }

    /**
     * Paints the button component.
     *
     * @param graphics  the graphics object.
     * @param skinFrame  the skin frame, may be null.
     */
    protected void paintButton(final Graphics graphics,
                               final SkinFrame skinFrame) {
        // make sure we are being called from the dispatch event thread
        Skin.validateThread();

        // a running transition paints the button itself
        if (TransitionThread.paintTransition(this, graphics)) {
            return;
        }

        // The cast assumes the Graphics is a Graphics2D, as it is for normal Swing painting.
        if (component.getAntialias(buttonTemplate)) {
            ((Graphics2D) graphics).setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        // rollover and pressed states only apply when the button is interactive
        boolean enabledTest = InstanceToolBox.isInteractive(this);

        // rollover graphics
        boolean backgroundRollover = mouseOver && enabledTest;
        boolean foregroundRollover = ((pressed || isSelected()) && enabledTest);

        // calculate the image/icon/defaultImage index
        int index = 0;
        if (backgroundRollover) {
            index = 1;
        }
        if (foregroundRollover) {
            index = 2;
        }
        // The state index is 0 normal, 1 rollover, 2 pressed, 3 disabled. Later tests win, so
        // disabled overrides pressed and pressed overrides rollover.
        if (!isEnabled()) {
            index = 3;
        }

        // The same state index is mapped separately for the base image, the icon and the default
        // image, so each strip can order or share its frames independently.
        int imageIndex = buttonTemplate.getImageIndex(index);
        int iconIndex = component.getIconImageIndex(index);
        int defaultIndex = buttonTemplate.getDefaultImageIndex(index);

        // create image segments
        ImageIcon buttonImage = buttonTemplate.getBaseImage();
        int imageSegmentWidth = buttonImage.getIconWidth();
        int imageSegmentHeight = buttonImage.getIconHeight() /
            buttonTemplate.getBaseImageCount();
        int sourceY = imageIndex * imageSegmentHeight;
        int sourceX = 0;

        // check whether this button is the active default button
        boolean defaultActive = isDefaultActive(skinFrame);
        // Index 4 of the base image selects an extra frame for the active default button. A
        // negative value means the skin has no such frame and only the normal background is drawn.
        int defaultSegments = buttonTemplate.getImageIndex(4);
        int renderSegments = 1;
        if (defaultActive && (defaultSegments >= 0)) {
            renderSegments = 2;
        }

        // check for registration of default button
        if (defaultActive) {
            // Painting registers the active default button with the root pane as a side effect.
            // The check avoids resetting it on every repaint.
            if (getRootPane().getDefaultButton() != this) {
                getRootPane().setDefaultButton(this);
            }
        }

        // create image segment arrays
        int[] segmentWidth = new int[renderSegments];
        int[] segmentHeight = new int[renderSegments];
        int[] segmentSourceX = new int[renderSegments];
        int[] segmentSourceY = new int[renderSegments];

        // set the base image segment
        segmentWidth[0] = imageSegmentWidth;
        segmentHeight[0] = imageSegmentHeight;
        segmentSourceY[0] = sourceY;
        segmentSourceX[0] = sourceX;

        // set the default image segment if any
        if (renderSegments == 2) {
            segmentWidth[1] = imageSegmentWidth;
            segmentHeight[1] = imageSegmentHeight;
            segmentSourceX[1] = sourceX;
            // The second pass draws the default frame over the state frame using the same
            // geometry. Only the source row changes, to frame defaultSegments of the base strip.
            segmentSourceY[1] = imageSegmentHeight * defaultSegments;
        }

        // calculate the button dimensions
        Rectangle bounds = getBounds();
        bounds.width -= padding.left + padding.right;
        bounds.height -= padding.top + padding.bottom;
        int[] edgeClip = buttonTemplate.getEdgeClip();
        // The size is clamped so the left and right edge pieces never overlap and at least one
        // middle pixel remains. Edge clips of 4, 4, 4, 4 give a minimum of 9 by 9 pixels.
        bounds.width = Math.max(bounds.width,
            edgeClip[0] + edgeClip[2] + EXTRA_WIDTH);
        bounds.height = Math.max(bounds.height,
            edgeClip[1] + edgeClip[3] + EXTRA_WIDTH);

        // draw the buttons background
        graphics.setColor(getBackground());
        // The background colour is only filled for opaque buttons. Non-opaque buttons show the
        // parent through transparent skin pixels.
        if (isOpaque()) {
            graphics.fillRect(padding.left, padding.top, bounds.width, bounds.height);
        }

        // set rendering position
        int offsetX = padding.left;
        int offsetY = padding.top;

        // Rendering of image...
        for (int ii = 0; ii < renderSegments; ii++) {

            // get source rendering coordinates
            sourceX = segmentSourceX[ii];
            sourceY = segmentSourceY[ii];
            imageSegmentWidth = segmentWidth[ii];
            imageSegmentHeight = segmentHeight[ii];

            // draw the buttons background image
            if (buttonTemplate.isEdgeClipEnabled()) {
                // draw corners
                graphics.drawImage(buttonImage.getImage(),
                    offsetX, offsetY,
                    offsetX + edgeClip[0], offsetY + edgeClip[1],
                    sourceX, sourceY,
                    sourceX + edgeClip[0], sourceY + edgeClip[1], null);
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + bounds.width - edgeClip[2], offsetY,
                    offsetX + bounds.width, offsetY + edgeClip[1],
                    sourceX + imageSegmentWidth - edgeClip[2], sourceY,
                    sourceX + imageSegmentWidth, sourceY + edgeClip[1], null);
                graphics.drawImage(buttonImage.getImage(),
                    offsetX, offsetY + bounds.height - edgeClip[3],
                    offsetX + edgeClip[0], offsetY + bounds.height,
                    sourceX, sourceY + imageSegmentHeight - edgeClip[3],
                    sourceX + edgeClip[0], sourceY + imageSegmentHeight, null);
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + bounds.width - edgeClip[2],
                    offsetY + bounds.height - edgeClip[3],
                    offsetX + bounds.width, offsetY + bounds.height,
                    sourceX + imageSegmentWidth - edgeClip[2],
                    sourceY + imageSegmentHeight - edgeClip[3],
                    sourceX + imageSegmentWidth, sourceY + imageSegmentHeight, null);
                // draw horizontal bars
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + edgeClip[0], offsetY,
                    offsetX + bounds.width - edgeClip[2], offsetY + edgeClip[1],
                    sourceX + edgeClip[0], sourceY,
                    sourceX + edgeClip[0] + 1, sourceY + edgeClip[1], null);
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + edgeClip[0], offsetY + bounds.height - edgeClip[3],
                    offsetX + bounds.width - edgeClip[2], offsetY + bounds.height,
                    sourceX + edgeClip[0], sourceY + imageSegmentHeight - edgeClip[3],
                    sourceX + edgeClip[0] + 1, sourceY + imageSegmentHeight, null);
                // draw vertical bars
                graphics.drawImage(buttonImage.getImage(),
                    offsetX, offsetY + edgeClip[1],
                    offsetX + edgeClip[0], offsetY + bounds.height - edgeClip[3],
                    sourceX, sourceY + edgeClip[1],
                    sourceX + edgeClip[0], sourceY + edgeClip[1] + 1, null);
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + bounds.width - edgeClip[2], offsetY + edgeClip[1],
                    offsetX + bounds.width, offsetY + bounds.height - edgeClip[3],
                    sourceX + imageSegmentWidth - edgeClip[2],
                    sourceY + edgeClip[1],
                    sourceX + imageSegmentWidth, sourceY + edgeClip[1] + 1, null);
                // fill in middle
                graphics.drawImage(buttonImage.getImage(),
                    offsetX + edgeClip[0], offsetY + edgeClip[1],
                    offsetX + bounds.width - edgeClip[2], offsetY + bounds.height - edgeClip[3],
                    sourceX + edgeClip[0], sourceY + edgeClip[1],
                    sourceX + imageSegmentWidth - edgeClip[2],
                    sourceY + imageSegmentHeight - edgeClip[3], null);
            } else {
                // draw the full button background
                graphics.drawImage(buttonImage.getImage(),
                    offsetX, offsetY,
                    offsetX + bounds.width, offsetY + bounds.height,
                    sourceX, sourceY,
                    sourceX + imageSegmentWidth, sourceY + imageSegmentHeight,
                    null);
            }
        }

        // measure the text label
        Rectangle2D textBounds = new Rectangle(0, 0, 0, 0);
        FontMetrics fontMetrics = getFontMetrics(getFont());
        boolean isText = false;
        if ((getText() != null) && (getText().length() > 0)) {
            textBounds = fontMetrics.getStringBounds(getText(), graphics);
            isText = true;
        }

        // measure icon if any
        Rectangle iconBounds = new Rectangle(0, 0, 0, 0);
        boolean isIcon = false;
        if (getIcon() != null) {
            iconBounds.width = getIcon().getIconWidth();
            iconBounds.height = getIcon().getIconHeight() / component.getIconImageCount();
            isIcon = true;
        }

        // measure default image if any
        Rectangle defaultBounds = new Rectangle(0, 0, 0, 0);
        boolean isDefaultImage = false;
        if ((buttonTemplate.getDefaultImage() != null) && (defaultFlag)) {
            defaultBounds.width = buttonTemplate.getDefaultImage().getIconWidth();
            defaultBounds.height = buttonTemplate.getDefaultImage().getIconHeight() / buttonTemplate.getDefaultImageCount();
            isDefaultImage = true;
        }

        // get content width
        int contentWidth = (int) textBounds.getWidth() + iconBounds.width + defaultBounds.width;
        if ((isIcon) && ((isText) || (isDefaultImage))) {
            contentWidth += ICON_TEXT_GAP;
        }
        if ((isDefaultImage) && (isText)) {
            contentWidth += EXTRA_WIDTH;
        }

        // The content is centred horizontally inside the padded area. With bounds.width 80,
        // contentWidth 50 and a left padding of 3, the content starts at 15 + 3 = 18.
        int contentOffsetX = ((bounds.width - contentWidth) / 2) + offsetX;
        int contentOffsetY = offsetY;

        // While pressed, the content shifts by the template's x and y offsets to give a pushed-in
        // look.
        if (foregroundRollover) {
            contentOffsetX += buttonTemplate.getOffset(0);
            contentOffsetY += buttonTemplate.getOffset(1);
        }

        // render default image
        if (isDefaultImage) {
            ImageIcon image = buttonTemplate.getDefaultImage();
            int height = defaultBounds.height;
            int sy = height * defaultIndex;
            int topX = contentOffsetX;
            // The image is centred vertically with one pixel less of height, which places odd
            // remainders one pixel higher.
            int topY = ((bounds.height - height - EXTRA_WIDTH) / 2) + contentOffsetY;
            graphics.drawImage(image.getImage(), topX, topY, topX + image.getIconWidth(), topY + height,
                0, sy, image.getIconWidth(), sy + height, null);
            // The default image is followed by only EXTRA_WIDTH pixels. This matches the one pixel
            // that getPreferredSize(Graphics) adds when a default image and text are both present.
            contentOffsetX += EXTRA_WIDTH + image.getIconWidth();
        }

        // render icon
        if (isIcon) {
            ImageIcon image = (ImageIcon) getIcon();
            int width = iconBounds.width;
            int height = iconBounds.height;
            int sy = height * iconIndex;
            int sx = 0;
            int topX = contentOffsetX;
            int topY = ((bounds.height - iconBounds.height - EXTRA_WIDTH) / 2) + contentOffsetY;
            graphics.drawImage(image.getImage(), topX, topY, topX + width, topY + height,
                sx, sy, sx + width, sy + height, null);
            // The icon is followed by ICON_TEXT_GAP pixels, matching the gap counted in the
            // content width.
            contentOffsetX += ICON_TEXT_GAP + iconBounds.width;
        }

        // render text label
        if (isText) {
            // Disabled text uses the template's disabled colour instead of the foreground colour.
            if (isEnabled() == false) {
                graphics.setColor(buttonTemplate.getAttributes().getDisabledColor());
            } else {
                graphics.setColor(getForeground());
            }

            // calculate the coordinates for text label
            int textOffsetY = ((int) ((bounds.height +
                textBounds.getHeight() - EXTRA_WIDTH) / 2)) + contentOffsetY;

            graphics.drawString(getText(), contentOffsetX, textOffsetY -   fontMetrics.getMaxDescent() + EXTRA_WIDTH);

            // The focus rectangle is skipped on the active default button, whose default frame
            // already marks it.
            if (hasFocus() && isEnabled() && !defaultActive) {
                Color oldColor = graphics.getColor();
                graphics.setColor(skin.getFocusColor());
                int width = (int) textBounds.getWidth() + 4;
                int focusOffsetX = 0;
                if (isDefaultImage) {
                    focusOffsetX = EXTRA_WIDTH + buttonTemplate.getDefaultImage().getIconWidth();
                }
                // The focus rectangle starts 2 pixels left of the text and is 4 pixels wider. When
                // a default image is shown, the rectangle extends left to enclose it as well.
                graphics.drawRect(contentOffsetX - 2 -focusOffsetX,
                    textOffsetY - ((int) textBounds.getHeight()),
                    width + focusOffsetX,
                    (int) textBounds.getHeight());
                graphics.setColor(oldColor);
            }

            // The rollover underline replaces the mnemonic underline while hovering without
            // pressing. Only one of the two lines is drawn at a time.
            if ((backgroundRollover && isEnabled()) && (!foregroundRollover)) {
                // rollover underline
                graphics.drawLine(contentOffsetX, textOffsetY - EXTRA_WIDTH,
                    contentOffsetX + (int) textBounds.getWidth(), textOffsetY - EXTRA_WIDTH);
            } else {
                // mnemonic underline
                int ch = getMnemonic();
                String text = getText();
                // The mnemonic is a key code, and the text is upper-cased so letter key codes
                // match in either case. When there is no match (index below zero), no line is
                // drawn.
                int mnemonicIndex = text.toUpperCase().indexOf(ch);
                if (mnemonicIndex >= 0) {
                    Rectangle2D bounds1 = fontMetrics.getStringBounds(text.substring(0, mnemonicIndex), graphics);
                    Rectangle2D bounds2 = fontMetrics.getStringBounds(text.substring(mnemonicIndex, mnemonicIndex + 1), graphics);
                    int left = contentOffsetX + (int) bounds1.getWidth();
                    graphics.drawLine(left, textOffsetY - EXTRA_WIDTH, left +(int) bounds2.getWidth(), textOffsetY - EXTRA_WIDTH);
                }
            }
        }
    }
}
