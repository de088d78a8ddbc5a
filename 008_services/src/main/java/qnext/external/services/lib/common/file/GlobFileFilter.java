package qnext.external.services.lib.common.file;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.path.SystemFilePath;

/**
 * File filter that translates a common <i>globbing</i> pattern into
 * a regular expression and applies it to a given File object.
 *
 */
public class GlobFileFilter extends FileFilter implements DescribedFileFilter { 

    /** Toggle debugging */
    private static final boolean DEBUG = false;

    /** Generated pattern to match against */
    private final Pattern pattern; 

    /** Original pattern definition */
    private final String glob;

    /** Accept directories when matched */
    private final boolean acceptDirectories;

    /** Match full path, use just file/dir name otherwise */
    private final boolean matchPath;


    /**
     * Construct filter that checks only the file name.
     * 
     * @param glob
     */
    public GlobFileFilter(final String glob) {
        this(glob, true, false);
    }


    /**
     * Construct the file filter with options
     * 
     * @param glob
     * @param acceptDirectories
     * @param matchPath
     */
    public GlobFileFilter(final String glob, final boolean acceptDirectories, final boolean matchPath) {

        this.matchPath = matchPath;
        this.acceptDirectories = acceptDirectories;

        // Convert glob pattern to regular expression:
        // *        -> .*                           (if not in [])
        // ?        -> .                            (if not in [])
        // [!...]   -> [^...]
        // regex syntax characters are escaped
        char[] chars = glob.toCharArray();
        // Each input char produces at most two output chars, so twice the glob length is always
        // enough room.
        char[] builder = new char[chars.length*2];
        boolean inClass = false;
        int j = 0;      // index to builder[]
        final boolean isWin = DesktopUtils.isWindows();

        // On windows only '*' and '?' wildcards are translated
        int len = chars.length;

        if (true == isWin) {
            // Drop the trailing ".*" of a "*.*" pattern
            if (true == glob.endsWith("*.*")) {
                // On Windows "*.*" means any name, so the trailing ".*" is dropped and the rest
                // ends in ".*", matching names without a dot too.
                len -= 2;
            }

            for (int i = 0; i < len; i++) {
                switch (chars[i]) {
                // A backslash becomes an escaped literal backslash, and '?' becomes '.' to match
                // any single character.
                case '?':
                    builder[j++] = '.';
                    break;
                case '\\':
                    builder[j++] = '\\';
                    builder[j++] = '\\';
                    break;
                case '*':
                    builder[j++] = '.';
                    builder[j++] = '*';
                    break;
                default:
                    // Escape java regex syntax
                    if ("+()^$.{}[]".indexOf(chars[i]) >= 0)
                        builder[j++] = '\\';
                    builder[j++] = chars[i];
                    break;
                }
            }
        }

        // Take care about glob variants on other systems
        else {
            for (int i = 0; i < len; i++)  {
                switch (chars[i]) {
                case '*': 
                    // Inside a character class '*' stays a literal star; outside it becomes ".*".
                    if (!inClass) builder[j++] = '.'; 
                    builder[j++] = '*'; 
                    break;
                case '?': 
                    builder[j++] = (inClass) ? '?' : '.'; 
                    break;
                case '[': 
                    // Start of character class, beware of:
                    // - [!...] should be translated to negated charclass
                    // - [] keeps the following ']' as content
                    inClass = true; 
                    builder[j++] = chars[i]; 

                    // After '[', a leading '!' or '^' becomes a negation, and a leading ']' is
                    // taken as class content instead of closing it.
                    if (i < chars.length-1) {
                        switch (chars[i+1]) {
                        case '!':
                        case '^':
                            builder[j++] = '^';
                            i += 1;
                            break;
                        case ']':
                            i += 1;
                            builder[j++] = chars[i];
                            break;
                        }
                    }
                    break;
                case ']':
                    //close, no escaping needed anymore
                    builder[j++] = chars[i]; 
                    inClass = false;
                    break;
                case '\\':
                    // Escape \~ to prevent glob-matching of user-home
                    if ((0 == i) && (1 < chars.length) && (('~' == chars[1]))) {
                        i++;
                        builder[j++] = chars[i];
                    } 
                    // Preserve wildcard-escaping
                    else {
                        builder[j++] = '\\';
                        // A backslash before a wildcard or bracket keeps it literal; any other
                        // backslash is emitted as an escaped literal backslash.
                        if ((i < chars.length-1) && (0 <= "*?[]".indexOf(chars[i+1]))) {
                            i++;
                            builder[j++] = chars[i];
                        } else {
                            builder[j++] = '\\';
                        }
                    }
                    break;
                default:
                    // Escape java regex syntax
                    if ("+()^$.{}<>".indexOf(chars[i]) >= 0)
                        builder[j++] = '\\';
                    builder[j++] = chars[i];
                    break;
                }
            }
        }

        // Matching ignores case on every platform, including non-ASCII letters.
        final int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

        pattern = Pattern.compile(new String( builder, 0, j), flags );

        this.glob = glob;
    }


    /** Compiles the glob expression into a Pattern instance for invoking methods
     * of {@link java.util.regex.Pattern java.util.regex.Pattern}.
     * 
     * @param glob the glob expression
     * @return The compiled Pattern
     */
    public static Pattern compile(String glob) { return  new GlobFileFilter(glob).pattern;}


    /** Checks whether the expression matches the String.
     * @param name the String to match
     * @return true if the expression matches.
     */
    private boolean matchesName(final String name) { return pattern.matcher(name).matches();}


    /**
     * Call-back for Swing file dialogs
     */
    @Override
    public boolean accept(final File f) {
        if (f == null) {
            return false;
        }

        // Accept shares and directories always
        if ((true == acceptDirectories) &&
            (true == SystemFilePath.isNetworkShare(f)))
            return true;

        // Compare names or paths
        if (false == matchPath) {
            return matchesName(f.getName());
        } else {
            return matchesName(f.getPath());
        }
    }


    /**
     * Called by java.io.FilenameFilter methods
     */
    public boolean accept(final File dir, final String file) {
        // When a full File is needed for share checks or path matching, the name is joined with
        // its directory; otherwise only the bare name is matched.
        if ((true == acceptDirectories) || (true == matchPath)) {
            return accept(new File(dir, file));
        } else {
            return matchesName(file);
        }
    }


    /**
     * @return the string representation of the generated pattern
     */
    public String getPattern() { return pattern.pattern(); }


    /**
     * @return the original glob expression 
     */
    @Override
    public String getDescription() { return glob; }
}
