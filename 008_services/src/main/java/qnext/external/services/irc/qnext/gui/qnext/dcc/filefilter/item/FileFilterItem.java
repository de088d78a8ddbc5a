/*
 * Describes one DCC receive rule: a comma-separated list of glob patterns for file names, a
 * destination path template with macros, a behavior index and a priority. The glob list is
 * compiled into regex patterns whenever the constructor or readXml sets it, and matchesType tests
 * a file name against them. Items serialize to and from an item XML element, serve as three-column
 * table rows, and sort by priority, which FileFilterSet uses to restore list order.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.Row;
import qnext.external.services.irc.qnext.j.DccTransferHandler;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.lib.common.file.GlobFileFilter;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class FileFilterItem implements Row, XmlBean, Comparable {

    /**
     * Supplies the text that replaces one macro, given the sender and receiver of the transfer;
     * resolveMacros calls it once for each of the five macros.
     */
    public static interface MacroResolver {
        /**
         * Resolves the supplied macro.
         */
        String resolve(String macro, String sender, String receiver);
    }

    public static final String QNEXT_MACRO = "%Qnext%";
    public static final String QNEXT_UID_MACRO = "%QnextUID%";
    public static final String QNEXT_NICK_MACRO = "%QnextNick%";
    public static final String RECEIVER_NICK_MACRO = "%ReceiverNick%";
    public static final String SENDER_NICK_MACRO = "%SenderNick%";

    /**
     * Display names indexed by the BEHAVIOR_* constants, so a usable behavior is 0, 1 or 2;
     * getBehaviorName throws ArrayIndexOutOfBoundsException for any other value.
     */
    private final static String[] BEHAVIOR_NAMES = new String[3];

    static {
        final IrcMessages messages = IrcMessages.getInstance();
        BEHAVIOR_NAMES[0] = messages.getMessageById(ModeFlags.dccBehaviorFirst);
        BEHAVIOR_NAMES[1] = messages.getMessageById(ModeFlags.dccBehaviorSecond);
        BEHAVIOR_NAMES[2] = messages.getMessageById(ModeFlags.dccBehaviorThird);
    }

    // Actions available when receiving a dcc-file.
    public static final int BEHAVIOR_FIRST = 0;
    public static final int BEHAVIOR_SECOND = 1;
    public static final int BEHAVIOR_THIRD = 2;

    public static final String ALL_TYPES_PATTERN = "*.*";

    /**
     * Default destination: the %Qnext% and %QnextUID% macros, the received-files directory name
     * and the %SenderNick% macro, joined with DesktopUtils.unixSeparator, so once resolved the
     * path ends in a folder named after the sender.
     */
    public static final String DEFAULT_PATH =
            QNEXT_MACRO + DesktopUtils.unixSeparator + QNEXT_UID_MACRO
            + DesktopUtils.unixSeparator + DccTransferHandler.receivedDirectory +
            DesktopUtils.unixSeparator + SENDER_NICK_MACRO;
    public static final int NO_PRIORITY = -1;
    public static final int DEFAULT_BEHAVIOR = BEHAVIOR_FIRST;

    // The basic information

    /**
     * Position in the list; set from the item's index when saving.
     */
    int priority = NO_PRIORITY;

    /**
     * File types. Filetypes separated by ",".
     * Each filetype is a glob pattern that should match a file name.
     */
    String fileTypes;

    /**
     * The replacement string for the path.
     */
    String path;

    /**
     * Behaviour to use when a DCC filetransfer is received.
     */
    int behavior;
    /**
     * One slot per comma-separated entry; an entry that is blank after trimming leaves its slot
     * null, and matchesType skips null slots.
     */
    private Pattern[] typePatterns;
    private static final Pattern MATCH_ALL_PATTERN = Pattern.compile(".*");

    public FileFilterItem() {
        this(ALL_TYPES_PATTERN, DEFAULT_PATH, DEFAULT_BEHAVIOR);
    }

    /**
     * Unlike readXml, this constructor applies no range check to behavior. Priority stays
     * NO_PRIORITY until readXml or setIndex sets it.
     */
    public FileFilterItem(String fileTypes, String path, int behavior) {
        this.fileTypes = fileTypes;
        this.path = path;
        this.behavior = behavior;

        compilePatterns();
    }

    void setIndex(int index) {
        this.priority = index;
    }

    public int getBehavior() {
        return behavior;
    }

    /**
     * Gets the symbolic name for this behavior-setting.
     */
    public Object getBehaviorName() {
        return BEHAVIOR_NAMES[behavior];
    }

    /**
     * The replacement pattern for the path.
     */
    public String getPath() {
        return path;
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Removes all macros from the supplied <code>path</code> by replacing them.
     */
    public static String resolveMacros(MacroResolver resolver, String path, String sender, String receiver) {
        // A null or empty path yields an empty string without consulting the resolver. Otherwise
        // all five macros are resolved up front, even those that do not occur in the path.
        if (path == null || path.length() == 0) {
            return "";
        }

        return TextUtil.replaceAllPatterns(path,
                new String[]{QNEXT_MACRO, QNEXT_UID_MACRO, QNEXT_NICK_MACRO, RECEIVER_NICK_MACRO, SENDER_NICK_MACRO},
                new String[]{
                    resolver.resolve(QNEXT_MACRO, sender, receiver),
                    resolver.resolve(QNEXT_UID_MACRO, sender, receiver),
                    resolver.resolve(QNEXT_NICK_MACRO, sender, receiver),
                    resolver.resolve(RECEIVER_NICK_MACRO, sender, receiver),
                    resolver.resolve(SENDER_NICK_MACRO, sender, receiver)
                },
                true);
    }

    /**
     * Resolves the replacement-pattern contained in this item's path.
     */
    public String resolvePath(MacroResolver resolver, String sender, String receiver) {
        return resolveMacros(resolver, path, sender, receiver);
    }

    /**
     * Returns the value of the requested column for this item.
     * <br><code>column==0</code> then the file-types are returned
     * <br><code>column==1</code> then the save-path is returned
     * <br><code>column==2</code> then the behaviour is returned (the symbolic behaviour-names)
     */
    public Object getValue(int column) {
        switch (column) {
            case 0:
                return getFileTypes();
            case 1:
                return getPath();
            case 2:
                return getBehaviorName();
        }
        // Any column outside 0 to 2 reaches this throw.
        throw new IllegalArgumentException("Illegal column for this item");
    }

    /**
     * Initialize where to save DCC-files depending on filetypes.
     * @param element the <code>item</code> element
     */
    public void readXml(Element element) {
        // Elements with any other tag name are ignored entirely. Each child is read in its own try
        // block, so one bad value is logged and the remaining children are still read; fields
        // without a matching child keep their current values.
        if (element.getTagName().equalsIgnoreCase("item")) {

            NodeList elementItems = element.getChildNodes();

            for (int i = 0; i < elementItems.getLength(); i++) {
                try {
                    Node node = elementItems.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        if (node.getNodeName().equalsIgnoreCase("types")) {
                            // The patterns are recompiled right after the text changes, so
                            // matchesType stays consistent with fileTypes.
                            fileTypes = XmlUtil.getText(node, ALL_TYPES_PATTERN);
                            compilePatterns();

                        }
                        else if (node.getNodeName().equalsIgnoreCase("path")) {
                            path = XmlUtil.getText(node, DEFAULT_PATH);

                        }
                        else if (node.getNodeName().equalsIgnoreCase("behavior")) {
                            behavior = XmlUtil.getInt(node, DEFAULT_BEHAVIOR);
                            // Out-of-range values fall back to the default: a stored behavior of 3
                            // or -1 becomes BEHAVIOR_FIRST, which keeps getBehaviorName within the
                            // three names.
                            if (BEHAVIOR_FIRST > behavior || behavior >= BEHAVIOR_NAMES.length) {
                                behavior = DEFAULT_BEHAVIOR;

                            }
                        }
                        else if (node.getNodeName().equalsIgnoreCase("priority")) {
                            priority = XmlUtil.getInt(node, -1);

                        }
                    }
                }
                catch (Exception e) {
                    DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                }
            }
        }
    }

    /**
     * Writes each field as a child text element with the tag readXml looks for. Priority is
     * written as currently set; FileFilterSet sets it to the list index just before calling this.
     */
    public void writeXml(Element element) {
        XmlUtil.addTextChild(element, "types", fileTypes);
        XmlUtil.addTextChild(element, "path", path);
        XmlUtil.addTextChild(element, "behavior", Integer.toString(behavior));
        XmlUtil.addTextChild(element, "priority", Integer.toString(priority));
    }

    /**
     * Compiles the glob-patterns to regexp Patterns
     */
    private void compilePatterns() {
        // Null or empty file types compile to a single match-everything pattern, so such an item
        // accepts every file name.
        if (null == fileTypes || fileTypes.length() <= 0) {
            // No file types: match every file name
            typePatterns = new Pattern[1];
            typePatterns[0] = MATCH_ALL_PATTERN;
            return;
        }

        // Example: "*.txt, ,*.jpg" splits into three entries, and the middle one is blank after
        // trimming, so the array holds a pattern, null, a pattern. A value made only of spaces
        // passes the check above but yields one blank entry, and therefore matches nothing.
        final String[] types = fileTypes.trim().split(",");
        typePatterns = new Pattern[types.length];
        for (int i = 0; i < types.length; i++) {
            String type = types[i].trim();
            if (type.length() > 0) {
                typePatterns[i] = GlobFileFilter.compile(type);
            }
        }
    }

    /**
     * Returns true if any of our globs matches the <code>filename</code>
     * parameter passed, otherwise false
     */
    public boolean matchesType(String filename) {
        // Returns on the first matching pattern; the whole file name must match, not just part of
        // it.
        for (int i = 0; i < typePatterns.length; i++) {
            if (typePatterns[i] != null && typePatterns[i].matcher(filename).matches()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final FileFilterItem that = (FileFilterItem) o;

        // Identity is the file-type list alone, compared ignoring case; path, behavior and
        // priority are not considered, so a "*.TXT" item equals a "*.txt" item. The table model
        // relies on this to find and replace items.
        if (fileTypes != null ? !fileTypes.equalsIgnoreCase(that.fileTypes) : that.fileTypes != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        if (fileTypes != null) {
            return fileTypes.hashCode();
        }
        return 0;
    }

    public int compareTo(Object o) {
        if (false == o instanceof FileFilterItem) {
            throw new IllegalArgumentException("Trying to compare KIRCDCCFileFiltersItem to a different type.");
        }

        FileFilterItem other = (FileFilterItem) o;

        // Ordering uses priority alone, so two items with the same priority compare as 0 and a
        // TreeSet keeps only one of them.
        if (this.priority == other.priority) {
            return 0;
        }
        else
            if (this.priority < other.priority) {
                return -1;
            }
            else {
                return 1;
            }
    }
}
