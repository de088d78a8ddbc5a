package qnext.external.services.common.gui.layout;

import qnext.external.services.common.gui.Refreshable;
import qnext.services.api.SkinAPI;

/**
 * An implementation of this represents 
 * the runtime context of the hosted instance.
 **/
public interface ViewContext extends Refreshable {
    SkinAPI getSkinApi();
    SkinnedView getHost();
    /**
     * Resource ids are the Integer keys registered in LocaleStrings.
     */
    String getLocalizedString(Integer resourceID);
    Checkable getSelection();
    void setSelection(Checkable state);
    SkinContext getContext();
}
