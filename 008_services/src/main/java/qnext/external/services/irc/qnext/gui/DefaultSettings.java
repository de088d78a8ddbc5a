/*
 * Registers the GUI defaults that ConfigAdapter hands out as its definitions. Each add call names
 * a key, an export mode and a default value that is a Boolean, Integer or String. SettingsBuilder
 * passes this default to TextUtil.parseAs, together with the stored text, whenever it reads the
 * key.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.SkinConstants;
import qnext.external.services.irc.qnext.params.ParamDefinitions;
import qnext.external.services.irc.qnext.params.ParamXml;

public final class DefaultSettings extends ParamDefinitions implements GuiParamKeys
  {
  
    @Override
    protected void define()
      {
        // NEVER is used for status, own-join, nick prefix and postfix, the four highlight keys and
        // history length; every other key uses CLIENT.
        add("showstatus", ParamXml.ExportMode.NEVER, Boolean.TRUE);
        add("showchannelyoujoin", ParamXml.ExportMode.NEVER, Boolean.TRUE);
        add("showchannelnickjoin", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("showchannelnickquit", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("showchannelnickpart", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("showchannelnickkick", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("showchanneltopicchanged", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
        add("showchannelmodeapply", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
        add("showchannelnickmodeapply", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
        add("showchannelnickchanged", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
        add("timestamp", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("emoticons", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        add("spellcheck", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
        add("splitternickswidth", ParamXml.ExportMode.CLIENT, 150);
        // Font defaults come from SkinConstants.font, and SettingsBuilder reads fontstyle and
        // fontsize back as Integer.
        add("fontname", ParamXml.ExportMode.CLIENT, SkinConstants.font.getName());
        add("fontstyle", ParamXml.ExportMode.CLIENT, SkinConstants.font.getStyle());
        add("fontsize", ParamXml.ExportMode.CLIENT, SkinConstants.font.getSize());
        add("nickprefix", ParamXml.ExportMode.NEVER, "<");
        add("nickpostfix", ParamXml.ExportMode.NEVER, ">");
        add("highlight", ParamXml.ExportMode.NEVER, Boolean.TRUE);
        add("highlightnick", ParamXml.ExportMode.NEVER, Boolean.FALSE);
        // Empty by default, which SettingsBuilder turns into an empty highlight word array without
        // tokenizing.
        add("highlightwords", ParamXml.ExportMode.NEVER, "");
        add("highlightcolor", ParamXml.ExportMode.NEVER, 5);
        add("maxhistorylines", ParamXml.ExportMode.NEVER, 3000);
      }
  }
