package qnext.external.services.common.gui.configpanel;

import qnext.external.services.common.gui.skin.MenuItemKeys;

/**
 * Skin containing the keys used by configuration panels.
 */

public abstract class ConfigPanelSkin extends MenuItemKeys {

    /**
     * Key for accessing tooltip description.
     */
    public final String keyDescription = ( getPrefix() + "Description" );
    /**
     * Key for accessing panel title.
     */
    public final String keyTitle = ( getPrefix() + "Title" );
    /**
     * Key for accessing display name.
     */
    public final String keyDisplayName = ( getPrefix() + "DisplayName" );
    /**
     * Key for accessing icon of configuration tree item.
     */
    public final String keyCfgTree = ( getScopeKey() + "CfgTree." +
                                       getKeySuffix() );

    protected ConfigPanelSkin ()
    {
            // The argument 1 is passed through to MenuItemKeys unchanged; its meaning is defined
            // there.
            super (1);
    }

}//end class ConfigPanelSkin
