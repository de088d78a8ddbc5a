/*
 * Singleton skin descriptor for the file transfer dialog. It builds its component lookup keys as
 * toolbar-type keys under the prefix "<service tag>FileTransferDialog.", using the service tag of
 * the common service.
 */
package qnext.external.services.common.gui.filetransferdialog.view;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.ComponentSkin;

public class FileTransferSkin
    extends ComponentSkin {
  /**
   * These initializers run after the ComponentSkin constructor has set the prefix, so getPrefix()
   * is already valid here; for example the main panel key ends in "FileTransferDialog.Panel.Main".
   */
  public final String mainPanelKey = getPrefix() + "Panel.Main";
  public final String removeButtonKey = getPrefix() + "Button.Remove";
  public final String pauseButtonKey = getPrefix() + "Button.Pause";
  public final String viewButtonKey = getPrefix() + "Button.View";
  public final String exploreButtonKey = getPrefix() + "Button.Explore";
  public final String optionsButtonKey = getPrefix() + "Button.Options";
  public final String addButtonKey = getPrefix() + "Button.Add";
  public final String acceptButtonKey = getPrefix() + "Button.Accept";
  public final String closeButtonKey = getPrefix() + "Button.Close";
  public final String autoAcceptCheckBoxKey = getPrefix() + "CheckBox.AutoAccept";
  public final String filesTableKey = getPrefix() + "Table.Files";
  public final String fileIconKey = getPrefix() + "Icon.File";

  private static FileTransferSkin instance;

  private FileTransferSkin() {
    super(ComponentSkin.TYPE_TOOLBAR);
  }

  /**
   * Synchronized so that concurrent first calls cannot build two instances with separate key sets.
   */
  public static synchronized FileTransferSkin getInstance() {
    if (null == instance) {
      instance = new FileTransferSkin();
    }
    return instance;
  }

  @Override
  protected BaseService getSkinSource() {
    return CommonService.getInstance();
  }

  @Override
  protected String getSkinName() {
    return "FileTransferDialog";
  }
}
