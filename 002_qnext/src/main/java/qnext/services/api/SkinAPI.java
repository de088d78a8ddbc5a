package qnext.services.api;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinRegisteredFrame;
import com.zalrelix.skin.SkinUtility;

import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedAction;

import qnext.client.ExternalClassLoader;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneLoader;

public final class SkinAPI {
  
  private QNextServer server;
  
  /**
   * Finds the class that called into this API, to match it against the object it passes as owner.
   */
  private final static StackWalker callers = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
  
  /**
   * Frame selectors for getFrame; any other value falls back to the main frame.
   */
  public final static int FRAME_MAIN = 0;
  public final static int FRAME_LIVE = 1;
  public final static int FRAME_ZONE = 2;
  
  public SkinAPI(QNextServer attachedServer) {
    server=attachedServer;
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            Dimension minimumSize,
                                            javax.swing.JFrame frame) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,minimumSize,frame);
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            Dimension minimumSize) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,minimumSize,server.getMainFrame());
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            Dimension minimumSize,
                                            int frame) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,minimumSize,getFrame(frame));
  }
  
  public SkinDialog createTemplateSkinFrame(String titleResource,
                                            String defaultTitle,
                                            boolean resize,
                                            javax.swing.JComponent content) {
    return getUtility().createTemplateSkinFrame(titleResource,defaultTitle,resize,
                                                content,server.getMainFrame());
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            javax.swing.JComponent content,
                                            javax.swing.JFrame parent) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,content,parent);
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            javax.swing.JComponent content) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,content,server.getMainFrame());
  }
  
  public SkinDialog createTemplateSkinFrame(String title,
                                            boolean resize,
                                            javax.swing.JComponent content,
                                            int frame) {
    // create a new skin dialog of file template type
    return getUtility().createTemplateSkinFrame("Default.Title",title,resize,content,getFrame(frame));
  }
  
  /**
   * Creates a skin registered frame from the jar of the owner's service class loader
   * @param owner the instance whose class loader supplies the jar
   * @param templateName the name of the frame template
   * @param controlPane true to create a control pane
   * @param controlPath the path to the resource to use for the control pane
   * @param fileName the file name for the frame
   * @param resourcePath the resource path for the frame
   * @param preload true to preload the frame
   */
  public SkinRegisteredFrame createSkinRegisteredFrame(final Object owner, 
                                                       final String templateName,
                                                       final boolean controlPane,
                                                       final String controlPath,
                                                       final String fileName,
                                                       final String resourcePath,
                                                       final boolean preload) {
   // The owner must come from the caller's own class loader, so a caller reaches only its own jar.
   if (owner.getClass().getClassLoader() != callers.getCallerClass().getClassLoader()) return null;
   // The frame is built in a privileged block so that reading the service jar is checked against
   // this class, not the calling service.
   return (SkinRegisteredFrame)AccessController.doPrivileged(
     new PrivilegedAction() { public Object run() { return 
       createRegisteredFrame(owner,templateName,controlPane,controlPath,fileName,resourcePath,preload); } }
   );
  }
    
  /**
   * Loads an extension parser from within a service jar that has a defined section
   * of the standard skin library
   * @param name the name of the kit file in the common dialogs jar
   * @return a skin object representing all of the skin values from the file
   */
  public SkinParser loadCommonDialogExtension(final String name) {
   // execute privileged parser load from within a privileged block
   return (SkinParser)AccessController.doPrivileged(
     new PrivilegedAction() {
       public Object run() {
         return loadCommonDialogParser(name);
       }
     }
   );
  }
  
  private SkinParser loadCommonDialogParser(String kitFileName) {
    try {
      // The common dialogs jar is always read from services/commondialogs.jar under the server's
      // base directory.
      String commonFile=server.getBaseDir() + "services/commondialogs.jar";
      // create the file list parser
      return new SkinParser(server.skin,commonFile,kitFileName,"com/zalrelix/common/dialog", false, true, false);
    } catch (Exception exp) {
      exp.printStackTrace();
      return null;
    }
  }
  
  private SkinRegisteredFrame createRegisteredFrame(Object owner, 
                                                    String templateName,
                                                    boolean controlPane,
                                                    String controlPath,
                                                    String fileName,
                                                    String resourcePath,
                                                    boolean preload) {
    // test to make sure the proper class loader is the origin of this class
    if (owner.getClass().getClassLoader() instanceof ExternalClassLoader) {
      try {
        ExternalClassLoader classLoader=(ExternalClassLoader)owner.getClass().getClassLoader();
        // create the file list parser
        return new SkinRegisteredFrame(templateName,controlPane,controlPath,
                                       classLoader.getJarPath(),fileName,resourcePath,preload);
      } catch (Exception exp) {
        exp.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }
  
  /**
   * Loads an extension parser from within a service jar that has a defined section
   * of the standard skin library
   * @param owner the calling object whose class loader is to be used
   * @param name the name of the kit file
   * @param resourcePath the resource path of the kit
   * @return a skin object representing all of the skin values from the file
   */
  public SkinParser loadSkinExtension(final Object owner, final String name, final String resourcePath) {
    // The owner must come from the caller's own class loader, so a caller reaches only its own
    // jar or zone.
    if (owner.getClass().getClassLoader() != callers.getCallerClass().getClassLoader()) return null;
    // execute privileged parser load from within a privileged block
    return (SkinParser)AccessController.doPrivileged(
      new PrivilegedAction() {
        public Object run() {
          return loadSkinParser(owner,name,resourcePath);
        }
      }
    );
  }
  
  /**
   * Loads a skin parser through the class loader of the given service object.
   * Returns null if that class loader is neither a sandbox nor a service loader
   * @param caller the service object whose loader will be used
   * @param serviceEntryResource the name of the kit file
   * @param jarFileName the resource path of the kit
   */
  private SkinParser loadSkinParser(Object caller, String serviceEntryResource, String jarFileName) {
    // test to make sure the proper class loader is the origin of this class
    if (caller.getClass().getClassLoader() instanceof ZoneLoader.SandboxClassLoader) {
      try {
        ZoneLoader.SandboxClassLoader classLoader=(ZoneLoader.SandboxClassLoader)caller.getClass().getClassLoader();
        // check for compound string
        if (serviceEntryResource.startsWith(jarFileName)) {
          // skip the jar name and remain relative
          serviceEntryResource=serviceEntryResource.substring(jarFileName.length());
          // while there is still a slash in the name, skip along
          while (serviceEntryResource.startsWith("/") ||
                 serviceEntryResource.startsWith("\\")) {
            serviceEntryResource=serviceEntryResource.substring(1);
          }
        }
        // create the file list parser
        return new SkinParser(server.skin,classLoader,serviceEntryResource,jarFileName, false, true, false);
      } catch (Exception exp) {
        exp.printStackTrace();
        return null;
      }
    }
    // test to make sure the proper class loader is the origin of this class
    if (caller.getClass().getClassLoader() instanceof ExternalClassLoader) {
      try {
        ExternalClassLoader classLoader=(ExternalClassLoader)caller.getClass().getClassLoader();
        // create the file list parser
        return new SkinParser(server.skin,classLoader.getJarPath(),serviceEntryResource,jarFileName, false, true, false);
      } catch (Exception exp) {
        exp.printStackTrace();
        return null;
      }
    }
    // A caller loaded by neither a sandbox nor a service loader gets null.
    return null;
  }
  
  public javax.swing.JFrame getFrame(int frame) {
    // test the parameterized value
    switch (frame) {
      case FRAME_MAIN: return server.getMainFrame();
      case FRAME_LIVE: return server.getFrame();
      case FRAME_ZONE: return server.getParentFrame();
      default: return server.getMainFrame();
    }
  }
  
  public int getWindowReference(int frame) {
    SkinFrame frm=getSkinFrame(frame);
    // Zero is returned when the frame has no Integer user reference.
    if ((frm!=null) && (frm.getSkinContentPane().userReference instanceof Integer)) {
      return ((Integer)frm.getSkinContentPane().userReference).intValue();
    } else {
      return 0;
    }
  }
  
  public SkinFrame getSkinFrame(int frame) {
    switch (frame) {
      // The selector is ignored; every value returns the main application frame.
      default: return server.qnextApp;
    }
  }
  
  public Skin getSkin() {
    return server.skin;
  }
  
  public SkinUtility getUtility() {
    return server.skin.utility;
  }
}
