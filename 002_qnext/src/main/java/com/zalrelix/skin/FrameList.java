package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * @see FrameComponent
 * 
 */
public class FrameList extends FrameComponent {
    /**
     * Template ID of the scroll pane that wraps the list; null means the list is added to the
     * parent directly.
     */
    private String scrollPane = null;

    /**
     * Outputs the contents of the frame to the console. Used for debugging.
     */
    public void output() {
        super.output();
        System.out.println("\t\tScrollPane: " + scrollPane);
        System.out.println("");
    }

    /**
     * Instantiates a list instance for this frame.
     * <br>If a valid scroll panel is provided in the frame descriptor, the list instance is first wrapped by it.
     * 
     * @param frame The SkinFrame to which the list instance will be added to
     * @param parent The javax.swing.JComponent representing the frame's content pane
     * @exception SkinException
     */
    protected void realizeInstance(SkinFrame frame, JComponent parent)
            throws SkinException {
        // Validate the template
        ComponentTemplate template = frame.getSkin().findTemplate(
                getTemplate());
        if (template == null) {
            throw new SkinException("Unknown template ID: " + getTemplate());
        }
        else if (!(template instanceof ComponentList)) {
            throw new SkinException("ComponentList expected: found " + template.getClass());
        }

        // Create the list
        InstanceList instance = new InstanceList(
                frame, (ComponentList)template, this, getBorderInsets(frame.getSkin(), template));

        // If we don't have a scrollpane, just add the list
        if (scrollPane == null) {
            // Order matters here: the bounded flag is set before the list is parented, then the
            // template is applied to the realized list.
            setSkinBounded(true);
            realizeParent(parent, instance);
            realizeComponent(frame.getSkin(), instance, template);
        }
        else {
        	// The scroll pane template is only checked for null; a template of another type fails
        	// at the cast below with a ClassCastException, not a SkinException.
        	ComponentTemplate scrPanTmpl = frame.getSkin().findTemplate(scrollPane);
        	if (scrPanTmpl == null)
                throw new SkinException("Unknown scrollpane template ID: " + scrollPane);

            // A throwaway frame that carries this frame's bounds, so the scroll pane takes the
            // place and size the list would have had.
            FrameScrollPane frmScrPan = new FrameScrollPane(); 
            frmScrPan.getBounds().copy(getBounds());
            
            // The list template's margins, not the scroll pane's border insets, are passed to the
            // scroll pane.
            InstanceScrollPane scrPanInst = new InstanceScrollPane(
            		frame.getSkin(), 
            		frame, 
            		(ComponentScrollPane) scrPanTmpl,
            		frmScrPan,
            		template.getAttributes().getMargins());

            // The list's base component becomes the viewport view, so the scroll pane, not the
            // list, is what gets added to the parent.
            scrPanInst.setViewportView(instance.getBaseComponent());
            scrPanInst.setBorder(null);
            
            // Here the bounded flag goes on the wrapper frame, while this frame keeps its own flag
            // as it was.
            frmScrPan.setSkinBounded(true);
            realizeParent(parent, scrPanInst);
            // The list template, not the scroll pane template, is applied to the scroll pane.
            realizeComponent(frame.getSkin(), (JScrollPane) scrPanInst, template);
            // Lays out the scroll pane again now that its view, border and bounds are set.
            scrPanInst.validate();
        }
    }

    public String getScrollPane() {
        return scrollPane;
    }

    protected void setScrollPane(String scrollPane) {
        this.scrollPane = scrollPane;
    }
}
