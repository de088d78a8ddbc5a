/*
 * Skinned panel for the file transfer dialog. When the skin has loaded, it looks up its panel,
 * buttons, check box, files table, close button and icon by the FileTransferSkin keys and exposes
 * them through getters for a controller to wire up. Every getter returns null until onLoaded has
 * run. The eight index constants 0 to 7 address the buttons array; CLOSE lies outside it and has
 * its own field. The table found in the skin is wrapped in a CellSelectionTable, so both the model
 * and the getter reach the wrapper.
 */
package qnext.external.services.common.gui.filetransferdialog.view;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.filetransferdialog.transfers.FileTransferTableModel;
import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;

public final class FileTransferView
    extends SkinPanel {
  public static final int ADD = 0;
  public static final int ACCEPT = 1;
  public static final int REMOVE = 2;
  public static final int PAUSE = 3;
  public static final int VIEW = 4;
  public static final int EXPLORE = 5;
  public static final int OPTIONS = 6;
  public static final int AUTO_ACCEPT = 7;

  public static final int CLOSE = 8;

  /**
   * Sized for indices ADD through AUTO_ACCEPT only; CLOSE (8) would be out of range here.
   */
  private AbstractButton[] buttons = new AbstractButton[8];
  private com.zalrelix.skin.InstancePanel mainPanel;
  private AbstractButton closeButton;
  private com.zalrelix.skin.InstanceTable filesTable;
  private ImageIcon icon;

  @Override
  protected void onLoaded() {
    setMode(1);
    FileTransferSkin skin = (FileTransferSkin)componentSkin;

    mainPanel = (com.zalrelix.skin.InstancePanel)findComponent(skin.mainPanelKey);
    buttons[REMOVE] = (AbstractButton)findComponent(skin.removeButtonKey);
    buttons[PAUSE] = (AbstractButton)findComponent(skin.pauseButtonKey);
    buttons[VIEW] = (AbstractButton)findComponent(skin.viewButtonKey);
    buttons[EXPLORE] = (AbstractButton)findComponent(skin.exploreButtonKey);
    buttons[OPTIONS] = (AbstractButton)findComponent(skin.optionsButtonKey);
    buttons[ADD] = (AbstractButton)findComponent(skin.addButtonKey);
    buttons[ACCEPT] = (AbstractButton)findComponent(skin.acceptButtonKey);
    buttons[AUTO_ACCEPT] = (AbstractButton)findComponent(skin.autoAcceptCheckBoxKey);
    // Runs after all array slots are filled, because it walks the array; each non-null entry must
    // implement InstanceQuery or the cast there fails.
    resetBounds();

    filesTable = (com.zalrelix.skin.InstanceTable)findComponent(skin.filesTableKey);
    CellSelectionTable cellSelectionTable = new CellSelectionTable(getSkinApi(), filesTable);
    cellSelectionTable.setupDefault();
    cellSelectionTable.configureLook();
    // From here on the field holds the wrapper, not the raw skin table, so setTableModel and
    // getFilesTable both act on it.
    filesTable = cellSelectionTable;

    closeButton = (AbstractButton)findComponent(skin.closeButtonKey);

    icon = Skin.findImage(skin.fileIconKey);
  }

  @Override
  protected ComponentSkin getComponentSkin() {
    return FileTransferSkin.getInstance();
  }

  public void setOption(String option, boolean value) {
    // Sends the option to the skin as a single "name=value" string; for example option "Foo" with
    // true becomes "Foo=true".
    getSkinApi().getSkin().performStateAction(getSkinFrame(), option + '=' + value);
  }

  public void setTableModel(FileTransferTableModel model) {
    filesTable.setModel(model);
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public final AbstractButton getRemoveButton() {
    return buttons[REMOVE];
  }

  public final AbstractButton getPauseButton() {
    return buttons[PAUSE];
  }

  public final AbstractButton getViewButton() {
    return buttons[VIEW];
  }

  public final AbstractButton getExploreButton() {
    return buttons[EXPLORE];
  }

  public final AbstractButton getOptionsButton() {
    return buttons[OPTIONS];
  }

  public final AbstractButton getAcceptButton() {
    return buttons[ACCEPT];
  }

  /**
   * The entry at this index is cast to the skin check box type, so the skin must supply one under
   * the auto-accept key.
   */
  public final InstanceCheckBox getAutoAcceptCheckBox() {
    return (InstanceCheckBox)buttons[AUTO_ACCEPT];
  }

  public final AbstractButton getCloseButton() {
    return closeButton;
  }

  public final AbstractButton getAddButton() {
    return buttons[ADD];
  }

  public final InstanceTable getFilesTable() {
    return filesTable;
  }

  public final InstancePanel getMainPanel() {
    return mainPanel;
  }

  public void enableZeroSizeAdjust(int index) {
    // Indices outside 0 to 7, including CLOSE, are silently ignored; an index whose button was not
    // found fails on the cast of null when its bounds are read.
    if(index >= 0 && index < buttons.length){
      ComponentBounds componentBounds = ((InstanceQuery)buttons[index]).getComponentBounds();
      componentBounds.setAdjustZeroWidth(true);
      componentBounds.setAdjustZeroHeight(true);
      // Bounds changes take effect only after the content pane re-lays out its components.
      getSkinFrame().getSkinContentPane().resizeComponents();
    }
  }

  /**
   * Turns zero-size adjustment back off for every found button and marks each one as skin-bounded,
   * then re-lays out the pane once at the end instead of once per button.
   */
  public void resetBounds(){
    for(int i = 0 ; i < buttons.length ; i++){
      if(buttons [i] != null){
        InstanceQuery instanceComponent =(InstanceQuery)buttons [i];
        instanceComponent.getFrameComponent().setSkinBounded(true);
        ComponentBounds componentBounds = instanceComponent.getComponentBounds();
        componentBounds.setAdjustZeroWidth(false);
        componentBounds.setAdjustZeroHeight(false);
      }
    }
    getSkinFrame().getSkinContentPane().resizeComponents();
  }

}
