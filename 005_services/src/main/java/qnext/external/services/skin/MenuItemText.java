/*
 * Builds menu item name strings from the API's service info, choosing the client, config or
 * service name by kind and appending the subclass suffix; every value is computed once in the
 * constructor.
 */
package qnext.external.services.skin;

import qnext.external.services.ui.ServiceInfo;

public abstract class MenuItemText extends SkinKeys {
	public static final int TYPE_LONG = 1;
	public static final int TYPE_BYTE = 3;
	public static final int TYPE_SHORT = 2;

	private final int kind;
	private final String name;
	private final String dottedName;
	private static final String MENU_ITEM_PREFIX = "MenuItem.";
	private final String qualifiedKey;

	protected MenuItemText(final int kind) {
		this.kind = kind;
		// Kind 2 takes the client name and 1 the config name; any other value, 3 included, takes
		// the service name.
		if (TYPE_SHORT == this.kind)
			this.name = getApi().getClientName() + getSuffix();
		else if (TYPE_LONG == this.kind)
			this.name = getApi().getConfigName() + getSuffix();
		else
			this.name = getApi().getServiceName() + getSuffix();
		this.dottedName = this.name + ".";
		// Display name plus ".MenuItem.", the same for every kind and without the suffix.
		this.qualifiedKey = getApi().getDisplayName() + "." + MENU_ITEM_PREFIX;
	}

	public String getName() {
		return name;
	}

	public String getDottedName() {
		return dottedName;
	}

	/**
	 * Abstract getter method for the API.
	 */
	protected abstract ServiceInfo getApi();

	protected String getSuffix() {
		return "";
	}

	protected String getQualifiedKey() {
		return qualifiedKey;
	}
}
