/*
 * Checks a jar's entries against a set of trusted public keys and finds the directory or jar file
 * that a class was loaded from. verifyJarSignatures reads each non-empty entry outside META-INF in
 * full, because a JarEntry only exposes its certificates after its data has been read. It then
 * tests the first certificate of the entry's chain and can afterwards load every class it found.
 * getBasePath and getBaseJarPath both start from the URL of the class's own .class resource and
 * cut the known resource name off its end.
 */
package qnext.client;

import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import qnext.client.url.QNURL;

/**
 * Jar utilities
 */
public final class JarUtil
{
	private static final String JAR_FILE_PREFIX = "jar:file:/";

	/**
	 * In dev mode nothing is read and the loader is only marked unsigned. Otherwise the loader's
	 * signature state is true only from the end of a completed scan until the outer finally, so
	 * the forced class loading runs while it is set. Any exception, including a null file name,
	 * leaves the state false. enabled turns on both JarFile verification and the certificate
	 * checks.
	 */
	public static final void verifyJarSignatures (String jarFileName, PublicKey keys [], 
	                                              ExternalClassLoader eld, boolean forceLoad,
	                                              boolean enabled, boolean dev)
		throws Exception
	{
	    if (dev) {
	        if (eld != null)
	            eld.setSignatureState(false);
	        return;
	    }
	    
		// get a jar file and enum of its entries
		boolean success = false;
		try {
			ArrayList classes = new ArrayList();
			
			if (jarFileName == null)
				throw new Exception ("Application requires a digitally signed jar to execute");
			JarFile jar = new JarFile (new File (jarFileName), enabled);
			InputStream jis = null;
			try {
				// Index of the key that verified the first signed entry, or -1 until then. Every
				// later entry is checked against that key alone.
				int success_key = -1;
				for (Enumeration en = jar.entries(); en.hasMoreElements();) {
					JarEntry je = (JarEntry) en.nextElement();
					
					String jeLC = je.getName().toUpperCase();
					// we need not read META-INF directory out
					// (it will make JarEntry.getCertificates return null)
					if (!jeLC.startsWith("META-INF") && je.getSize() != 0) {
						// read the data from the jar entry
						int entrySize = (int)je.getSize();
						// With forceLoad the whole entry is kept. Otherwise one 8192-byte buffer
						// is reused, so a 20000-byte entry can arrive as reads of 8192, 8192 and
						// 3616 bytes. Either way the loop stops when entrySize bytes have been
						// counted.
						byte [] data = forceLoad ? (new byte [entrySize]) : (new byte [8192]);
						jis = jar.getInputStream (je);
						for (int bytesRead = 0; bytesRead != entrySize;) 
							if (forceLoad)
								bytesRead += jis.read (data, bytesRead, data.length-bytesRead);
							else
								bytesRead += jis.read (data, 0, data.length);
						
						if (enabled) {
							// get the certificate chain from the jar entry
							Certificate certChain [] = je.getCertificates();
							if (certChain == null)
								throw new Exception ("Jar entry does not contain a valid signature: " + je.getName());
							
							// verify the first certificate against the known public keys
							boolean verified = false;
							if (success_key < 0) {
								for (int i = 0; i < keys.length; i++) {
									try {
										certChain [0].verify (keys [i]);
										verified = true;
										success_key = i;
										break;
									} catch (Exception e) {
									}
								}
							}
							else {
								try {
									certChain [0].verify (keys [success_key]);
									verified = true;
								} catch (Exception e) {
								}
							}
							if (!verified)
								throw new Exception ("Jar entry does not contain a known signature: " + je.getName());
						}
						
						jis.close();
						jis = null;
						
						// Class entries become binary names by turning slashes into dots and
						// dropping the six-character .class suffix, so a/b/C.class becomes a.b.C.
						String fileName = je.getName();
						if (fileName.endsWith (".class"))
							classes.add (fileName.replace ('/', '.').substring (0, fileName.length() - 6));
					}
				}
				if (eld != null)
					eld.setSignatureState (true);
				success = true;
			} finally {
				try {
					if (jar != null)
						jar.close();
					if (jis != null)
						jis.close();
				} catch (IOException ioe) {
				}
				
				if (forceLoad) {
					if (success) {
						// Classes are loaded only after a successful scan. Each failed load is
						// ignored so the remaining classes still load.
						ClassLoader cl = ((eld != null) ? eld : ClassLoader.getSystemClassLoader());
						for (int i = 0; i < classes.size(); i++) {
							try {
								cl.loadClass ((String) classes.get(i));
							} catch (Throwable e) {
							}
						}
					}
				}
			}
		} finally {
			if (eld != null)
				eld.setSignatureState (false);
		}
	}

	/**
	 * Returns the directory holding the class's code, ending in '/'. For
	 * jar:file:/C:/app/client.jar!/a/B.class with resource /a/B.class, the text from the first '/'
	 * minus the resource is /C:/app/client.jar!, and cutting at its last '/' gives /C:/app/. A
	 * file:/home/u/classes/a/B.class URL gives /home/u/classes/. URL escapes are decoded, and when
	 * OS code is 1 the leading '/' is removed.
	 */
	public static String getBasePath (Class aClass)
		throws Exception
	{
		// load any resource
		String resourceName = "/" + aClass.getName().replace ('.', '/') + ".class";
		URL mainURL = aClass.getResource (resourceName);
		if (mainURL == null)
			throw new Exception ("Resource not found: " + resourceName);
			
		// get its name
		String resourceURL = mainURL.toExternalForm();
		boolean jarResource = resourceURL.startsWith (JAR_FILE_PREFIX);
			
		// get the base path
		String basePath = resourceURL.substring (resourceURL.indexOf ("/"));
		basePath = basePath.substring (0, basePath.length() - resourceName.length());
		
		if (jarResource)
			basePath = basePath.substring (0, basePath.lastIndexOf ("/")); 
		if (!basePath.endsWith ("/"))
			basePath += "/";
		
		// decode any URL codes
		basePath = QNURL.paramDecode (basePath);
		if (Toolbox.getOS () == 1 && basePath.startsWith ("/"))
			basePath = basePath.substring (1);
		System.out.println ("Base path: " + basePath);
		
		return basePath;
	}

	/**
	 * Starting one character before the prefix ends keeps the leading '/', and trimming one more
	 * than the resource name also removes the '!'. So jar:file:/C:/app/client.jar!/a/B.class gives
	 * /C:/app/client.jar. A class not loaded from a jar gives null when jarOnly is set, and
	 * otherwise its base path plus nonJarExtention.
	 */
	public static String getBaseJarPath (Class aClass, boolean jarOnly, String nonJarExtention)
		throws Exception
	{
		// load any resource
		String resourceName = "/" + aClass.getName().replace ('.', '/') + ".class";
		URL mainURL = aClass.getResource (resourceName);
		if (mainURL == null)
			throw new Exception ("Resource not found: " + resourceName);
			
		// get its name
		String resourceURL = mainURL.toExternalForm();
		if (resourceURL.startsWith (JAR_FILE_PREFIX)) {
			// get the base jar file path
			String jarPath = resourceURL.substring (JAR_FILE_PREFIX.length() - 1);
			jarPath = jarPath.substring (0, jarPath.length() - resourceName.length() - 1);
			
			// decode any URL codes
			jarPath = QNURL.paramDecode (jarPath);
			if (Toolbox.getOS () == 1 && jarPath.startsWith ("/"))
				jarPath = jarPath.substring (1);
			System.out.println ("Base jar: " + jarPath);
			
			return jarPath;
		}
		else
			return jarOnly ? null : (getBasePath (aClass) + nonJarExtention);
	}

}
