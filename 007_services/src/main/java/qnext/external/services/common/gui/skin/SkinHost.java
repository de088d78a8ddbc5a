package qnext.external.services.common.gui.skin;

import qnext.external.services.common.gui.skin.GuiElement;
import qnext.services.api.SkinAPI;

/**
 * Defines an interface for a GUI host, such as window, dialog, etc.
 * 
 */
public interface SkinHost extends GuiElement {

    /**
     * @return SkinAPI
     */
    SkinAPI getSkinApi();
    
    /**
     * @return SkinLayout
     */
    SkinLayout getLayout();

    /**
     * Gets string from skin.
     * @param id the identifier of the string.
     * @return string.
     */
    String getString(Integer id);

    /**
     * Gets the guiconfiguration from the host if any.
     */
    GuiConfiguration getConfiguration();
    
    /**
     * Sets the guiconfiguration of the host.
     */
    void setConfiguration(GuiConfiguration configuration);
    
    /**
     * Gets SkinContext of this host.
     * @return SkinContext
     */
    SkinPanelParams getSkinContext();    
}
