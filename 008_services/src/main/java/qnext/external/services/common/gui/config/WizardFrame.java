/*
 * The frame hosting the wizard panel. It adds closing, status, the skin frame, the panel tree and
 * the frame title, plus string-keyed properties that record the step the wizard panel left from.
 */
package qnext.external.services.common.gui.config;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.skin.SkinLayout;

public interface WizardFrame extends WizardControls
{
	// ## function(s) ############################################################################
	public abstract void reset();
	public abstract void setStatus(String dialog);
	public abstract void close();
	public abstract void refresh();
	
    void setLayout(SkinLayout skinLayout, AbstractWizardPanel panel);

	SkinFrame getSkinFrame();

	void setTree(PanelTreeModel treeModel);

	Object getProperty(String prop);
	
	void setProperty(String prop, Object value);

	void setFrameTitle(String title);
}
