/*
 * Holds the favorites as a FavoriteEntry array and reads or writes them as "item" elements under
 * an "IRCFavorites" element, passing an optional DesCipher to each entry. The package-visible
 * entries array is replaced wholesale, both here and by FavoritesEditor.
 */
package qnext.external.services.irc.qnext.gui.qnext.favorites;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.support.DesCipher;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class FavoriteList implements XmlBean {

   FavoriteEntry[] entries;

   FavoriteList() {
      this( new FavoriteEntry[0] );
   }

   FavoriteList( FavoriteEntry[] entries ) {
      this.entries = entries;
   }

   public void readXml( Element depot ) {
      readEntries( depot, null );
   }

   public void writeXml( Element depot ) {
      writeEntries( depot, null );
   }

   /**
    * data may be the IRCFavorites element itself, matched case-insensitively, or may hold exactly
    * one such descendant. With none or several, an error is logged and entries is left unchanged.
    */
   public void readEntries( Element data, DesCipher cipher  ) {
      try {
         Element next = data;
         String name = data.getNodeName();

         if ( false == "IRCFavorites".equalsIgnoreCase( name ) ) {

            NodeList nodes = data.getElementsByTagName( "IRCFavorites" );
            if ( nodes.getLength() != 1 || false == ( nodes.item( 0 ) instanceof Element ) ) {
               DebugLog.log( "Invalid favorites tag:" + name, DebugLog.LogLevel.ERROR, false );
               return;
            }

            next = (Element) nodes.item( 0 );
         }

         // Descendants at any depth named exactly "item" are read.
         NodeList kids = next.getElementsByTagName( "item" );

         int count = kids.getLength();
         Vector favorites = new Vector( count );

         for ( int n = 0; n < count; n++ ) {
            if ( kids.item( n ) instanceof Element ) {
               FavoriteEntry entry = new FavoriteEntry();
               entry.readFromElement( (Element) kids.item( n ), cipher );

               favorites.add( entry );
            }
         }

         // entries is swapped only after all items load; an earlier exception is logged and the
         // old array stays.
         entries = new FavoriteEntry[ favorites.size() ];
         favorites.toArray( entries );
      }
      catch ( Exception ex ) {
         DebugLog.log( ex, DebugLog.LogLevel.ERROR );
      }
   }

   public void writeEntries( Element data, DesCipher cipher ) {

      Element next =  XmlUtil.getChildElement( data, "IRCFavorites" );

      for ( int n = 0; n < entries.length; n++ ) {
         Element item = XmlUtil.getChildElement( next, "item" );
         entries[n].writeToElement( item, cipher );
      }
   }
}
