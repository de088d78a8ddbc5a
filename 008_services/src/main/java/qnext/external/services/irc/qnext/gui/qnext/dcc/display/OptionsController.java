/*
 * Configuration side of the display and highlight pages. When active is true it copies widget
 * values into an OptionsState bridge and its HighlightSettings, and when active is false it copies
 * them back into the widgets. update syncs every page that has been set, while setSkin syncs only
 * the page whose skin instance is passed in. Only the highlight settings go through readXml and
 * writeXml, and the font is kept in a FontHolder shared with DisplayOptionsPanel.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.awt.Font;

import javax.swing.DefaultListModel;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.HighlightOptions;

public class OptionsController extends ZoneConfigurationBase {

  private HighlightOptions highlightGui;
  private qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel displayGui;
  private FontHolder fontHolder;
  private OptionsState optionsBridge;
  /**
   * Created once in the constructor and never replaced; syncHighlights changes its fields in
   * place, so every holder of this instance sees the update.
   */
  private HighlightSettings highlightSettings;

  public OptionsController() {
    this.highlightSettings = new HighlightSettings();
  }

  public void setDisplayGui(qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel displayGui) {
    this.displayGui = displayGui;
  }

  public void setHighlightGui(HighlightOptions highlightGui) {
    this.highlightGui = highlightGui;
  }

  public void setFontHolder(FontHolder fontHolder) {
    this.fontHolder = fontHolder;
  }

  public void setOptionsBridge(OptionsState optionsBridge) {
    this.optionsBridge = optionsBridge;
    // The bridge gets this same instance, not a copy, so the highlight state seen through the
    // bridge follows later syncs.
    this.optionsBridge.setHighlightSet(highlightSettings);
  }

  HighlightSettings getHighlightSettings() {
    return this.highlightSettings;
  }

  @Override
  public void update(boolean active) {
    if (null != displayGui) {
      syncDisplay(active);
    }
    if (null != highlightGui) {
      syncHighlights(active);
    }
  }

  @Override
  public void setSkin(boolean active, SkinLayout skin) {
    // Skins are matched by identity, and a skin that is neither page is ignored.
    if (displayGui == skin) {
      syncDisplay(active);
    } else
    if (highlightGui == skin) {
      syncHighlights(active);
    }
  }

  private void syncDisplay(boolean active) {
    // Without a bridge there is nowhere to store or load values, so display syncing is skipped.
    if (null == optionsBridge) {
      return;
    }

    if (active) {
      optionsBridge.setShowTimestamps(displayGui.isEmoticonsEnabled());
      optionsBridge.setShowNicks(displayGui.isTimeStampEnabled());
      optionsBridge.setShowJoinParts(displayGui.isSpellCheckEnabled());
      optionsBridge.setShowModes(displayGui.isAslEnabled());
      optionsBridge.setShowNotices(displayGui.isShowChannelJoinsPartsEnabled());
      optionsBridge.setShowAway(displayGui.isShowChannelChangesEnabled());
      // fontHolder must be set by DisplayOptionsPanel.initializeView before this runs; a null font
      // is stored as it is.
      optionsBridge.setFont(fontHolder.getFont());

    } else {
      displayGui.setEmoticonsEnabled(optionsBridge.isShowHighlights());
      displayGui.setTimeStampEnabled(optionsBridge.isShowNicks());
      displayGui.setSpellCheckEnabled(optionsBridge.isShowJoinParts());
      displayGui.setAslEnabled(optionsBridge.isShowModes());
      displayGui.setShowChannelJoinsPartsEnabled(optionsBridge.isShowNotices());
      displayGui.setShowChannelChangesEnabled(optionsBridge.isShowAway());
      fontHolder.setFont(optionsBridge.getFont());
    }

  }

  private void syncHighlights(boolean active) {
    // The cast relies on HighlightPanel having installed its DefaultListModel on this list.
    DefaultListModel listModel
        = (DefaultListModel) highlightGui.getList().getModel();
    if (active) {
      HighlightRule[] tmp = new HighlightRule[listModel.getSize()];
      // copyInto needs an array at least as long as the model, which sizing the array by getSize
      // guarantees.
      listModel.copyInto(tmp);
      // The array is replaced, not edited, so arrays handed out earlier by getRules keep the old
      // rules.
      highlightSettings.rules = tmp;
      highlightSettings.enabled = highlightGui.isHighlightChecked();
    } else {
      // Loading clears the list first so repeated loads do not duplicate entries, and afterwards
      // it resets the selected-item state.
      listModel.clear();
      for ( int i = 0; i < highlightSettings.rules.length; i ++) {
        listModel.addElement(highlightSettings.rules[i]);
      }
      highlightGui.setHighlightChecked(highlightSettings.enabled);
      highlightGui.setListItemSelected(false);
    }
  }

  /**
   * Only the highlight settings are persisted here; this controller writes neither the display
   * flags nor the font.
   */
  public void readXml(Element parent) {
    this.highlightSettings.readXml(parent);
  }

  public void writeXml(Element parent) {
    this.highlightSettings.writeXml(parent);
  }

  /**
   * A mutable box, so DisplayOptionsPanel and this controller share one font; null means no font
   * has been chosen or loaded.
   */
  public static class FontHolder {

    private Font font;

    public Font getFont() {
      return font;
    }

    public void setFont(Font font) {
      this.font = font;
    }
  }
  
}
