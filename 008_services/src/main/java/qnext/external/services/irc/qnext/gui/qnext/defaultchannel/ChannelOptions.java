/*
 * Holds the display options for the channel list and decides for each incoming channel entry
 * whether it is hidden. isFiltered applies the inherited text check first and, only while
 * showEnabled is true, the inherited length and symbol checks as well. The popup flag and the
 * newChannel string are plain values that DefaultChannelGui loads into and saves from its dialog
 * controls.
 */
package qnext.external.services.irc.qnext.gui.qnext.defaultchannel;

import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.DefaultFilter;

public class ChannelOptions extends DefaultFilter {

  /**
   * Starts true, so a freshly created instance applies the length and symbol checks.
   */
  protected boolean showEnabled = true;

  /**
   * Whether the list of new channels pops up, and after which timeout text.
   */
  protected boolean popupEnabled;

  /**
   * DefaultChannelGui shows this text in the timeout field and saves that field's text back here.
   */
  protected String newChannel = "";

  protected ChannelOptions() {
  }

  public static ChannelOptions create() {
    return new ChannelOptions();
  }

  public boolean isEnabled() {
    return showEnabled;
  }

  public void setEnabled(boolean enabled) {
    this.showEnabled = enabled;
  }

  /**
   * Writes the inherited enabled field, which is separate from showEnabled; setEnabled changes
   * only showEnabled.
   */
  public void setEnabledFlag(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isPopupEnabled() {
    return popupEnabled;
  }

  public String getNewChannel() {
    return newChannel;
  }

  public void setPopupEnabled(boolean popupEnabled) {
    this.popupEnabled = popupEnabled;
  }

  public void setNewChannel(String newChannel) {
    this.newChannel = newChannel;
  }

  @Override
  public boolean isFiltered(ChannelEntry message) {
    int length = 0;

    if (isTextRejected(message)) {
      return true;
    }

    // With showEnabled off, only the text check can reject an entry.
    if (showEnabled) {
      if (isLengthRejected(message)) {
        return true;
      }

      if (isSymbolRejected(message)) {
        return true;
      }
    }

    return false;
  }


}
