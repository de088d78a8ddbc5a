/*
 * Resolves chat display resources. Strings, colors and text styles are looked up first through the
 * subclass's raw getters, then in the defaults registered here, and last fall back to "???" or to
 * the entry stored under DEFAULT_STYLE_KEY. Emoticons, avatars and desktop tooltips come from the
 * shared BaseAPI. Log files go in a "gtc/logs" folder that is created inside the account directory
 * when first needed. Subclasses supply the raw lookups and the account name, and must register
 * their defaults before lookups that depend on them.
 */
package qnext.external.services.gtc.common.chat;

import java.awt.Color;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.external.services.util.FileUtils;
import qnext.services.api.BaseAPI;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

public abstract class BaseChatResources implements ChatResources {
// Public Constants
    private static final String UNKNOWN_TEXT = "???";
    private static final java.awt.Color DEFAULT_COLOR = java.awt.Color.BLACK;
    private static final String APP_FOLDER = "gtc";
    private static final String LOG_FOLDER = "logs";
    protected static final int WARN_LEVEL = 2;
    protected static final int DEFAULT_LOG_LEVEL = 6;
//============================================================================================================
// Own Instance Variables
    protected final Map defaultStrings;
    /**
     * Fallback colors by key; the constructor stores one under DEFAULT_STYLE_KEY so getColor has a
     * last resort for unknown keys.
     */
    private final Map colors;
    /**
     * Values are AttributeSets: the default entry is the Swing default Style, and the others are
     * plain sets built by putStyle.
     */
    private final Map styles;
    protected final BaseAPI api;
//============================================================================================================
// Constructors
    protected BaseChatResources(BaseAPI api) {
        this.api = api;
        this.defaultStrings = new HashMap();
        this.colors = new HashMap();
        this.styles = new HashMap();

        // The default foreground comes from Swing's shared default style. If that style has no
        // foreground, a warning is logged and black is used, so the DEFAULT_STYLE_KEY color entry
        // is still filled.
        StyleContext context = StyleContext.getDefaultStyleContext();
        Style defaultStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
        Color color = StyleConstants.getForeground(defaultStyle);
        if (null == color) {
            GtcLog.logWarning(WARN_LEVEL, "Cannot get properly default color", true);
            color = DEFAULT_COLOR;
        }
        putColor(ChatResources.DEFAULT_STYLE_KEY, color);
        styles.put(ChatResources.DEFAULT_STYLE_KEY, defaultStyle);
    }
//============================================================================================================
// Own Instance Methods
    protected final void putColor(String strName, Color color) {
        colors.put(strName, color);
    }

    /**
     * The set is built by HtmlFormatter, so the stored style can later be turned into HTML tags by
     * wrapWithStyle or formatWithStyle; registering the same name again replaces the earlier
     * entry.
     */
    protected final void putStyle(String strName, Color colorForeground, boolean bBold, boolean bItalic, boolean bUnderline) {
        AttributeSet    attrs = HtmlFormatter.createStyleAttributes(colorForeground, bBold, bItalic, bUnderline);
        styles.put(strName, attrs);
    }
//============================================================================================================
// Implemented Interface Methods
    public final String getString(String strKey, Object[] params) {
        String strPattern = getRawString(strKey);
        if (null == strPattern) {
            strPattern = (String)defaultStrings.get(strKey);
            if (null == strPattern) {
                GtcLog.logWithFlag(WARN_LEVEL, "Cannot find default string too: " + strKey, false);
            }
        }
        if ((null != strPattern) && (null != params)) {
            strPattern = MessageFormat.format(strPattern, params);
        }
        if (null == strPattern) {
            strPattern = BaseChatResources.UNKNOWN_TEXT;
        }
        return strPattern;
    }

    /**
     * Same order as getString: the raw color, then the registered default, then the color under
     * DEFAULT_STYLE_KEY. A warning is logged when the key has no registered default.
     */
    public final Color getColor(String strKey) {
        Color color = getRawColor(strKey);
        if (null == color) {
            color = (Color)colors.get(strKey);
            if (null == color) {
                GtcLog.logWithFlag(WARN_LEVEL, "Cannot find default color too: " + strKey, false);
            }
        }
        if (null == color) {
            color = (Color)colors.get(DEFAULT_STYLE_KEY);
        }
        return color;
    }

    /**
     * Same order again; the last resort is the Swing default style stored by the constructor.
     */
    public final AttributeSet getStyle2(String strKey) {
        AttributeSet style = getRawStyle(strKey);
        if (null == style) {
            style = (AttributeSet)styles.get(strKey);
            if (null == style) {
                GtcLog.logWithFlag(WARN_LEVEL, "Cannot find default style too: " + strKey, false);
            }
        }
        if (null == style) {
            style = (AttributeSet)styles.get(DEFAULT_STYLE_KEY);
        }
        return style;
    }

    /**
     * A linear scan over the API's emoticon manager that compares either the tag or the filename
     * with equals. The first match wins, and null means nothing matched.
     */
    protected Emoticon findEmoticon(String filenameOrTag, boolean isTag){
        EmoticonManager emoticonManager = api.getEmoticonManager();
        for (int i = 0; i < emoticonManager.size(); i++) {
            Emoticon emoticon = emoticonManager.get(i);
            if ( (isTag ? emoticon.getTag() : emoticon.getFilename()).equals(filenameOrTag) )
                return emoticon;
        }
        return null;
    }
    
    /**
     * The lookup is by filename.
     */
    public Icon getEmoticonIcon(String emoticonFilename) {
        Emoticon emoticon = findEmoticon(emoticonFilename, false);
        return null != emoticon ? emoticon.getIcon() : null;
    }

    public String getEmoticonFilename(String emoticonTag) {
        // Tags shorter than 2 or longer than 6 characters return null without a scan; ":)" is
        // looked up, ":" is not.
        if ( emoticonTag.length() < 2 ||
             emoticonTag.length() > 6 )
             return null;

        Emoticon emoticon = findEmoticon(emoticonTag, true);
        return null != emoticon ? emoticon.getFilename() : null;
    }

    /**
     * Prefers the peer's own avatar for the given transfer protocol and otherwise uses the API's
     * default avatar for that peer.
     */
    public Icon getAvatar(int fileTransferProtocol, int peerId) {
        ImageIcon avatar = api.getPeerAvatar(fileTransferProtocol, peerId);
        if (null == avatar) {
            avatar = api.getDefaultAvatar(peerId);
        }
        return avatar;
    }

    /**
     * Only LOG_PATH is handled; any other code logs a warning and returns null.
     */
    public String getPath(int iPath) {
        String strResult;
        switch (iPath) {
            case ChatResources.LOG_PATH: {
                // The result is a file-name prefix ending in "_" inside the log folder, built from
                // the account name. When getLogDir gives null, File with a null parent resolves
                // the name against the working directory.
                String strLogFileName = FileUtils.buildFileName(this.getAccountName(), -1, 64, '_') + "_";
                strResult = new File(this.getLogDir(), strLogFileName).getAbsolutePath();
                break;
            }
            default: {
                GtcLog.logWarning(WARN_LEVEL, "Uknown path type: " + iPath, true);
                strResult = null;
                break;
            }
        }
        return strResult;
    }
//============================================================================================================
// Overriden or Implemented Abstract Protected Methods
    /**
     * @return a String, or <code>null</code> if a string for the <code>strKey</code> is not found.
     */
    protected abstract String getRawString(String strKey);

    /**
     * @return a Color, or <code>null</code> if a Color for the <code>strKey</code> is not found.
     */
    protected abstract Color getRawColor(String strKey);

    /**
     * @return an AttributeSet, or <code>null</code> if an AttributeSet for the <code>strKey</code> is not found.
     */
    protected abstract AttributeSet getRawStyle(String strKey);
//============================================================================================================
// Class Helper Methods
    protected final File getLogDir() {
        // Returns null if the app folder is unavailable, or if the logs subfolder still does not
        // exist after mkdirs; only the second case is logged.
        File appFolder = getAppDir();
        if (null != appFolder) {
            File logFolder = new File(appFolder, LOG_FOLDER);
                 logFolder.mkdirs();
                 if (true == logFolder.exists()) {
                    return logFolder;
                 }
                 GtcLog.logWithFlag(WARN_LEVEL, "Cannot create folder: " + logFolder, false);
            }
        return null;
    }

    protected final File getAppDir() {
        // The "gtc" folder sits inside the account directory. A plain file with that name is
        // deleted first so mkdirs can create the directory, and null is returned if it still does
        // not exist.
        File accountDir = getAccountDir();
        File appDir = new File(accountDir, APP_FOLDER);
            if ((appDir.exists()) && (false == appDir.isDirectory())) {
                appDir.delete();
            }
            appDir.mkdirs();
        if (false == appDir.exists()) {
            return null;
        }
        return appDir;
    }

    protected File getAccountDir() {
        return new File(api.getAccountPath());
    }

    /**
     * Web users, whose ids are negative, get the USER_DESCRIPTION_WEB_KEY text formatted with
     * their name and their id as a string; other users get the API's peer tooltip.
     */
    public String getToolTip(ChatUser user) {
        String strTip;
            if (user.isWeb()) {
                strTip = this.getString(USER_DESCRIPTION_WEB_KEY, new Object[]{user.getName(), String.valueOf(user.getId())});
            } else {
                strTip = api.getPeerToolTip(user.getId());
            }
        return strTip;
    }
}
