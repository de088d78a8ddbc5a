package qnext.external.services.common.gui.skin;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Default kmplementation of the gui configuration info
 */
public class ResizeableGuiConfiguration
    implements GuiConfiguration {
  /**
   * The current size of the dialog
   */
  private Dimension size;

  /**
   * wether the dialog is currentlly maximized
   */
  private boolean maximized;

  /**
   * The current up-left point of the dialog
   */
  private Point location;

  /**
   * get the current size of the dialog
   * @return the current size
   */
  public Dimension getSize() {
    return size;
  }

  /**
   * set the current size of the dialog
   * @param size the current size
   */
  public void setSize(Dimension size) {
    this.size = size;
  }

  /**
   * Indicate whether the dialog is currentlly maximized
   * @return true of the dialog is maximized false otherwise
   */
  public boolean isMaximized() {
    return maximized;
  }

  /**
   * set the maximized state of the dialog
   * @param maximized true if the dialog is maximized false otherwise
   */
  public void setMaximized(boolean maximized) {
    this.maximized = maximized;
  }


  /**
   * @return the location of the up left corner of the dialog
   */
  public Point getLocation() {
    return location;
  }

  /**
   * set the up left corner of the dialog
   * @param location the location of the up-left left corner  of the dialog
   */
  public void setLocation(Point location) {
    this.location = location;
  }

  /**
   * As default do nothing here and expect this implemented in decended Dialog configuration object
   *
   */
  public void update(boolean isLoad) {
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
