/*
 * Callback contract for chat GUI events: a caller passes one of the integer ids declared here
 * together with an untyped payload.
 */
package qnext.external.services.gtc.client.gui;

// Interface qnext.external.services.gtc.client.gui.EventHandler
public interface EventHandler
{
  public static final int EVENT_ONE = 1;
  public static final int EVENT_TWO = 2;
  public static final int EVENT_TEN = 10;
  public static final int EVENT_ELEVEN = 11;
  public static final int EVENT_TWELVE = 12;

  /**
   * Receives an event id, normally one of the constants above, and a payload whose type depends on
   * the caller.
   */
  void onEvent(int id, Object object);
}
