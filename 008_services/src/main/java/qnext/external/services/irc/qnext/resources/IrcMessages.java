package qnext.external.services.irc.qnext.resources;

import com.zalrelix.skin.Skin;

import java.text.MessageFormat;

import qnext.external.services.irc.core.MessageLookup;

public class IrcMessages implements MessageLookup {

    /**
     * Static and set by the constructor, so only the first initialize call decides the skin.
     */
    private static SkinStringTable skinBundle = null;

    // Singleton instance
    private static IrcMessages instance;

    private IrcMessages(Skin skin) {
        skinBundle = new SkinStringTable(skin);
    }

    /**
     * Later calls return the existing instance and ignore the skin they pass.
     */
    public static IrcMessages initialize(Skin skin) {
        if (null == instance) {
            instance = new IrcMessages(skin);
        }
        return instance;
    }

    public static IrcMessages getInstance() {
        return instance;
    }

    /**
     * A null template from the skin gives null instead of a formatted string.
     */
    public String getMessage(int id, String[] args) {
        return formatMessage(skinBundle.getString(id), args);
    }

     public String getMessageById(int id) {
         return getMessage(id, new String[0]);
     }

     public String getMessageWithArg(int id, String arg) {
         return getMessage(id, new String[]{arg});
     }

     public String getMessageWithTwoArgs(int id, String arg1, String arg2) {
         return getMessage(id, new String[]{arg1, arg2});
     }

     public String getMessageWithThreeArgs(int id, String arg1, String arg2, String arg3) {
         return getMessage(id, new String[]{arg1, arg2, arg3});
     }

    /**
     * Use <code>MessageFormat.format</code> to create a string from a template and a substitution
     * list.
     */
    static String formatMessage(String eventMessage, Object[] substitutions) {
        // MessageFormat treats single quotes and braces specially, so templates must escape them.
        if (null != eventMessage) {
            return MessageFormat.format(eventMessage, substitutions);
        }
        return null;
    }

    /**
     * Retrieve a non-parameterized message from the skin resource bundle. If this method is
     * invoked when there is no skinBundle instantiated then <code>null</code> is returned.
     */
    static String lookupString(String skinKey) {
        // Bail out if the Irc Client hasn't been initialized yet.
        if (null == IrcMessages.getInstance()) {
            return null;
        }
        // It's cool, lookup the string
        return skinBundle.getStringByName(skinKey);
    }

    /**
     * Retrieve a non-parameterized message from the skin resource bundle. If the skinBundle
     * does not exist, or does not contain the mapping requested, then <code>defaultValue</code>
     * is returned.
     */
    static String lookupStringOrDefault(String skinKey, String defaultValue) {
        String result = lookupString(skinKey);
        return (null != result) ? result : defaultValue;
    }

    /**
     * Starting with a key and an array of substitutions provide a formatted string.
     */
    static String formatLookup(String key, String[] substitutions) {
        return formatMessage(lookupString(key), substitutions);
    }

}
