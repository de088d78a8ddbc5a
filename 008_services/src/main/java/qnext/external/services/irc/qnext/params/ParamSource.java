package qnext.external.services.irc.qnext.params;

import qnext.external.services.irc.core.ChannelContext;

/**
 *  Interface for IRC parameter sources.
 */
public interface ParamSource extends ChannelContext {

  /**
   * Definitions for this source's unprefixed keys; the store stores and looks them up with the
   * prefix from getPrefix put in front.
   */
  public ParamDefinitions getDefinitions();

  /**
   * Prefix put in front of this source's parameter names, so that names
   * from different sources can be told apart.
   */
  public String getPrefix();

  /**
   * Keeps the value with the parameters that are saved: the store saves a source's keys with the
   * source's prefix in front.
   */
  public default void saveProperty(String key, String value) {
    setValue(getPrefix() + key, value);
  }

}
