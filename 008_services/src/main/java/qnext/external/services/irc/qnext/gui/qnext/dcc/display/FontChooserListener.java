package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import qnext.external.services.common.gui.skin.ActionHandlerOwner;

/**
 * Owner of the font-chooser action.
 */
public interface FontChooserListener extends ActionHandlerOwner {

  public void chooseFont();

}
