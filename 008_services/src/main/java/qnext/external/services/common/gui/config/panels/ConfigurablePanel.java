/*
 * Base for skinned configuration panels whose template is a PanelConfigurationBase. After the
 * layout loads, it reads the panel's icon and its display name, description and title from the
 * skin using that template's keys, and stores blank values as null. Subclasses push state into the
 * skin through setState and setBooleanState, which turn a name and a value into a skin state
 * action.
 */
package qnext.external.services.common.gui.config.panels;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public abstract class ConfigurablePanel extends XmlSkinLayout
{
    protected ConfigurablePanel()
    {
    }

    @Override
    protected void onLoaded() {
        // super.onLoaded runs first. The lookups below then run in order, so an exception leaves
        // the later fields unset and is only logged.
        super.onLoaded();
        try {
            icon = Skin.findImage(config.cfgTreeKey);

            Skin skin = getSkinApi().getSkin();

            displayName = nullIfEmpty(skin.getProperty(config.displayNameKey));
            description = nullIfEmpty(skin.getProperty(config.descriptionKey));
            title = nullIfEmpty(skin.getProperty(config.titleKey));
        }
        catch(Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }

    /**
     * Initialized after the superclass constructor returns, so it holds whatever template the
     * XmlSkinLayout constructor left; the cast requires that template to be a
     * PanelConfigurationBase.
     */
    protected PanelConfigurationBase config = (PanelConfigurationBase)super.template;

    public ImageIcon getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    private ImageIcon icon;
    private String displayName;
    private String description;
    private String title;

    protected void setBooleanState(String propertyName, boolean propertyValue)
    {
        // Sends the literal string "true" or "false" as the value.
        setState(propertyName, String.valueOf(propertyValue));
    }

    protected void setState(String propertyName, String propertyValue)
    {
        // Builds "<actionName><name>=<value>" and fires it as a skin state action; failures
        // are logged only.
        String s = ((SkinComponentBase)getSkinKeys()).getActionName() + propertyName + "=" + propertyValue;
        Skin skin = getSkinApi().getSkin();

        try
        {
            skin.performStateAction(s);
        }
        catch(Exception e)
        {
            DebugLog.log("Exception:" + e + e.getMessage() + "when try to fire state: " + s + ":", DebugLog.LogLevel.WARNING, false);
            DebugLog.log(e, DebugLog.LogLevel.WARNING);
        }
    }

    /**
     * Maps null, "" and "null" in any letter case to null; any other string, including " ", is
     * returned unchanged.
     */
    public static String nullIfEmpty(String prop)
    {
        if(null != prop && 0 != prop.length() && !prop.equalsIgnoreCase("null"))
            return prop;

        return null;
    }
}
