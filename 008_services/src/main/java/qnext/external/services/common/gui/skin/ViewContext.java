/*
 * Adds to the skin-name getters of the imported SelectionCallbacks: the view's skin API, its
 * layout, its params object, message lookup by Integer id, and a GuiConfiguration that the setter
 * can replace.
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.gui.SelectionCallbacks;
import qnext.services.api.SkinAPI;

/**
 * Access to the skin, layout, messages and configuration of a view
 *
 */
public interface ViewContext extends SelectionCallbacks
{
    public abstract SkinAPI getSkin2();

    public abstract SkinLayout getSkinHolder();

    public abstract String getMessage(Integer id);

    public abstract GuiConfiguration getGuiConfiguration();

    public abstract void setGuiConfiguration(GuiConfiguration c);
    
    public abstract SkinPanelParams getSkinModel();    
}
