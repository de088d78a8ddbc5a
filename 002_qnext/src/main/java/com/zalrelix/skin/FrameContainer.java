package com.zalrelix.skin;

import javax.swing.JComponent;

/**
  * Frame container.
  * <br>
  * The frame container is a realization of component container into
  * a form that the skinning engine can consume.
  */
public class FrameContainer
extends FrameComponent {
  public void output() {
    super.output();
    System.out.println("");
  }

  protected void realizeInstance(SkinFrame frame, JComponent parent)
      throws SkinException {

    // The cast comes before the checks, so a template of another type throws ClassCastException
    // here rather than the SkinException below.
    ComponentContainer temp = (ComponentContainer)frame.getSkin().findTemplate(getTemplate());
    if (temp == null) {
      throw new SkinException("Unknown template ID: " + getTemplate());
    } else if (!(temp instanceof ComponentContainer)) {
      throw new SkinException(
          "ComponentContainer expected: found " + temp.getClass());
    }
    // Realization order: the instance is built and marked skin bounded, then attached to the
    // parent. realizeParent can clear the skin bounded flag again for tab and split pane parents,
    // and only after that is the cursor and border applied.
    InstanceContainer inst = new InstanceContainer(
        frame, temp, this, getBorderInsets(frame.getSkin(), temp));
    setSkinBounded(true);

    realizeParent(parent, inst);
    realizeComponent(frame.getSkin(), inst, temp);
  }
}
