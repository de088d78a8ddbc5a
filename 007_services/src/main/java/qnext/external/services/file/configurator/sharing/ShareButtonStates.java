/*
 * Turns a SharePermissions snapshot into a bit mask and hands it to the skin decorator's
 * setEnabledState, which acts on the button keys given at construction. updateStates is the entry
 * point; computeStateFlags reads the three permissions and ORs in one bit for each that is
 * granted.
 */
package qnext.external.services.file.configurator.sharing;

import qnext.external.services.common.gui.skin.SkinDecorator;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;

public class ShareButtonStates extends SkinDecorator {
    
    private static final int SHARE_BIT = 0x1;
    private static final int REMOVE_BIT = 0x2;
    private static final int RENAME_BIT = 0x4;
    
    private static final int NO_FLAGS = 0;
    private static final int SHARE_FLAG = 1;
    private static final int REMOVE_FLAG = 2;

    public ShareButtonStates(SkinLayout  viewFactory, String[] keys) {
        super(viewFactory, keys);
    }
    
    public void updateStates(SharePermissions permState) {
        super.setEnabledState(computeStateFlags(permState));
    }
    
    
    /**
     * Share sets 0x1, remove 0x2 and rename 0x4. For example, share and remove granted with rename
     * denied gives 0x3, which is logged as binary 11 when state debugging is on.
     */
    private static final int computeStateFlags(SharePermissions permState) {
        int flags = NO_FLAGS;
        if (true == permState.isPermShare()) {
            flags |= SHARE_BIT;
        }
        if (true == permState.isPermRemove()) {
            flags |= REMOVE_BIT;
        }
        if (true == permState.isPermRename()) {
            flags |= RENAME_BIT;
        }
        if (DebugFlags.stateDebug) {
           DebugLog.log(DebugFlags.stateLogTag, "\t\tConfig buttons: " + Integer.toBinaryString(flags));
        }
        return flags;
    }
    
    
}
