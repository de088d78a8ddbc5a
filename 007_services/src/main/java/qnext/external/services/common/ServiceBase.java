package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.ResourceAPI;

/**
 * Base class for service containers.
 */
public abstract class ServiceBase
{
    /**
     * Icon location supported by the service.
     * <p/>
     * Properties dialog icon
     */
    public static final int LOCATION_PROPERTIES = 1;

    /**
     * Icon location supported by the service.
     * <p/>
     * Client instance's icon
     */
    public static final int LOCATION_CLIENT = 2;

    /**
     * Icon location supported by the service.
     * <p/>
     * Server instance's icon
     */
    public static final int LOCATION_SERVER = 3;

    /**
     * Icon location supported by the service.
     * <p/>
     * Configuration dialog icon
     */
    public static final int LOCATION_CONFIG = 4;

    /**
     * Icon location supported by the service.
     * <p/>
     * Unused location id
     */
    public static final int LOCATION_RESERVED_5 = 5;

    /**
     * Icon location supported by the service.
     * <p/>
     * Webcast icon
     */
    public static final int LOCATION_WEBCAST = 6;

    /**
     * Standard location of services in jar file.
     */
    public static final String SERVICES_PATH = "services/";

    /**
     * Location of images or icons within a class package.
     */
    private static final String IMAGE_DIR = "image";

    /**
     * Default extension for images and icons in services.
     */
    public static final String IMAGE_EXTENSION = "png";

    /**
     * Supported flags
     * <p/>
     * Primary field
     */
    public static final int FLAG_PRIMARY = 1 << 0;

    /**
     * Supported flags
     * <p/>
     * Secondary field
     */
    public static final int FLAG_SECONDARY = 1 << 1;

    /**
     * Supported flags
     * <p/>
     * Tertiary field
     */
    public static final int FLAG_TERTIARY = 1 << 2;

    /**
     * Supported flags
     * <p/>
     * Quaternary field
     */
    public static final int FLAG_QUATERNARY = 1 << 3;

    /**
     * Package path prefix for services
     */
    public static final String SERVICES_PREFIX = "qnext/external/services/";

    /**
     * Default place holders for quick jar signature.
     */
    private static final String[] JAR_PLACEHOLDERS = new String[]{"#", "#", "#", "#"};

    /**
     * Type constant
     */
    public static final int TYPE_1 = 1;

    /**
     * Type constant
     */
    public static final int TYPE_2 = 2;

    /**
     * Type constant
     */
    public static final int TYPE_3 = 3;

    /**
     * Type constant
     */
    public static final int TYPE_4 = 4;

    /**
     * ICON_SIZES[0]
     * <p/>
     * Icon size
     */
    private static final int SIZE_16 = 0;

    /**
     * ICON_SIZES[1]
     * <p/>
     * Icon size
     */
    private static final int SIZE_20 = 1;

    /**
     * ICON_SIZES[2]
     * <p/>
     * Icon size
     */
    private static final int SIZE_26 = 2;

    /**
     * ICON_SIZES[3]
     * <p/>
     * Icon size
     */
    private static final int SIZE_32 = 3;

    /**
     * Index of the default icon size
     */
    private static final int DEFAULT_SIZE_INDEX = SIZE_32;

    /**
     * Array containing sizes of icons supported by the services
     * and their names for data retrieval.
     */
    private static final Object ICON_SIZES[][] =
            {
                    {"Icon16x16", new Dimension(16, 16)},
                    {"Icon20x20", new Dimension(20, 20)},
                    {"Icon26x26", new Dimension(26, 26)},
                    {"Icon32x32", new Dimension(32, 32)}
            };

    /**
     * Cache containing this service's icons for future references.
     * Icons are aligned with dimensions listed in ICON_SIZES[][1]
     */
    private final Icon ICON_CACHE[] = new Icon[ICON_SIZES.length];

    /**
     * Locks jar information to prevent multiple access
     */
    private final Object LOCK = new Object();

    /**
     * Cache of version number, never use directly always use getJarVersion method
     * instead.
     */
    private String cachedVersion;

    /**
     * Creates default service instance.
     */
    protected ServiceBase()
    {
    }

    /**
     * Gets insets for the properties dialog.
     *
     * @return property dialog insets
     */
    public Insets getInsets()
    {
        return new Insets(0, 0, 100, 100);
    }

    /**
     * Default implementation of icon fetcher. Loads the service icon for the
     * given location, rescaling the default icon if needed.
     *
     * @param klass serviceBase implementation which identifies resources path
     * @param loc   icon location id
     * @return icon
     */
    public Icon getIcon(final Class klass, final int loc)
    {
        // Each location maps to an ICON_SIZES index. Unknown ids are logged and fall back to
        // 32x32.
        int index;
        if (loc == LOCATION_PROPERTIES)
            index = SIZE_20;
        else if (loc == LOCATION_CLIENT)
            index = SIZE_32;
        else if (loc == LOCATION_SERVER)
            index = SIZE_16;
        else if (loc == LOCATION_CONFIG)
            index = SIZE_20;
        else
        {
            DebugLog.log("Invalid icon id: " + loc + " for " +
                     getServiceCode(), DebugLog.LogLevel.ERROR, true);
            index = SIZE_32;
        }

        // The cache belongs to this service instance and is keyed by size, so each service
        // keeps its own icons.
        Icon icon = ICON_CACHE[index];
        if (null == icon)
        {
            icon = loadIcon(klass, (String) ICON_SIZES[index][0]);
        }

        // When a size's own image is missing, it is derived from the 32x32 icon. The default size
        // itself is never rescaled.
        if (null == icon && index != DEFAULT_SIZE_INDEX)
        {
            icon = rescaleIcon(klass, SIZE_32, index);
        }

        // A null result is also stored here, so the load is retried on the next call.
        ICON_CACHE[index] = icon;
        return icon;
    }

    /**
     * Rescales image from source index to the destination index for detected service. Note that
     * this method doesn't store the result anywhere, so the caller
     * may need to do so (if needed).
     *
     * @param klass  resources holder class
     * @param source specifies the source index to use
     * @param dest   specifies target index
     * @return resulting icon object
     */
    private Icon rescaleIcon(final Class klass, final int source, final int dest)
    {
        Icon icon = null;
        try
        {
            final Dimension size = (Dimension) ICON_SIZES[dest][1];
            final String name = (String) ICON_SIZES[source][0];
            final Icon sourceIcon = loadIcon(klass, name);
            if (sourceIcon instanceof ImageIcon)
            {
                final ImageIcon imgIcon = (ImageIcon) sourceIcon;
                DebugLog.log("Rescale image of " + getServerName() + " from " +
                         imgIcon.getIconWidth() + "x" + imgIcon.getIconHeight() +
                         " to: " + size.width + "x" + size.height,
                        DebugLog.LogLevel.WARNING, false);
                // create scaled image icon from source
                int width = -1, height = -1;
                // Only the longer side gets a target size and the other stays -1, so
                // getScaledInstance keeps the aspect ratio. For example, 64x32 scaled to 20x20
                // gives 20x10.
                if (imgIcon.getIconWidth() >= imgIcon.getIconHeight() &&
                    imgIcon.getIconWidth() != size.width)
                    width = size.width;
                if (imgIcon.getIconWidth() < imgIcon.getIconHeight() &&
                    imgIcon.getIconHeight() != size.height)
                    height = size.height;
                // The longer side already matches the target, so the source is reused without
                // scaling.
                if (width <= 0 && height <= 0)
                    icon = sourceIcon;
                else // resize
                {
                    final Image image = imgIcon.getImage();
                    final Image scaled = image.getScaledInstance(width, height,
                                                                Image.SCALE_SMOOTH);
                    icon = new ImageIcon(scaled);
                }
            }

            if (null == icon)
            {
                DebugLog.log("Cannot find default icon " + name + " of service: " + getServerName(),
                        DebugLog.LogLevel.WARNING, false);
            }
        }
        catch (Throwable thx)
        {
            DebugLog.logError(thx, DebugLog.LogLevel.ERROR);
        }
        return icon;
    }

    /**
     * Loads icon for detected service from the named source. Note that
     * this method doesn't store the result anywhere, so the caller
     * may need to do so (if needed).
     *
     * @param klass holder class for the icon resource
     * @param name  of the source (one of the ICON_SIZES[index][0])
     * @return loaded icon object
     */
    private Icon loadIcon(final Class klass, final String name)
    {
        final String path = IMAGE_DIR + "/" + name + "." + IMAGE_EXTENSION;
        ImageIcon icon = null;
        try
        {
            icon = ResourceAPI.getImageIcon(klass, path);
            // A failed load still returns an ImageIcon object, so its status is checked and errors
            // become null.
            if (icon.getImageLoadStatus() == MediaTracker.ERRORED ||
                icon.getImageLoadStatus() == MediaTracker.ABORTED)
            {
                icon = null;
            }

            if (null == icon)
            {
                DebugLog.log("Cannot find named image icon: " + path + " for class: " +
                         klass, DebugLog.LogLevel.WARNING, false);
            }
        }
        catch (Throwable thx)
        {
            DebugLog.logError(thx, DebugLog.LogLevel.ERROR);
        }
        return icon;
    }

    /**
     * Gets the service client name.
     *
     * @return the client name
     */
    public final String getClientName()
    {
        return getServiceCode() + "CLNT";
    }

    /**
     * Gets the service server name.
     *
     * @return the server name
     */
    public final String getServerName()
    {
        return getServiceCode() + "SRV";
    }

    /**
     * Gets the configuration name.
     *
     * @return configuration file base name
     */
    public final String getConfigName()
    {
        return getServiceCode() + "CFG";
    }

    /**
     * Gets the live configuration name: the service code + LIVE.
     *
     * @return the name of the live configuration file name
     */
    public String getLiveName()
    {
        return getServiceCode() + "LIVE";
    }

    /**
     * Gets the http configuration name: the service code + HTTP.
     *
     * @return the http configuration name
     */
    public String getHttpName()
    {
        return getServiceCode() + "HTTP";
    }

    /**
     * Gets the service code, the base of the service's client, server
     * and configuration names.
     *
     * @return the service code
     */
    public abstract String getServiceCode();

    /**
     * Gets the base name of the jar file containing the service.
     *
     * @return the jar base name
     */
    public abstract String getJarBaseName();

    /**
     * Returns service directory base name. By default it is the same
     * as jar file base name, but both can be redefined independently.
     *
     * @return the dir name
     */
    public String getDirName()
    {
        return getJarBaseName();
    }

    /**
     * Returns the display name of the service. By default it is the
     * jar file base name.
     *
     * @return the display name
     */
    public String getDisplayName()
    {
        return getJarBaseName();
    }

    /**
     * Gets the package base path for services.
     *
     * @return a package path that is the root of the service.
     */
    public final String getPackagePath()
    {
        return SERVICES_PREFIX + getDirName();
    }

    /**
     * Provides default versioning capability by computing a quick signature
     * of the service's jar file. The result is cached; "1.0.0.0" is returned
     * if no signature could be computed.
     *
     * @return the jar version
     */
    public String getJarVersion()
    {
        // Per-instance lock, so concurrent callers compute the jar signature only once.
        synchronized ( LOCK )
        {
            if (null == cachedVersion)
            {
                final String jarName = SERVICES_PATH + getJarBaseName() + ".jar";
                try
                {
                    cachedVersion = FileUtils2.formatJarVersion(jarName, JAR_PLACEHOLDERS);
                }
                catch (Throwable thx)
                {
                    DebugLog.logError(thx, DebugLog.LogLevel.ERROR);
                }
            }
            // On failure the cache stays null, so later calls try the hash again.
            return (null == cachedVersion) ? "1.0.0.0" : cachedVersion;
        }
    }

    /**
     * Loads the version information from the JAR_VERSION field of the
     * service's KDynamicSource class.
     *
     * @return The version information, or the result of calling getJarVersion
     *         if loading failed.
     */
    public String loadVersionFromClass()
    {
        // Turns the path into a class name by replacing both separator kinds with dots, e.g.
        // qnext.external.services.common.KDynamicSource.
        final String className =
                (SERVICES_PREFIX + getDirName() + "/" + "KDynamicSource")
                        .replaceAll("/", ".")
                        .replaceAll("\\\\", ".");

        try
        {
            // get(null) reads a static field. A non-String value raises ClassCastException.
            return (String) Class.forName(className).getField("JAR_VERSION").get(null);
        }
        catch (ClassNotFoundException cnfe)
        {
            DebugLog.logException(cnfe, "Unable to find dynamic class: " + className);
        }
        catch (NoSuchFieldException nsfe)
        {
            DebugLog.logException(nsfe, "Unable to find field JAR_VERSION");
        }
        catch (IllegalAccessException iae)
        {
            DebugLog.logException(iae, "Unable to access field JAR_VERSION");
        }
        catch (ClassCastException cce)
        {
            DebugLog.logException(cce, "Field JAR_VERSION is not type Stirng");
        }
        catch (Throwable thx)
        {
            DebugLog.logThrowable(thx);
        }
        return getJarVersion();
    }

    /**
     * Gets the service version, as loaded by loadVersionFromClass.
     *
     * @return the version
     */
    public String getVersion()
    {
        return loadVersionFromClass();
    }

    /**
     * Gets the runtime version, as loaded by loadVersionFromClass.
     *
     * @return the version
     */
    public String getRuntimeVersion()
    {
        return loadVersionFromClass();
    }

    /**
     * Gets the deployed version, as loaded by loadVersionFromClass.
     *
     * @return the deployed version
     */
    public String getDeployedVersion()
    {
        return loadVersionFromClass();
    }

    /**
     * Holds the order in which this service would appear in the properties
     * dialog; 1 by default.
     *
     * @return the load order
     */
    public int getLoadOrder()
    {
        return 1;
    }

    /**
     * Tells whether the service is dynamic.
     * <br/>
     * The default behavior of the method is set to return false;
     */
    public boolean isDynamic()
    {
        return false;
    }

    /**
     * Returns default size for this service.
     *
     * @return the default size
     */
    public Dimension getDefaultSize()
    {
        return new Dimension(100, 100);
    }

    /**
     * Returns the working dimension of current service as rendered
     * in the particular skin. Returns null by default.
     *
     * @return the working Size in the given skin
     */
    public Dimension getSkinSize(final Skin skin, final int width, final int height)
    {
        return null;
    }

    /**
     * This method returns name of icon location: the base name with the
     * location appended.
     *
     * @param loc location id
     * @return the location name
     */
    public String getLocationName(final int loc)
    {
        final String base = getBaseName();
        return appendLocation(base, loc);
    }

    /**
     * Append location.
     *
     * @param base the base
     * @param loc  the loc
     * @return the string
     */
    protected final String appendLocation(final String base, final int loc)
    {
        // Server, config and the reserved 5 add no suffix. Unknown ids are logged and return the
        // base unchanged.
        String name = base;
        switch (loc)
        {
            case LOCATION_WEBCAST:
                name += " Webcast";
                break;

            case LOCATION_PROPERTIES:
                name += " Properties";
                break;

            case LOCATION_CLIENT:
                name += " Client";
                break;

            case LOCATION_SERVER:
            case LOCATION_CONFIG:
            case LOCATION_RESERVED_5:
                break;

            default:
                DebugLog.log("Invalid location id: " + loc, DebugLog.LogLevel.ERROR, true);
        }
        return name;
    }

    protected String getBaseName()
    {
        return getJarBaseName();
    }

    /**
     * This method returns service flags, a combination of FLAG_ constants.
     * <p/>
     * To check if current service is primary use the following method
     * <pre>
     *      hasFlag(FLAG_PRIMARY)
     * </pre>
     *
     * @return the flags
     */
    protected int getFlags()
    {
        return FLAG_PRIMARY | FLAG_QUATERNARY;
    }

    /**
     * This method returns true if service has specified flag set (constructed
     * from FLAG_ constants).
     *
     * @param flag flag(s) to check
     * @return boolean
     */
    public final boolean hasFlag(final int flag)
    {
        // True if any of the given bits is set, not all of them.
        return 0 != (getFlags() & flag);
    }
}
