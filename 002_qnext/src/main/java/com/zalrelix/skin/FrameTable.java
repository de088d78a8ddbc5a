package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
* @see FrameComponent 
* 
*/

public class FrameTable extends FrameComponent {
	/**
	 * Template ID of the wrapping scroll pane; null means the table is added directly.
	 */
	private String scrollPane=null;

	public FrameTable()
	{
	}

	/**
	* Outputs the contents of the frame to the console.
	* Used for debugging.
	*/
	public void output()
	{
		super.output();
		System.out.println("\t\tScrollPane: " + scrollPane);
		System.out.println("");
	}

	/**
	* Instantiates a table instance for this frame.
	* @param frame The SkinFrame to which the table instance will 
	* be added to
	* @param parent The javax.swing.JComponent representing the frame's 
	* content pane
	*/
	protected void realizeInstance(SkinFrame frame, JComponent parent)
		throws SkinException
	{
		//Validate the template
		ComponentTemplate template = frame.getSkin().findTemplate(getTemplate());
		if (template == null) {
			throw new SkinException ("Unknown template ID: " + getTemplate());
		} 
		else if (!(template instanceof ComponentTable)) {
			throw new SkinException("ComponentTable expected: found " + template.getClass());
		}
									
		//Create the table
		InstanceTable tableInstance = new InstanceTable(frame, (ComponentTable)template, this, getBorderInsets (frame.getSkin(), template));
		
		// If we don't have a scrollpane, just add the table
		if (scrollPane == null) {
			setSkinBounded(true);
			realizeParent(parent, tableInstance);
			realizeComponent(frame.getSkin(), tableInstance, template);
		}
		else {
        	// Only a missing template is checked; a template of another type fails at the cast
        	// below with ClassCastException.
        	ComponentTemplate scrollPaneTemplate = frame.getSkin().findTemplate(scrollPane);
        	if (scrollPaneTemplate == null)
                throw new SkinException("Unknown scrollpane template ID: " + scrollPane);

            // Carries a copy of this frame's bounds so the scroll pane takes the table's place.
            FrameScrollPane frmScrPan = new FrameScrollPane(); 
            frmScrPan.getBounds().copy(getBounds());
            
            InstanceScrollPane instance = new InstanceScrollPane(
            		frame.getSkin(), 
            		frame, 
            		(ComponentScrollPane) scrollPaneTemplate,
            		frmScrPan,
            		template.getAttributes().getMargins());

            // The table becomes the viewport view, and the scroll pane is what gets parented.
            instance.setViewportView(tableInstance.getBaseComponent());
            instance.setBorder(null);
            
            frmScrPan.setSkinBounded(true);
            realizeParent(parent, instance);
            // The table template is applied to the scroll pane.
            realizeComponent(frame.getSkin(), (JScrollPane) instance, template);
            // After styling, whatever border the template put on the viewport moves to the scroll
            // pane itself and the viewport's border is cleared. This has to follow
            // realizeComponent, or the border it moves would not exist yet.
            instance.setBorder(instance.getViewportBorder());
            instance.setViewportBorder(null);
            instance.validate();
        }
	}


	public String getScrollPane() {
		return scrollPane;
	}
	
	protected void setScrollPane(String scrollPaneTemplateId)
	{
		this.scrollPane = scrollPaneTemplateId;
	}
}
