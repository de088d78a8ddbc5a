/*
 * Lazily created singleton that describes the group text chat to the service framework. It gives
 * fixed answers for its id, package name, display and location names, default size and margins,
 * and reports that it runs as a plugin; the web handler uses the same instance to fill the page
 * title.
 */
package qnext.external.services.gtc;

import java.awt.Dimension;
import java.awt.Insets;

import qnext.external.services.ui.ServiceInfo;

public final class GtcModule extends ServiceInfo {
   
   private static final Dimension PREFERRED_SIZE = new Dimension(300, 80);
   /**
    * java.awt.Insets order is top, left, bottom, right, so this is 70 above, none on the left, and
    * 100 below and to the right.
    */
   private static final Insets MARGINS = new Insets(70, 0, 100, 100);
   
   private static GtcModule instance = null;
   
   private GtcModule() {}
   
   
   public static synchronized ServiceInfo getInstance() {
      if (null == instance) {
         instance = new GtcModule();
      }
      return instance;
   }
   
   
   // inherited interface
   
   @Override
   public final String getServiceName() { return "PLCHT"; }
   
   @Override
   public String getId() {
      return "native";
   }
   
   @Override
   public String getPackageName() {
      return "gtc";
   }
   
   @Override
   public String getDisplayName() {
      return "Gtc";
   }
   
   @Override
   public String getLocationBase() {
      return "Group Text Chat";
   }
   
   @Override
   public Insets getInsets() {
      return MARGINS;
   }
   
   @Override
   public Dimension getDefaultSize() {
      return PREFERRED_SIZE;
   }
   
   @Override
   public boolean isPlugin() {
      return true;
   }
   
   @Override
   protected int getFlags() {
      return 2;
   }
}
