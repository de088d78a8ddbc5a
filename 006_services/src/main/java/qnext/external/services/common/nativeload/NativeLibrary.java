package qnext.external.services.common.nativeload;

import java.util.Hashtable;
import java.util.regex.Pattern;

import qnext.external.services.lib.util.DesktopUtil;

/**
 * Platform dependent mask settings for constructing a library name strings
 * supports Windows & Linux & Mac & Uni*x
 */
public class NativeLibrary {
	public static final String PLACEHOLDER = "<>";

	/** user predefined element to define where to place library name */
	public static final String LIBRARY_MASK_KEY = "OS dependent library file mask";

	/** user predefined element to define where to place library jar name */
	public static final String JAR_MASK_KEY = "OS dependent jar fail mask";

	/** user predefined element to define path to library */
	public static final String LIBRARY_PATH_KEY = "OS dependent path to the library";

	private static final Hashtable osSettings = new Hashtable();
	private static final Pattern placeholderPattern = Pattern
			.compile(PLACEHOLDER);

	static {
		// Only the first three letters of the lower-cased os.name are compared, so "Windows 10"
		// becomes "win" and "Mac OS X" becomes "mac". A name shorter than three characters makes
		// substring throw and class loading fail.
		String osName = System.getProperty("os.name").toLowerCase()
				.substring(0, 3);
		if (osName.equals("win")) {
			osSettings.put(LIBRARY_MASK_KEY, PLACEHOLDER + ".dll");
			osSettings.put(JAR_MASK_KEY, PLACEHOLDER + "_win32.jar");
			osSettings.put(LIBRARY_PATH_KEY, "win32");

		}
		else if (osName.equals("lin")) {
			osSettings.put(LIBRARY_MASK_KEY, PLACEHOLDER + ".so");
			osSettings.put(JAR_MASK_KEY, PLACEHOLDER + "_.jar");
			osSettings.put(LIBRARY_PATH_KEY, "linux");
		}
		else if (osName.equals("mac")) {
			osSettings.put(LIBRARY_MASK_KEY, "lib" + PLACEHOLDER + ".jnilib");
			osSettings.put(JAR_MASK_KEY, PLACEHOLDER + "_.jar");
			osSettings.put(LIBRARY_PATH_KEY, osName);
		}
		else if (osName.equals("uni")) {
			osSettings.put(LIBRARY_MASK_KEY, PLACEHOLDER + ".so");
			osSettings.put(JAR_MASK_KEY, PLACEHOLDER + "_.jar");
			osSettings.put(LIBRARY_PATH_KEY, osName);
		}
		else {
			osSettings.put(LIBRARY_MASK_KEY, PLACEHOLDER);
			osSettings.put(JAR_MASK_KEY, PLACEHOLDER + ".jar");
			osSettings.put(LIBRARY_PATH_KEY, osName);
		}
	}

	/**
	 * Get library setting from system properties or OS defaults
	 * 
	 * @param key -
	 *            setting key
	 * @return setting
	 */
	public static String getSetting(String key) {
		// A system property with the same key overrides the OS default, so a key can be set at
		// launch with -D.
		String value = System.getProperty(key);
		if (null == value) {
			// A key that is neither a system property nor one of the three mask keys gives null
			// here, and the String constructor then throws NullPointerException instead of
			// returning null.
			String setting = (String) NativeLibrary.osSettings.get(key);
			value = new String(setting);
		}
		return value;
	}

	private static String replacePlaceholder(String key, String replacement) {
		final String result;
		String value = getSetting(key);
		if (null == value) {
			result = replacement;
		}
		else {
			// Only the first "<>" is replaced, so on Mac the name "foo" becomes "libfoo.jnilib".
			// The name is used as a regex replacement string, so '$' or '\' in it are treated
			// specially.
			result = placeholderPattern.matcher(value).replaceFirst(
					replacement);
		}
		return result;
	}

	/**
	 * Substitute OS dependent prefix & postfix to a library name
	 * 
	 * @param name -
	 *            library name
	 * @return formated name
	 */
	public static String formatLibraryName(String name) {
		return replacePlaceholder(LIBRARY_MASK_KEY, name);
	}

	/**
	 * Creates a full path to the native operation system dependent library
	 * 
	 * @return full path to a native library
	 */
	public static final String getNativeDirectory() {
		String dir = "";
		try {
			dir = System.getProperty("user.dir");
		}
		catch (Exception e) {
		}
		// This adds a separator only when user.dir lacks a trailing one, giving, for example,
		// "<user.dir>/native/linux/" on Linux.
		if (false == dir.endsWith(DesktopUtil.FILE_SEPARATOR_CHAR + "")) {
			dir += DesktopUtil.FILE_SEPARATOR_CHAR;
		}
		dir = dir
				+ "native"
				+ DesktopUtil.FILE_SEPARATOR_CHAR
				+ NativeLibrary
						.getSetting(NativeLibrary.LIBRARY_PATH_KEY)
				+ DesktopUtil.FILE_SEPARATOR_CHAR;

		return dir;
	}

}
