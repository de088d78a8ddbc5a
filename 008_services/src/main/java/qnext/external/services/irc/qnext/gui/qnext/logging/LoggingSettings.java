package qnext.external.services.irc.qnext.gui.qnext.logging;

/**
 * The <code>LoggingSettings</code> class contains the settings that are
 * necessary for the IRC logging.
 *
 */
public class LoggingSettings implements LoggingModes {
  /**
   * Contains the mode defining if logging of irc messages is enabled and
   * how the logging of irc messages is configured to be handled.
   */
  int loggingMode;
  
  /**
   * Contains the value defining if channel comunication is to be logged.
   */
  boolean logChannels;
  
  /**
   * Contains the value defining if notices are to be logged.
   */
  boolean logNotices;
  
//**********************************************************************************************//
//* public constructor
  
  /**
   * Constructor to create a logging settings instance. 
   * @param loggingMode the mode describing the logging settings to
   *   be contained with an instance of this class.
   * @param logChanelMessages defines if channel messages are to be logged or not. 
   * @param logNoticeMessages defines if notices are to be logged or not.
   */
  public LoggingSettings(int loggingMode, boolean logChanelMessages, boolean logNoticeMessages)
  {
    this.loggingMode = loggingMode;
    this.logChannels = logChanelMessages;
    this.logNotices = logNoticeMessages;
  }
  
  /**
   * Defaults: no logging, channels not logged, notices logged.
   */
  public static LoggingSettings createDefault()
  {
    return new LoggingSettings(MODE_NONE, false, true);
  }

//**********************************************************************************************//
//* public methods
  
  /**
   * Setter for the mode describing the logging settings.
   * @param loggingMode The logging mode defining the logging state.
   */
  public void setLoggingMode(int loggingMode)
  {
    this.loggingMode = loggingMode;
  }
  
  /**
   * Setter for the value of the logging of channels.
   * @param logChannels <code>true</code> if channel communication must be logged, <code>false</code>
   *   otherwise.
   */
  public void setLogChannels(boolean logChannels)
  {
    this.logChannels = logChannels;
  }


  /**
   * Setter for the value of the logging of notices.
   * @param logNotices <code>true</code> if notices must be logged, <code>false</code>
   *   otherwise.
   */
  public void setLogNotices(boolean logNotices)
  {
    this.logNotices = logNotices;
  }  
}
