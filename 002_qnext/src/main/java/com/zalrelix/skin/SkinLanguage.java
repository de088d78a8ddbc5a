/*
 * Reads key=value string tables from XML language files into one Hashtable. loadLanguage tries the
 * default, partial and full language files in that order. The SAX parser feeds entry text to
 * characters and addEntry stores it, so keys from later, more specific files replace earlier ones.
 */
package com.zalrelix.skin;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.xml.sax.SAXException;

public class SkinLanguage extends SAXHandler
{
  private final static int PATH_SKIN               = 0;
  private final static int PATH_STRINGTABLE        = 1;
  private final static int PATH_ENTRY              = 2;

  /**
   * Kept across calls, so repeated loadLanguage calls add to and return the same table.
   */
  private Hashtable       strings                  = new Hashtable();
  private String[]        tagPath                  =
                          { "skin",
                            "stringtable",
                            "entry" };

  public SkinLanguage()
  {
  }

  public Hashtable loadLanguage(String path)
  { String[] languages = { "default",
                           Skin.getPartialLanguageToken(),
                           Skin.getFullLanguageToken() };

    // --- load language for default, base language and full language ---
    for(int i = 0; i < languages.length; i++)
    { try {
        // Any failure, such as a missing file, is swallowed and the next file is tried. For
        // example, path "main" tries language/main.default.xml first.
        loadFile(strings, path + "." + languages[i] + ".xml");
        } catch(java.lang.Throwable t) {
      }
    }

    return strings;
  }

  private void loadFile(Hashtable  container,
                        String     file)
                        throws     SAXException
  { File currentFile = new File("language/" + file);

    // --- parse the xml input file ---
    try {
    Parser parser = new Parser(this, tagPath);
           parser.parse(currentFile);
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }

  /**
   * Splits at the first '=', so "ok=Yes=No" stores key "ok" with value "Yes=No". Text with no '='
   * or with a leading '=' is dropped.
   */
  private void addEntry(String entry)
  { int equals = entry.indexOf("=");
    if(equals > 0)
      strings.put(entry.substring(0, equals), entry.substring(equals + 1));
  }

  public void characters(String str) throws SAXException
  { if(tokenPath(new int[]{PATH_SKIN,
                           PATH_STRINGTABLE,
                           PATH_ENTRY}) == true)
       addEntry(str);
  }
}
