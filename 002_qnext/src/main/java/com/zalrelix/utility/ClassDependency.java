/*
 * Collects the bytecode of a class and of everything it references from a jar. trace lists the
 * jar's class names and loads the main class through a private loader, which reads entries from
 * the open jar and records each class's bytes in resultData as it defines them. trace then walks
 * the reflection graph of fields, interfaces, method and constructor signatures, and nested,
 * enclosing and super classes. loadedClasses marks the classes already visited, and
 * resolveMissingClasses visits classes that were defined but not yet walked until both tables
 * match. The result can be compressed into a blob and rebuilt with blobToTable.
 */
package com.zalrelix.utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

final public class ClassDependency {

  private JarFile jarFile = null;
  private ClassDependencyLoader loader = new ClassDependencyLoader();

  /**
   * Maps each qualified class name to its raw class bytes; filled only by the inner loader's
   * findClass.
   */
  public Hashtable resultData = new Hashtable();
  /**
   * Classes already walked by visitClass, keyed by name, so cycles are not revisited.
   */
  private Hashtable loadedClasses = new Hashtable();
  /**
   * Dotted names of every class entry in the jar, used to find nested classes by their $ prefix.
   */
  private Object[] classNames = new Object[0];
  public static boolean debug = true;

  public ClassDependency() {
  }

  public boolean trace(String jarfile,String mainClass) {
    boolean success = false;
    try {
      // jarFile stays open only for the duration of this call, and the loader reads from it, so
      // loading outside trace fails.
      jarFile = new JarFile(jarfile);
      ArrayList v = new ArrayList();
      for (Enumeration e = jarFile.entries(); e.hasMoreElements(); ) {
        ZipEntry ent = (ZipEntry) e.nextElement();
        String s1 = ent.getName();
        if (s1.endsWith(".class")) {
          // Turns an entry path such as a/b/C.class into a.b.C by dropping the six-character
          // suffix.
          v.add(s1.replace('/','.').substring(0, s1.length() - 6));
        }
      }
      classNames = v.toArray();
      if (visitClass(loader.loadClass(mainClass),0)) success = resolveMissingClasses();
    } catch (Throwable t) { t.printStackTrace(); }
    try { if (jarFile != null) jarFile.close(); } catch (Exception x) {}
    return success;
  }

  public byte[] getBlob() {
    return Toolbox.compressData(Toolbox.objectToBytes(resultData));
  }

  public static Hashtable blobToTable(byte[] data) {
    return (Hashtable) Toolbox.bytesToObject(Toolbox.decompressData(data));
  }

  private boolean resolveMissingClasses() {
    // Classes the loader defines as a side effect, such as supertypes resolved during defineClass,
    // appear in resultData without having been walked; each round walks them and then recurses
    // until the counts agree.
    if (loadedClasses.size() != resultData.size()) {
      if (debug) System.err.println("Results: classes = " + loadedClasses.size() + " data = " + resultData.size());
      ArrayList needToVisit = new ArrayList();
      for (Enumeration e = resultData.keys(); e.hasMoreElements(); ) {
        String key = (String) e.nextElement();
        if (loadedClasses.get(key) == null) {
          needToVisit.add(key);
        }
      }
      for (int i = 0; i < needToVisit.size(); i++) {
        try {
          if (!visitClass(loader.loadClass( (String) needToVisit.get(i)),100)) return false;
        }catch(Throwable t1) { return false; }
      }
      return resolveMissingClasses();
    }else return true;
  }

  private boolean visitClass(Class cl,int depth) {
    if (cl == null) return true;
    // Primitives and classes found by the parent loader do not come from the jar, so they end the
    // walk successfully.
    if (!(cl.getClassLoader() instanceof ClassDependencyLoader)) return true;
    if (cl.isArray()) return visitClass(cl.getComponentType(),depth);
    String name = cl.getName();
    if (name.startsWith("[L")) name = name.substring(2);
    if (name.endsWith(";")) name = name.substring(0, name.length() - 1);
    // Marking the class before recursing stops cycles, such as a class with a field of its own
    // type.
    if (loadedClasses.get(name) != null) return true;
    loadedClasses.put(name, cl);
    if (debug) System.err.println("Class ("+depth+"): "+name);

    // First fields
    //-----------------------------------------------------------------------
    Field[] fl = cl.getDeclaredFields();
    for (int i = 0; i < fl.length; i++) {
      if (!visitClass(fl[i].getType(),depth+1)) return false;
    }

    // Now interfaces
    //-----------------------------------------------------------------------
    Class[] ifs = cl.getInterfaces();
    for (int i = 0; i < ifs.length; i++) {
      if (!visitClass(ifs[i],depth+1)) return false;
    }

    // Now methods
    //-----------------------------------------------------------------------
    Method[] met = cl.getDeclaredMethods();
    for (int i = 0; i < met.length; i++) {
      Class[] ex = met[i].getExceptionTypes();
      for (int j = 0; j < ex.length; j++) {
        if (!visitClass(ex[j],depth+1)) return false;
      }
      Class[] pt = met[i].getParameterTypes();
      for (int j = 0; j < pt.length; j++) {
        if (!visitClass(pt[j],depth+1)) return false;
      }
      if (!visitClass(met[i].getReturnType(),depth+1)) return false;
    }

    // Now constructors
    //-----------------------------------------------------------------------
    Constructor[] co = cl.getDeclaredConstructors();
    for (int i = 0; i < co.length; i++) {
      Class[] ex = co[i].getExceptionTypes();
      for (int j = 0; j < ex.length; j++) {
        if (!visitClass(ex[j],depth+1)) return false;
      }
      Class[] pt = co[i].getParameterTypes();
      for (int j = 0; j < pt.length; j++) {
        if (!visitClass(pt[j],depth+1)) return false;
      }
    }

    // Now classes
    //-----------------------------------------------------------------------
    Class[] iz = cl.getDeclaredClasses();
    for (int i = 0; i < iz.length; i++) {
      if (!visitClass(iz[i],depth+1)) return false;
    }

    // Now various relationship classes
    //-----------------------------------------------------------------------
    if (!visitClass(cl.getComponentType(),depth+1)) return false;
    if (!visitClass(cl.getDeclaringClass(),depth+1)) return false;
    if (!visitClass(cl.getSuperclass(),depth+1)) return false;

    // Reflection omits anonymous and local classes, so jar entries named with this class's name
    // plus $ are loaded explicitly.
    for (int i = 0; i < classNames.length; i++) {
      String s = (String) classNames[i];
      if (s.startsWith(name + "$")) {
        try {
          if (!visitClass(loader.loadClass(s),depth+1)) return false;
        }catch(Throwable t1) { return false; }
      }
    }
    return true;
  }

  private class ClassDependencyLoader extends ClassLoader {
    /**
     * When asResource is true, a dotted name becomes an entry path, a.b.C to a/b/C.class; any
     * lookup or read failure is rethrown as ClassNotFoundException.
     */
    public byte[] loadBytes(String name, boolean asResource) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError {
      InputStream is = null;
      try {
        // a class name is mapped to its entry path inside the jar
        String s = name;
        if (asResource) {
          s = name.replace('.', '/') + ".class";
        }
        JarEntry je = jarFile.getJarEntry(s);
        if (je == null) throw new ClassNotFoundException("External Loader: " + name);
        byte[] data = new byte[ (int) je.getSize()];
        is = jarFile.getInputStream(je);
        int total = 0;
        while (total != data.length) total += is.read(data, total, data.length - total);
        return data;
      } catch (Exception e) {
        throw new ClassNotFoundException("External Loader: " + name);
      } finally {
        try {
          if (is != null) is.close();
        }
        catch (IOException e) {
          // just ignore
        }
      }
    }

    /**
     * loadClass calls this only after the parent loader fails, so only classes from the jar are
     * recorded.
     */
    public Class findClass(String name) throws ClassNotFoundException,
    ClassFormatError, NoClassDefFoundError {

      byte[] data = loadBytes(name, true);
      resultData.put(name, data);
      return defineClass(name, data, 0, data.length);
    }
  }


}
