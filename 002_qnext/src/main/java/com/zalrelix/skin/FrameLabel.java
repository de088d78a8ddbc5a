/*
 * Describes a text label, with justification, a wrap flag and an optional scroll pane template.
 * realizeInstance builds an InstanceLabel. Without a scroll pane template, the label is attached
 * directly. With one, the label becomes the viewport view of an InstanceScrollPane, which takes
 * the label's bounds and is attached in its place.
 */
package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
  * Frame label.
  * <br>
  * The frame label is a realization of a component label into
  * a form that the skinning engine can consume.
  */
public class FrameLabel
extends FrameComponent {
  /**
   * Holds the scroll pane template name; null means the label is attached without a scroll pane.
   */
  private String scrollPane = null;
  private int justification = 0;
  private boolean wrap = true;

  public void output() {
    super.output();
    System.out.println("\t\tScrollPane: " + scrollPane);
    System.out.println("\t\tJustification: " + justification);
    System.out.println("");
  }

  protected void realizeInstance(SkinFrame frame, JComponent parent)
      throws SkinException {
    ComponentTemplate temp = frame.getSkin().findTemplate(getTemplate());
    if (temp == null) {
      throw new SkinException("Unknown template ID: " + getTemplate());
    } else if (!(temp instanceof ComponentTemplate)) {
      throw new SkinException(
          "ComponentTemplate expected: found " + temp.getClass());
    }
    InstanceLabel inst = new InstanceLabel(
        frame, temp, this, getBorderInsets(frame.getSkin(), temp));
    if (scrollPane == null) {
      setSkinBounded(true);
      realizeParent(parent, inst);
      realizeComponent(frame.getSkin(), inst, temp);
    } else {
      ComponentTemplate sptc = frame.getSkin().findTemplate(scrollPane);
      if (sptc == null) {
        throw new SkinException("Unknown scrollpane template ID: " + scrollPane);
      }
      // The throwaway FrameScrollPane only carries a copy of the label's bounds, so the scroll
      // pane is placed where the label was defined.
      FrameScrollPane fsp = new FrameScrollPane();
      fsp.getBounds().copy(getBounds());
      InstanceScrollPane jsp = new InstanceScrollPane(
          frame.getSkin(), frame, (ComponentScrollPane)sptc, fsp,
          temp.getAttributes().getMargins());
      jsp.setViewportView(inst.getBaseComponent());
      // The pane's own border is removed, because realizeComponent below puts the label template's
      // border on the viewport instead.
      jsp.setBorder(null);
      // The scroll pane's definition is marked skin-bounded, not the label's, because the pane is
      // what gets positioned.
      fsp.setSkinBounded(true);
      // After this call, component refers to the scroll pane rather than to the label.
      realizeParent(parent, jsp);
      realizeComponent(frame.getSkin(), (JScrollPane)jsp, temp);
      jsp.validate();
    }
  }

  public int getJustification() {
    return(justification);
  }

  public void setJustification(int just) {
    justification = just;
  }

  public boolean getWrap() {
    return(wrap);
  }

  public void setWrap(boolean wrap) {
    this.wrap = wrap;
  }

  public String getScrollPane() {
    return(scrollPane);
  }

  protected void setScrollPane(String sp) {
    scrollPane = sp;
  }
}
