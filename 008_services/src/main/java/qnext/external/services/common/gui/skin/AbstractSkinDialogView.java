/*
 * Gives skin views whose frame is a dialog a typed handle on that frame, and lets callers show,
 * hide and query it through the skin holder.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.debuglog.DebugLog;

public abstract class AbstractSkinDialogView extends AbstractSkinView
{

    /**
     * Return the SkinFrame as a SkinDialog, or null if it is not one
     */
    protected SkinDialog getSkinDialog()
    {
        // The frame is fetched fresh on every call, so the result follows whatever frame the skin
        // holder has now; a non-dialog frame is logged as an error and yields null.
        SkinFrame frame = getSkinHolder().getSkinFrame();
        if (false == frame instanceof SkinDialog)
        {
            DebugLog.log("skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!", DebugLog.LogLevel.ERROR, true);
            return null;
        }
        return (SkinDialog)frame;
    }
    
    /**
     * Invoke SkinDialog.setVisible(b)
     */
    public void setDialogVisible(boolean b)
    {
        getSkinDialog().setVisible(b);
    }
    
    public boolean isDialogVisible()
    {
        return getSkinDialog().isVisible();
    }
    

}
