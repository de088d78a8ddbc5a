/*
 * A Swing panel that shows a FrameLabel's text through a StyleLabel, which both measures and
 * paints it, and turns left clicks on hot spots in that text into actions on the owning SkinFrame.
 * The mouse listeners keep three pieces of state: hovered, hotIndex and pressed. paintLabel passes
 * hotIndex and pressed to the StyleLabel so the hot spot is drawn in its current state, and
 * handleMouseRelease asks the StyleLabel for the URL at hotIndex. All sizing goes through measure,
 * which runs paintLabel with drawing turned off and then adds the component insets and the
 * template margins. Inside a JViewport the label lays out to the viewport's visible width.
 */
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
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class InstanceLabel extends JPanel implements InstanceQuery, Scrollable {

    private ComponentTemplate template = null;
    private FrameLabel component = null;
    /**
     * Component insets. They are added to every measured size and keep the background fill away
     * from the edges.
     */
    private Insets insets = null;
    private String text = "";
    private Skin skin = null;
    private Dimension preferredSize = null;
    private SkinFrame frame = null;
    /**
     * When set, this shape replaces the rectangular hit test in contains.
     */
    private Area regionArea = null;
    private ComponentBounds componentBounds = new ComponentBounds();
    private StyleLabel styleLabel = new StyleLabel();
    /**
     * A private copy taken by setExpressionBounds. setBounds reads only its height.
     */
    private Rectangle expressionBounds = null;
    private boolean hovered = false;
    /**
     * Zero means no hot spot is under the pointer. Other values come from StyleLabel.updateCursor
     * and are passed back to it, to getURLAt and to the painter.
     */
    private int hotIndex = 0;
    private boolean pressed = false;


    public InstanceLabel(SkinFrame frame, ComponentTemplate template, FrameLabel component, Insets insets) {
        super();

        this.frame = frame;
        this.template = template;
        this.component = component;
        this.insets = insets;
        if (frame != null) {
            skin = frame.getSkin();
        }

        InstanceToolBox.initializeComponent(component, template, this);
        text = component.getText();
        styleLabel.setText(text);
        // When the Skin constructor is used, frame is null here and skin has not yet been
        // assigned.
        setInstanceBounds(frame);
        if (frame != null) {
            new SkinAdapter(frame, this, component);
        }

        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // The cursor is tracked only while the pointer is inside. updateCursor receives
                // the current hotIndex and returns the new one.
                if (hovered) {
                    hotIndex = styleLabel.updateCursor(getBaseComponent(), e, hotIndex);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (hovered) {
                    hotIndex = styleLabel.updateCursor(getBaseComponent(), e, hotIndex);
                }
            }
        });

        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only a left press sets pressed, and any other button clears it. The repaint lets
                // the hot spot be drawn in its pressed state.
                pressed = SwingUtilities.isLeftMouseButton(e);
                if (pressed) {
                    repaint();
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                handleMouseRelease(e);
            }
            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
            }
            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
                // Leaving the label drops the hot spot so it does not stay highlighted. A repaint
                // is needed only when one was active.
                if (hotIndex > 0) {
                    hotIndex = 0;
                    repaint();
                }
            }
        });
    }

    public InstanceLabel(Skin skin, ComponentTemplate template, FrameLabel component, Insets insets) {
        this((SkinFrame) null, template, component, insets);
        // skin is assigned only after the delegated constructor returns, so during that
        // constructor it is still null.
        this.skin = skin;
    }

    private void handleMouseRelease(MouseEvent e) {
        // A release acts only if a left press on this label set pressed first. getURLAt receives
        // the click count as well as the hot spot index.
        if (SwingUtilities.isLeftMouseButton(e) && pressed) {
            String url = null;
            if (hotIndex > 0) {
                url = styleLabel.getURLAt(hotIndex, e.getClickCount());
            }
            // The pressed state is cleared and repainted before performAction runs, so the label
            // is drawn released even when the action takes time.
            pressed = false;
            repaint();
            if (url != null) {
                // This path is reached only when a URL is found. It uses the frame passed to the
                // constructor, or the owning skin frame when none was passed.
                SkinFrame frameLocal = (frame != null) ? frame : SkinWindow.getSkinFrame(this);
                if (frameLocal != null) {
                    frameLocal.performAction(this, url);
                }
            }
        }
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
        // Without a region area this is the normal rectangular test against the component's size.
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
        // Without a skin the label sizes itself the Swing way.
        if (skin == null) {
            return super.getPreferredSize();
        } else if (getParent() instanceof JViewport) {
            // The viewport's parent is cast to InstanceScrollPane, and its visible rectangle
            // supplies the width to lay the text out to.
            InstanceScrollPane parent = (InstanceScrollPane)getParent().getParent();
            Rectangle rect = parent.getViewport().getViewRect();

            // Height starts at zero. measure replaces this with the StyleLabel's size plus insets
            // and margins.
            Dimension size = new Dimension(rect.width, 0);
            SkinFrame frameLocal = (frame != null) ? frame : SkinWindow.getSkinFrame(this);
            if (frameLocal == null) {
                return new Dimension(0, 0);
            }
            Graphics g = null;
            // getGraphics returns null while the label is not displayable, so the frame's graphics
            // or a scratch image's graphics is used instead.
            if ((g = getGraphics()) == null) {
                g = frameGraphics(frameLocal);
            }

            size = measure(g, frameLocal, size.width);

            // Whichever Graphics was obtained is disposed here.
            g.dispose();
            return size;
        } else {
            // Outside a viewport the skin decides the size, starting from any value given to
            // setPreferredSize.
            return InstanceToolBox.getSkinPreferredSize(skin, this, preferredSize);
        }
    }

    public void setPreferredSize(Dimension value) {
        preferredSize = value;
    }

    public void setExpressionBounds(Rectangle expressionBounds) {
        this.expressionBounds = new Rectangle(expressionBounds);
    }

    public Dimension getPreferredSize(Graphics g) {
        // A size given through setPreferredSize is returned as is, without measuring.
        if (preferredSize != null) {
            return preferredSize;
        } else {
            SkinFrame frameLocal = (frame != null) ? frame : SkinWindow.getSkinFrame(this);
            // A width of zero turns wrapping off in paintLabel, so this measures the text laid out
            // without wrapping.
            return InstanceToolBox.adjustPreferredSize(this, measure(g, frameLocal, 0));
        }
    }

    private Dimension measure(Graphics g, SkinFrame frameLocal, int width) {
        if (frameLocal == null) {
            return new Dimension(0, 0);
        }

        // drawText false makes paintLabel measure only, skipping the thread check, the background
        // fill and the drawing.
        Dimension size = paintLabel(g, new Rectangle(0, 0, width, 0), false);
        Insets tempInsets = template.getAttributes().getMargins();
        size.height += insets.top + insets.bottom + tempInsets.top + tempInsets.bottom;
        // Width padding is added only outside a viewport. For example, insets 2 and 2 with margins
        // 3 and 3 add 2+2+3+3+1 = 11 to the width.
        if (!(getParent() instanceof JViewport)) {
            size.width += insets.left + insets.right + tempInsets.left + tempInsets.right + 1;
        }
        return size;
    }

    /**
     * Graphics to measure with while the label is not displayable: the owning frame's, or a scratch
     * image's when the frame has none yet.
     */
    private static Graphics frameGraphics(SkinFrame frameLocal) {
        // The frame may not have a window yet, and even an existing one may return no graphics.
        Graphics g = (frameLocal.getFrame() != null) ? frameLocal.getFrame().getGraphics() : null;
        return (g != null) ? g : new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    public void setBounds(Rectangle r) {
        SkinFrame frameLocal = (frame != null) ? frame : SkinWindow.getSkinFrame(this);
        // Inside a viewport, or with no frame, the rectangle passes to Swing unchanged.
        if (frameLocal != null && !(getParent() instanceof JViewport)) {
            Graphics g = null;
            if ((g = getGraphics()) == null) {
                g = frameGraphics(frameLocal);
            }
            // The text is measured at the requested width, so with wrapping on the measured height
            // depends on r.width.
            Dimension size = measure(g, frameLocal, r.width);
            g.dispose();

            // Only a zero width is replaced by the measured width. The height test reads
            // expressionBounds, or the given height for a label made in code, which has none.
            if (getComponentBounds().getAdjustZeroWidth() && r.width == 0) {
                r.width = size.width;
            }
            if (getComponentBounds().getAdjustZeroHeight()
                    && (expressionBounds != null ? expressionBounds.height : r.height) == 0) {
                r.height = size.height;
            }
        }
        super.setBounds(r);
    }


    /**
     * Returns null inside a viewport or when no skin frame can be found. Otherwise it returns the
     * measured size for the given width.
     */
    public Dimension calculateMinimumWidth(int width) {
        SkinFrame frameLocal = (frame != null) ? frame : SkinWindow.getSkinFrame(this);
        if (frameLocal != null && !(getParent() instanceof JViewport)) {
            Graphics g = null;
            if ((g = getGraphics()) == null) {
                g = frameGraphics(frameLocal);
            }
            Dimension size = measure(g, frameLocal, width);
            g.dispose();
            return size;
        } else {
            return null;
        }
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The StyleLabel is updated first so that the scroll pane resize below measures the new
        // text.
        styleLabel.setText(text); 
        this.text = text;
        if (getParent() instanceof JViewport) {
            // Resize the enclosing scroll pane so it fits the new text.
            InstanceScrollPane scrollPane = ((InstanceScrollPane) getParent().getParent());
            if (scrollPane != null) {
                // This local frame comes from SkinWindow, not from the field, and it hides the
                // field within this block.
                SkinFrame frame = SkinWindow.getSkinFrame(this);
                if (frame != null) {
                    // The scroll pane is invalidated, resized by the content pane and then
                    // validated, so its viewport lays out again with the new size.
                    scrollPane.invalidate();
                    frame.getSkinContentPane().resizeComponents(scrollPane, true);
                    scrollPane.validate();
                }
            }
        }

        repaint();
    }

    public Dimension getPreferredScrollableViewportSize() {

        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

        // One scroll step is one line height of the label's current font.
        return getFontMetrics(getFont()).getHeight();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {

        // A block step is the whole visible extent along the scroll direction.
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() {

        // When wrapping is on, the label keeps to the viewport's width, so text wraps instead of
        // scrolling sideways.
        return component.getWrap();
    }

    public boolean getScrollableTracksViewportHeight() {

        // Height never tracks the viewport, so text taller than the view scrolls vertically.
        return false;
    }

    protected void paintComponent(Graphics g) {
        paintLabel(g, getBounds(), true);
    }

    private Dimension paintLabel(Graphics g, Rectangle bounds, boolean drawText) {

        if (drawText) {
            // The thread check runs only for real painting, not for measuring.
            Skin.validateThread();
        }

        SkinFrame frame = SkinWindow.getSkinFrame(this);
        if (frame != null) {
            // Graphics are prepared for both measuring and painting, so both see the same setup.
            frame.getSkinContentPane().prepareGraphics(this, g);
        }
        if (drawText) {
            g.setColor(getBackground());
            // Only an opaque label fills its background, inset on each side. For example, a width
            // of 100 with left and right insets of 5 gives a fill 90 wide starting at x 5.
            if (isOpaque()) {
                g.fillRect(insets.left,
                           insets.top,
                           bounds.width - (insets.left + insets.right),
                           bounds.height - (insets.top + insets.bottom));
            }
        }
        // The component's own font, when set, overrides the template's font.
        Font font = component.getFont() != null ? component.getFont() : template.getAttributes().getFont();
        if (component.getAntialias(template)) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING ,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        // Wrapping is applied only when a width is known. A zero width, as used by
        // getPreferredSize(Graphics), lays the text out unwrapped.
        return styleLabel.paintStyledLabel(g, bounds, new Point(0, 0), insets,
            font, getForeground(), component.getJustification(),
            (bounds.width != 0) && component.getWrap(), drawText, hotIndex, pressed);
    }

}
