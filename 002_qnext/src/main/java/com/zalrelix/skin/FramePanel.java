package com.zalrelix.skin;

import javax.swing.JComponent;

/**
* @see FrameComponent 
* 
*/

public class FramePanel extends FrameComponent {
	public FramePanel()
	{
	}

	/**
	* Outputs the contents of the frame to the console.
	* Used for debugging.
	*/
	public void output()
	{
		super.output();
		System.out.println("");
	}

	/**
	* Instantiates a panel instance for this frame.
	* @param frame The SkinFrame to which the panel instance will 
	* be added to
	* @param parent The java.awt.Component representing the frame's 
	* content pane
	*/
	protected void realizeInstance(SkinFrame frame, JComponent parent)
		throws SkinException
	{
		//Validate the template
		ComponentTemplate template = frame.getSkin().findTemplate(getTemplate());
		// Any template type is accepted, since every non-null template passes the instanceof check
		// below; only a missing template fails.
		if (template == null) {
			throw new SkinException ("Unknown template ID: " + getTemplate());
		} 
		else if (!(template instanceof ComponentTemplate)) {
			throw new SkinException("ComponentTemplate expected: found " + template.getClass());
		}
									
		//Create the panel
		InstancePanel instance = new InstancePanel(frame, template, this, getBorderInsets (frame.getSkin(), template));
		// The bounded flag is set before the panel is parented and the template is applied.
		setSkinBounded(true);
		realizeParent(parent, instance);
		realizeComponent(frame.getSkin(), instance, template);
	}
}
