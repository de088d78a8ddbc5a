/*
 * Keeps key=value settings read from a UTF-8 text file in one table shared by the whole process,
 * and answers lookups with a caller's default. Until loadProperties has run, every lookup returns
 * its default.
 */
package qnext.client;

import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.QnextPermission;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class PropertiesFile {
    private static Hashtable properties = new Hashtable();
    
    protected final static void loadProperties() {
        try {
            byte [] buffer = FileTools.readFile("qnext.properties");
            if (buffer != null) {
                StringTokenizer st = new StringTokenizer(new String(buffer, "utf-8"),
                                                         "\r\n");
                while (st.hasMoreTokens()) {
                    String nextToken = st.nextToken();
                    int offset = nextToken.indexOf("=");
                    // Lines split on CR and LF, so blank lines disappear. '=' must come after the
                    // first character and before the last: ' port = 80 ' gives port and 80, while
                    // '=x' and 'x=' are dropped. Keys starting with ';' are also dropped. A
                    // repeated key replaces the earlier value, and an error keeps whatever was
                    // already stored.
                    if (offset > 0 && (offset < (nextToken.length() - 1))) {
                        String key = nextToken.substring(0, offset).trim();
                        String value = nextToken.substring(offset+1).trim();
                        if (!key.startsWith(";"))
                            properties.put(key, value);
                    }
                }
            }
        } catch (Throwable ignore) {}
    }
    
    public final static String getProperty(String key, String defValue) {
        if (System.getSecurityManager() != null)
        {
            QnextPermission rightsAccept = new QnextPermission ("qnext.properties");
            System.getSecurityManager().checkPermission(rightsAccept);
        }
            
        String result = (String)properties.get(key);
        if (result == null)
            result = defValue;
        return result;
    }
}
