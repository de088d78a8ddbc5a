/*
 * Highlight rules page: it shows the rules in a single-selection list backed by a DefaultListModel
 * and edits them through a HighlightEditController that is created on first use. addItem and
 * editItem set selectedRule, which decides whether a later saveRule appends or replaces, and which
 * entry isUnique skips; saveRule then clears it. Double-clicking an enabled list entry edits it,
 * and selection changes tell the view whether an item is selected. On activation the page sends
 * the controller's shared HighlightSettings to DisplayListeners.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.qnext.gui.qnext.options.HighlightOptions;
import qnext.external.services.irc.qnext.gui.qnext.options.ListEditActionHandler;
import qnext.services.api.SkinAPI;

public class HighlightPanel extends HighlightBase implements HighlightActions {

  private qnext.external.services.irc.qnext.gui.qnext.highlight.edit.HighlightEditController editorDialog;
  private InstanceList highlightList;
  private MouseAdapter mouseListener;
  private ListSelectionListener selectionListener;
  private DefaultListModel listModel;
  /**
   * Null while a new rule is being added, otherwise the rule being edited; isUnique and saveRule
   * both read it.
   */
  private HighlightRule selectedRule;

  public HighlightPanel(SkinAPI api) {
    super(api);
    try {
      view = new HighlightOptions();
      model = view.getContext();
      model.setSkinApi(api);

      ApplicationActionHandler listActions = new ListEditActionHandler();
      listActions.setOwner(this);
      model.setCallback(listActions);

      // Created here and attached to the list in initializeView; OptionsController casts the
      // list's model to DefaultListModel, so the list must keep this type.
      listModel = new DefaultListModel();

    } catch (Exception e) {
      DebugLog.log("KIRCHighlightGui not initialized", DebugLog.LogLevel.FATAL, true);
    }
  }

  @Override
  public void initializeView() throws Exception {
    super.initializeView();
    highlightList = ((HighlightOptions) view).getList();
    highlightList.setModel(listModel);
    highlightList.getSelectionModel()
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent me) {
        // A disabled list ignores double-clicks, so editing follows the same enabled state as the
        // rest of the page.
        if (me.getClickCount() == 2 && true == highlightList.isEnabled()) {
          editItem();
        }
      }
    };

    selectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are skipped, so only the final
        // state updates the view.
        if (false == e.getValueIsAdjusting()) {
          boolean selected = null != highlightList.getSelectedValue();
          ((HighlightOptions) view).setListItemSelected(selected);
        }
      }
    };
    highlightList.getSelectionModel()
      .addListSelectionListener(selectionListener);
    highlightList.addMouseListener(mouseListener);
  }

  private void ensureDialog() {
    // The editor is built once on first use and then reused; dispose releases it only if it was
    // created.
    if (null == editorDialog) {
      editorDialog = new qnext.external.services.irc.qnext.gui.qnext.highlight.edit.HighlightEditController(api, (SkinDialog) model.getDialog(), this);
    }
  }

  public void addItem() {
    ensureDialog();
    selectedRule = null;
    editorDialog.resetDefaults();
  }

  public void editItem() {
    ensureDialog();
    // With nothing selected, selectedRule becomes null and the editor is left as it was, so a
    // following saveRule appends instead of replacing.
    selectedRule = (HighlightRule) highlightList.getSelectedValue();
    if (null != selectedRule) {
      editorDialog.setSettings(selectedRule);
    }
  }

  public void deleteItem() {
    Object selected = highlightList.getSelectedValue();
    // Removal uses equals, which compares words only, so the first rule with the same words is
    // removed.
    listModel.removeElement(selected);
    if (listModel.isEmpty()) {
      ((HighlightOptions) view).setListItemSelected(false);
    }

    // Clearing the selection after removal keeps the view from pointing at a stale entry.
    highlightList.setSelectedIndex(-1);
  }

  /**
   * Rules are equal when their words are equal. Example: with the list [foo, bar] while editing
   * foo at index 0, a rule with words bar is found at index 1 and is not unique. A rule with words
   * foo is unique, because the edited entry's own index is skipped. saveRule clears selectedRule,
   * so ask this before saving.
   */
  public boolean isUnique(HighlightRule rule) {
    if (null == selectedRule) {
      return false == listModel.contains(rule);
    } else {
      int selectedIndex = listModel.indexOf(selectedRule);
      boolean bUnique = true;
      for (int i = 0, size = listModel.size(); i < size; i++) {
        if (i == selectedIndex) {
          continue;
        }
        Object item = listModel.getElementAt(i);
        if (item.equals(rule)) {
          bUnique = false;
          break;
        }
      }
      return bUnique;
    }
  }

  public void saveRule(HighlightRule rule) {
    if (null == selectedRule) {
      listModel.addElement(rule);

    } else {
      // selectedRule must still be in the model; if it was deleted in the meantime, indexOf gives
      // -1 and setElementAt throws.
      int index = listModel.indexOf(selectedRule);
      listModel.setElementAt(rule, index);
    }
    selectedRule = null;
  }

  public void onCancel() {
  }

  @Override
  public void dispose() {
    this.listeners.clear();
    // Listener removal and editor disposal are queued through ComponentLayout.invokeLater instead
    // of being run here.
    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        highlightList.getSelectionModel()
            .removeListSelectionListener(selectionListener);
        highlightList.removeMouseListener(mouseListener);
        if (null != editorDialog) {
          editorDialog.dispose();
        }
      }
    });
    super.dispose();
  }

  @Override
  public void checkActive() throws IllegalStateException {
    super.checkActive();
    notifyListeners(
        new StateChange(StateChange.TYPE_HIGHLIGHTS
            , ((OptionsController) configuration).getHighlightSettings()));
  }

}
