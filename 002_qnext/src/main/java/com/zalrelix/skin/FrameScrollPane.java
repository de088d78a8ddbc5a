package com.zalrelix.skin;

import javax.swing.JComponent;

/**
* @see FrameComponent 
* 
*/

public class FrameScrollPane extends FrameComponent {
	/**
	 * Public no-argument constructor; FrameList and FrameTable create one to wrap their content.
	 */
	public FrameScrollPane()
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
	* Instantiates a scroll pane instance for this frame.
	* @param frame The SkinFrame to which the scroll pane instance will 
	* be added to
	* @param parent The java.awt.Component representing the frame's 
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
		else if (!(template instanceof ComponentScrollPane)) {
			throw new SkinException("ComponentScrollPane expected: found " + template.getClass());
		}
									
		//Create the scroll pane
		InstanceScrollPane instance = new InstanceScrollPane(frame.getSkin(), frame, (ComponentScrollPane)template, this, getBorderInsets (frame.getSkin(), template));
		setSkinBounded(true);
		realizeParent(parent, instance);
		// The cast to InstanceQuery picks the realizeComponent overload; the wrapper code passes
		// JScrollPane instead.
		realizeComponent(frame.getSkin(), (InstanceQuery) instance, template);
	}
}
