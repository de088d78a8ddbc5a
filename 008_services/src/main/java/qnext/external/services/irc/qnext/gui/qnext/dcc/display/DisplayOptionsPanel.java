/*
 * Display options page: it builds the options DisplayOptionsPanel skin, lets the user pick a font
 * through a FontChooserDialog, and pushes the current option values to registered DisplayListeners
 * whenever the page becomes active. The chosen font lives in a FontHolder that initializeView
 * creates and hands to the OptionsController, so the controller and this panel read and write the
 * same font. Choosing a font only updates the holder; listeners see the new font on the next
 * checkActive.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.font.FontChooserDialog;

import java.awt.Font;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.services.api.SkinAPI;

public class DisplayOptionsPanel extends HighlightBase implements FontChooserListener {

  /**
   * Created in initializeView and null before that, so chooseFont and checkActive need the view
   * initialized first.
   */
  private OptionsController.FontHolder fontHolder;

  public DisplayOptionsPanel(SkinAPI api) {
    super(api);
    try {

      view = new qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel();
      model = view.getContext();
      model.setSkinApi(api);

      // The font action handler is owned by this panel and registered as the model's callback.
      ApplicationActionHandler chooseFontAction
          = new qnext.external.services.irc.qnext.gui.qnext.options.FontOptions();
      chooseFontAction.setOwner(this);
      model.setCallback(chooseFontAction);

    } catch (Exception e) {
      DebugLog.log("KIRCDisplayOptionsGui not initialized", DebugLog.LogLevel.FATAL, true);
    }
  }

  @Override
  public void initializeView() throws Exception {
    super.initializeView();
    // configuration must be an OptionsController, which keeps this same holder for its own
    // syncing.
    fontHolder = new OptionsController.FontHolder();
    ((OptionsController) configuration).setFontHolder(fontHolder);
  }

  public void chooseFont() {
    // The dialog starts from the holder's font, which is null until a font is chosen or loaded.
    FontChooserDialog.showDialog(api, getSkinDialog(), fontHolder.getFont(),
        1, new IHideListener() {
          public void hidden(AbstractShowable showable) {
            // Only a confirmed dialog with a selected font changes the holder; cancelling keeps
            // the previous font.
            if (((FontChooserDialog) showable).isConfirmed()){
              Font chFont = ((FontChooserDialog) showable).getChooser().getSelectedFont();
              if (null != chFont) {
                fontHolder.setFont(chFont);
              }
            }
          }
      });
  }

  @Override
  public void dispose() {
    // Clearing first stops any further notifications from reaching listeners during or after
    // disposal.
    this.listeners.clear();
    super.dispose();
  }

  @Override
  public void checkActive() throws IllegalStateException {
    super.checkActive();
    // Four boolean changes go out in a fixed order, each read fresh from the view.
    notifyListeners(new StateChange(StateChange.TYPE_TIMESTAMPS, isShowTimestamps()));
    notifyListeners(new StateChange(StateChange.TYPE_NICKS, isShowNicks()));
    notifyListeners(new StateChange(StateChange.TYPE_JOIN_PARTS, isShowJoinParts()));
    notifyListeners(new StateChange(StateChange.TYPE_MODES, isShowModes()));

    Font font = fontHolder.getFont();
    // A null font is not sent, so listeners keep whatever font they had.
    if (null != font) {
      notifyListeners(new StateChange(StateChange.TYPE_FONT, font));
    }
  }

  private boolean isShowTimestamps() {
    return ((qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel) view).isEmoticonsEnabled();
  }

  private boolean isShowNicks() {
    return ((qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel) view).isTimeStampEnabled();
  }

  private boolean isShowJoinParts() {
    return ((qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel) view).isSpellCheckEnabled();
  }

  private boolean isShowModes() {
    return ((qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel) view).isAslEnabled();
  }
}
