/*
 * Describes an image component, adding an image, animation settings (frame count, delay, loop
 * counter, loop delay), an edge clip and tiling flags. realizeInstance looks up the named template
 * and builds an InstanceImage using the border insets. It then marks the definition as
 * skin-bounded, attaches it through realizeParent, and applies the cursor and border through
 * realizeComponent.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
  * Frame image.
  * <br>
  * The frame image is a realization of a component image into
  * a form that the skinning engine can consume.
  */
public class FrameImage
extends FrameComponent {
  private ImageIcon image = null;
  private int frames = 1;
  private int delay = 1000;
  private int loopCounter = -1;
  private int loopDelay = 0;
  /**
   * Ordered left, top, right, bottom, as output prints it.
   */
  private int[] edgeClip = {0, 0, 0, 0};
  /**
   * Becomes true on the first setEdgeClip call, even one that sets 0, and is never reset here.
   */
  private boolean edgeClipSet = false;
  private boolean tileX = false;
  private boolean tileY = false;

  public void output() {
    super.output();
    System.out.println("\t\tImage: " + image);
    System.out.println("\t\tFrames: " + frames);
    System.out.println("\t\tDelay: " + delay);
    System.out.println("\t\tLoop Delay: " + loopDelay);
    System.out.println("\t\tLoop Counter: " + loopCounter);
    if (edgeClipSet) {
      System.out.println("\tImage Clip:\n" +
        "\t\tL-" + edgeClip[0] + "\n" +
        "\t\tT-" + edgeClip[1] + "\n" +
        "\t\tR-" + edgeClip[2] + "\n" +
        "\t\tB-" + edgeClip[3]);
    }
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
    InstanceImage inst = new InstanceImage(
        frame, temp, this, getBorderInsets(frame.getSkin(), temp));
    // Set before realizeParent so that a tabbed or split parent can clear it again.
    setSkinBounded(true);

    realizeParent(parent, inst);
    realizeComponent(frame.getSkin(), inst, temp);
  }

  /**
   * Returns the internal array itself, so a caller that writes to it changes the clip without
   * setting edgeClipSet.
   */
  public int[] getEdgeClip() {
    return(edgeClip);
  }

  /**
   * which must be 0 to 3 (left, top, right, bottom); any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setEdgeClip(int which, int value) {
    edgeClipSet = true;
    edgeClip[which] = value;
  }

  public boolean useEdgeClip() {
    return(edgeClipSet);
  }

  public int getFrames() {
    return(frames);
  }

  public void setFrames(int frames) {
    this.frames = frames;
  }

  public int getDelay() {
    return(delay);
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public int getLoopDelay() {
    return(loopDelay);
  }

  public void setLoopDelay(int delay) {
    this.loopDelay = delay;
  }

  public int getLoopCounter() {
    return(loopCounter);
  }

  public void setLoopCounter(int counter) {
    this.loopCounter = counter;
  }

  public ImageIcon getImage() {
    return(image);
  }

  /**
   * Null data keeps the previous image.
   */
  public void setImage(byte[] data) {
    if (data != null) {
      image = Skin.findImage(data);
    }
  }

  public void setImage(ImageIcon img) {
    image = img;
  }

  public boolean getTileX() {
    return(tileX);
  }

  public void setTileX(boolean tileX) {
    this.tileX = tileX;
  }

  public boolean getTileY() {
    return(tileY);
  }

  public void setTileY(boolean tileY) {
    this.tileY = tileY;
  }
}
