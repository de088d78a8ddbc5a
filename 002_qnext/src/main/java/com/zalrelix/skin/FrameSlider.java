package com.zalrelix.skin;

import javax.swing.JComponent;

/**
*
* @see FrameComponent
*
*/

public class FrameSlider  extends FrameComponent {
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
   * Instantiates a slider instance for this frame.
   * @param frame The SkinFrame to which the slider instance will be added to
   * @param parent The java.awt.Component representing the frame's content pane
   */
  protected void realizeInstance(SkinFrame frame, JComponent parent) throws SkinException {
    // Validate the template
    ComponentTemplate template = frame.getSkin().findTemplate(getTemplate());
    if (template == null) {
      throw new SkinException ("Unknown template ID: " + getTemplate());
    }
    else if (!(template instanceof ComponentSlider)) {
        throw new SkinException("ComponentSlider expected: found " + template.getClass());
    }

    // Create the slider
    InstanceSlider instance = new InstanceSlider(frame.getSkin(), frame, template, this);
    // The bounded flag is set before the slider is parented and the template is applied.
    setSkinBounded(true);
    realizeParent(parent, instance);
    realizeComponent(frame.getSkin(), instance, template);
  }

  public boolean getVertical() {return vertical;}

  public void setVertical(boolean vertical) {this.vertical = vertical;}
}
