/*
 * Reads every class entry of a jar into resultData inside the constructor, keyed by dotted class
 * name with the raw bytes as the value. getBlob serializes and compresses the table, and
 * blobToTable reverses that through Toolbox.
 */
package com.zalrelix.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Extract classes from jar as a Hashtable indexed by qualified class name.
 *
 */
public class ClassExtractor {

  public Hashtable resultData = new Hashtable();

  public ClassExtractor(String jarfile) throws IOException {
    JarFile jf = null;
    try {
      jf = new JarFile(jarfile);
      ArrayList v = new ArrayList();
      for (Enumeration e = jf.entries(); e.hasMoreElements(); ) {
        ZipEntry ent = (ZipEntry) e.nextElement();
        String s1 = ent.getName();
        if (s1.endsWith(".class")) {
          InputStream is = jf.getInputStream(ent);
          String vcs = s1.replace('/', '.').substring(0, s1.length() -
              6);
          // The array is sized from the entry's recorded size, and the loop repeats read until it
          // is full, since one read can return less.
          byte[] data = new byte[ (int) ent.getSize()];
          int tot = 0, len;
          while (tot != data.length) {
            len = is.read(data, tot, data.length - tot);
            tot += len;
          }
          is.close();
          resultData.put(vcs, data);
        }
      }
    }
    finally {
      if (jf != null) {
        jf.close();
      }
    }
  }

  public byte[] getBlob() {
    return Toolbox.compressData(Toolbox.objectToBytes(resultData));
  }

  public static Hashtable blobToTable(byte[] data) {
    return (Hashtable) Toolbox.bytesToObject(Toolbox.decompressData(data));
  }


}
