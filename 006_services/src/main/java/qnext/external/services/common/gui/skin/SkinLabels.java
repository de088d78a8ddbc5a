package qnext.external.services.common.gui.skin;

/**
 * Interface to access labels in skin
 */
public interface SkinLabels {

  /**
   * Same values as the ComponentSkin TYPE_ constants.
   */
  int KIND_MENU = 1;
  int KIND_POPUP = 2;
  int KIND_TOOLBAR = 3;

  /**
   * Override in descendand to use desired value
   */
  String getSkinFolder();
  /**
   * Override in descendand to use desired value
   */
  String getSkinFileName();
  /**
   * Override in descendand to use desired value
   */
  String getSkinName();
}
