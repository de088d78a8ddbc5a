/*
 * Holds one favorite IRC channel and copies it to and from an "item" XML element, with one child
 * text element per field plus an autoconnect attribute. readFromElement and writeToElement take an
 * optional DesCipher that, when given, enciphers the locale text on write and deciphers it on
 * read; readXml and writeXml pass none. Equality, hashing and the string form all rest on the
 * channel field alone.
 */
package qnext.external.services.irc.qnext.gui.qnext.favorites;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.support.DesCipher;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class FavoriteEntry implements XmlBean {

   /** the channel name, starting with '#' */
   private String channel = "";
   /** the channel description */
   private String description = "";
   /** the locale value, ciphered in XML when a cipher is given */
   private String locale = "";
   /** the auto-connect flag */
   private boolean autoConnect = true;
   /** the network designator */
   private String network = "All";
   /** the server name */
   private String server = "";

   public String getChannel() {
      return channel;
   }

   public String getDescription() {
      return description;
   }

   public String getLocale() {
      return locale;
   }

   public boolean isAutoConnect() {
      return autoConnect;
   }

   public String getNetwork() {
      return network;
   }

   public String getServer() {
      return server;
   }

   void setChannel( String channel ) {
      this.channel = channel;
   }

   void setDescription( String description ) {
      this.description = description;
   }

   void setLocale( String locale ) {
      this.locale = locale;
   }

   void setAutoConnect( boolean autoConnect ) {
      this.autoConnect = autoConnect;
   }

   void setNetwork( String network ) {
      this.network = network;
   }

   void setServer( String server ) {
      this.server = server;
   }

   public void readXml( Element depot ) {
      readFromElement( depot, null );
   }

   public void writeXml( Element depot ) {
      writeToElement( depot, null );
   }

   /**
    * Tags are matched case-insensitively and unknown child tags are ignored. A field whose tag is
    * absent keeps its current value, and a root tag other than "item" returns with nothing
    * changed.
    */
   public void readFromElement( Element depot, DesCipher cipher ) {
      String value;
      String key;
      String trace;

      if ( false == depot.getTagName().equalsIgnoreCase( "item" ) ) {
         return;
      }

      autoConnect = XmlUtil.getBooleanAttribute( depot.getAttributes(), "autoconnect", autoConnect );
      // key carries the raw locale text across iterations, starting from the current field, which
      // is empty for a new entry.
      key = locale;

      NodeList nodes = depot.getChildNodes();
      for( int n = 0; n < nodes.getLength(); n++ ) {
         try {
            Node item = nodes.item( n );
            // Non-element children skip the rest of the body, including the locale step.
            if ( item.getNodeType() != Node.ELEMENT_NODE ) {
               continue;
            }

            if ( item.getNodeName().equalsIgnoreCase( "channel" ) ) {
               value = XmlUtil.getNodeText( item, channel );
               // A non-empty name gains a leading '#': "java" becomes "#java", "#java" stays as it
               // is, and "" stays empty.
               trace = value.length() > 0 && value.charAt( 0 ) != '#' ? '#' + value : value;

               setChannel( trace );
            }
            else if ( item.getNodeName().equalsIgnoreCase( "description" ) ) {
               trace = XmlUtil.getNodeText( item, description );
               setDescription( trace );
            }
            else if ( item.getNodeName().equalsIgnoreCase( "locale" ) ) {
               value = XmlUtil.getNodeText( item, key );
               key = value;
            }
            else if ( item.getNodeName().equalsIgnoreCase( "network" ) ) {
               trace = XmlUtil.getNodeText( item, network );
               setNetwork( trace );
            }
            else if ( item.getNodeName().equalsIgnoreCase( "server" ) ) {
               value = XmlUtil.getNodeText( item, server );
               setServer( value );
            }

            // the raw locale stays in key; the field gets its deciphered form
            setLocale( key );

            // This runs after every element child, not once at the end. When decryptString throws,
            // the error is logged and the locale keeps the raw key set just above.
            try {
               if ( cipher != null && key.length() > 0 ) {
                  setLocale( cipher.decryptString( key ) );
               }
            }
            catch ( Exception ex ) {
               DebugLog.log( ex, DebugLog.LogLevel.ERROR );
            }
         }
         catch ( Throwable t ) {
            // A failure on one child is logged and the loop moves on, so the other fields still
            // load.
            DebugLog.log( t, DebugLog.LogLevel.ERROR );
         }
      }
   }

   public void writeToElement( Element anchor, DesCipher cipher ) {
      // value starts as the plain locale, so a null cipher, an empty locale or a failed
      // encryptString all write the plain text.
      String value = locale;

      anchor.setAttribute( "autoconnect", Boolean.toString( autoConnect ) );

      try {
         if ( cipher != null && locale.length() > 0 ) {
            value = cipher.encryptString( locale );
         }
      }
      catch ( Exception ex ) {
         DebugLog.log( ex, DebugLog.LogLevel.ERROR );
      }

      XmlUtil.setTextElement( anchor, "channel", channel );
      XmlUtil.setTextElement( anchor, "description", description );
      XmlUtil.setTextElement( anchor, "locale", value );
      XmlUtil.setTextElement( anchor, "network", network );
      XmlUtil.setTextElement( anchor, "server", server );
   }

   /**
    * The entry's string form is just its channel name.
    */
   @Override
   public String toString() {
      return channel;
   }

   /**
    * Entries match when their channel strings are equal, case included: "#java" and "#Java" are
    * different favorites.
    */
   @Override
   public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( !( o instanceof FavoriteEntry ) ) return false;

      final FavoriteEntry favouritesEntry = (FavoriteEntry) o;

      if ( channel != null ? !channel.equals( favouritesEntry.channel ) : favouritesEntry.channel != null ) return false;

      return true;
   }

   @Override
   public int hashCode() {
      return ( channel != null ? channel.hashCode() : 0 );
   }
}
