package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 *  Instance for a jtree.
 */

public class InstanceTree extends JTree implements InstanceQuery, TreeSelectionListener
{
    /**
     *  Special ui to allow disabling of toggle by class type, and to do
     *   custom background painting
     */

    protected class InstanceTreeUI extends MetalTreeUI
    {
        /**
         * Holds user object classes whose nodes must not toggle; duplicates are skipped on add, so
         * each class appears at most once.
         */
        private ArrayList excludedClasses = new ArrayList();
        /**
         * Null means rows are painted by the Metal UI alone.
         */
        BackgroundPaint painter = null;

        /**
         *  Tree linked to this ui instance
         */

        protected InstanceTree tree;

        public InstanceTreeUI()
        {
        }

        protected void setTree(InstanceTree tree)
        {
            this.tree = tree;
        }

        private void setBackgroundPaint(BackgroundPaint painter)
        {
            // may be null

            this.painter = painter;
        }

        /**
         *  Subclassed to allow custom background painting callback
         */

        protected void paintRow(Graphics g, Rectangle clipBounds,
          Insets insets, Rectangle bounds, TreePath path, int row,
          boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
        {
            boolean handled = false;

            // With no painter, the row always goes straight to the Metal UI.
            if (painter != null)
            {
                // The row being edited is skipped completely: neither the painter nor the Metal UI
                // paints it.
                if ((editingComponent != null) && (editingRow == row))
                    return;

                // A true result means the painter drew the row itself, so the Metal UI must not
                // paint over it.
                handled = painter.paintBackground(g, clipBounds, insets,
                  bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
            }

            if (!handled)
            {
                super.paintRow(g, clipBounds, insets, bounds, path, row,
                  isExpanded, hasBeenExpanded, isLeaf);
            }
        }

        private void addExcludedClass(Class excludedClass)
        {
            if (excludedClasses.contains(excludedClass) == false)
            {
                excludedClasses.add(excludedClass);
            }
        }

        /**
         *  Sublcassed to prevent collapse/expand on nodes whose user object
         *   class is excluded
         */

        protected boolean isToggleEvent(MouseEvent event)
        {
            // Only a click the Metal UI already treats as a toggle is checked further; exclusion
            // can veto a toggle but never create one.
            boolean isToggle = super.isToggleEvent(event);

            if (isToggle && (tree != null))
            {
                try
                {
                    // Over empty space the path is null, and a non-DefaultMutableTreeNode or null
                    // user object also throws; the catch below turns all of these into keeping the
                    // Metal UI's answer.
                    TreePath path = tree.getPathForLocation(event.getX(),
                    event.getY());
                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode)path.getLastPathComponent();
                    Object user = node.getUserObject();

                    // Exact class match only; subclasses of an excluded class still toggle.
                    if (excludedClasses.contains(user.getClass()))
                    {
                        isToggle = false;
                    }
                }
                catch (Throwable t)
                {
                    ;
                }
            }

            return isToggle;
        }
    };

    private class InstanceTreeRenderer extends JLabel
        implements TreeCellRenderer
    {
        private Border focusBorder;
        private Border plainBorder;
        private Color focusColor = Color.BLUE;

        protected InstanceTreeRenderer()
        {
            
            // Built here from the default blue so a renderer without a focus colour still has a
            // focus border.
            focusBorder =
                BorderFactory.createLineBorder(focusColor);

            // One-pixel empty border matches the one-pixel line border, so text does not shift
            // when focus moves.
            plainBorder =
                BorderFactory.createEmptyBorder(1,1,1,1);

            // Reads fields of the enclosing tree, so the tree's template and component must be set
            // before a renderer is created.
            if (component.getAntialias(componentTemplate))
            {
                Skin.setAntialias(this);
            }
        }

        /**
         * The border is rebuilt because the existing one keeps the colour it was made with.
         */
        protected void setFocusColor(Color color)
        {
            focusColor = color;
            focusBorder =
                BorderFactory.createLineBorder(focusColor);
        }

        public Component getTreeCellRendererComponent(JTree tree,
          Object value, boolean isSelected, boolean isExpanded, boolean isLeaf,
          int row, boolean hasFocus)
        {
            // Assumes this renderer is installed only on an InstanceTree, since selection colours
            // come from its own getters.
            InstanceTree instance = (InstanceTree)tree;

            setText(value.toString());
            setFont(tree.getFont());

            // Leaves keep whatever icon the last rendered folder left on this shared label.
            if (isLeaf == false)
            {
                if (isExpanded)
                {
                    setIcon(folderOpenIcon);
                }
                else
                {
                    setIcon(folderClosedIcon);
                }
            }

            if (!isSelected)
            {
                setForeground(instance.getForeground());
                setBackground(instance.getBackground());
                // Unselected rows follow the tree's opacity so a skin background painted by the
                // tree shows through.
                setOpaque(tree.isOpaque());

            }
            else
            {
                setForeground(instance.getSelectionForeground());
                setBackground(instance.getSelectionBackground());
                setOpaque(true);
            }

            if (hasFocus)
            {
                setBorder(focusBorder);
            }
            else
            {
                setBorder(plainBorder);
            }

            return this;
        }
    }

    /**
     *  Paint background for cell.
     */

    public interface BackgroundPaint
    {
        /**
         *  Paint background.
         *  @param g the graphics context
         *  @param clipBounds the clip bounds
         *  @param insets the insets
         *  @param bounds the bounds
         *  @param path the path
         *  @param row the row
         *  @param isExpanded true is expanded
         *  @param hasBeenExpanded true if has been expanded
         *  @param isLeaf true if is leaf
         *  @return true if painting done; false call to delegate painting
         */

        boolean paintBackground(Graphics g, Rectangle clipBounds, Insets insets,
          Rectangle bounds, TreePath path, int row, boolean isExpanded,
          boolean hasBeenExpanded, boolean isLeaf);
    }

    /**
     * Template and component stay null with the no-argument constructor; paths that read them then
     * need the full constructor.
     */
    private ComponentTree componentTemplate = null;
    private FrameTree component = null;
    private Insets padding = null;

    private Skin skin = null;

    private Dimension preferredSize = null;

    private Color selectionForeground = Color.BLUE;
    private Color selectionBackground = Color.WHITE;

    private ImageIcon folderOpenIcon = null;
    private ImageIcon folderClosedIcon = null;

    /**
     *  Optional region area
     */

    private Area regionArea = null;

    /**
     * Created eagerly so getComponentBounds never returns null.
     */
    private ComponentBounds componentBounds = new ComponentBounds();
    /**
     *  Constructor for class
     */

    public InstanceTree()
    {
    }

    /**
     *  Constructor for class.
     *
     *  @param frame the frame to find the skin from, may be null
     *  @param componentTemplate the component template describing the tree
     *  @param component the component
     *  @param avoidInsets the padding insets
     */

    public InstanceTree(SkinFrame frame, ComponentTree componentTemplate,
      FrameTree component, Insets avoidInsets)
    {
        // The UI is installed first and linked back to this tree so isToggleEvent can map clicks
        // to nodes.
        InstanceTreeUI ui = new InstanceTreeUI();
        ui.setTree(this);
        setUI(ui);

        this.componentTemplate = componentTemplate;
        this.component = component;
        this.padding = avoidInsets;

        // Without both template and component the tree is left with only the custom UI: no skin,
        // renderer, colours or listeners.
        if ((componentTemplate != null) && (component != null))
        {
            if (frame != null)
            {
                skin = frame.getSkin();
            }

            if (componentTemplate.getExpand() != null)
            {
                ui.setExpandedIcon(componentTemplate.getExpand());
            }

            if (componentTemplate.getCollapse() != null)
            {
                ui.setCollapsedIcon(componentTemplate.getCollapse());
            }

            // Copied into fields because the renderer reads them on every paint.
            folderOpenIcon =  componentTemplate.getFolderOpen();
            folderClosedIcon =  componentTemplate.getFolderClosed();

            // Template is applied before selection colours and the renderer, so those values
            // override whatever the template set.
            InstanceToolBox.applyTemplate(component, componentTemplate, this);
                            
            setSelectionForeground(componentTemplate.getSelectForeground());
            setSelectionBackground(componentTemplate.getSelectBackground());

            InstanceTreeRenderer renderer = new InstanceTreeRenderer();
            setCellRenderer(renderer);

            // Called even when frame is null.
            setInstanceBounds(frame);

            if (frame != null)
            {
                // Focus colour is only known through a frame here; the Skin constructor sets it
                // afterwards.
                renderer.setFocusColor(frame.getSkin().getFocusColor());

                // The adapter registers its own listeners on this tree, so the reference does not
                // need to be kept.
                new SkinAdapter(frame, this, component);
            }

            addTreeSelectionListener(this);
        }
    }

    /**
     *  Constructor for class constructed with a Skin instance.
     *
     *  @param skin the skin
     *  @param componentTemplate the component template describing the tree
     *  @param component the component
     *  @param avoidInsets the padding insets
     */

    public InstanceTree(Skin skin, ComponentTree componentTemplate,
      FrameTree component, Insets avoidInsets)
    {
        // The null frame means the full setup runs without a skin; the skin is assigned just
        // after.
        this((SkinFrame)null, componentTemplate, component, avoidInsets);

        // Assigning the skin after construction switches getPreferredSize to the skin-based
        // sizing.
        this.skin = skin;

        ((InstanceTreeRenderer)getCellRenderer()).setFocusColor(skin.getFocusColor());
    }

    /**
     *  TreeSelectionListener implementation. Just ensuers that the currently
     *   selected node is visible.
     *
     *  @param e TreeEvent
     */

    public void valueChanged(TreeSelectionEvent e)
    {
        // Only the lead selection path is scrolled into view; an empty selection does nothing.
        TreePath path = getSelectionPath();

        if (path != null)
        {
            scrollPathToVisible(path);

            repaint();
        }
    }

    /**
     *  Add a class that will disable toggle for that node class.
     *
     *  @param excludedClass the class to not toggle
     */

    public void disableToggleByClass(Class excludedClass)
    {
        ((InstanceTreeUI)getUI()).addExcludedClass(excludedClass);
    }

    /**
     *  Add custom background painter.
     *
     *  @param painter new background painter, nullable
     */

    public void setPainter(BackgroundPaint painter)
    {
        ((InstanceTreeUI)getUI()).setBackgroundPaint(painter);
    }

    /**
     *  Get the bounds object wrapper.
     *
     *  @return ComponentBounds, never null
     */

    public ComponentBounds getComponentBounds()
    {
        // Always the same instance created with the tree.
        return componentBounds;
    }

    /**
     *  Create the tooltip for this component
     *
     *  @return JToolTip for component
     */

    public JToolTip createToolTip()
    {
        // Tooltip styling uses the skin, which may be null when built with a null frame.
        JToolTip tool = InstanceToolBox.setToolTip(skin, InstanceToolBox.createToolTip(this));

        return tool;
    }

    public void setRegionArea(Area area)
    {
        regionArea = area;
    }

    /**
     * With a region area set, hit testing follows that shape instead of the rectangle, so mouse
     * events outside it miss the tree.
     */
    public boolean contains(int x, int y)
    {
        boolean result = true;

        if (regionArea == null)
        {
            result = super.contains(x, y);
        }
        else
        {
            result = regionArea.contains(x, y);
        }

        return result;
    }

    public boolean contains(Point point)
    {
        // Delegates so both overloads share the region-area rule.
        return contains(point.x, point.y);
    }

    /**
     *  Reset the state of the component
     */

    public void resetState()
    {
    }

    /**
     *  Get the background selection color.
     *
     *  @return Color, the background selection color
     */

    public Color getSelectionBackground()
    {
        // Overrides JTree's own colour lookup; the renderer reads these fields.
        return selectionBackground;
    }

    /**
     *  Set the background selection color.
     */

    public void setSelectionBackground(Color color)
    {
        selectionBackground = color;
    }

    /**
     *  Get the foreground selection color.
     *
     *  @return Color, the foreground selection color
     */

    public Color getSelectionForeground()
    {
        return selectionForeground;
    }

    /**
     *  Set the foreground selection color.
     */

    public void setSelectionForeground(Color color)
    {
        selectionForeground = color;
    }

    public void setInstanceBounds(SkinFrame frame)
    {
        InstanceToolBox.setInstanceBounds(frame, this);
    }

    /**
     * Without a skin, JTree's normal sizing applies and any value given to setPreferredSize is
     * ignored.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = null;
        
        if (skin == null)
        {
            size = super.getPreferredSize();
        }
        else
        {
            size = InstanceToolBox.getPreferredSize(skin, this,
              preferredSize);
        }

        return size;
    }

    public void setPreferredSize(Dimension preferredSize)
    {
        // Stored here, not passed to JComponent, so only the skin-aware sizing uses it.
        this.preferredSize = preferredSize;
    }

    /**
     * Inside a scroll pane the tree reports its natural size so the viewport can scroll it.
     */
    public Dimension getPreferredSize(Graphics g)
    {
        if (getParent() instanceof JViewport)
        {
            return super.getPreferredSize();
        }

        if (preferredSize != null)
        {
            return preferredSize;
        }

        // Default width is 90; height is one line of text plus padding and margins above and
        // below.
        Dimension size = new Dimension(90, 0);

        Insets margins = componentTemplate.getAttributes().getMargins();

        Font font = null;

        // The component's own font wins; the template font is the fallback.
        if (component.getFont() == null)
        {
            font = componentTemplate.getAttributes().getFont();
        }
        else
        {
            font = component.getFont();
        }

        FontMetrics metrics = getFontMetrics(font);

        // Example: font height 16, padding 2 and 2, margins 3 and 3 gives 26.
        size.height = metrics.getHeight() +
            padding.top + padding.bottom +
            margins.top + margins.bottom;

        size = InstanceToolBox.adjustPreferredSize(this, size);

        return size;
    }

    public void setExpressionBounds(Rectangle bounds)
    {
    }

    /**
     *  Close the widget and release all resources
     */

    public void close()
    {
    }

    public JComponent getBaseComponent()
    {
        return this;
    }

    public ComponentTemplate getComponentTemplate()
    {
        return componentTemplate;
    }

    public FrameComponent getFrameComponent()
    {
        return component;
    }

    protected void paintComponent(Graphics g)
    {
        // Painting checks the calling thread before touching the skin.
        Skin.validateThread();

        // The skin background is drawn first so the tree paints on top of it.
        BackgroundImage.paintBackground(component, this, g);

        super.paintComponent(g);
    }
}
