package qnext.services.api;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;

import qnext.client.ExternalClassLoader;
import qnext.client.zone.ZoneLoader;

// the qnext service manager's resource layer
public final class ResourceAPI {
  
  /**
   * Determines if a given service object class originates from an external (sandbox)
   * service loader
   * @param someClass some service class to effect some verification process
   * @return true if it is from an external class loader, false if not
   */
  public static boolean isExternalLoader(Class someClass) {
    // test to make sure the proper class loader is the origin of this class
    return (someClass.getClassLoader() instanceof ZoneLoader.SandboxClassLoader);
  }
  
  /**
   * Determines if a given service object class originates from a qnext service
   * jar file
   * @param someClass some service class to effect some verification process
   * @return true if it is from a service class loader, false if not
   */
  public static boolean isServiceLoader(Class someClass) {
    // test to make sure the proper class loader is the origin of this class
    return (someClass.getClassLoader() instanceof ExternalClassLoader);
  }
  
  /**
   * Constructs an image from a byte array.  The image creation is wrapped
   * in an AccessController.doPrivileged.  Called from within getImageIcon().
   * @param zoneImage the bytes making up the image
   * @return the icon object instance
   */
  private static final ImageIcon imageFromBytes(final byte [] zoneImage) {
    // The icon is built inside a privileged block, so the permission check rests on this class and
    // not on the sandboxed caller.
    return (ImageIcon)AccessController.doPrivileged(
      new PrivilegedAction() { public Object run() { return new ImageIcon(zoneImage); } }
    );
  }
  
  /**
   * Constructs an image icon from a URL.  The image creation is wrapped
   * in an AccessController.doPrivileged.  Called from within getImageIcon().
   * @param zoneUrl the url resource pointing to the supported image
   * @return the icon object instance
   */
  private static final ImageIcon imageFromUrl(final URL zoneUrl) {
    return (ImageIcon)AccessController.doPrivileged(
      new PrivilegedAction() { public Object run() { return new ImageIcon(zoneUrl); } }
    );
  }
  
  /**
   * Creates an icon image from an external service path and related resource name
   * @param loaderClass the loader object to use to find the resource
   * @param resourceName the name of the resource in jar archive
   */
  public static ImageIcon getImageIcon(Class loaderClass, String resourceName) {
    // test if sandbox mode
    if (isExternalLoader(loaderClass)) {
      // try to get from zone link
      byte [] resource=getExternalResource(loaderClass,resourceName);
      if (resource!=null) return imageFromBytes(resource);
    }
    // test if the resource is a service resource
    if (isServiceLoader(loaderClass)) {
      // check resource
      byte [] resource=getServiceResource(loaderClass,resourceName);
      if (resource!=null) return imageFromBytes(resource);
    }
    // lastly, just try to load the resource locally
    java.net.URL url=loaderClass.getResource(resourceName);
    if (url!=null) return imageFromUrl(url); else return null;
   
  }
  
  public static byte [] getServiceResource(Class loader, String name, String relativeDirectory) {
    // make sure we have an external service loader
    if (!isServiceLoader(loader)) return null;
    // buffer the resource name
    StringBuffer buffer=new StringBuffer();
    // get the local class name
    String className=loader.getName().replace('.','/');
    // append resource name to base name of class
    buffer.append(className.substring(0,className.lastIndexOf('/'))).append(relativeDirectory).append('/').append(name);
    // convert to string and retrieve the resource
    ExternalClassLoader classLoader=(ExternalClassLoader)loader.getClassLoader();
    try {
      // Any read failure is reported as null, the same result as a missing resource.
      return classLoader.readClassBytes(buffer.toString(),false);
    } catch (Exception exp) {
      return null;
    }
  }
  
  public static byte [] getServiceResource(Class loader, String name) {
    // get the parameterized service resource with blank directory
    return getServiceResource(loader,name,"");
  }
  
  public static long getServiceResourceTime(Class loader, String name, String relativeDirectory) {
    // make sure we have an external service loader
    if (!isServiceLoader(loader)) return -1;
    // buffer the resource name
    StringBuffer buffer=new StringBuffer();
    // get the local class name
    String className=loader.getName().replace('.','/');
    // append resource name to base name of class
    buffer.append(className.substring(0,className.lastIndexOf('/'))).append(relativeDirectory).append('/').append(name);
    // convert to string and retrieve the resource
    ExternalClassLoader classLoader=(ExternalClassLoader)loader.getClassLoader();
    try {
      return classLoader.getEntryTime(buffer.toString(),false);
    } catch (Exception exp) {
      return -1;
    }
  }
  
  public static long getServiceResourceTime(Class loader, String name) {
    // get the parameterized service resource with blank directory
    return getServiceResourceTime(loader,name,"");
  }
  
  public static byte [] getExternalResource(Class clientClass, String qualifiedName) {
    // make sure we have an external service loader
    if (!isExternalLoader(clientClass)) return null;
    // convert to string and retrieve the resource
    ZoneLoader.SandboxClassLoader classLoader=(ZoneLoader.SandboxClassLoader)clientClass.getClassLoader();
    try {
      return classLoader.loadResource(qualifiedName);
    } catch (Exception exp) {
      return null;
    }
  }
  
  public static byte [] findServiceResource(Class loader, String name) {
    if (isExternalLoader(loader)) {
      // try to get from zone link
      return getExternalResource(loader,name);
    }
    // see if the resource is a service resource
    if (isServiceLoader(loader)) {
      return getServiceResource(loader,name);
    } else {
      return null;
    }
  }
  
  public static String readHTML(Class loader, String resourceName) {
    byte [] buffResults=getServiceResource(loader,resourceName,"/wwwroot");
    if (buffResults==null) return null;
    try {
      // The bytes are decoded with the platform default charset, so non-ASCII HTML depends on the
      // host's settings.
      InputStreamReader reader= new InputStreamReader((new ByteArrayInputStream(buffResults)));
      // creates the intermediate string buffer
      StringBuffer buffer=new StringBuffer(2048);
      // create the temp read buffer
      char charBuff[]=new char[2048];
      int charsRead=0;
      // keep reading until at the end of the stream
      while ((charsRead=reader.read(charBuff))>=0)
        buffer.append(charBuff,0,charsRead);
      // close the reader
      reader.close();
      // return the string result
      return buffer.toString();
    } catch (Exception exp) {
      exp.printStackTrace();
      return null;
    }
  }
}
