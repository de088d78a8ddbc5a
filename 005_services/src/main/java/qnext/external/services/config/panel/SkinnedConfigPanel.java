/*
 * Base for skinned configuration panels. It reads an icon and three optional texts from the skin
 * through the keys in its ConfigurationPanelKeys settings, and publishes panel state changes to
 * the skin as named state actions. Subclasses must supply settings of that type, and onInitialize
 * must run before the getters return anything other than null.
 */
package qnext.external.services.config.panel;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.skin.MenuItemText;
import qnext.external.services.skin.XmlSkinBase;

/**
 *
 * The class which enables skin functionality.
 */

public abstract class SkinnedConfigPanel extends XmlSkinBase {

	protected ConfigurationPanelKeys panelKeys;
	private ImageIcon icon;
	private String displayName;
	private String description;
	private String title;	
	
	/**
	 * Treats null, the empty string and any letter case of "null" as absent. For example "NULL"
	 * becomes null, while " " is returned unchanged.
	 */
	public static String nullIfEmpty(String value) {
		if(null == value || 0 == value.length() || value.equalsIgnoreCase("null")) {
			value = null;
		}
		
		return value;
	}
	
	protected SkinnedConfigPanel() {
		// If the settings are not a ConfigurationPanelKeys, this cast throws ClassCastException
		// and construction fails.
		this.panelKeys = (ConfigurationPanelKeys)this.settings;
	}

	@Override
	protected void onInitialize(){
        super.onInitialize();

        // Any exception here is only logged, and fields not yet assigned stay null. For example, a
        // failure while reading displayName leaves displayName, description and title null but
        // keeps the icon.
        try {
        	this.icon = Skin.findImage(this.panelKeys.cfgTreeKey);
        	final Skin skin = this.getSkinApi().getSkin();
        	displayName = nullIfEmpty(skin.getProperty(this.panelKeys.displayNameKey));
        	description = nullIfEmpty(skin.getProperty(this.panelKeys.descriptionKey));
        	title = nullIfEmpty(skin.getProperty(this.panelKeys.titleKey));
        }
        catch(Exception e){
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }
	
	public ImageIcon getIcon() {
		return icon;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getDescription() {
		return this.description;
	}	
	
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Turns the flag into "true" or "false" before passing it to fireState.
	 */
	protected void setStateFlag(String flag, boolean value) {
		this.fireState(flag, String.valueOf(value));
	}
	
	/**
	 * Builds the action string as menu item name + property + "=" + value. For example, name "Cfg"
	 * with "Enabled" and "true" gives "CfgEnabled=true".
	 */
	protected void fireState(String stateProperty, String stateValue) {

        // create the qualified action id
        String stateAction = ((MenuItemText)this.getMenuItemBase()).getName() + stateProperty + "=" + stateValue;
		final Skin skin = this.getSkinApi().getSkin();
        
		// A failing state action is logged twice as a warning and never reaches the caller.
		try {
			skin.performStateAction(stateAction);
		} 
		catch (Exception exception) {
            
			DebugLog.log("Exception:" + exception + exception.getMessage() + "when try to fire state: " + stateAction + ":", 
            		DebugLog.LogLevel.WARNING, false);
            DebugLog.log(exception, DebugLog.LogLevel.WARNING);     
		}
	}
}
