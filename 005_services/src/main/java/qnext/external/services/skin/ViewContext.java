/*
 * Declares what a viewer gets from its host: skin access, its panel, strings by resource id, a
 * replaceable state holder and the skin context, plus the methods of EditLifecycle.
 */
package qnext.external.services.skin;

import qnext.external.services.ui.editor.EditLifecycle;
import qnext.services.api.SkinAPI;

/**
 * Gives viewers access to skin, panel, localized strings and state.
 */
public interface ViewContext extends EditLifecycle
{

	SkinAPI getSkinAPI();

	ServiceFrame getPanel();

	/**
	 * Looks up a localized string by resource id.
	 */
	String getString(Integer n);

	Settable getStateHolder();

	void setStateHolder(Settable pStateHolder);
	
	SkinContext getContext();

}
