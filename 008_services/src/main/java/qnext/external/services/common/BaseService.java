package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.services.api.ResourceAPI;

public abstract class BaseService
{
	// location ids
	public static final int LOCATION_PROPERTIES = 1;
	public static final int LOCATION_CLIENT = 2;
	public static final int LOCATION_SERVER = 3;
	public static final int LOCATION_CONFIG = 4;
	public static final int LOCATION_LIVE = 5;
	public static final int LOCATION_WEBCAST = 6;

	/**
	 * Prefix of services folder
	 */
	public static final String SERVICES_PREFIX = "services/";

	/**
	 * Folder where icon PNGs are located
	 */
	private static final String IMAGE_FOLDER = "image";

	/**
	 * Default icon extension
	 */
	public static final String IMAGE_EXTENSION = "png";

	/**
	 * Service properties flag
	 */
	public static final int FLAG_PROPERTIES = 0x01;

	/**
	 * Service client flag
	 */
	public static final int FLAG_CLIENT = 0x02;

	/**
	 * Service cookie flag
	 */
	public static final int FLAG_COOKIE = 0x04;

	/**
	 * Service webcast flag
	 */
	public static final int FLAG_WEBCAST = 0x08;

	/**
	 * Base path of all service packages
	 */
	public static final String BASE_PACKAGE_PATH = "qnext/external/services/";

	/**
	 * Entry filters used when reading the version of the services jar file
	 */
	private static final String[] JAR_ENTRY_FILTERS = { "#", "#", "#", "#" };

	/**
	 * Default client icon size
	 */
	public static final int ICON_DEFAULT = 1;

	/**
	 * Large client icon size
	 */
	public static final int ICON_LARGE = 2;

	/**
	 * Small client icon size
	 */
	public static final int ICON_SMALL = 3;

	public static final int ICON_MEDIUM = 4;

	private static final int ICON_INDEX_16 = 0;
	private static final int ICON_INDEX_20 = 1;
	private static final int ICON_INDEX_26 = 2;
	private static final int ICON_INDEX_32 = 3;
	private static final int DEFAULT_ICON_INDEX = ICON_INDEX_32;
	private static final Object[][] ICON_SIZES = {
		{ "Icon16x16", new Dimension(16, 16) },
		{ "Icon20x20", new Dimension(20, 20) },
		{ "Icon26x26", new Dimension(26, 26) },
		{ "Icon32x32", new Dimension(32, 32) }};

	/**
	 * The cache is per service instance, so each service keeps its own icon per size slot.
	 */
	private final Icon[] iconCache = new Icon[ICON_SIZES.length];
	private final Object cacheLock = new Object();
	private String cachedJarVersion;

	/**
	 * Default constructor.
	 */
	protected BaseService()
	{
	}

	/**
	 * Skin insets (top, left, bottom, right) for the service
	 */
	public Insets getInsets()
	{
		return new Insets(0, 0, 100, 100);
	}

	/**
	 * Returns the icon for the service, loaded from "image/IconWxH.png" next to the given class.
	 * 
	 * @param classService reference to the class implementing the service
	 * @param iconId one of ICON_* constants (ICON_SMALL, etc) defined in this class
	 * @return the icon or null in case of error
	 */
	public Icon getIcon(Class classService, int iconId)
	{
		// ICON_DEFAULT and ICON_MEDIUM both map to the 20x20 slot; an unknown id is logged and
		// falls back to the 32x32 slot.
		int sizeIndex;
		if(iconId == ICON_DEFAULT)
		{
			sizeIndex = ICON_INDEX_20; 
		}
		else if(iconId == ICON_SMALL)
		{
			sizeIndex = ICON_INDEX_16;
		}
		else if(iconId == ICON_LARGE)
		{
			sizeIndex = ICON_INDEX_32;
		}
		else if(iconId == ICON_MEDIUM)
		{
			sizeIndex = ICON_INDEX_20;
		}
		else
		{
			DebugLog.log("Invalid icon id: " + iconId + " for " + this.getServiceTag(), LogLevel.ERROR, true);
			sizeIndex = DEFAULT_ICON_INDEX;
		}
		
		// check cache first
		Icon icon = iconCache[sizeIndex];
		// A cached null counts as a miss, so failed loads are retried on every call.
		if(null == icon)
		{
			icon = loadImageIcon(classService, (String)ICON_SIZES[sizeIndex][0]);
		}

		// if asking for non-default and cannot find
		if(null == icon && DEFAULT_ICON_INDEX != sizeIndex)
		{
			// need to scale down the 32x32 image
			icon = loadScaledIcon(classService, DEFAULT_ICON_INDEX, sizeIndex);
		}

		// cache (can be null)
		iconCache[sizeIndex] = icon;

		return icon;
	}

	// try to scale down 32x32 image for now
	private Icon loadScaledIcon(Class classService, int srcSizeIndex, int dstSizeIndex)
	{
		Icon icon = null;
		
		try
		{
			Dimension iconSize = (Dimension)ICON_SIZES[dstSizeIndex][1];
			String defaultIconName = (String)ICON_SIZES[srcSizeIndex][0];
			Icon defaultIcon = loadImageIcon(classService, defaultIconName);
			if(defaultIcon instanceof ImageIcon)
			{
				ImageIcon defaultImageIcon = (ImageIcon)defaultIcon;
				
				DebugLog.log("Rescale image of " + getServerName() + " from "
					+ defaultIcon.getIconWidth() + "x" + defaultIcon.getIconHeight()
					+ " to: " + iconSize.width + "x" + iconSize.height,
					LogLevel.WARNING, false);
				
				// A value of -1 tells getScaledInstance to derive that dimension from the other;
				// for example, 32x24 scaled to 20 wide becomes 20x15.
				int newWidth = -1;
				if(defaultIcon.getIconWidth() >= defaultIcon.getIconHeight())
				{
					if(defaultIcon.getIconWidth() != iconSize.width)
					{
						newWidth = iconSize.width;
					}
				}
				int newHeight = -1;
				if(defaultIcon.getIconWidth() < defaultIcon.getIconHeight())
				{
					if(defaultIcon.getIconHeight() != iconSize.height)
					{
						newHeight = iconSize.height;
					}
				}

				// Both values stay -1 when the longer side already matches the target size, so the
				// image is returned unscaled.
				if(newWidth <= 0 && newHeight <= 0)
				{
					// no change, just return the original
					icon = defaultIcon;
				}
				else
				{
					Image img = defaultImageIcon.getImage();
					Image newImg = img.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);
					icon = new ImageIcon(newImg);
				}
			}
			
			// check if for some reason default icon does not exist
			if(null == icon)
			{
				DebugLog.log("Cannot find default icon " + defaultIconName
					+ " of service: " + getServerName(), LogLevel.WARNING, false);
			}
		}
		catch(Throwable ex)
		{
			DebugLog.log(ex, LogLevel.ERROR);
		}
		
		return icon;
	}
	
	// wraps exceptions
	private Icon loadImageIcon(Class classService, String name)
	{
		// For example, the name "Icon20x20" becomes "image/Icon20x20.png".
		String imageName = IMAGE_FOLDER + "/" + name + "." + IMAGE_EXTENSION;

		ImageIcon icon = null;
		try
		{
			icon = ResourceAPI.getImageIcon(classService, imageName);
			
			// An icon whose load was aborted or failed still has an object but no usable pixels,
			// so it is treated the same as a missing one.
			if(icon.getImageLoadStatus() == MediaTracker.ABORTED
				|| icon.getImageLoadStatus() == MediaTracker.ERRORED)
			{
				// cannot use without errors
				icon = null;
			}
			
			// consider failed if no image loaded
			if(null == icon)
			{
				DebugLog.log("Cannot find named image icon: " + imageName
					+ " for class: " + classService, LogLevel.WARNING, false);
			}
		}
		catch(Throwable ex)
		{
			// Any failure, including a null from getImageIcon reaching the status check, ends up
			// here and yields null.
			DebugLog.log(ex, LogLevel.ERROR);
		}
		
		return icon;
	}
	
	public final String getClientName()
	{
		// The suffixes make distinct names from one tag; with tag "X" the names are "XCLNT",
		// "XSRV" and "XCFG".
		return getServiceTag() + "CLNT";
	}

	public final String getServerName()
	{
		return getServiceTag() + "SRV";
	}

	public final String getConfigName()
	{
		return getServiceTag() + "CFG";
	}

	public String getLiveName()
	{
		return getServiceTag() + "LIVE";
	}

	public String getHttpName()
	{
		return getServiceTag() + "HTTP";
	}

	/**
	 * Returns the sub name of the service.
	 * 
	 * @return the sub name
	 */
	public abstract String getSubName();

	/**
	 * Returns short tag of the service.
	 * 
	 * @return the tag
	 */
	public abstract String getServiceTag();

	/**
	 * Returns name of the directory containing service files. NOTE: by default is equal to
	 * getSubName().
	 * 
	 * @return the usually same as getSubName()
	 */
	public String getDirectoryName()
	{
		return getSubName();
	}

	/**
	 * Returns the readable name of the service.
	 * 
	 * @return the display name
	 */
	public String getDisplayName()
	{
		return getSubName();
	}

	/**
	 * The folder the service keeps its users' files in, beside its jar: services/<directory name>.
	 */
	public String getDataDirectory()
	{
		return SERVICES_PREFIX + getDirectoryName();
	}

	public final String getPackagePath()
	{
		return BASE_PACKAGE_PATH + getDirectoryName();
	}

	public String getJarVersion()
	{
		// The lock keeps concurrent callers from reading the same jar twice; the read happens at
		// most once per instance once it has succeeded.
		synchronized(cacheLock)
		{
			if(null == cachedJarVersion)
			{
				// Examples: services/a.jar or services/b/c.jar
				String jarPath = SERVICES_PREFIX + getSubName() + ".jar";
	
				try
				{
					cachedJarVersion = FileUtils2.formatJarVersion(jarPath, JAR_ENTRY_FILTERS);
				}
				catch(Throwable ex)
				{
					DebugLog.log(ex, LogLevel.ERROR);
				}
			}
			
			if(null == cachedJarVersion)
			{
				// Leaving the fallback uncached means a failed read is retried on the next call.
				return "1.0.0.0"; // NOTE: the default is not cached
			}
			else
			{
				return cachedJarVersion;
			}
		}
	}

	/**
	 * Tries to get the version from a static field of the KDynamicSource class. If the field cannot
	 * be found or is corrupted it falls back to getJarVersion().
	 * 
	 * @return the runtime version
	 */
	public String getVersionFromClass()
	{
		// The path form is turned into a class name by replacing both kinds of slash with dots;
		// for example, "qnext/external/services/foo/KDynamicSource" becomes
		// "qnext.external.services.foo.KDynamicSource".
		String className = BASE_PACKAGE_PATH + getDirectoryName() + "/" + "KDynamicSource";
		className = className.replaceAll("/", ".").replaceAll("\\\\", ".");
		try
		{
			Class dynamicSourceClass = Class.forName(className);
			// A static field is read with a null target; a value that is not a String raises
			// ClassCastException.
			return (String)dynamicSourceClass.getField("JAR_VERSION").get(null);
		}
		catch(ClassNotFoundException ex)
		{
			DebugLog.log(ex, "Unable to find dynamic class: " + className);
		}
		catch(NoSuchFieldException ex)
		{
			DebugLog.log(ex, "Unable to find field JAR_VERSION");
		}
		catch(IllegalAccessException ex)
		{
			DebugLog.log(ex, "Unable to access field JAR_VERSION");
		}
		catch(ClassCastException ex)
		{
			DebugLog.log(ex, "Field JAR_VERSION is not type Stirng");
		}
		catch(Throwable t)
		{
			DebugLog.log(t);
		}

		return getJarVersion();
	}

	/**
	 * Determines latest known service version.
	 * 
	 * @return the version
	 */
	public String getVersion()
	{
		return getVersionFromClass();
	}

	/**
	 * Determines currently running service version.
	 * 
	 * @return the version
	 */
	public String getRuntimeVersion()
	{
		return getVersionFromClass();
	}

	/**
	 * Determines service plugin version.
	 * 
	 * @return the version
	 */
	public String getPluginVersion()
	{
		return getVersionFromClass();
	}

	/**
	 * Service display priority.
	 * 
	 * @return the priority
	 */
	public int getPriority()
	{
		return 1;
	}
	
	/**
	 * Returns true if service UI requires skin.
	 * 
	 * @return the status
	 */
	public boolean isSkinRequired()
	{
		return false;
	}

	/**
	 * Returns default service window size.
	 * 
	 * @return the preferred size
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(100, 100);
	}

	/**
	 * Returns minimum service skin window size.
	 * 
	 * @param skin the skin
	 * @param state the application service state
	 * @param skinBoxType the skin box type
	 * @return the minimum size or null
	 */
	public Dimension getSkinSize(Skin skin, int state, int skinBoxType)
	{
		return null;
	}

	/**
	 * Returns location name (base name plus a suffix for the location id).
	 * 
	 * @param locationId one of LOCATION_* constants
	 * @return the location name
	 */
	public String getLocationName(int locationId)
	{
		return appendLocationSuffix(getLocationBase(), locationId);
	}

	/**
	 * Adds suffix name.
	 * 
	 * @param baseName the base name
	 * @param locationId one of LOCATION_* constants
	 * @return the location name
	 */
	protected final String appendLocationSuffix(String baseName, int locationId)
	{
		String fullName = baseName;
		
		// compute suffix
		switch(locationId)
		{
			case LOCATION_PROPERTIES:
				fullName += " Properties";
				break;
				
			// These locations use the base name with no suffix, so they are indistinguishable by
			// name.
			case LOCATION_SERVER:
			case LOCATION_CONFIG:
			case LOCATION_LIVE:
				break;
			
			case LOCATION_CLIENT:
				fullName += " Client";
				break;
				
			case LOCATION_WEBCAST:
				fullName += " Webcast";
				break;
				
			// An unknown id is logged and the base name is returned without a suffix.
			default:
				DebugLog.log("Invalid location id: " + locationId, LogLevel.ERROR, true);
				break;
		}
		
		return fullName;
	}
	
	/**
	 * Override this to change the default base location name (returns service sub name).
	 * 
	 * @return the base name of the location
	 */
	protected String getLocationBase()
	{
		return getSubName();
	}

	/**
	 * Returns feature flags. Override and change.
	 */
	protected int getFlags()
	{
		return FLAG_PROPERTIES | FLAG_WEBCAST;
	}

	/**
	 * Checks if specific feature is on in the flags.
	 * 
	 * @param feature one of FLAG_* constants
	 * @return true if the feature is on
	 */
	public final boolean hasFlag(int feature)
	{
		// True if any bit of the argument is set, so a combined mask means "any of", not "all of".
		return (feature & getFlags()) != 0;
	}
}
