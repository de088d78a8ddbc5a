package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
* @see FrameComponent 
* 
*/

public class FrameTab extends FrameComponent {
	/** is the placement of tabs on the tabbed pane
	 * @see javax.swing.JTabbedPane
	 * @see javax.swing.SwingConstants
	 */
	private int placement = JTabbedPane.TOP;
	
	public FrameTab()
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
	* Instantiates a tab instance for this frame.
	* @param frame The SkinFrame to which the tab instance will 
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
		else if (!(template instanceof ComponentTab)) {
			throw new SkinException("ComponentTab expected: found " + template.getClass());
		}

		//Create the tab
		InstanceTab instance = new InstanceTab(frame, (ComponentTab)template, this, getBorderInsets (frame.getSkin(), template));
		// The bounded flag is set before the tab is parented and the template is applied.
		setSkinBounded (true);
		realizeParent(parent, instance);
		realizeComponent(frame.getSkin(), instance, template);
	}
	
	/**
	 * A JTabbedPane placement constant such as TOP, the default; the setter does no range check.
	 */
	public int getPlacement()
	{
		return placement;
	}
	
	public void setPlacement(int placement_)
	{
		placement = placement_;
	}
}
