/*
 * Names the log setting keys; LogSettings implements this interface, and LoggerPlugin uses the
 * same strings.
 */
package qnext.external.services.irc.qnext.log;

public interface SettingKeys
{
    public static final String MODE = "mode";
    public static final String SHOW_TIMESTAMP = "showtimestamp";
    public static final String STRIP_COLOR_CODES = "stripcolorcodes";
    public static final String DIRECTORY = "directory";
    public static final String EXTENSION = "extension";
}
