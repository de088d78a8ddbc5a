package com.zalrelix.skin;

import javax.swing.JComponent;

/**
*
* @see FrameComponent
*
*/

public class FrameScrollBar  extends FrameComponent {
  /**
   * Defaults to vertical when the descriptor sets no orientation.
   */
  private boolean vertical = true;

  /**
  * Outputs the contents of the frame to the console. Used for debugging.
  */
  public void output() {
    super.output();
    System.out.println("\t\tVertical: "  + vertical);
    System.out.println("");
  }

  /**
   * Instantiates a scroll bar instance for this frame.
   * @param frame The SkinFrame to which the scroll bar instance will be added to
   * @param parent The java.awt.Component representing the frame's content pane
   */
  protected void realizeInstance(SkinFrame frame, JComponent parent) throws SkinException {
    // Validate the template
    ComponentTemplate template = frame.getSkin().findTemplate(getTemplate());
    if (template == null) {
      throw new SkinException ("Unknown template ID: " + getTemplate());
    }
    else if (!(template instanceof ComponentScrollBar)) {
        throw new SkinException("ComponentScrollBar expected: found " + template.getClass());
    }

    // Create the scroll bar
    InstanceScrollBar instance = new InstanceScrollBar(frame.getSkin(), frame, template, this);
    // The bounded flag is set before the scroll bar is parented and the template is applied.
    setSkinBounded(true);
    realizeParent(parent, instance);
    realizeComponent(frame.getSkin(), instance, template);
  }

  public boolean getVertical() {return vertical;}

  public void setVertical(boolean vertical) {this.vertical = vertical;}
}
