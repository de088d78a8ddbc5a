/*
 * Gives viewers whose skin frame is a SkinDialog typed access to that dialog, so they can show,
 * hide and query it.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.debuglog.DebugLog;

public abstract class AbstractDialogViewer extends AbstractViewer
{
	protected SkinDialog getSkinDialog()
    {
		final SkinFrame skinFrame = getPanel().getSkinFrame();
		// Any other frame type logs an error and yields null.
		if (false == skinFrame instanceof SkinDialog)
		{
			DebugLog.log(
			    "skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!",
			    DebugLog.Level.ERROR, true);
			return null;
		}
		
		return (SkinDialog) skinFrame;
    }

	/**
	 * Shows or hides the skin dialog.
	 */
	public void setVisible2(boolean visible)
    {
		// Delegates to the dialog found by getSkinDialog.
		getSkinDialog().setVisible(visible);
    }
	
	/**
	 * Tells whether the skin dialog is visible.
	 */
	public boolean isVisible2()
    {
		return getSkinDialog().isVisible();
    }

}
