package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.SkinConstants;
import qnext.external.services.irc.qnext.params.ParamDefinitions;
import qnext.external.services.irc.qnext.model.params.ParamTypes;

/**
 * Default values and scopes for the GUI keys. Each default's Java type decides how SettingsBuilder
 * parses the stored string. Changing 150 to "150", for example, would break the Integer cast on
 * that key.
 */
public final class DefaultSettings extends ParamDefinitions implements GuiParamKeys
  {
  
    @Override
    protected void define()
      {
        add("showstatus", ParamTypes.Scope.NEVER, Boolean.TRUE);
        add("showchannelyoujoin", ParamTypes.Scope.NEVER, Boolean.TRUE);
        add("showchannelnickjoin", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("showchannelnickquit", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("showchannelnickpart", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("showchannelnickkick", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("showchanneltopicchanged", ParamTypes.Scope.CLIENT, Boolean.TRUE);
        add("showchannelmodeapply", ParamTypes.Scope.CLIENT, Boolean.TRUE);
        add("showchannelnickmodeapply", ParamTypes.Scope.CLIENT, Boolean.TRUE);
        add("showchannelnickchanged", ParamTypes.Scope.CLIENT, Boolean.TRUE);
        add("timestamp", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("emoticons", ParamTypes.Scope.CLIENT, Boolean.FALSE);
        add("spellcheck", ParamTypes.Scope.CLIENT, Boolean.TRUE);
        add("splitternickswidth", ParamTypes.Scope.CLIENT, 150);
        // Font defaults come from the skin font, so an unset font matches the skin.
        add("fontname", ParamTypes.Scope.CLIENT, SkinConstants.font.getName());
        add("fontstyle", ParamTypes.Scope.CLIENT, SkinConstants.font.getStyle());
        add("fontsize", ParamTypes.Scope.CLIENT, SkinConstants.font.getSize());
        add("nickprefix", ParamTypes.Scope.NEVER, "<");
        add("nickpostfix", ParamTypes.Scope.NEVER, ">");
        add("highlight", ParamTypes.Scope.NEVER, Boolean.TRUE);
        add("highlightnick", ParamTypes.Scope.NEVER, Boolean.FALSE);
        add("highlightwords", ParamTypes.Scope.NEVER, "");
        // Read in SettingsBuilder as an Integer, so this must stay an int literal.
        add("highlightcolor", ParamTypes.Scope.NEVER, 5);
        add("maxhistorylines", ParamTypes.Scope.NEVER, 3000);
      }
  }
