/*
 * Acts as the root panel of a skinned window. The constructor only looks up the frame template and
 * fixes the sizes; initialize realizes the components, registers their state actions and lays them
 * out. After that, every change of size runs resizeComponents, which places each instance by its
 * bounds expressions in two depth-first passes. The layingOut flag keeps a pass from starting
 * another pass inside it. The child-template records tie panels that callers fill to their
 * callbacks, for lookup and for routing actions. The bridge, when the skin has one, receives the
 * window's registration and its region.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuSelectionManager;

/**
 * The skinned content pane of a window built from a registered frame template. It realizes the
 * frame's components (and those of its title frame) into a title panel and a content panel, lays
 * them out by their bounds expressions whenever its size changes, finds them by ID or tag, keeps
 * the child templates added into its panels, and holds the window's sizing engine.
 */
public class SkinWindow extends JPanel
{
    /**
     * Receives the application actions of this window.
     */
    public ApplicationCallback parent = null;
    /**
     * The skin that provides templates, state actions and the bridge; every bridge use below first
     * checks that the bridge is not null.
     */
    public Skin skin = null;
    /**
     * Kept for the application bridge (the native window handle).
     */
    public Object userReference = null;

    /**
     * May be null; then layout passes do nothing and no sizer or bridge registration is made.
     */
    private SkinFrame frame = null;
    private FrameTemplate template = null;
    private String skinConfig = null;
    private InstancePanel titlePanel = null;
    private InstancePanel contentPanel = null;
    private SkinSizer sizer = null;
    /**
     * Fixed by the constructor; getDefaultFrameSize returns a copy, so callers cannot change it.
     */
    private Dimension defaultSize = null;
    /**
     * The size limits come from the template, and setSizeable replaces them. applyAutoSize clamps
     * to them, and a new sizer receives them.
     */
    private Dimension minSize = null;
    private Dimension maxSize = null;
    private String title = null;
    /**
     * Set only after initialize has registered the components, and cleared by dispose. Until then,
     * a change of size does not start a layout pass.
     */
    private boolean initialized = false;
    /**
     * True while a layout pass runs. Moving a component can resize this window again, and the flag
     * stops that from starting a nested pass.
     */
    private boolean layingOut = false;
    /**
     * Set by captureSnapshot while the sizer drags, so releaseSnapshot knows whether a final
     * layout is due.
     */
    private boolean resizing = false;
    /**
     * Child templates realized into panels of this window, in the order added.
     */
    private List childTemplates = new ArrayList();
    /**
     * Skin parsers of templates loaded by plug-ins, searched by loadBytes.
     */
    private Map loaders = new HashMap();

    private static class ChildTemplate
    {
        JPanel panel;
        ApplicationCallback callback;
        String name;
    }

    public SkinWindow(SkinFrame frame, Skin skin, ApplicationCallback parent, String skinName, String skinConfig)
        throws SkinException
    {
        this(frame, skin, parent, skinName, skinConfig, null);
    }

    /**
     * Looks the frame template up; the window starts at containerSize, or else (none, or an empty
     * one) the frame's own size. Nothing is realized until initialize.
     */
    public SkinWindow(SkinFrame frame, Skin skin, ApplicationCallback parent, String skinName, String skinConfig,
                      Dimension containerSize)
        throws SkinException
    {
        // No layout manager: the window's children are placed only by their bounds expressions.
        super(null);
        this.frame = frame;
        this.skin = skin;
        this.parent = parent;
        this.skinConfig = skinConfig;

        template = skin.findFrameTemplate(skinName);
        if (template == null)
        {
            throw new SkinException("Unknown frame template: " + skinName);
        }

        // A containerSize of 0 by 300, for example, counts as empty, so the template's own
        // component size is used instead. A usable size is copied, so later changes to the
        // caller's Dimension do not reach this window.
        defaultSize = (containerSize != null && containerSize.width > 0 && containerSize.height > 0) ? new Dimension(containerSize)
                                              : new Dimension(template.getComponentWidth(), template.getComponentHeight());
        minSize = new Dimension(template.getMinWidth(), template.getMinHeight());
        maxSize = new Dimension(template.getMaxWidth(), template.getMaxHeight());

        setOpaque(true);
        setBackground(template.getFrameBackground());
        // With native frames the platform draws the decoration, so the skin border is only added
        // for undecorated windows.
        if (!Skin.getUseNativeFrames() && (template.getBorder() != null))
        {
            setBorder(new SkinBorder(skin.findBorder(template.getBorder())));
        }
        // Because initialized is still false, this setSize does not start a layout pass.
        setSize(defaultSize);
    }

    /**
     * Realizes the frame (and its title frame) into this window, registers the components' state
     * actions, lays everything out and brings the components to the skin's current state.
     */
    public void initialize() throws SkinException
    {
        // Copies are realized, so the looked-up templates are not themselves realized into this
        // window.
        FrameTemplate frameCopy = template.copy();
        FrameTemplate titleCopy = null;
        if (template.getTitle() != null)
        {
            FrameTemplate titleTemplate = skin.findFrameTemplate(template.getTitle());
            if (titleTemplate != null)
            {
                titleCopy = titleTemplate.copy();
            }
        }
        // The native margins are passed on with the realize call; they are all zero unless native
        // frames are used and the frame has a window.
        frameCopy.realizeFrame(frame, titleCopy, getNativeMargins(), this);

        if (skinConfig != null)
        {
            FrameTemplate config = skin.findFrameTemplate(skinConfig);
            if (config != null)
            {
                // The configuration frame's components go into the content container (this window
                // when there is no content panel), after the main frame's own components.
                config.copy().realizeFrame(frame, null, null, (JPanel)getContentContainer());
            }
        }

        // A sizer is made only for a sizeable template whose frame already has a window;
        // setSizeable can add one later.
        if ((frame != null) && template.getSizeable() && (frame.getWindow() != null))
        {
            sizer = new SkinSizer(frame.getWindow(), this, minSize, maxSize);
        }

        // State actions must be registered before initialized is set. After that, any change of
        // size can run a layout pass that reads the components' state.
        initComponents(getComponents());
        initialized = true;
        resizeComponents();

        if (template.getTitleText() != null)
        {
            setTitle(template.getTitleText());
        }
        if ((frame != null) && (skin.getBridge() != null))
        {
            // Skipped when there is no bridge.
            skin.synchronizeFrameState(frame);
        }
    }

    // --- layout ---

    public void setBounds(int x, int y, int width, int height)
    {
        // The size must be compared before super.setBounds, because getWidth and getHeight return
        // the new values afterwards.
        boolean resized = (width != getWidth()) || (height != getHeight());
        super.setBounds(x, y, width, height);
        // A pure move, a window not yet initialized, and a call from inside a running pass all
        // skip the relayout.
        if (resized && initialized && !layingOut)
        {
            resizeComponents();
        }
    }

    /**
     * Places every skin-bounded component of the window by its bounds expressions.
     */
    public void resizeComponents()
    {
        resizeComponents(this, false);
    }

    public void resizeComponents(Container root)
    {
        resizeComponents(root, false);
    }

    /**
     * Places the components below root, and root itself when includeRoot is set. Parents are
     * placed before their children, and the pass runs twice so that bounds referring to a later
     * sibling see its new place.
     */
    public void resizeComponents(Container root, boolean includeRoot)
    {
        // Without a frame the bounds expressions have nothing to be evaluated against, so nothing
        // is placed.
        if ((frame == null) || layingOut)
        {
            return;
        }
        layingOut = true;
        try
        {
            // Two passes are enough for a reference to a sibling placed later in the same pass. A
            // chain that leans on later siblings at more levels may need more passes than this.
            for (int pass = 0; pass < 2; pass++)
            {
                if (includeRoot && (root instanceof InstanceQuery))
                {
                    ((InstanceQuery)root).setInstanceBounds(frame);
                }
                layoutChildren(root);
            }
        }
        finally
        {
            layingOut = false;
        }
    }

    private void layoutChildren(Container container)
    {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            // Each component is placed before its own children are laid out, so their expressions
            // read the parent's new size.
            if (children[i] instanceof InstanceQuery)
            {
                ((InstanceQuery)children[i]).setInstanceBounds(frame);
            }
            if (children[i] instanceof Container)
            {
                // a Swing layout inside (a page added to a panel) sizes its children before their
                // bounds expressions read them
                ((Container)children[i]).doLayout();
                layoutChildren((Container)children[i]);
            }
        }
    }

    /**
     * Applies the frame's automatic size expressions; returns false when the frame has none.
     */
    public boolean applyAutoSize()
    {
        String widthExpression = template.getAutoSizeWidth();
        String heightExpression = template.getAutoSizeHeight();
        // Returns false with the size unchanged, so the caller can keep the current size.
        if ((widthExpression == null) && (heightExpression == null))
        {
            return false;
        }
        Dimension size = getSize();
        if (widthExpression != null)
        {
            ComponentBoundsValue value = new ComponentBoundsValue();
            value.setExpression(widthExpression);
            // The value is capped at the maximum and then raised to the minimum. For example, with
            // a minimum of 200 and a maximum of 800, an expression giving 1000 yields 800. If the
            // minimum is larger than the maximum, the minimum wins.
            size.width = Math.max(minSize.width, Math.min(maxSize.width, value.update(null, frame, null, false)));
        }
        if (heightExpression != null)
        {
            ComponentBoundsValue value = new ComponentBoundsValue();
            value.setExpression(heightExpression);
            size.height = Math.max(minSize.height, Math.min(maxSize.height, value.update(null, frame, null, false)));
        }
        // If the size changed, this goes through setBounds and so lays the components out again.
        setSize(size);
        return true;
    }

    /**
     * The native frame decoration around this pane as left, top, right, bottom; all zero for
     * skinned (undecorated) windows.
     */
    public int[] getNativeMargins()
    {
        // The order is left, top, right, bottom. A window that is not shown may report zero
        // insets.
        int[] margins = new int[] { 0, 0, 0, 0 };
        if (Skin.getUseNativeFrames() && (frame != null) && (frame.getWindow() != null))
        {
            Insets insets = frame.getWindow().getInsets();
            margins[0] = insets.left;
            margins[1] = insets.top;
            margins[2] = insets.right;
            margins[3] = insets.bottom;
        }
        return margins;
    }

    public Dimension getDefaultFrameSize()
    {
        return new Dimension(defaultSize);
    }

    public Dimension getMinFrameSize()
    {
        return new Dimension(minSize);
    }

    public Dimension getMaxFrameSize()
    {
        return new Dimension(maxSize);
    }

    /**
     * Turns user sizing of the window on or off, within the given limits.
     */
    public void setSizeable(boolean sizeable, int minWidth, int minHeight, int maxWidth, int maxHeight)
    {
        // The limits are replaced even when sizeable is false, so a later applyAutoSize clamps to
        // them.
        minSize = new Dimension(minWidth, minHeight);
        maxSize = new Dimension(maxWidth, maxHeight);
        if (sizer != null)
        {
            // The old sizer's listeners are removed before a new sizer is made, so the window
            // never has two sizers reacting to the same drag.
            sizer.removeListeners();
            sizer = null;
        }
        if (sizeable && (frame != null) && (frame.getWindow() != null))
        {
            sizer = new SkinSizer(frame.getWindow(), this, minSize, maxSize);
        }
    }

    SkinSizer getSizer()
    {
        return sizer;
    }

    protected void setTitlePanel(InstancePanel panel)
    {
        titlePanel = panel;
    }

    protected void setContentPanel(InstancePanel panel)
    {
        contentPanel = panel;
    }

    /**
     * The panel inside the window border (this window when the frame has none).
     */
    public Container getTitleContainer()
    {
        // Falls back to this window until realizing sets a title panel.
        return (titlePanel != null) ? (Container)titlePanel : (Container)this;
    }

    /**
     * The panel inside the frame margins that holds the frame's components.
     */
    public Container getContentContainer()
    {
        return (contentPanel != null) ? (Container)contentPanel : (Container)this;
    }

    // --- title ---

    /**
     * Sets the window title, and the text of every label of the window marked with the property
     * title=true.
     */
    public void setTitle(String title)
    {
        // The title is stored even when there is no frame, and the labels are updated either way.
        this.title = title;
        if (frame != null)
        {
            frame.setTitle(title);
        }
        List labels = new ArrayList();
        // The labels are collected in depth, so labels inside child templates marked as title
        // labels also change.
        collect(getComponents(), InstanceLabel.class, labels);
        for (int i = 0; i < labels.size(); i++)
        {
            InstanceLabel label = (InstanceLabel)labels.get(i);
            if (label.getFrameComponent().resolveBoolean("title", false))
            {
                label.setText(title);
            }
        }
    }

    // --- lookup ---

    public InstanceQuery findComponent(String id)
    {
        return findComponent(id, null, false);
    }

    public InstanceQuery findComponent(String id, boolean quiet)
    {
        return findComponent(id, null, quiet);
    }

    public InstanceQuery findComponent(String id, Class type)
    {
        return findComponent(id, type, false);
    }

    /**
     * Finds the instance whose frame component has this ID (and, if a type is given, is of that
     * type). A miss is reported on standard error unless quiet, and gives null.
     */
    public InstanceQuery findComponent(String id, Class type, boolean quiet)
    {
        // The search is depth-first in component order, a parent before its children, so the first
        // match wins when IDs repeat.
        InstanceQuery found = find(getComponents(), id, type, false);
        if ((found == null) && !quiet)
        {
            System.err.println("SkinWindow: component not found: " + id
                               + ((type != null) ? " (" + type.getName() + ")" : ""));
        }
        return found;
    }

    public InstanceQuery findComponentById(Component[] components, String id)
    {
        return find(components, id, null, false);
    }

    public InstanceQuery findTaggedComponent(String tag)
    {
        return find(getComponents(), tag, null, true);
    }

    private static InstanceQuery find(Component[] components, String key, Class type, boolean byTag)
    {
        // A null key finds nothing, so a component with a null ID is never matched.
        if (key == null)
        {
            return null;
        }
        for (int i = 0; i < components.length; i++)
        {
            Component c = components[i];
            // An instance without a frame component cannot match, but its children are still
            // searched.
            if ((c instanceof InstanceQuery) && (((InstanceQuery)c).getFrameComponent() != null))
            {
                FrameComponent fc = ((InstanceQuery)c).getFrameComponent();
                String name = byTag ? fc.getTag() : fc.getID();
                if (key.equals(name) && ((type == null) || type.isInstance(c)))
                {
                    return (InstanceQuery)c;
                }
            }
            if (c instanceof Container)
            {
                InstanceQuery found = find(((Container)c).getComponents(), key, type, byTag);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds matching components in pre-order, a parent before its children; the order of the result
     * follows from this.
     */
    private static void collect(Component[] components, Class type, List result)
    {
        for (int i = 0; i < components.length; i++)
        {
            if (type.isInstance(components[i]))
            {
                result.add(components[i]);
            }
            if (components[i] instanceof Container)
            {
                collect(((Container)components[i]).getComponents(), type, result);
            }
        }
    }

    /**
     * The first visible, enabled component marked focusable in the skin, or null.
     */
    public Component findFocusable(Component[] components)
    {
        List instances = new ArrayList();
        collect(components, InstanceQuery.class, instances);
        for (int i = 0; i < instances.size(); i++)
        {
            InstanceQuery q = (InstanceQuery)instances.get(i);
            JComponent c = q.getBaseComponent();
            // Besides the skin's focusable flag, the component must be visible, enabled and
            // focusable in Swing; the first one in pre-order is returned.
            if ((q.getFrameComponent() != null) && q.getFrameComponent().getFocusable()
                && c.isVisible() && c.isEnabled() && c.isFocusable())
            {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the skin frame a component belongs to: the nearest SkinFrame above it (popup menus
     * are followed to their invoker), or null.
     */
    public static SkinFrame getSkinFrame(Component component)
    {
        Component c = component;
        while (c != null)
        {
            if (c instanceof SkinFrame)
            {
                return (SkinFrame)c;
            }
            // A window's frame counts even when the window sits inside a container that is not a
            // SkinFrame.
            if ((c instanceof SkinWindow) && (((SkinWindow)c).frame != null))
            {
                return ((SkinWindow)c).frame;
            }
            // A popup's parent is a separate popup container, so the walk follows the invoker to
            // reach the window that opened the popup.
            c = (c instanceof JPopupMenu) ? ((JPopupMenu)c).getInvoker() : c.getParent();
        }
        return null;
    }

    /**
     * Lays the window out again after its size or content changed: the window is validated, the
     * components are placed, and the window region is sent to the bridge. repaint (or resized)
     * also repaints it.
     */
    public static void updateSizedWindow(SkinFrame frame, boolean resized, boolean repaint)
    {
        if (frame == null)
        {
            return;
        }
        SkinWindow window = frame.getSkinContentPane();
        if (window == null)
        {
            return;
        }
        Window w = frame.getWindow();
        if (w != null)
        {
            // Validating first gives the root pane and content pane their sizes, so the bounds
            // expressions below read them.
            w.validate();
            // a window not yet shown has no peer, so validate lays nothing out: fit its root pane
            if (!w.isDisplayable() && (w instanceof javax.swing.RootPaneContainer))
            {
                JRootPane root = ((javax.swing.RootPaneContainer)w).getRootPane();
                root.setBounds(0, 0, w.getWidth(), w.getHeight());
                root.doLayout();
            }
        }
        // The region is sent after the layout, so it is computed from the window's final size.
        window.resizeComponents();
        window.applyRegion();
        if (resized || repaint)
        {
            window.revalidate();
            window.repaint();
        }
    }

    private void applyRegion()
    {
        SkinRegion region = template.getSkinRegion();
        // Nothing is sent when there is no region, an empty region, or no bridge.
        if ((region == null) || region.isEmpty() || (skin.getBridge() == null))
        {
            return;
        }
        skin.getBridge().setWindowRegion(this, region.calculate(getWidth(), getHeight()));
    }

    /**
     * Makes the first button flagged default among the components (searched in depth) the root
     * pane's default button.
     */
    public static void setDefaultButtonIn(JRootPane rootPane, Component[] components)
    {
        if ((rootPane == null) || (components == null))
        {
            return;
        }
        List buttons = new ArrayList();
        collect(components, InstanceButton.class, buttons);
        for (int i = 0; i < buttons.size(); i++)
        {
            InstanceButton button = (InstanceButton)buttons.get(i);
            // A hidden or disabled default button is passed over, and the next flagged one is
            // taken. If none qualifies, the root pane's default button is left unchanged.
            if (button.getDefault() && button.isVisible() && button.isEnabled())
            {
                rootPane.setDefaultButton(button);
                return;
            }
        }
    }

    // --- instance life cycle ---

    /**
     * Registers the state actions of every instance among the components (in depth).
     */
    public void initComponents(Component[] components) throws SkinException
    {
        List instances = new ArrayList();
        collect(components, InstanceQuery.class, instances);
        for (int i = 0; i < instances.size(); i++)
        {
            InstanceQuery q = (InstanceQuery)instances.get(i);
            // Instances without a frame component have no state actions and are skipped.
            if (q.getFrameComponent() != null)
            {
                q.getFrameComponent().registerStateActions(skin, q);
            }
        }
    }

    /**
     * Closes the instances among the components and drops their state actions; remove also takes
     * the components out of their parents.
     */
    public void closeComponents(Component[] components, boolean remove)
    {
        List instances = new ArrayList();
        collect(components, InstanceQuery.class, instances);
        for (int i = 0; i < instances.size(); i++)
        {
            InstanceQuery q = (InstanceQuery)instances.get(i);
            // Each instance's actions are unregistered before it is closed.
            skin.unregisterInstanceActions(q);
            q.close();
        }
        if (remove)
        {
            // Only the given components are taken out; their descendants go with them.
            for (int i = 0; i < components.length; i++)
            {
                if (components[i].getParent() != null)
                {
                    components[i].getParent().remove(components[i]);
                }
            }
        }
    }

    public void resetState()
    {
        List instances = new ArrayList();
        collect(getComponents(), InstanceQuery.class, instances);
        for (int i = 0; i < instances.size(); i++)
        {
            ((InstanceQuery)instances.get(i)).resetState();
        }
    }

    public void dispose()
    {
        // The components stay in place; only their actions are unregistered and they are closed.
        closeComponents(getComponents(), false);
        if (sizer != null)
        {
            sizer.removeListeners();
            sizer = null;
        }
        if ((skin.getBridge() != null) && (frame != null))
        {
            skin.getBridge().unregisterWindow(frame.getWindow(), this);
        }
        // Clearing the flag stops later size changes from starting layout passes.
        initialized = false;
    }

    public void addNotify()
    {
        // The bridge registration and the region come after super.addNotify, once the component
        // has been made displayable.
        super.addNotify();
        if ((skin.getBridge() != null) && (frame != null))
        {
            skin.getBridge().registerWindow(frame.getWindow(), this);
            applyRegion();
        }
    }

    /**
     * Hides open popups (menus, combo box lists) of this window; returns true if any was open.
     */
    public boolean closeAllPopups()
    {
        boolean closed = false;
        // The default manager is shared, so an open menu anywhere in the application is closed,
        // not only this window's.
        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            closed = true;
        }
        List combos = new ArrayList();
        collect(getComponents(), JComboBox.class, combos);
        for (int i = 0; i < combos.size(); i++)
        {
            JComboBox combo = (JComboBox)combos.get(i);
            if (combo.isPopupVisible())
            {
                combo.hidePopup();
                closed = true;
            }
        }
        return closed;
    }

    // --- child templates ---

    void addChildTemplate(JPanel panel, ApplicationCallback callback, String name)
    {
        ChildTemplate child = new ChildTemplate();
        child.panel = panel;
        child.callback = callback;
        child.name = name;
        childTemplates.add(child);
    }

    void removeChildTemplate(JPanel panel)
    {
        // The loop runs backwards, so removing an entry does not shift the next one out of the
        // loop's reach.
        for (int i = childTemplates.size() - 1; i >= 0; i--)
        {
            if (((ChildTemplate)childTemplates.get(i)).panel == panel)
            {
                childTemplates.remove(i);
            }
        }
    }

    /**
     * The callbacks of the child templates, which also receive this window's application
     * actions.
     */
    public ApplicationCallback[] getChildCallbacks()
    {
        List callbacks = new ArrayList();
        for (int i = 0; i < childTemplates.size(); i++)
        {
            ApplicationCallback callback = ((ChildTemplate)childTemplates.get(i)).callback;
            // Each callback is listed once, in the order of its first child template.
            if ((callback != null) && !callbacks.contains(callback))
            {
                callbacks.add(callback);
            }
        }
        return (ApplicationCallback[])callbacks.toArray(new ApplicationCallback[callbacks.size()]);
    }

    /**
     * The callback of the child template holding the instance, or null.
     */
    public ApplicationCallback findInstanceCallback(InstanceQuery instance)
    {
        // The search walks up from the instance and stops at this window, so the nearest enclosing
        // child panel decides when panels are nested.
        for (Component c = instance.getBaseComponent(); (c != null) && (c != this); c = c.getParent())
        {
            for (int i = 0; i < childTemplates.size(); i++)
            {
                ChildTemplate child = (ChildTemplate)childTemplates.get(i);
                if (child.panel == c)
                {
                    return child.callback;
                }
            }
        }
        return null;
    }

    // --- resources ---

    /**
     * Registers the parser of a template a plug-in loaded, so loadBytes finds its resources. A
     * null parser is ignored.
     */
    public void addLoader(String name, SkinParser parser)
    {
        if (parser != null)
        {
            loaders.put(name, parser);
        }
    }

    /**
     * Reads a resource named in the skin: "image{name}" from the image table, then the plug-in
     * templates' resources, then the frame's own jar or loader. Null when not found.
     */
    public byte[] loadBytes(String path)
    {
        if (path == null)
        {
            return null;
        }
        String trimmed = path.trim();
        // For example, " image {logo} " is trimmed, the five letters "image" are cut off, and the
        // braces are removed, giving "logo". Without both braces the path goes on to the searches
        // below.
        if (trimmed.startsWith("image"))
        {
            String name = trimmed.substring(5).trim();
            if (name.startsWith("{") && name.endsWith("}"))
            {
                return Skin.findImageData(name.substring(1, name.length() - 1));
            }
        }
        // The parsers are tried in the HashMap's order, which is not defined. If two plug-ins
        // provide the same path, which one answers is not fixed.
        Object[] parsers = loaders.values().toArray();
        for (int i = 0; i < parsers.length; i++)
        {
            byte[] bytes = ((SkinParser)parsers[i]).loadInstanceBytes(path);
            if (bytes != null)
            {
                return bytes;
            }
        }
        String resolved;
        // For example, with resourceName "skins/a", the path "img/b.png" resolves to
        // "skins/a/img/b.png" and "/img/b.png" resolves to "img/b.png". Without a resourceName or
        // a loader, the skin's resource path is put in front.
        if (template.resourceLoader != null)
        {
            resolved = template.resourceLoader.resolveResource(path);
        }
        else if (template.resourceName == null)
        {
            resolved = skin.getResourcePath() + "/" + path;
        }
        else if (path.startsWith("/"))
        {
            resolved = path.substring(1);
        }
        else
        {
            resolved = template.resourceName + "/" + path;
        }
        return SkinParser.loadBytes(template.templateId, template.resourceLoader, resolved);
    }

    // --- painting ---

    protected void paintComponent(Graphics g)
    {
        if (isOpaque())
        {
            Color background = getBackground();
            // Gray stands in when no background color is set.
            g.setColor((background != null) ? background : Color.gray);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        ImageIcon image = template.getBackgroundImage();
        // An icon with zero width or height is skipped. Otherwise the tiling loops would step by
        // zero and never end.
        if ((image != null) && (image.getIconWidth() > 0) && (image.getIconHeight() > 0))
        {
            if (template.getBackgroundImageTiled())
            {
                for (int x = 0; x < getWidth(); x += image.getIconWidth())
                {
                    for (int y = 0; y < getHeight(); y += image.getIconHeight())
                    {
                        g.drawImage(image.getImage(), x, y, null);
                    }
                }
            }
            else
            {
                // An image that is not tiled is stretched over the whole window.
                g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), null);
            }
        }
    }

    /**
     * Sets up a component's graphics before it paints: text antialiasing follows the component.
     */
    public void prepareGraphics(JComponent component, Graphics g)
    {
        // Antialiasing is only switched on, never off; a component without the property keeps what
        // the Graphics already has.
        if ((g instanceof Graphics2D)
            && (component.getClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING) == RenderingHints.VALUE_TEXT_ANTIALIAS_ON))
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public void notifyPaint(JComponent component, Graphics g)
    {
        prepareGraphics(component, g);
    }

    public void preprocess(JComponent component, Graphics g)
    {
        prepareGraphics(component, g);
    }

    /**
     * Paints the background image the skin gives the instance, behind its content.
     */
    public void paintChildBackground(JComponent component, Graphics g)
    {
        if ((component instanceof InstanceQuery) && (((InstanceQuery)component).getFrameComponent() != null))
        {
            BackgroundImage.paintBackground(((InstanceQuery)component).getFrameComponent(), component, g);
        }
    }

    // --- interactive sizing ---

    /**
     * Called by the sizer when a drag starts; the window is laid out once more when it ends.
     */
    protected void captureSnapshot()
    {
        resizing = true;
    }

    protected void releaseSnapshot()
    {
        // Only a drag that started here causes the final layout and repaint.
        if (resizing)
        {
            resizing = false;
            resizeComponents();
            repaint();
        }
    }

    /**
     * Holds off (or resumes) repainting of the window and everything in it.
     */
    protected void setIgnoreRepaintAll(boolean ignore)
    {
        if ((frame != null) && (frame.getWindow() != null))
        {
            frame.getWindow().setIgnoreRepaint(ignore);
        }
        // The setting covers the window, this pane and every descendant found in depth.
        setIgnoreRepaint(ignore);
        List all = new ArrayList();
        collect(getComponents(), Component.class, all);
        for (int i = 0; i < all.size(); i++)
        {
            ((Component)all.get(i)).setIgnoreRepaint(ignore);
        }
    }

    protected void repaintFrame()
    {
        if ((frame != null) && (frame.getWindow() != null))
        {
            frame.getWindow().repaint();
        }
        else
        {
            // Without a window, only this pane is repainted.
            repaint();
        }
    }
}
