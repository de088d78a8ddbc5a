package com.zalrelix.skin;

import javax.swing.JComponent;

/**
* @see FrameComponent 
* 
*/

public class FrameSplitter extends FrameComponent {
	/**
	 * Both flags default to true when the descriptor does not set them.
	 */
	private boolean vertical = true;
	private boolean dynamicSizing = true;
	
	public FrameSplitter()
	{
	}

	/**
	* Outputs the contents of the frame to the console.
	* Used for debugging.
	*/
	public void output()
	{
		super.output();
		System.out.println("\t\tVertical: " + vertical);
		System.out.println("\t\tDynamic: " + dynamicSizing);
		System.out.println("");
	}

	/**
	* Instantiates a splitter instance for this frame.
	* @param frame The SkinFrame to which the splitter instance will 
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
		else if (!(template instanceof ComponentSplitter)) {
			throw new SkinException("ComponentSplitter expected: found " + template.getClass());
		}
									
		//Create the splitter
		InstanceSplitter instance = new InstanceSplitter (frame.getSkin(), frame, (ComponentSplitter) template, this, getBorderInsets (frame.getSkin(), template));
		// The bounded flag is set before the splitter is parented and the template is applied.
		setSkinBounded(true);
		realizeParent(parent, instance);
		realizeComponent(frame.getSkin(), instance, template);
	}
	
	public boolean getDynamicSizing()
	{
		return dynamicSizing;
	}
	
	public void setDynamicSizing(boolean dynamic)
	{
		dynamicSizing = dynamic;
	}
	
	public boolean getVertical()
	{
		return vertical;
	}
	
	public void setVertical(boolean vertical_)
	{
		vertical = vertical_;
	}
}
