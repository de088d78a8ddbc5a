package qnext.external.services.lib.processing;

/**
 * Gives access to the root filter, the states and the handlers of a component.
 */
public interface ExecutionContext
{

  // Filter Methods.
  public BaseComponent getRootFilter();

  // State Methods
 /**
  * Get current context state
  */
  public State getState();

  /**
   * Each state getter reports the combined state after performing the step named by the getter.
   */
  public State  getInitState();

  public State  getConnectState();

  public State  getStartState();

  public State  getStopState();

  public State  getHaltState();

  public State  getDisconnectState();

  public State  getDestroyState();

  // Command Methods

  public Command  getInitHandler();

  public Command  getConnectHandler();

  public Command  getStartHandler();

  public Command  getStopHandler();

  public Command  getHaltHandler();

  public Command  getDisconnectHandler();

  public Command  getDestroyHandler();
}
