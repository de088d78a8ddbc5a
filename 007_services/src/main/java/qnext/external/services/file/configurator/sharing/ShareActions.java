/*
 * Declares the skin-driven actions of the share configuration page: saving, cancelling or
 * resetting its settings, and sharing, unsharing or renaming folders.
 */
package qnext.external.services.file.configurator.sharing;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface ShareActions extends SkinActionHandler {
    
    
    public void save();
    
    public void cancel();
    
    public void reset();

    
    public void addSelectedFolder();
    
    public void removeSelected();
    
    public void renameSelected();
    

}
