/*
 * Assembles an IrcSettings for one connection from GUI parameters. Each value is the context's
 * stored text, read through ConfigAdapter and converted by TextUtil.parseAs together with the
 * matching DefaultSettings default. Most keys are copied by name with putSetting, while the
 * highlight and font values go through dedicated setters. The adapter is also registered with the
 * context when that context is a ParamStore, and the formatter string table and emoticon icon map
 * are attached last.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.EmoticonSource;
import qnext.external.services.irc.qnext.integration.EmoticonIcons;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class SettingsBuilder
  {
    private final IrcConnection core;
    private final SkinAPI skin;
    private final BaseAPI baseApi;
    private final ConfigAdapter adapter;
  
    SettingsBuilder(IrcConnection core, SkinAPI skin, BaseAPI baseApi)
      {
        this.core = core;
        this.skin = skin;
        this.baseApi = baseApi;
        // One adapter over the connection's context serves both the reads here and the settings
        // object.
        this.adapter = new ConfigAdapter(this.core.getContext());
      }
  
    IrcSettings build() throws Exception
      {
        IrcSettings settings = new IrcSettings(core, adapter);

        // Install GUI specific parameters into param store
        if (core.getContext() instanceof ParamStore)
            ((ParamStore) core.getContext()).addSource(adapter);

        settings.setSkin(skin);
        settings.setBaseApi(baseApi);
        settings.setColorScheme(new SkinColors(skin.getSkin()));
  
        putSetting(settings, "highlight");
        // Unlike putSetting, these reads and casts are not caught, so a wrong type for
        // highlightcolor or highlightnick aborts build.
        settings.setHighlight((Integer) readSetting("highlightcolor"),
                (Boolean) readSetting("highlightnick"), highlightWords());
  
        putSetting(settings, "showstatus");
        putSetting(settings, "showchannelmodeapply");
        putSetting(settings, "showchannelnickchanged");
        putSetting(settings, "showchannelnickquit");
        putSetting(settings, "showchannelnickjoin");
        putSetting(settings, "showchannelnickkick");
        putSetting(settings, "showchannelnickmodeapply");
        putSetting(settings, "showchannelnickpart");
        putSetting(settings, "showchanneltopicchanged");
        putSetting(settings, "showchannelyoujoin");

        putSetting(settings, "nickprefix");
        putSetting(settings, "nickpostfix");
        putSetting(settings, "timestamp");

        putSetting(settings, "emoticons");
        putSetting(settings, "spellcheck");
        // The same holds for the font: the three values are cast directly, so a read or cast
        // failure propagates out of build.
        settings.setFont((String) readSetting("fontname"),
                (Integer) readSetting("fontstyle"),
                (Integer) readSetting("fontsize"));
        putSetting(settings, "maxhistorylines");
        putSetting(settings, "splitternickswidth");

        settings.setStringTable(core.getFormatter());
        settings.setIconMap(buildFormat());
        return settings;
      }

    private String[] highlightWords() throws Exception
      {
        String words = (String) readSetting("highlightwords");
        // Null or empty text yields no words instead of calling the core tokenizer.
        if ((null == words) || (0 == words.length()))
            return new String[0];

        // Uses the core package's TextUtil, not the support TextUtil used for parsing.
        return qnext.external.services.irc.core.TextUtil.tokenize(words);
      }

    private void putSetting(IrcSettings settings, String pName)
            throws Exception
      {
        // Any failure reading or storing one key is logged at ERROR and skipped, so the other
        // settings still load.
        try
          {
            settings.setProperty(pName, readSetting(pName));
          }
        catch (Exception e)
          {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
          }
      }

    private Object readSetting(String pName) throws Exception
      {
        // The default from the definitions is passed along with the stored text; for example, the
        // stored string for maxhistorylines is converted alongside the default 3000.
        String prop = adapter.getValue(pName);
        return TextUtil.parseAs(prop, adapter.getDefinitions().getValue(pName));
      }
  
    /**
     * Icons are set only when the emoticon source implements EmoticonIcons. Otherwise the cast fails
     * inside the try and the map stays empty.
     */
    private IconMap buildFormat()
      {
        final IconMap icons = new IconMap();
        final EmoticonSource emoticons = core.getEmoticons();
        try
          {
            icons.setIcons(((EmoticonIcons) emoticons).getIcons());
          }
        catch (Exception e)
          {
            // icons are optional; an empty map is used when unavailable
          }
        return icons;
      }
  }
