/*
 * Gives a skinned service GUI access to its layout and skin strings through the shared
 * SkinPanelParams, and routes refresh to the subclass's refreshSkin.
 */
package qnext.external.services.common.gui.skin;

/**
 * Base of a service GUI shown through a skin layout. The subclass sets skinGui to the context of
 * its layout (skin, panel, frame and action router) before the layout is added to its frame.
 */
public abstract class SkinGuiBase
{
	/**
	 * Context of the GUI's layout; null until the subclass builds its layout.
	 */
	protected SkinPanelParams skinGui;

	/**
	 * @return the layout the context belongs to.
	 */
	public SkinLayout getGuiLayout()
	{
		// Throws NullPointerException if called before the subclass sets skinGui.
		return skinGui.getLayout();
	}

	/**
	 * Text of the given string id from the layout's skin.
	 */
	public String getStatusText(Integer id)
	{
		return skinGui.getString(id);
	}

	/**
	 * Redraws the skinned content.
	 */
	public abstract void refreshSkin();

	/**
	 * Called when the data behind the GUI changed.
	 */
	public void refresh()
	{
		// Subclasses may override refresh to do more than redraw.
		refreshSkin();
	}
}
