/*
 * Skin action handler that also offers a connect action, which DefaultChannelGui implements.
 */
package qnext.external.services.irc.qnext.gui.qnext.defaultchannel;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface DefaultChannelActions extends SkinActionHandler {

  void connect();

}
