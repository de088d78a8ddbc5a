/*
 * Presents the channel context's key/value settings as a parameter source tagged with the "gui:"
 * prefix; getValue and setValue pass straight through to the context given at construction. Its
 * definitions are the GUI defaults. attach ignores its argument and getHandler returns null.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.ChannelContext;
import qnext.external.services.irc.core.config.IrcServerConfigList;
import qnext.external.services.irc.qnext.params.ParamDefinitions;
import qnext.external.services.irc.qnext.params.ParamSource;

public final class ConfigAdapter implements ParamSource
  {
    private static final String GUI_PREFIX = "gui:";
    protected ParamDefinitions defaults;
  
    private final ChannelContext core;
  
    ConfigAdapter(ChannelContext core)
      {
        this.core = core;
      }
  
    public String getValue(String key)
      {
        return core.getValue(key);
      }
  
    public void setValue(String key, String val)
      {
        core.setValue(key, val);
      }
  
    public ParamDefinitions getDefinitions()
      {
        // Built on the first request and kept, so later calls return the same definitions object.
        if (null == defaults)
            defaults = new DefaultSettings();
        return defaults;
      }
  
    public String getPrefix()
      {
        return GUI_PREFIX;
      }
  
    public void attach(IrcServerConfigList handler)
      {
      }
  
    public IrcServerConfigList getHandler()
      {
        return null;
      }
  }
