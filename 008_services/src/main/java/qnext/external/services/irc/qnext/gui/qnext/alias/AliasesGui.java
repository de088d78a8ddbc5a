package qnext.external.services.irc.qnext.gui.qnext.alias;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.AliasesPanel;
import qnext.services.api.SkinAPI;

/**
 * The Aliases configuration panel.
 */
public class AliasesGui extends AbstractIrcConfigPanel
{
	/** Constructor */
	public AliasesGui(SkinAPI api) {
		// A failure creating the panel is logged, not thrown, so view and model may be
		// left unset.
		super(api);
		try {			
			view = new AliasesPanel();
			model = view.getContext();
			model.setSkinApi(api);
		}
		catch(Exception e) {
			DebugLog.log("KIRCAliasesGui not initialized", DebugLog.LogLevel.ERROR, true); //$NON-NLS-1$
		}
	} /* AliasesGui() */
	
	
} /* AliasesGui */
