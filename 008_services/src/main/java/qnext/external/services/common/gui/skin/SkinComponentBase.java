/*
 * Computes a component's naming once, in the constructor, from the abstract getService and the
 * overridable getSkinName. It then serves that name and its dotted forms through many accessors
 * that return the same few strings. The service part chosen by kind also forms the prefix shared
 * by the service's frames. The service's package path is wrapped in a Descriptor as the skin
 * folder.
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.BaseService;

/**
 * The skin keys of one frame or panel of a service. The name is fixed at construction from the
 * service and the kind: the service's client, configuration or own tag, followed by the skin name
 * (for example "PLIRCCLNTNewNick"). Component keys start with the name and a dot; keys shared by
 * the service's frames start with the service part and a dot. getService() and getSkinName() are
 * called while the subclass constructor has not run yet and must not depend on subclass fields.
 */
public abstract class SkinComponentBase extends SkinKeys {
	/**
	 * Only TYPE_CLIENT and TYPE_CONFIG are tested; TYPE_SERVICE, like any other value, falls
	 * through to the service tag.
	 */
	public static final int TYPE_CONFIG = 1;
	public static final int TYPE_CLIENT = 2;
	public static final int TYPE_SERVICE = 3;

	private final int kind;
	private final String serviceName;
	private final String name;
	private final Descriptor descriptor;

	protected SkinComponentBase(final int kind) {
		this.kind = kind;
		// This is a virtual call from the constructor, so an override runs before the subclass's
		// own fields are initialized and sees them as null or zero.
		BaseService service = getService();
		// TYPE_CLIENT selects the client name and TYPE_CONFIG the config name; any other value
		// takes the service tag itself.
		if (TYPE_CLIENT == this.kind)
			this.serviceName = service.getClientName();
		else if (TYPE_CONFIG == this.kind)
			this.serviceName = service.getConfigName();
		else
			this.serviceName = service.getServiceTag();
		// With a service part "PLIRCCLNT" and a skin name "NewNick", name becomes
		// "PLIRCCLNTNewNick". With the default empty skin name, name is the service part alone.
		this.name = serviceName + getSkinName();
		// The folder is the package path exactly as the service returns it, with no dot added.
		this.descriptor = new Descriptor(service.getPackagePath());
	}

	/**
	 * The service whose names and resources the keys belong to.
	 */
	protected abstract BaseService getService();

	/**
	 * The frame or panel name, without the service part; empty for keys of the service as a whole.
	 */
	protected String getSkinName() {
		return "";
	}

	/**
	 * The full name, e.g. "PLIRCCLNTNewNick": the name of the skin's actions.
	 */
	public String getName() {
		return name;
	}

	/**
	 * getActionPrefix through getActionName all return the same field; overriding one of them does
	 * not change the others.
	 */
	public String getActionPrefix() {
		return name;
	}

	public String getComponentName() {
		return name;
	}

	public String getFullName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getActionName() {
		return name;
	}

	/**
	 * The prefix of the component keys: the full name and a dot.
	 */
	public String getComponentPrefix() {
		// Built on each call: "PLIRCCLNTNewNick" gives "PLIRCCLNTNewNick.".
		return name + ".";
	}

	/**
	 * getKeyPrefix, getPrefix and getPriority all forward to getComponentPrefix, so one override
	 * of that method changes all three.
	 */
	public String getKeyPrefix() {
		return getComponentPrefix();
	}

	public String getPrefix() {
		return getComponentPrefix();
	}

	public String getPriority() {
		return getComponentPrefix();
	}

	/**
	 * The prefix of the keys the service's frames share: the service part and a dot.
	 */
	public String getPackagePath() {
		// Uses only the service part, so every component of the same service and kind gets the
		// same value: "PLIRCCLNT." in the example above.
		return serviceName + ".";
	}

	/**
	 * Forwards to getPackagePath, so overriding that method changes this one too.
	 */
	public String getDialogPrefix() {
		return getPackagePath();
	}

	/**
	 * The skin file's name without its extension, ending in a dot ("PLIRCCLNTNewNick.").
	 */
	public String getTemplateName() {
		// Gives the same string as getComponentPrefix but builds it separately, so overriding one
		// does not affect the other.
		return name + ".";
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Where the service keeps its skin files.
	 */
	public static class Descriptor {
		private final String folder;

		/**
		 * Package-private, so only code in this package creates a Descriptor.
		 */
		Descriptor(String folder) {
			this.folder = folder;
		}

		public String getFolder() {
			return folder;
		}
	}
}
