package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Frame tree component descriptor.
 *
 * Frame tree component descriptor: defines a tree component to the application.
 * <P>
 * See InstanceTree for details.
 */
public class FrameTree extends FrameComponent
{
    /**
     * Holds the scroll pane template ID. Null means the tree is attached directly, with no scroll
     * pane.
     */
    private String      scrollPane;

    public FrameTree()
    {
        super();
        this.scrollPane = null;
    }

    public void output()
    {
        super.output();
        System.out.println("\t\tScrollPane: "+scrollPane);
        System.out.println("");
    }

    // Creation / destruction

    protected void realizeInstance(SkinFrame skinFrame, JComponent component) throws SkinException
    {
        // Raises SkinException when the template is missing or is not a ComponentTree.
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        if (template == null) {
            throw new SkinException("Unknown template ID: "+getTemplate());
        }
        if (!(template instanceof ComponentTree)) {
            throw new SkinException("ComponentTree expected: found "+template.getClass());
        }
        // create the tree instance.
        InstanceTree instance = new InstanceTree(skinFrame, (ComponentTree)template,
                                                this,getBorderInsets(skinFrame.getSkin(), template));
        // generate a scrollpane for the tree. the scrollpane bounds
        // and frame bounds will be identical.
        if (scrollPane == null) {
            setSkinBounded(true);
            realizeParent(component, instance);
            realizeComponent(skinFrame.getSkin(), instance, template);
        }
        else {
            ComponentTemplate paneTemplate = skinFrame.getSkin().findTemplate(scrollPane);
            if (paneTemplate == null) {
                throw new SkinException("Unknown scrollpane template ID: "+scrollPane);
            }
            FrameScrollPane frame = new FrameScrollPane();
            // The scroll pane copies the tree's bounds, so both occupy the same area.
            frame.getBounds().copy(getBounds());
            // set up the scrollpane with the tree as its view.
            InstanceScrollPane pane = new InstanceScrollPane(skinFrame.getSkin(), skinFrame,
                                            (ComponentScrollPane)paneTemplate, frame, template.getAttributes().getMargins());
            // The tree is the viewport view and is not attached to the parent itself.
            pane.setViewportView(instance.getBaseComponent());
            pane.setBorder(null);
            frame.setSkinBounded(true);
            realizeParent(component, pane);
            realizeComponent(skinFrame.getSkin(), (JScrollPane)pane, template);
            // calculate insets and area.
            pane.validate();
        }
    }

    // Attribute setters / getters

    /**
    * Return the scroll pane attribute defined by the app for this component.
    *
    * @return String containing the defined scroll pane attribute.
    */
    public String getScrollPane()
    {
        return scrollPane;
    }

    /**
    * Set the scroll pane attribute defined by the app for this component.
    *
    * @param name String containing the defined scroll pane attribute.
    */
    protected void setScrollPane(String name)
    {
        scrollPane = name;
    }

}
