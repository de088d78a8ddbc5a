package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.lang.reflect.Field;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.util.FileNameUtils;
import qnext.services.api.ResourceAPI;

/**
 * The Class BaseService.
 */
public abstract class BaseService {

	/** The Constant SERVICES_PATH. */
	public static final String SERVICES_PATH = "services/";

	public static final int LOCATION_PROPERTIES = 1;

	public static final int LOCATION_CLIENT = 2;

	public static final int LOCATION_THREE = 3;

	public static final int LOCATION_FOUR = 4;

	public static final int LOCATION_FIVE = 5;

	public static final int LOCATION_WEBCAST = 6;

	/** The Constant IMAGE_DIR. */
	private static final String IMAGE_DIR = "image";

	/** The Constant IMAGE_EXTENSION. */
	public static final String IMAGE_EXTENSION = "png";

	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = FLAG_ONE << 1;
	public static final int FLAG_FOUR = FLAG_ONE << 2;
	public static final int FLAG_EIGHT = FLAG_ONE << 3;

	/** The Constant SERVICES_PACKAGE_PATH. */
	public static final String SERVICES_PACKAGE_PATH = "qnext/external/services/";

	/** The Constant PLACEHOLDER_HASHES. */
	private static final String[] PLACEHOLDER_HASHES = { "#", "#", "#", "#" };

	public static final int ICON_KIND_ONE = 1;

	public static final int ICON_KIND_TWO = 2;

	public static final int ICON_KIND_THREE = 3;

	public static final int ICON_KIND_FOUR = 4;

	private static final int ICON_INDEX_16 = 0;

	private static final int ICON_INDEX_20 = 1;

	private static final int ICON_INDEX_26 = 2;

	private static final int ICON_INDEX_32 = 3;

	private static final int DEFAULT_ICON_INDEX = ICON_INDEX_32;

	private static final Object[][] ICON_SPECS = { { "Icon16x16", new Dimension(16, 16) }, { "Icon20x20", new Dimension(20, 20) },
			{ "Icon26x26", new Dimension(26, 26) }, { "Icon32x32", new Dimension(32, 32) }, };
	/**
	 * Icons cached by size index, held by each service.
	 */
	private final Icon[] iconCache = new Icon[ICON_SPECS.length];

	/** The lock. */
	private final Object lock = new Object();

	/** The jar version. */
	private String jarVersion;

	protected BaseService() {
	}

	public Insets getMargins() {
		return new Insets(0, 0, 100, 100);
	}

	/**
	 * Kinds map to size slots: ONE and FOUR to 20x20, THREE to 16x16, TWO to 32x32.
	 */
	public Icon getIcon(@SuppressWarnings("rawtypes") Class clazz, int kind) {
		int index;
		if (kind == ICON_KIND_ONE) {
			index = ICON_INDEX_20;
		} else if (kind == ICON_KIND_THREE) {
			index = ICON_INDEX_16;
		} else if (kind == ICON_KIND_TWO) {
			index = DEFAULT_ICON_INDEX;
		} else if (kind == ICON_KIND_FOUR) {
			index = ICON_INDEX_20;
		} else {
			// An unknown kind is logged and then falls back to the 32x32 size.
			DebugLog.log("Invalid icon id: " + kind + " for " + getPrefix(), DebugLog.Level.ERROR, true);
			index = DEFAULT_ICON_INDEX;
		}
		// The cache belongs to this service and is indexed only by size, so the first class to load
		// a size supplies that icon for every class of this service.
		Icon icon = iconCache[index];
		if (null == icon) {
			icon = loadIcon(clazz, (String) ICON_SPECS[index][0]);
		}
		// If the sized image is missing, the 32x32 image is scaled down; the default size is never
		// rescaled from itself.
		if (null == icon && index != DEFAULT_ICON_INDEX) {
			icon = rescaleIcon(clazz, DEFAULT_ICON_INDEX, index);
		}
		// Cache the loaded or rescaled icon for this size.
		iconCache[index] = icon;
		return icon;
	}

	/**
	 * Rescale icon.
	 * 
	 * @param baseClass
	 *            the base class
	 * @param sourceId
	 *            the original icon id
	 * @param targetId
	 *            the destination icon id
	 * @return the image icon
	 */
	private Icon rescaleIcon(Class baseClass, int sourceId, int targetId) {
		ImageIcon result = null;
		try {
			Dimension dim = (Dimension) ICON_SPECS[targetId][1];
			String defaultIconName = (String) ICON_SPECS[sourceId][0];
			Icon iconImage = loadIcon(baseClass, defaultIconName);
			// Only ImageIcon can be scaled; any other Icon type gives a null result.
			if (iconImage instanceof ImageIcon) {
				DebugLog.log("Rescale image of " + getServerName() + " from " + iconImage.getIconWidth() + "x" + iconImage.getIconHeight() + " to: "
						+ dim.width + "x" + dim.height, DebugLog.Level.INFO, false);
				// Only the longer side is set and the other is -1, so getScaledInstance keeps the
				// aspect ratio; for example a 32x24 source scaled for 16 gives 16x12.
				int width = -1;
				if (iconImage.getIconWidth() >= iconImage.getIconHeight() && iconImage.getIconWidth() != dim.width) {
					width = dim.width;
				}
				int height = -1;
				if (iconImage.getIconWidth() < iconImage.getIconHeight() && iconImage.getIconHeight() != dim.height) {
					height = dim.height;
				}
				// If the longer side already matches the target, the source icon is returned
				// unscaled.
				if (width > 0 || height > 0) {
					Image image = ((ImageIcon) iconImage).getImage();
					image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
					result = new ImageIcon(image);
				} else {
					result = (ImageIcon) iconImage;
				}
			}
			if (null == result) {
				DebugLog.log("Cannot find default icon " + defaultIconName + " of service: " + getServerName(), DebugLog.Level.INFO, false);
			}
		} catch (Throwable t) {
			DebugLog.logException(t, DebugLog.Level.ERROR);
		}
		return result;
	}

	/**
	 * Load icon.
	 * 
	 * @param baseClass
	 *            the base class
	 * @param name
	 *            the icon name
	 * @return the image icon
	 */
	private Icon loadIcon(Class baseClass, String name) {
		String path = IMAGE_DIR + "/" + name + "." + IMAGE_EXTENSION;
		ImageIcon icon = null;
		try {
			icon = ResourceAPI.getImageIcon(baseClass, path);
			// Images that failed to load are treated as missing, so callers can fall back to
			// rescaling.
			if (icon.getImageLoadStatus() == MediaTracker.ABORTED || icon.getImageLoadStatus() == MediaTracker.ERRORED) {
				icon = null;
			}
			if (null == icon) {
				DebugLog.log("Cannot find named image icon: " + path + " for class: " + baseClass, DebugLog.Level.INFO, false);
			}
		} catch (Throwable t) {
			DebugLog.logException(t, DebugLog.Level.ERROR);
		}
		return icon;
	}

	/**
	 * Gets the client name.
	 * 
	 * @return the client name
	 */
	public final String getClientName() {
		return getPrefix() + "CLNT";
	}

	/**
	 * Gets the server name.
	 * 
	 * @return the server name
	 */
	public final String getServerName() {
		return getPrefix() + "SRV";
	}

	/**
	 * Gets the config name.
	 * 
	 * @return the config name
	 */
	public final String getConfigName() {
		return getPrefix() + "CFG";
	}

	/**
	 * Gets the live name.
	 * 
	 * @return the live name
	 */
	public String getLiveName() {
		return getPrefix() + "LIVE";
	}

	/**
	 * Gets the http name.
	 * 
	 * @return the http name
	 */
	public String getHttpName() {
		return getPrefix() + "HTTP";
	}

	/**
	 * Gets the prefix.
	 * 
	 * @return the prefix
	 */
	public abstract String getPrefix();

	/**
	 * Gets the service name.
	 * 
	 * @return the service name
	 */
	public abstract String getServiceName();

	/**
	 * Gets the directory name.
	 * 
	 * @return the directory name
	 */
	public String getDirectoryName() {
		return getServiceName();
	}

	/**
	 * Gets the display name.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return getServiceName();
	}

	/**
	 * Gets the resource path.
	 * 
	 * @return the resource path
	 */
	public final String getResourcePath() {
		return SERVICES_PACKAGE_PATH + getDirectoryName();
	}

	/**
	 * Load jar version.
	 * 
	 * @return the string
	 */
	public String loadJarVersion() {
		synchronized (lock) {
			if (null == jarVersion) {
				String jarName = SERVICES_PATH + getServiceName() + ".jar";
				try {
					jarVersion = FileNameUtils.readJarVersion(jarName, PLACEHOLDER_HASHES);
				} catch (Throwable t) {
					DebugLog.logException(t, DebugLog.Level.ERROR);
				}
			}
			if (null == jarVersion) {
				return "1.0.0.0";
			}
			return jarVersion;
		}
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public String getVersion() {
		String className = SERVICES_PACKAGE_PATH + getDirectoryName() + "/" + "KDynamicSource";
		// Turns the resource path into a binary class name; for example
		// "qnext/external/services/common/KDynamicSource" becomes
		// "qnext.external.services.common.KDynamicSource".
		className = className.replaceAll("/", ".").replaceAll("\\\\", ".");
		try {
			Class<?> dynamicClass = Class.forName(className);
			Field field = dynamicClass.getField("JAR_VERSION");
			// JAR_VERSION must be a public static String; a null value is returned without falling
			// back.
			return (String) field.get(null);
		} catch (ClassNotFoundException e) {
			DebugLog.logExceptionMessage(e, "Unable to find dynamic class: " + className);
		} catch (NoSuchFieldException e) {
			DebugLog.logExceptionMessage(e, "Unable to find field JAR_VERSION");
		} catch (IllegalAccessException e) {
			DebugLog.logExceptionMessage(e, "Unable to access field JAR_VERSION");
		} catch (ClassCastException e) {
			DebugLog.logExceptionMessage(e, "Field JAR_VERSION is not type Stirng");
		} catch (Throwable t) {
			DebugLog.logThrowable(t);
		}
		// Reached only after a failure above; uses the version read from the service jar.
		return loadJarVersion();
	}

	/**
	 * Gets the build version.
	 * 
	 * @return the build version
	 */
	public String getBuildVersion() {
		return getVersion();
	}

	/**
	 * Gets the release version.
	 * 
	 * @return the release version
	 */
	public String getReleaseVersion() {
		return getVersion();
	}

	/**
	 * Gets the runtime version.
	 * 
	 * @return the runtime version
	 */
	public String getRuntimeVersion() {
		return getVersion();
	}

	/**
	 * Gets the revision.
	 * 
	 * @return the numeric revision
	 */
	public int getRevision() {
		return 1;
	}

	/**
	 * Checks if is embedded.
	 * 
	 * @return the embedded
	 */
	public boolean isEmbedded() {
		return false;
	}

	/**
	 * Gets the preferred size.
	 * 
	 * @return the preferred size
	 */
	public Dimension getPreferredSize() {
		return new Dimension(100, 100);
	}

	/**
	 * Gets the skin size.
	 * 
	 * @param skin
	 *            the skin
	 * @param iconId
	 *            the icon id
	 * @param iconKind
	 *            the icon kind
	 * @return the skin size
	 */
	public Dimension getSkinSize(Skin skin, int iconId, int iconKind) {
		return null;
	}

	/**
	 * Gets the location name.
	 * 
	 * @param location
	 *            the location
	 * @return the location name
	 */
	public String getLocationName(int location) {
		return getLocationLabel(getBaseName(), location);
	}

	/**
	 * Appends the location suffix to the base name.
	 * 
	 * @param baseName
	 *            the base name
	 * @param location
	 *            the location
	 * @return the location label
	 */
	protected final String getLocationLabel(String baseName, int location) {
		String locationName = baseName;
		// Locations three to five keep the base name unchanged; unknown ids are logged and also
		// keep it unchanged.
		switch (location) {
		case LOCATION_PROPERTIES:
			locationName += " Properties";
			break;
		case LOCATION_CLIENT:
			locationName += " Client";
			break;
		case LOCATION_THREE:
		case LOCATION_FOUR:
		case LOCATION_FIVE:
			break;
		case LOCATION_WEBCAST:
			locationName += " Webcast";
			break;
		default:
			DebugLog.log("Invalid location id: " + location, DebugLog.Level.ERROR, true);
		}
		return locationName;
	}
	
	protected String getBaseName() {
		return getServiceName();
	}

	protected int getCapabilities() {
		// The default capabilities are FLAG_ONE and FLAG_EIGHT, which is 9; the flags are distinct
		// bits, so + gives the same result as |.
		return FLAG_ONE + FLAG_EIGHT;
	}

	public final boolean hasCapability(int flags) {
		// True if any one of the given flags is present, not all of them.
		return 0 != (getCapabilities() & flags);
	}

}
