package qnext.external.services.irc.qnext.gui.qnext.logging;

/**
 * Logging modes listing allowed logging states.
 *
 */
public interface LoggingModes {
  /**
   * The logging is disabled.
   */
  public static final int MODE_NONE         = 0;
  
  /**
   * The three single and three paired modes, together with MODE_NONE and MODE_ALL, give eight
   * values from 0 to 7.
   */
  public static final int MODE_FIRST        = 1;
  
  public static final int MODE_SECOND       = 2;
  
  public static final int MODE_THIRD        = 3;
  
  public static final int MODE_FIRST_SECOND = 4;
  
  public static final int MODE_FIRST_THIRD  = 5;
  
  public static final int MODE_SECOND_THIRD = 6;
  
  /**
   * All three logging options are enabled.
   */
  public static final int MODE_ALL          = 7;
}
