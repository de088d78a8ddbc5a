/*
 * Holds the three action permissions (share, remove, rename) that the share page recomputes on
 * each state update and that ShareButtonStates reads to build its button mask. All three start
 * false and are replaced together by setPermissions, which logs the new state when state debugging
 * is on.
 */
package qnext.external.services.file.configurator.sharing;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;

public class SharePermissions {
    
    
    private boolean permShare = false;
    private boolean permRemove = false;
    private boolean permRename = false;
    
    

    public SharePermissions() {
        
    }
    
    
    public void setPermissions(boolean permShare, boolean permRemove, boolean permRename) {
        this.permShare = permShare;
        this.permRemove = permRemove;
        this.permRename = permRename;
        if (DebugFlags.stateDebug) {
            DebugLog.log(DebugFlags.stateLogTag, "   New state: " + this);
        }
    }
    
    public boolean isPermShare() {
        return permShare;
    }

    public boolean isPermRemove() {
        return permRemove;
    }

    public boolean isPermRename() {
        return permRename;
    }
        
    
    /**
     * Lists the three values only when state debugging is on; otherwise it falls back to the
     * default Object string.
     */
    @Override
    public String toString() {
        if (true == DebugFlags.stateDebug) {
            return "isPermShare=" + permShare + "; " +
                    "; isPermRemove=" + permRemove + "; " +
                    "; isPermRename=" + permRename;
        } else {
            return super.toString();
        }
    }
    
    
}
