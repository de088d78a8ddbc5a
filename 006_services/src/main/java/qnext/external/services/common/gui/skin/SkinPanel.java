/*
 * Derives a panel's skin name, folder and file from one ComponentSkin supplied by the subclass,
 * which also serves as the panel's skin keys.
 */
package qnext.external.services.common.gui.skin;

/**
 * A skinned panel laid out from a skin extension of its service: its component skin names the
 * service (the extension's folder), the template (its frame) and the keys of its components.
 * The extension file is the template name plus ".xml" in the service's package folder.
 */
public abstract class SkinPanel extends SkinToolbarBase
{
	/**
	 * Set while the object is created, before the subclass's own fields.
	 */
	protected ComponentSkin componentSkin = getComponentSkin();

	protected abstract ComponentSkin getComponentSkin();

	@Override
	public SkinKeys getSkinKeys()
	{
		return componentSkin;
	}

	public String getSkinName()
	{
		return componentSkin.getBasePrefix();
	}

	public String getSkinFolder()
	{
		return componentSkin.getSkinSource().getPackagePath();
	}

	public String getSkinFileName()
	{
		// Example: a base prefix of "Chat" gives "Chat.xml".
		return getSkinName() + ".xml";
	}

	/**
	 * Loads the panel's skin extension unless its template exists already.
	 */
	public void prepareLayout()
	{
		ensureSkinLoaded();
	}

	/**
	 * Called when the panel is shown.
	 */
	public void onShow()
	{
	}
}
