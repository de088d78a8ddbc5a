package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Owner of the font-chooser action.
 */
public interface FontChooserListener extends SkinActionHandler {

  public void chooseFont();

}
