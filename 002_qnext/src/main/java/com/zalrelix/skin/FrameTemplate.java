package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Frame template.
 *
 * A frame template contains all of the components and definitions for a
 * specific frame template defined by a frame template declaration in a
 * skin description file. Frame templates are used at run-time to realize
 * entire frame instances.
 * <P>
 */
public class FrameTemplate implements Cloneable
{
    // skin encoded fields
    private String              frameId;            // frame template ID
    /**
     * Indices are fixed: 0 left, 1 top, 2 right, 3 bottom. output() and realizeFrame() read all
     * four, so the array must always hold at least four entries.
     */
    private int[]               margins;            // [0] left, [1] top, [2] right, [3] bottom
    private int                 componentWidth;     // frame component width
    private int                 componentHeight;    // frame component height
    private String              border;             // frame border
    private Color               background;         // frame panel background
    private Color               frameBackground;    // frame backdrop color
    private String              title;              // frame title template ID
    private String              titleText;          // frame title text
    private boolean             sizeable;           // frame is sizeable
    private Dimension           minSize;            // frame minimum size
    private Dimension           maxSize;            // frame maximum size
    private SkinRegion          skinRegion;         // frame skinning region
    private boolean             dynamicSizing;      // frame automatic size propogation
    private boolean             singleton;          // frame is a singleton
    private boolean             controlPane;        // frame is control bar
    /**
     * Defaults to 65535, which sets all sixteen low bits of the bitfield.
     */
    private int                 accessible;         // frame control pane accessibility
    private String              controlPath;        // frame control pane path
    private ImageIcon           controlImage;       // frame control pane image
    /**
     * Holds link names as Strings. addLink keeps them unique, and output() casts each entry to
     * String.
     */
    private ArrayList           links;              // frame control pane links
    // template fields
    protected ArrayList         components;         // frame component templates
    private ImageIcon           backgroundImage;    // embedded background image
    private boolean             backgroundImageTiled;// background image is tiled
    protected String            templateId;         // template ID
    protected String            resourcePath;       // resource path
    protected String            resourceName;       // resource name
    protected boolean           instanceable;       // is the template instanceable?
    protected SkinResourceLoader resourceLoader;    // loader for this frame
    // definition fields
    private String              autoSizeWidth;      // expression for frame width
    private String              autoSizeHeight;     // expression for frame height

    /**
    * Frame template constructor: creates an empty frame template.
    *
    * @param templateId String - frame template identifier.
    * @param loader SkinResourceLoader - loader for the frame resource.
    * @param resourcePath String - resource path for the frame template.
    * @param resourceName String - resource name for the frame template.
    * @param instanceable boolean - is the template instanceable?
    */
    public FrameTemplate(String templateId, SkinResourceLoader loader, String resourcePath, String resourceName, boolean instanceable)
    {
        // initialize skin fields
        frameId = "";
        // Zero margins make the content panel fill the whole window. realizeFrame uses this same
        // all-zero layout when no template is given.
        margins = new int[] {0,0,0,0};
        componentWidth = 100;
        componentHeight = 100;
        border = null;
        background = Color.gray;
        frameBackground = Color.gray;
        title = null;
        titleText = null;
        sizeable = false;
        // getMinWidth and the related setters change these Dimension objects in place. A shallow
        // clone shares them, so setting a minimum or maximum size on a clone changes the source
        // template too.
        minSize = new Dimension(32,32);
        maxSize = new Dimension(10000,10000);
        skinRegion = null;
        dynamicSizing = true;
        singleton = true;
        controlPane = false;
        // Starts with every accessibility bit set in the low sixteen bits.
        accessible = 65535;
        controlPath = null;
        controlImage = null;
        links = new ArrayList();
        // initialize internal fields.
        components = new ArrayList();
        backgroundImage = null;
        backgroundImageTiled = false;
        // initialize definition fields
        autoSizeWidth = null;
        autoSizeHeight = null;
        this.templateId = templateId;
        this.resourceLoader = loader;
        this.resourcePath = resourcePath;
        this.resourceName = resourceName;
        this.instanceable = instanceable;
    }

    /**
    * Get the name of this frame template.
    *
    * @return String name associated with this frame template.
    */
    public String getName()
    {
        return frameId;
    }

    /**
    * Return a copy of this frame template.
    *
    * Return a copy of this frame template. Clones all contained frame component templates and does
    * not reset any instance-specific data. Only template data is copied.
    *
    * @return FrameTemplate copy of this frame template.
    */
    protected FrameTemplate copy()
    {
        // clone() is shallow. Margins, links, sizes and colors stay shared with this template, and
        // only the component list is rebuilt below.
        FrameTemplate newTemplate = null;
        try {
            newTemplate = (FrameTemplate)(this.clone());
        } catch (Exception ex) {
            // A failed clone is reported on standard error and gives null, so callers must check
            // the result.
            ex.printStackTrace();
            return null;
        }
        // The clone needs its own list. Otherwise realizing the copy would overwrite the component
        // references held by this template.
        newTemplate.components = new ArrayList();
        for (int i=0; i<components.size(); i++) {
            FrameComponent component = (FrameComponent)components.get(i);
            FrameComponent newComponent = component.copyComponent();
            newTemplate.components.add(newComponent);
        }
        return newTemplate;
    }

    /**
    * Return a reference to a modified copy of this frame template.
    *
    * Return a reference to a copy of this frame template whose components are modified with an
    * index integer. If the instance template is not instanceable, then a null is returned.
    *
    * @param index int - index integer to append to the template.
    * @return FrameTemplate indexed copy of this frame template.
    */
    protected FrameTemplate withIndex(int index)
    {
        FrameTemplate newTemplate = null;
        // Templates that are not instanceable never produce indexed copies, so the caller receives
        // null.
        if (!instanceable) return null;
        try {
            newTemplate = (FrameTemplate)(this.clone());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // This appends to frameId on newTemplate, so this template keeps its original ID.
        // For example, the copy of "main" becomes "main.3" after withIndex(3).
        newTemplate.frameId += ("." + index);
        newTemplate.components = new ArrayList();
        for (int i=0; i<components.size(); i++) {
            FrameComponent component = (FrameComponent)components.get(i);
            // Each component gets the same index suffix, so tags in one indexed instance stay
            // distinct from those in other instances.
            FrameComponent newComponent = component.cloneWithSuffix(index);
            newTemplate.components.add(newComponent);
        }
        return newTemplate;
    }

    /**
    * Output frame template data to STD-OUT.
    */
    public void output()
    {
        FrameComponent component;

        System.out.println("\tFrame ID: " + frameId);
        System.out.println("\tFrame Sizable: " + sizeable);
        System.out.println("\tFrame Min Size: " + minSize);
        System.out.println("\tFrame Max Size: " + maxSize);
        System.out.println("\tMargins: \n\t\tL-"+margins[0]+"\n\t\t"+"T-"+margins[1]+"\n\t\t"+
                           "R-"+margins[2]+"\n\t\t"+"B-"+margins[3]);
        System.out.println("\tFrame Component Width: " + componentWidth);
        System.out.println("\tFrame Component Height: " + componentHeight);
        System.out.println("\tFrame Border: " + border);
        System.out.println("\tFrame Title: " + title);
        System.out.println("\tFrame Text: " + titleText);
        // Prints the color as red.green.blue components. A null background would throw here.
        System.out.println("\tBackground: " + background.getRed()+"."+background.getGreen()+"."+background.getBlue());
        System.out.println("");
        System.out.println("\tControl Pane: "+ controlPane);
        System.out.println("\tControl Path: "+ controlPath);
        System.out.println("\tControl Pane Image: "+ controlImage);
        System.out.println("\tControl Pane Accessibility: "+ accessible);
        // The link section is printed only when at least one link exists.
        if (links.size() > 0) {
            System.out.println("");
            System.out.println("\t" + links.size() + " links found");
            System.out.println("");
            for (int i=0; i<links.size(); i++) {
                // Assumes every link is a String, as added by addLink.
                System.out.println("\tControl Pane Link: " + (String)links.get(i));
            }
        }
        System.out.println("");
        System.out.println("\t" + components.size() + " instance components found");
        System.out.println("");
        for (int i=0; i<components.size(); i++) {
            component = (FrameComponent)components.get(i);
            component.output();
        }
        System.out.println("");
    }

    // Frame template definition methods.

    /**
    * Return the frame width resizing expression.
    *
    * @return String containing the automatic frame width resizing expression.
    */
    public String getAutoSizeWidth()
    {
        // Null when no width expression has been defined.
        return autoSizeWidth;
    }

    /**
    * Set the frame width resizing expression.
    *
    * @param expr String containing resizing expression.
    */
    protected void setAutoSizeWidth(String expr)
    {
        autoSizeWidth = expr;
    }

    /**
    * Return the frame height resizing expression.
    *
    * @return String containing the automatic frame height resizing expression.
    */
    public String getAutoSizeHeight()
    {
        return autoSizeHeight;
    }

    /**
    * Set the frame height resizing expression.
    *
    * @param expr String containing resizing expression.
    */
    protected void setAutoSizeHeight(String expr)
    {
        autoSizeHeight = expr;
    }

    // Frame template skin methods.

    /**
    * Return the automatic resizing flag for the frame template.
    *
    * @return boolean - automatic frame resizing flag. Default = true.
    */
    public boolean getDynamicSizing()
    {
        return dynamicSizing;
    }

    /**
    * Set the automatic resizing flag for the frame template.
    *
    * @param dynamicSizing boolean - specifies if the frame should be automatically resized.
    */
    protected void setDynamicSizing(boolean dynamicSizing)
    {
        this.dynamicSizing = dynamicSizing;
    }

    /**
    * Return the skinning region data for the frame template.
    *
    * @return SkinRegion - skinning region data for the frame. Defaults to null.
    */
    public SkinRegion getSkinRegion()
    {
        return skinRegion;
    }

    /**
    * Set the skinning region data for the frame template.
    *
    * @param region SkinRegion - sets the skinning region for this frame template.
    */
    protected void setSkinRegion(SkinRegion region)
    {
        skinRegion = region;
    }

    /**
    * Set the template ID for the frame template.
    *
    * @param id String identifer for the frame template.
    */
    protected void setFrameId(String id)
    {
        frameId = id;
    }

    /**
    * Return the sizeable data for the skin template.
    *
    * @return boolean - sizeable flag for this frame template.
    */
    public boolean getSizeable()
    {
        return sizeable;
    }

    /**
    * Set the sizeable flag for the frame template.
    *
    * @param flag boolean - sets the sizeable flag for this frame template.
    */
    protected void setSizeable(boolean flag)
    {
        sizeable = flag;
    }

    /**
    * Return the singleton flag for the frame template.
    *
    * @return boolean singleton (single window instance) flag.
    */
    public boolean getSingleton()
    {
        return singleton;
    }

    /**
    * Set the singleton flag for the frame template.
    *
    * @param flag boolean - sets the singleton flag for this frame template.
    */
    protected void setSingleton(boolean flag)
    {
        singleton = flag;
    }

    /**
    * Return minimum width for the frame template.
    *
    * @return width int containing the minimum frame width.
    */
    public int getMinWidth()
    {
        return minSize.width;
    }

    /**
    * Set the minimum width for the frame template.
    *
    * @param width int containing the minimum frame width.
    */
    protected void setMinWidth(int width)
    {
        // This changes the shared minSize object in place, not a copy.
        minSize.width = width;
    }

    /**
    * Return minimum height for the frame template.
    *
    * @return height int containing the minimum frame height.
    */
    public int getMinHeight()
    {
        return minSize.height;
    }

    /**
    * Set the minimum height for the frame template.
    *
    * @param height int containing the minimum frame height.
    */
    protected void setMinHeight(int height)
    {
        minSize.height = height;
    }

    /**
    * Return maximum width for the frame template.
    *
    * @return width int containing the maximum frame width.
    */
    public int getMaxWidth()
    {
        return maxSize.width;
    }

    /**
    * Set the maximum width for the frame template.
    *
    * @param width int containing the maximum frame width.
    */
    protected void setMaxWidth(int width)
    {
        maxSize.width = width;
    }

    /**
    * Return maximum height for the frame template.
    *
    * @return height int containing the maximum frame height.
    */
    public int getMaxHeight()
    {
        return maxSize.height;
    }

    /**
    * Set the maximum height for the frame template.
    *
    * @param height int containing the maximum frame height.
    */
    protected void setMaxHeight(int height)
    {
        maxSize.height = height;
    }

    /**
    * Return the margins for the frame template.
    *
    * @return left, top, right, bottom int array containing the frame margins.
    */
    public int[] getMargins()
    {
        // Returns the live array, so a change made by the caller alters the template's margins.
        return margins;
    }

    /**
    * Set the margins for the frame template.
    *
    * @param index int - id of the parameter: 0=left, 1=top, 2=right, 3=bottom
    * @param margin int - set the frame margin associated with this index.
    */
    protected void setMargin(int index, int margin)
    {
        // The index must be 0 to 3, or an ArrayIndexOutOfBoundsException is thrown.
        margins[index] = margin;
    }

    /**
    * Return the frame component width for the frame template.
    *
    * @return int containing the width of frame components.
    */
    public int getComponentWidth()
    {
        return componentWidth;
    }

    /**
    * Set the frame component width for the frame template.
    *
    * @param width int containing the width of frame components.
    */
    protected void setComponentWidth(int width)
    {
        componentWidth = width;
    }

    /**
    * Return the frame component height for the frame template.
    *
    * @return int containing the height of frame components.
    */
    public int getComponentHeight()
    {
        return componentHeight;
    }

    /**
    * Set the frame component height for the frame template.
    *
    * @param height int containing the height of frame components.
    */
    protected void setComponentHeight(int height)
    {
        componentHeight = height;
    }

    /**
    * Return the frame template accessibility parameters.
    *
    * @return int bitfield containing the accessibility parameters.
    */
    public int getAccessible()
    {
        return accessible;
    }

    /**
    * Set the frame template accessibility parameters.
    *
    * @param accessible int bitfield containing the accessibility parameters.
    */
    protected void setAccessible(int accessible)
    {
        this.accessible = accessible;
    }

    /**
    * Return the frame template control pane parameter.
    *
    * @return boolean containing the control pane flag.
    */
    public boolean getControlPane()
    {
        return controlPane;
    }

    /**
    * Set the frame template control pane parameter.
    *
    * @param controlPane boolean containing the control pane flag.
    */
    protected void setControlPane(boolean controlPane)
    {
        this.controlPane = controlPane;
    }

    /**
    * Return the frame template border parameter.
    *
    * @return String the frame border template ID.
    */
    public String getBorder()
    {
        return border;
    }

    /**
    * Set the frame template border parameter.
    *
    * @param border String containing the frame border template ID.
    */
    protected void setBorder(String border)
    {
        this.border = border;
    }

    /**
    * Return the frame template control pane path parameter.
    *
    * @return String containing the control pane path for this frame.
    */
    public String getControlPath()
    {
        return controlPath;
    }

    /**
    * Set the frame template control pane path parameter.
    *
    * @param controlPath String containing the control pane path for this frame.
    */
    protected void setControlPath(String controlPath)
    {
        this.controlPath = controlPath;
    }

    /**
    * Return the frame template control pane image parameter.
    *
    * @return ImageIcon containing the control pane image for this frame.
    */
    public ImageIcon getControlImage()
    {
        return controlImage;
    }

    /**
    * Set the frame template control pane image parameter.
    *
    * @param imageBytes byte array containing the control pane image for this frame.
    */
    protected void setControlImage(byte[] imageBytes)
    {
        // A null byte array leaves the current image unchanged rather than clearing it.
        if (imageBytes != null)
            controlImage = Skin.findImage(imageBytes);
    }

    /**
    * Return the frame template title parameter.
    *
    * @return String containing the frame title template ID.
    */
    public String getTitle()
    {
        return title;
    }

    /**
    * Set the frame template title parameter.
    *
    * @param title String containing the frame title template ID.
    */
    protected void setTitle(String title)
    {
        this.title = title;
    }

    /**
    * Return the frame template title text parameter.
    *
    * @return String containing the frame title panel text.
    */
    public String getTitleText()
    {
        return titleText;
    }

    /**
    * Set the frame template title text parameter.
    *
    * @param titleText String containing the frame title panel text.
    */
    protected void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    /**
    * Return the frame template background color.
    *
    * @return Color containing the frame background color.
    */
    public Color getBackground()
    {
        return background;
    }

    /**
    * Set the frame template background color.
    *
    * @param background Color containing the frame background color.
    */
    protected void setBackground(Color background)
    {
        this.background = background;
    }

    /**
    * Return the frame template backdrop color.
    *
    * @return Color containing the frame backdrop color.
    */
    public Color getFrameBackground()
    {
        return frameBackground;
    }

    /**
    * Set the frame template backdrop color.
    *
    * @param background Color containing the frame backdrop color.
    */
    protected void setFrameBackground(Color background)
    {
        this.frameBackground = background;
    }

    /**
    * Return the frame template background image.
    *
    * @return ImageIcon background image for frame panel components.
    */
    public ImageIcon getBackgroundImage()
    {
        return backgroundImage;
    }

    /**
    * Set the frame template background image.
    *
    * @param imageBytes byte array containing the image bytes.
    */
    protected void setBackgroundImage(byte[] imageBytes)
    {
        // A null byte array keeps any earlier background image.
        if (imageBytes != null)
            backgroundImage = Skin.findImage(imageBytes);
    }

    /**
    * Return the background image tiling flag.
    *
    * @return boolean - returns the tiling flag for the background image.
    */
    public boolean getBackgroundImageTiled()
    {
        return backgroundImageTiled;
    }

    /**
    * Set the background image tiled flag.
    *
    * @param tiled boolean - specifies if the background image should be tiled.
    */
    protected void setBackgroundImageTiled(boolean tiled)
    {
        backgroundImageTiled = tiled;
    }

    /**
    * Add a link to the list of frame links.
    *
    * @param linkName String link template ID.
    */
    protected void addLink(String linkName)
    {
        // Duplicate link names are ignored, so the list keeps the order in which names were first
        // added.
        if (!links.contains(linkName)) {
            links.add(linkName);
        }
    }

    /**
    * Return the list of frame links.
    *
    * @return ArrayList of link names for this link frame.
    */
    public ArrayList getLinks()
    {
        // Returns the live list, not a copy.
        return links;
    }

    // Frame template component methods.

    /**
    * Add the specified frame component to the template.
    *
    * @param component FrameComponent to add to the frame template.
    */
    protected void addComponent(FrameComponent component)
    {
        components.add(component);
    }

    /**
    *  Searches the frame template for a frame component with the input tag. The
    *  search only covers this frame level
    *
    *  @param tag String containing the tag to match components to.
    *  @return FrameComponent with the matching tag.
    */
    protected FrameComponent findComponentByTag(String tag)
    {
        FrameComponent component;

        // allow for testing of attributes for non-existence
        if (tag == null) {
            // A null tag always matches nothing, even when some components have null tags.
            return null;
        }
        // perform the search now. return null when not found.
        for (int i=0; i<components.size(); i++) {
            component = (FrameComponent)components.get(i);
            // Components without a tag are skipped. The first match in list order wins.
            if (component.getTag() != null)
                if (component.getTag().equals(tag))
                    return component;
        }
        return null;
    }

    /**
    *  Searches the frame template for a frame component with the input id. The
    *  search only covers this frame level
    *
    *  @param id String containing the id to match components to.
    *  @return FrameComponent with the matching id.
    */
    protected FrameComponent findComponentById(String id)
    {
        FrameComponent component;

        // perform the search now. return null when not found.
        for (int i=0; i<components.size(); i++) {
            component = (FrameComponent)components.get(i);
            // Every component must have a non-null ID, or this throws. A null id argument simply
            // finds nothing.
            if (component.getID().equals(id))
                return component;
        }
        return null;
    }

    /**
     * Null references mark components as not yet realized. This is the state that the loop in
     * realizeComponents depends on.
     */
    private void clearComponentRefs(FrameTemplate template)
    {
        FrameComponent component;

        for (int i=0; i<template.components.size(); i++) {
            component = (FrameComponent)template.components.get(i);
            component.component = null;
        }
    }

    /**
     * Result of resolving a parent: whether the component can be realized now, and the component
     * it should attach to. A null parent means the containing panel.
     */
    private class ParentRealize
    {
        public JComponent parent;
        public boolean canRealize;

        public ParentRealize()
        {
            this.parent = null;
            this.canRealize = false;
        }
    }

    /**
     * Has a side effect: a parent tag not found in this template is cleared on the component, so
     * later passes treat it as top-level.
     */
    protected ParentRealize resolveParent(FrameComponent component)
    {
        FrameComponent parent = null;
        ParentRealize result = new ParentRealize();

        if (component.getParent() == null) {
            result.canRealize = true;
            return result;
        }
        // a component with an unknown parent tag loses its parent ref and is
        // realizable at once; otherwise it waits until its parent is realized.
        parent = findComponentByTag(component.getParent());
        if (parent == null) {
            component.setParent(null);
            result.canRealize = true;
            return result;
        }
        // not realizable: parent is not realized yet.
        result.canRealize = (parent.component != null);
        result.parent = parent.component;
        return result;
    }

    /**
     * Realizes components in dependency order: each scan realizes every component whose parent is
     * ready. Components whose tags form a parent cycle never become ready, and the loop would then
     * never end.
     */
    private void realizeComponents(SkinFrame skinFrame, FrameTemplate template, JPanel parent) throws SkinException
    {
        boolean done, realizable;
        FrameComponent component;
        ParentRealize realize;

        if (template == null) {
            return;
        }
        // clear prior component references.
        clearComponentRefs(template);
        // now realize the components to the parent objects. repeat the
        // scan until every component has been realized.
        done = false;
        // Each scan can realize children whose parents were realized earlier in the list. A child
        // listed before its parent needs one more scan.
        while (!done) {
            // assume this scan realized all components.
            done = true;
            // scan for all realizable components.
            for (int i=0; i<template.components.size(); i++) {
                component = (FrameComponent)template.components.get(i);
                // Skips components already realized. realizeInstance is expected to set the
                // component reference, or this loop repeats forever.
                if (component.component == null) {
                    realize = template.resolveParent(component);
                    if (realize.canRealize) {
                        // no parent component? bind the component to the
                        // containing panel.
                        if (realize.parent != null) {
                            component.realizeInstance(skinFrame, realize.parent);
                        } else {
                            component.realizeInstance(skinFrame, parent);
                        }
                    } else {
                        done = false;
                    }
                }
            }
        }
    }

    /**
    * Realize all components in the frame template. On exit, the frame template
    * component references will reference the instantiated objects.
    * <P>
    * The template component list is scanned until all parent references are validated. The
    * algorithm exits when all component template references reference non-null objects.
    * <P>
    * This method is synchronized for thread-safe access and usage with the skin.
    *
    * @param skinFrame SkinFrame containing the realized frame.
    * @param template FrameTemplate being realized into the skinFrame.
    * @param margins int[] frame margins for frame positioning
    * @param parent JPanel parent handle of this frame.
    * @exception com.zalrelix.skin.SkinException - exception on error
    */
    protected synchronized void realizeFrame(SkinFrame skinFrame, FrameTemplate template, int[] margins, JPanel parent) throws SkinException
    {
        ComponentTemplate instance;
        FramePanel framePane;
        JPanel basePanel = parent;
        int[] m;

        // Without a template the content panel has zero margins and fills the window.
        m = new int[] {0,0,0,0};
        if (template != null) {
            // Title and content panels are built only for SkinWindow parents. Any other parent
            // receives the components directly.
            if (parent instanceof SkinWindow) {
                m = template.getMargins();
                // create the title panel inside the window border. the template
                // margins are applied to the content panel below.
                instance = new ComponentTemplate();
                instance.getAttributes().setOpaque(false);
                Insets borderInsets = new Insets(0,0,0,0);
                Border currentBorder = parent.getBorder();
                // Only a SkinBorder supplies insets. Any other border, or none, is treated as zero
                // insets.
                if (!(currentBorder instanceof SkinBorder)) {
                    borderInsets = new Insets(0,0,0,0);
                } else {
                    borderInsets = ((SkinBorder)currentBorder).getBorderInsets(parent);
                }
                framePane = new FramePanel();
                // Bounds are strings of expressions. For example, insets of left 4 and right 4
                // produce the width "parent.width-8".
                framePane.getBounds().setX(""+borderInsets.left);
                framePane.getBounds().setY(""+borderInsets.top);
                framePane.getBounds().setWidth("parent.width-"+(borderInsets.right+borderInsets.left));
                framePane.getBounds().setHeight("parent.height-"+(borderInsets.top+borderInsets.bottom));
                // With native frames, the width and height come from the margins argument instead
                // of the border insets. The x and y offsets still come from the border.
                if (Skin.getUseNativeFrames()) {
                    framePane.getBounds().setWidth("parent.width-"+(margins[0]+margins[2]));
                    framePane.getBounds().setHeight("parent.height-"+(margins[1]+margins[3]));
                }
                InstancePanel basePane = new InstancePanel(skinFrame, instance, framePane, new Insets(0,0,0,0));
                ((SkinWindow)parent).setTitlePanel(basePane);
                basePanel = basePane;
                framePane.setSkinBounded(true);
                framePane.realizeParent(parent, basePane);
                framePane.realizeComponent(skinFrame.getSkin(), basePane, instance);
                // realize the title template components bound to the title panel: not to the parent.
                realizeComponents(skinFrame, template, basePanel);
            }
        }
        // create the content panel inside the frame margins.
        if ((parent instanceof SkinWindow)) {
            instance = new ComponentTemplate();
            instance.getAttributes().setOpaque(false);
            framePane = new FramePanel();
            // Content panel offset by the margins. For example, margins {5,10,5,10} give x=5, y=10
            // and the width "parent.width-10".
            framePane.getBounds().setX(""+m[0]);
            framePane.getBounds().setY(""+m[1]);
            framePane.getBounds().setWidth("parent.width-"+(m[0]+m[2]));
            framePane.getBounds().setHeight("parent.height-"+(m[1]+m[3]));
            // content panel is bound to the title panel when one was created.
            InstancePanel basePane = new InstancePanel(skinFrame, instance, framePane, new Insets(0,0,0,0));
            ((SkinWindow)parent).setContentPanel(basePane);
            // From here on, parent is the content panel, so the final realization attaches to it
            // instead of to the window.
            parent = basePane;
            framePane.setSkinBounded(true);
            // basePanel is the title panel when one was created, otherwise the original parent.
            framePane.realizeParent(basePanel, basePane);
            framePane.realizeComponent(skinFrame.getSkin(), basePane, instance);
        }
        // realize the frame components bound to the content panel: not to the parent.
        realizeComponents(skinFrame, this, parent);
    }

}
