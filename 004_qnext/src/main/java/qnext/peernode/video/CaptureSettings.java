package qnext.peernode.video;

import java.awt.Dimension;

/** Contains the attributes that define the configuration used to create a video capture object. */
public class CaptureSettings{

  // The data elements that define the configuration
  protected Dimension size;
  /**
   * The fields are protected and unchecked, so a null name or encoding is kept as given.
   */
  protected String name;
  protected String encoding;
  protected int frameRate;

  // CONSTRUCTORS

  /**
   * Public constructor
   *
   * @param size The size of each frame, in pixels.
   * @param name Preferred capture device name.
   * @param encoding Preferred encoding.
   * @param frameRate Preferred frame rate.
   */
  public CaptureSettings(Dimension size, String name, String encoding, int frameRate){
    this.size = size;
    this.name = name;
    this.encoding = encoding;
    this.frameRate = frameRate;
  }// END CONSTRUCTOR

  // METHODS

  /** Copies another instance's contents into this one. */
  public void copyFrom(CaptureSettings settings){
    // References are shared, not cloned, so a later change to the shared Dimension shows in both
    // instances.
    this.size = settings.size;
    this.name = settings.name;
    this.encoding = settings.encoding;
    this.frameRate = settings.frameRate;
  }// END METHOD

}// END CLASS CaptureSettings
