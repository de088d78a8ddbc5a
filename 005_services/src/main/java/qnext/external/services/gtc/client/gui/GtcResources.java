/*
 * Supplies resources to the client chat view. The constructor registers default strings and one
 * default colour in the base class's tables. Strings and colours are then looked up in the skin,
 * and a miss is logged and returned as null. Styles are not provided: getRawStyle always throws.
 * The remaining methods open URLs in the browser, play sounds and derive the account name and
 * directory from the client API.
 */
package qnext.external.services.gtc.client.gui;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.io.File;
import java.net.URL;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.chat.BaseChatResources;
import qnext.services.api.ClientAPI;

// Class qnext.external.services.gtc.client.gui.GtcResources
class GtcResources extends BaseChatResources
  implements ChatUi
{
  public GtcResources(ClientAPI api, Skin skin)
  {
    super(api);
    this.skin = skin;
    // The skin field is assigned before the defaults are registered.
    initStrings();
  }

  private final Skin skin;

  private void initStrings()
  {
    // links
    defaultStrings.put("IDS_GTC_CLNT_TOT_LINK_EDITABLE", "{0}\n[b]CTRL + click to follow link[/b]");
    defaultStrings.put("IDS_GTC_CLNT_TOT_LINK_NOEDITABLE", "{0}");
    defaultStrings.put("IDS_GTC_CLNT_LABEL_TOTAL_USERS", "[b]Total Users: {0}[/b]");

    defaultStrings.put("IDS_GTC_CLNT_TITLE_DIALOGS", "Group Text Chat");
    defaultStrings.put("IDS_GTC_CLNT_LABEL_MULTILINE_PASTE",
      "Are you sure you want to paste {0} line(s) here?\n" +
      "Multi line text will immediately be sent.");
    defaultStrings.put("IDS_GTC_CLNT_CHECKBOX_MULTILINE_PASTE",
      "Do not ask again before pasting multi line text");
    defaultStrings.put("IDS_GTC_USER_DESCP_WEB", "Friend - {0} ({1})\nStatus: Web user");

    // appropriate colors
    putColor("Service.Color.List.Alternate", new Color(236, 244, 246));
  }

  /**
   * Opens the given URL in the browser through the client API; a null URL is only logged, and any
   * Throwable from the call is logged rather than thrown.
   */
  public void setLogoUrl(URL url)
  {
    try
    {
      if (null != url)
      {
        GtcLog.log(GtcLog.CATEGORY_GUI_RESOURCES, "Request to open URL: " + url);
        api.activateBrowser(url.toString());
      }
      else
      {
        GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_RESOURCES, "Request to open null URL", true);
      }
    }
    catch (Throwable e)
    {
      GtcLog.logThrowable(GtcLog.CATEGORY_GUI_RESOURCES, e);
    }
  }

  @Override
  protected String getRawString(String name)
  {
    // A missing skin entry is logged and returned as null, leaving the caller to handle the miss.
    final String s = skin.findStringTableEntry(name, false);
    if (null == s)
    {
      GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_RESOURCES, "Cannot find string: " + name, true);
    }
    return s;
  }

  @Override
  protected Color getRawColor(String name)
  {
    // A colour the skin cannot resolve is returned as null after logging.
    final Color color = skin.resolveColor(name, null);
    if (null == color)
    {
      GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_RESOURCES, "Cannot find color: " + name, true);
    }
    return color;
  }

  @Override
  protected AttributeSet getRawStyle(String name)
  {
    // Every request for a style fails, so callers must not ask this provider for text styles.
    throw new IllegalStateException("Formatting is should be done in the server");
  }

  /**
   * Plays the sound with the given name and reports whether it played; a failure is logged as a
   * warning, not thrown.
   */
  public boolean isFeatureEnabled(String name)
  {
    // do sound
    final boolean ok = SoundEffects.play(name);
    if (false == ok)
    {
      GtcLog.logWarning(GtcLog.CATEGORY_GUI_RESOURCES, "Cannot play sound with ID: " + name, true);
    }
    else
    {
      GtcLog.log(GtcLog.CATEGORY_GUI_RESOURCES, "Play sound: " + name);
    }
    return ok;
  }

  public String getAccountName()
  {
    // A null or empty zone name is treated as an error and throws instead of returning a blank
    // name.
    final String name = ((ClientAPI)api).getZoneName();
    if (null == name || name.length() == 0)
    {
      throw new IllegalStateException("Cannot retrive correct zone name");
    }
    return name;
  }

  @Override
  protected File getAccountDir()
  {
    // The account directory is built from the path reported by the API.
    return new File(api.getAccountPath());
  }

  public ClientAPI getClientApi()
  {
    return (ClientAPI)api;
  }
}
