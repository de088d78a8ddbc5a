package qnext.external.services.irc.qnext.gui.qnext.defaultchannel;

import qnext.external.services.common.gui.skin.ActionOwner;

public interface DefaultChannelActions extends ActionOwner {

  /**
   * Invoked by the retrieve button handler.
   */
  void connect();

}
