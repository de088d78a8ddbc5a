/*
 * Maps file-name extensions to the integer response type codes that HttpResponse.writeResponse
 * switches on, seeded from a fixed table of common web file types. Lookup takes the extension from
 * FileUtils and matches it exactly against the map, so a missing or unregistered extension yields
 * NOT_FOUND.
 */
package qnext.external.services.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.util.FileUtils;

public class MimeTypes
{
    public static final int NOT_FOUND = -1;

    // extension, MIME type, response type code
    private static final Object[][] MIME_TABLE = {
        { "htm", "text/html", 0 },
        { "html", "text/html", 0 },
        { "txt", "text/plain", 5 },
        { "gif", "image/gif", 8 },
        { "jpg", "image/jpeg", 7 },
        { "jpeg", "image/jpeg", 7 },
        { "png", "image/png", 9 },

        { "css", "text/css", 1 },
        { "xml", "application/xml", 3 },
        { "js", "application/x-javascript", 2 },
        { "swf", "application/x-shockwave-flash", 6 },
    };

    /**
     * Keyed by extension. Each value is a MimeEntry holding the MIME text and the type code,
     * though lookups return only the code.
     */
    private final Map typesByExtension = new HashMap(MIME_TABLE.length);

    public MimeTypes()
    {
        this(true);
    }

    private MimeTypes(boolean registerDefaults)
    {
        if (registerDefaults) {
            registerDefaults();
        }
    }

    private int getTypeId(String extension)
    {
        // HashMap lookup is case-sensitive and the table keys are lower case, so an extension in
        // any other case gives NOT_FOUND unless it is registered separately.
        MimeEntry entry = (MimeEntry) typesByExtension.get(extension);
        return null != entry ? entry.getTypeId() : NOT_FOUND;
    }

    public int getTypeForFileName(String fileName)
    {
        String extension = FileUtils.getExtension(fileName);
        return null != extension ? getTypeId(extension) : NOT_FOUND;
    }

    public int getTypeForFile(File file)
    {
        // file must not be null; only its name is used.
        return getTypeForFileName(file.getName());
    }

    public boolean addMapping(String extension, String mimeType, int typeId)
    {
        // The first mapping for an extension wins: a duplicate is logged and rejected, never
        // overwriting the existing one.
        if (typesByExtension.containsKey(extension)) {
            DebugLog.message("Relation already exists: " + typesByExtension.get(extension), DebugLog.Level.WARNING, false);
            return false;
        }

        typesByExtension.put(extension, new MimeEntry(extension, mimeType, typeId));

        return true;
    }

    private void registerDefaults()
    {
        for (int i = 0; i < MIME_TABLE.length; i++) {
            // Table type codes are autoboxed Integers and are unboxed here.
            addMapping((String) MIME_TABLE[i][0],
                       (String) MIME_TABLE[i][1],
                       ((Integer) MIME_TABLE[i][2]).intValue());
        }
    }

    private static final class MimeEntry
    {
        private final String extension;
        private final String mimeType;
        private final Integer typeId;

        public MimeEntry(String extension, String mimeType, Integer typeId)
        {
            this.extension = extension;
            this.mimeType = mimeType;
            this.typeId = typeId;
        }

        public String getExtension()
        {
            return extension;
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public int getTypeId()
        {
            return typeId;
        }
    }
}
