/*
 * Abstract description of a service: subclasses supply a service name and an id, and the base
 * derives component names, package path, icons, versions, location labels and capability flags
 * from them. Icons are read from an image folder in the service class's resources through
 * ResourceAPI, cached per instance and size, and a missing smaller size is produced by scaling the
 * 32x32 image. Versions come first from a public static JAR_VERSION field of a KDynamicSource
 * class in the service package, then from the service jar, then from a fixed 1.0.0.0.
 */
package qnext.external.services.ui;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.util.FileUtils;
import qnext.services.api.ResourceAPI;

public abstract class ServiceInfo {

	/**
	 * Location ids accepted by formatLocation.
	 */
	public static final int locationProperties = 1;
	public static final int locationClient = 2;
	public static final int locationServer = 3;
	public static final int locationConfig = 4;
	public static final int locationLive = 5;
	public static final int locationWebcast = 6;

	public static final String servicesPath = "services/";

	private static final String imageFolder = "image";
	public static final String imageExtension = "png";

	/**
	 * Single-bit masks combined in getFlags and tested with hasFlag.
	 */
	public static final int flagProperties = 0b1;
	public static final int flagClient = 0b10;
	public static final int flagConfig = 0b100;
	public static final int flagLive = 0b1000;

	public static final String packagePrefix = "qnext/external/services/";

	private static final String[] placeholders = { "#", "#", "#", "#" };

	/**
	 * Icon ids accepted by getIcon; each maps to a row of iconSizes.
	 */
	public static final int iconSmall = 1;
	public static final int iconLarge = 2;
	public static final int iconDefault = 3;
	public static final int iconMedium = 4;

	/**
	 * Row indexes shared by iconSizes and iconCache.
	 */
	private static final int sizeIndex16 = 0;
	private static final int sizeIndex20 = sizeIndex16 + 1;
	private static final int sizeIndex26 = sizeIndex20 + 1;
	private static final int sizeIndex32 = sizeIndex26 + 1;

	private static final int defaultSizeIndex = sizeIndex32;

	/**
	 * Each row pairs an image file base name with its pixel size; loadIcon turns Icon20x20 into
	 * image/Icon20x20.png.
	 */
	private static final Object[][] iconSizes = {
			// name of the image icon, size of icon
			{ "Icon16x16", new Dimension(16, 16) },
			{ "Icon20x20", new Dimension(20, 20) },
			{ "Icon26x26", new Dimension(26, 26) },
			{ "Icon32x32", new Dimension(32, 32) },
	};

	/**
	 * Per-instance cache indexed in parallel with iconSizes.
	 */
	private final Icon[] iconCache = new Icon[iconSizes.length];

	/**
	 * Guards lazy initialisation of jarVersion.
	 */
	private final Object lock = new Object();
	private String jarVersion;

	protected ServiceInfo() {
	}

	public Insets getInsets() {
		return new Insets(0, 0, 100, 100);
	}

	/**
	 * @param serviceClass
	 *            class whose resources hold the icon
	 * @param iconId
	 *            - one of: iconSmall, iconLarge, iconMedium, iconDefault
	 * @return icon of specific size or null
	 */
	public Icon getIcon(Class serviceClass, int iconId) {

		int sizeIndex = sizeIndex32; // by default

		// iconSmall and iconMedium both resolve to 20x20, iconDefault to 16x16 and iconLarge to
		// 32x32; an unknown id is logged and falls back to 32x32.
		if (iconId == iconSmall) {
			sizeIndex = sizeIndex20;
		}
		else if (iconId == iconDefault) {
			sizeIndex = sizeIndex16;
		}
		else if (iconId == iconLarge) {
			sizeIndex = sizeIndex32;
		}
		else if (iconId == iconMedium) {
			sizeIndex = sizeIndex20;
		}
		else {
			DebugLog.log("Invalid icon id: " + iconId + " for " + getServiceName(), DebugLog.LogLevel.ERROR, true);
		}

		// The cache belongs to this service, so one icon per size is kept for each service.
		Icon icon = iconCache[sizeIndex];

		// A null result is stored as well, so a missing icon is looked up again on the next call.
		if (null == icon) {
			icon = loadIcon(serviceClass, (String) iconSizes[sizeIndex][0]);
		}
		// Only smaller sizes are scaled from 32x32; if the 32x32 image itself is missing nothing
		// else is tried. For example, iconDefault with no Icon16x16.png scales Icon32x32.png down
		// to 16x16.
		if (null == icon && sizeIndex != defaultSizeIndex) {
			icon = scaleIcon(serviceClass, defaultSizeIndex, sizeIndex);
		}

		iconCache[sizeIndex] = icon;

		return icon;
	}

	private Icon scaleIcon(Class serviceClass, int from, int to) {

		Icon imageIcon = null;
		try {
			Dimension sizeTo = (Dimension) iconSizes[to][1];

			// first find corresponding "Large" icon
			String fromName = (String) iconSizes[from][0];
			Icon largeIcon = loadIcon(serviceClass, fromName);
			// Scaling needs the underlying Image, so any other Icon type leaves the result null.
			if (largeIcon instanceof ImageIcon) {
				DebugLog.log("Rescale image of " + getServerName() + " from " + largeIcon.getIconWidth()
						+ "x"
						+ largeIcon.getIconHeight() + " to: " + sizeTo.width + "x" + sizeTo.height,
						DebugLog.LogLevel.WARNING,
						false);
				// Only the longer side gets a target and the other is passed as -1, which
				// getScaledInstance treats as keeping the aspect ratio; a 32x24 source scaled to
				// 16 gives 16x12. If that side already matches, the source icon is returned
				// unscaled.
				int width = -1;
				if (largeIcon.getIconWidth() >= largeIcon.getIconHeight()) {
					if (largeIcon.getIconWidth() != sizeTo.width) {
						width = sizeTo.width;
					}
				}
				int height = -1;
				if (largeIcon.getIconWidth() < largeIcon.getIconHeight()) {
					if (largeIcon.getIconHeight() != sizeTo.height) {
						height = sizeTo.height;
					}
				}
				if (width > 0 || height > 0) {
					Image largeImage = ((ImageIcon) largeIcon).getImage();
					Image scaledImage = largeImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
					imageIcon = new ImageIcon(scaledImage);
				} else {
					imageIcon = largeIcon;
				}
			}

			if (null == imageIcon) {
				DebugLog.log("Cannot find default icon " + fromName + " of service: " + getServerName(),
						DebugLog.LogLevel.WARNING,
						false);
			}
		}
		catch (Throwable ex) // NOSONAR
		{
			DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
		}

		return imageIcon;

	}

	private Icon loadIcon(Class serviceClass, String name) {
		// name is given as: Icon20x20
		String path = imageFolder + "/" + name + "." + imageExtension;
		ImageIcon icon = null;
		try {
			icon = ResourceAPI.getImageIcon(serviceClass, path);
			// Images whose loading aborted or errored are treated as absent.
			if (icon.getImageLoadStatus() == MediaTracker.ABORTED || icon.getImageLoadStatus() == MediaTracker.ERRORED) {
				icon = null;
			}
			if (null == icon) {
				DebugLog.log("Cannot find named image icon: " + path + " for class: " + serviceClass, DebugLog.LogLevel.WARNING, false);
			}
		}
		catch (Throwable ex) // NOSONAR
		{
			// Any throwable is logged here rather than propagated to getIcon.
			DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
		}

		return icon;

	}

	/**
	 * Component names append a fixed suffix to the service name, for example PLCOMMON gives
	 * PLCOMMONCLNT.
	 */
	public final String getClientName() {
		return getServiceName() + "CLNT";
	}

	public final String getServerName() {
		return getServiceName() + "SRV";
	}

	public final String getConfigName() {
		return getServiceName() + "CFG";
	}

	public String getLiveName() {
		return getServiceName() + "LIVE";
	}

	public String getHttpName() {
		return getServiceName() + "HTTP";
	}


	// methods which override in subclass

	public abstract String getServiceName();

	// can be empty string
	public abstract String getId();

	/**
	 * Package and display name default to the id unless a subclass overrides them.
	 */
	public String getPackageName() {
		return getId();
	}

	public String getDisplayName() {
		return getId();
	}

	// full java package path for defined service
	public final String getPackagePath() {
		return packagePrefix + getPackageName();
	}

	// falls back to 1.0.0.0 if the version of the service jar cannot be read
	public String getJarVersion() {
		synchronized (lock) {
			if (null == jarVersion) {
				String jarPath = servicesPath + getId() + ".jar";
				try {
					jarVersion = FileUtils.getFormattedJarVersion(jarPath, placeholders);
				} catch (Throwable ex) // NOSONAR
				{
					DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
				}
			}
			if (null == jarVersion) {
				return "1.0.0.0";
			}
			return jarVersion;
		}
	}

	public String getDynamicVersion() {
		// Builds a binary class name by turning slashes and backslashes into dots; a package name
		// of abc gives qnext.external.services.abc.KDynamicSource.
		final String dsClassName = (packagePrefix + getPackageName() + "/" + "KDynamicSource")
				.replaceAll("/", ".").replaceAll("\\\\", ".");
		try {
			Class<?> dsClass = Class.forName(dsClassName);
			// The field is static, so null is passed as the target instance.
			return (String) dsClass.getField("JAR_VERSION").get(null);
		} catch (ClassNotFoundException ex) {
			DebugLog.logError(ex, "Unable to find dynamic class: " + dsClassName);
		} catch (NoSuchFieldException ex) {
			DebugLog.logError(ex, "Unable to find field JAR_VERSION");
		} catch (IllegalAccessException ex) {
			DebugLog.logError(ex, "Unable to access field JAR_VERSION");
		} catch (ClassCastException ex) {
			DebugLog.logError(ex, "Field JAR_VERSION is not type Stirng");
		} catch (Throwable ex) {// NOSONAR
			DebugLog.logThrowable(ex);
		}
		// Every failure path falls through to the jar-based version.
		return getJarVersion();
	}

	/**
	 * getVersion, getDefaultVersion and getCurrentVersion all resolve the same dynamic version.
	 */
	public String getVersion() {
		return getDynamicVersion();
	}

	public String getDefaultVersion() {
		return getDynamicVersion();
	}

	public String getCurrentVersion() {
		return getDynamicVersion();
	}

	public int getOrder() {
		return 1;
	}

	public boolean isPlugin() {
		return false;
	}

	public Dimension getDefaultSize() {
		return new Dimension(100, 100);
	}

	public Dimension getSkinSize(Skin skin, int stateIndex, int alternativeIndex) {
		return null;
	}

	public String getLocationName(int index) {
		return formatLocation(getLocationBase(), index);
	}

	protected final String formatLocation(String base, int index) {

		String service = base;

		// Properties, Client and Webcast add a suffix; Server, Config and Live return the base
		// unchanged; any other index is logged as an error and also returns the base.
		switch (index) {
		case locationProperties:
			service += " Properties";
			break;
		case locationClient:
			service += " Client";
			break;
		case locationServer: // NOSONAR
			break;
		case locationConfig: // NOSONAR
			break;
		case locationLive: // NOSONAR
			break;
		case locationWebcast:
			service += " Webcast";
			break;
		default:
			DebugLog.log("Invalid location id: " + index, DebugLog.LogLevel.ERROR, true);
		}

		return service;
	}

	protected String getLocationBase() {
		return getId();
	}

	protected int getFlags() {
		// Defaults to 0b1001, meaning properties and live.
		return flagProperties | flagLive;
	}

	public final boolean hasFlag(int flag) {
		// True when any bit of the given mask is set; with the default flags hasFlag(flagClient)
		// is false, since 0b1001 & 0b10 is 0.
		return 0 != (getFlags() & flag);
	}


}
