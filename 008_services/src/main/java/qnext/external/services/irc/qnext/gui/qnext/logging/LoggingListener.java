package qnext.external.services.irc.qnext.gui.qnext.logging;

import qnext.external.services.irc.qnext.config.server.IrcServerList;

/**
 * Allows an implementing class to listen to changes to the logging state.
 *
 */
public interface LoggingListener extends LoggingModes {
  
  /**
   * Sets the context within which the logging is applied to.
   * @param context The contains the IrcServerList reference for which the logging
   * changes apply to.
   */
  public void setContext(IrcServerList context);
  
  /**
   * Sets the new logging mode to be applied to the listener.
   * @param loggingMode The new logging mode to be applied.
   */
  public void setLoggingMode(int loggingMode);
  
  /**
   * Sets the new logging of chanel comunication mode to be applied to the listener.
   * @param logChannels The logging can be set to true if channel communication must be
   * logged, false otherwise.
   */
  public void setLogChannels(boolean logChannels);
  
  /**
   * Sets the new logging of notice messages mode to be applied to the listener.
   * @param logNotices The logging can be set to true if notices must be
   * logged, false otherwise.
   */
  public void setLogNotices(boolean logNotices);
}
