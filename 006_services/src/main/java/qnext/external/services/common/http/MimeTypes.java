package qnext.external.services.common.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.util.FileNameUtils;

/**
 * Simple database to look up MIME types, based on file name suffix
 * (extension in other coding cultures).
 */
public class MimeTypes
{
  public static final int NO_TYPE = -1;
  
  private static final Object [][] TABLE =
  {
      {"htm",  "text/html",                 new Integer(ResponseType.TYPE_HTML)},
      {"html", "text/html",                 new Integer(ResponseType.TYPE_HTML)},
      {"txt",  "text/plain",                new Integer(ResponseType.TYPE_TEXT)},
      {"gif",  "image/gif",                 new Integer(ResponseType.TYPE_GIF)},
      {"jpg",  "image/jpeg",                new Integer(ResponseType.TYPE_JPEG)},
      {"jpeg", "image/jpeg",                new Integer(ResponseType.TYPE_JPEG)},
      {"png",  "image/png",                 new Integer(ResponseType.TYPE_PNG)},
      {"css",  "text/css",                  new Integer(ResponseType.TYPE_CSS)},
      {"xml",  "application/xml",           new Integer(ResponseType.TYPE_XML)},
      {"js",   "application/x-javascript",  new Integer(ResponseType.TYPE_JS)},
      {"swf",  "application/x-shockwave-flash", new Integer(ResponseType.TYPE_FLASH)},
  };
  
  /**
   * Sized to the default table, which fills it in full.
   */
  private final Map entries = new HashMap(TABLE.length);






  /**
   * Empty constructor, the most recognisable MIME relations
   * are loaded.
   */
  public MimeTypes()
  {
    this(true);
  }






  private MimeTypes(boolean fillTable)
  {
    if (true == fillTable) registerDefaults();
  }
  
  
  
  
  private int lookupCode(String suffix)
  {
    // Lookup is case-sensitive, so "HTML" is not found.
    MimeEntry entry = (MimeEntry) entries.get(suffix);
    return (null != entry) ? entry.getCode() : ResponseType.TYPE_UNKNOWN;
  }
  
  
  

  
  
  /**
   * Looks up type code for MIME type of the given file name.
   * Returns {@link ResponseType#TYPE_UNKNOWN TYPE_UNKNOWN} on unknown types. 
   */
  public int typeOf(String fileName)
  {
    String suffix = FileNameUtils.getExtension(fileName);
    int code = ResponseType.TYPE_UNKNOWN;

    // A name without an extension gives TYPE_UNKNOWN.
    if (null != suffix)
    {
      code = lookupCode(suffix);
    }
    
    return code;
  }
  
  
  
  
  /**
   * Looks up type code for MIME type of the given file name.
   * Returns {@link ResponseType#TYPE_UNKNOWN TYPE_UNKNOWN} on unknown types. 
   */
  public int typeOfFile(File file)
  {
    return typeOf(file.getName());
  }
  
  
  
  
  
  /**
   * Guarding attempts to register duplicate MIME types. 
   * 
   * @return true if extension is registered.
   */
  public boolean register(String extension, String mimeType, int code)
  {
    // Duplicates are refused and logged, never overwritten.
    if (entries.containsKey(extension))
    {
      DebugLog.log("Relation already exists: " + entries.get(extension), DebugLog.LogLevel.WARNING, false);
      return false;
    }
    
    MimeEntry entry = new MimeEntry(extension, mimeType, code);
    entries.put(extension, entry);
    
    return true;
  }
  
  




  private void registerDefaults()
  {    
    for (int i = 0; i < TABLE.length; i++)
    {
      register((String)TABLE[i][0],
               (String)TABLE[i][1],
               ((Integer)TABLE[i][2]).intValue());
    }
  }
  
  
  
  
  
  
  
  private static final class MimeEntry
  {
    private final String extension;
    private final String mimeType;
    private final Integer code;
    
    
    
    public MimeEntry(String extension, String mimeType, Integer code)
    {
      this.extension = extension;
      this.mimeType = mimeType;
      this.code = code;
    }
    
    
    
    
    public String getExtension()
    {
      return extension;
    }
    
    
    
    
    public String getMimeType()
    {
      return mimeType;
    }
    
    
    
    public int getCode()
    {
      return code.intValue();
    }
  }
}
