package qnext.client.server;

import java.util.ArrayList;
import java.util.Hashtable;

import qnext.client.PropertiesFile;
import qnext.client.internal.QNextServerLayer;

public final class UrlSettings
{
   private final static String DEFAULT_URL_KEY = "default";
   private QNextServer server = null;
   private Hashtable urls = new Hashtable();
   public UrlSettings(QNextServer server)
   {
      this.server = server;
   }
   /**
    * Returns the url associated with the specified value or null if there is no url for the value
    */
   public String getUrl(String urlProperty)
   {
      return (String)urls.get(urlProperty);
   }
   /**
    * Returns the url associated with the specified property or returns the default url if the property does not have a value.  If the default url is unassigned then a fixed fallback address is returned.
    */
   public String getUrlOrDefault(String urlProperty)
   {
      // A missing property falls back to the URLUK entry, then to a fixed address. The URLUK key
      // is used even though the Javadoc calls it the default url.
      String url = (String)urls.get(urlProperty);
      if (url == null)
      {
         url = (String)urls.get("URLUK");
      }
      if (url == null) url = "http://www.messenger.example";
      return url;
   }
   private void loadOverride(String urlProperty)
   {
      // A local property overrides the server value unless it is absent or equals "default" in any
      // case.
      String override = PropertiesFile.getProperty(urlProperty, DEFAULT_URL_KEY);
      if (override.equalsIgnoreCase(DEFAULT_URL_KEY) == false)
      {
         urls.put(urlProperty, override);
      }
   }
   public boolean loadUrls()
   {
      QNextServerLayer.ServerResponse response = server.redirectLayer.urlList();
      if (response.getErrorCode() != 1) return false;
      ArrayList urlType = (ArrayList)response.getServerData();
      if (server.isDebugEnabled("url")) System.out.println("Server URL settings");
      for (int i=0; i < urlType.size(); i++)
      {
         String entry = (String)urlType.get(i);
         int equalsAt = entry.indexOf("=");
         // One entry without "=" aborts loading and returns false. Entries already stored stay,
         // and no overrides are applied.
         if (equalsAt < 0) return false;
         String key = entry.substring(0, equalsAt);
         // Only the value is trimmed; the key keeps any surrounding spaces.
         String value = entry.substring(equalsAt + 1).trim();
         if (server.isDebugEnabled("url")) System.out.println("\t" + key + " = " + value);
         urls.put(key, value);
      }
      if (server.isDebugEnabled("url")) System.out.println("");
      // Check for configuration file overrides
      loadOverride("URLSC");
      loadOverride("URLDC");
      loadOverride("URLSU");
      loadOverride("URLQC");
      loadOverride("URLRM");
      loadOverride("URLQN");
      loadOverride("URLQS");
      loadOverride("URLSA");
      loadOverride("URLUK");
      loadOverride("URLUP");
      loadOverride("URLFW");
      loadOverride("URLWL");
      loadOverride("URLPB");
      loadOverride("URLPW");
      loadOverride("URLPR");
      return true;
   }
}
