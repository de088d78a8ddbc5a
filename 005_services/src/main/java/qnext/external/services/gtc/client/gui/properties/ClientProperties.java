/*
 * Declares how chat client settings are read by string key. The constants name each setting and
 * the tokens allowed for the logging and timestamp-type values. The typed getters return the
 * current value for a key, and listener registration lets callers hear about value changes.
 * KGTCProperties supplies the implementation and fires a change event whenever a set call changes
 * a key's stored value.
 */
package qnext.external.services.gtc.client.gui.properties;

import java.beans.PropertyChangeListener;

public interface ClientProperties
{
    /**
     * NONE, PLAIN and HTML are the only values kept for LogHistory. NONE is also the first and
     * default timestamp format in KGTCProperties.
     */
    public static final String NONE = "none";
    public static final String PLAIN = "plain";
    public static final String HTML = "html";
    /**
     * These are the only values kept for TimestampType; KGTCProperties stores any other value as
     * TIMESTAMP_TYPE_SEND.
     */
    public static final String TIMESTAMP_TYPE_RECEIVE = "receive";
    public static final String TIMESTAMP_TYPE_SEND = "send";
    public static final String TIMESTAMP_TYPE_SERVER = "server";
    public static final String PLAY_SOUND = "PlaySound";
    public static final String SOUND_USER = "SoundUser";
    public static final String TIMESTAMPS_FORMAT = "TimestampsFormat";
    public static final String FORMATTED_HISTORY = "FormattedHistory";
    public static final String HISTORY_WRAP = "HistoryWrap";
    public static final String EMOTICONS = "Emoticons";
    public static final String LOG_HISTORY = "LogHistory";
    public static final String LOG_HISTORY_LIMIT = "LogHistoryLimit";
    public static final String LOG_HISTORY_COUNT = "LogHistoryCount";
    public static final String LOG_HISTORY_DEL_ON_START =
        "LogHistoryDelOnStart";
    public static final String HISTORY_PARA_MAX = "HistoryParaMax";
    public static final String COMMAND_SYMBOL_MAX = "CommandSymbolMax";
    public static final String TIMESTAMP_TYPE = "TimestampType";

    public static final String NONE_TOKEN = "none";

    /**
     * Each getter expects the stored value to already be of its matching type.
     */
    public boolean getBoolean(String key);

    public String getString(String key);

    public int getInt(String key);

    /**
     * Adds a PropertyChangeListener to the listener list.
     *
     * @param listener The PropertyChangeListener to be added.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener from the listener list.
     *
     * @param listener The PropertyChangeListener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

}
