/*
 * Base for skinned configuration panels that, once loaded, read an icon and three text properties
 * (display name, description and title) through the keys of a ConfigPanelSkinBase, and expose them
 * through getters. It also sends named state changes to the skin as "name=value" actions built on
 * the skin's base prefix.
 */
package qnext.external.services.common.gui.wizard.config;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.debuglog.DebugLog;

public abstract class ConfigPanelBase extends SkinPanel
{	
	protected ConfigPanelSkinBase skin = (ConfigPanelSkinBase) super.componentSkin;
	
	private ImageIcon icon;
	private String displayName;
    private String description;
    private String title;

    public static String nonEmptyOrNull(String value)
    {
        // Null, an empty string and the text "null" in any letter case count as absent; " null"
        // with a space is kept, because only an exact case-insensitive match counts.
        if (null == value || 0 == value.length() || value.equalsIgnoreCase("null"))
            return null;
        else
            return value;
    }

    protected ConfigPanelBase()
    {
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();
        try
        {
            icon = Skin.findImage(skin.cfgTreeKey);
            Skin theSkin = getSkinApi().getSkin();
            displayName = nonEmptyOrNull(theSkin.getProperty(skin.displayNameKey)); 
            description = nonEmptyOrNull(theSkin.getProperty(skin.descriptionKey));
            title = nonEmptyOrNull(theSkin.getProperty(skin.titleKey));
        }
        catch (Exception ex)
        {
            // A failure leaves the fields not yet assigned as null, while fields assigned earlier
            // keep their loaded values.
            DebugLog.log(ex, DebugLog.LogLevel.ERROR);
        }
    }

    public ImageIcon getIcon()
	{
		return icon;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getTitle()
    {
        return title;
    }

    protected void setStateBoolean(String parameterName, boolean flag)
    {
        fireStateAction(parameterName, String.valueOf(flag));
    }

    protected void fireStateAction(String parameterName, String parameterValue)
    {
        // For example, setStateBoolean("Enabled", true) sends the base prefix followed by
        // "Enabled=true".
        String actionString = componentSkin.getBasePrefix() + parameterName + "=" + parameterValue;
        Skin theSkin = getSkinApi().getSkin();
        try
        {
            theSkin.performStateAction(actionString);
        }
        catch (Exception ex)
        {
            // Failures are only logged at debug level and are not rethrown, so callers get no sign
            // that the state was not applied.
            DebugLog.log("Exception:" + ex + ex.getMessage() + "when try to fire state: " + actionString + ":", DebugLog.LogLevel.DEBUG, false);
            DebugLog.log(ex, DebugLog.LogLevel.DEBUG);
        }
    }
}
