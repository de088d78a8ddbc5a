package qnext.client;

import com.zalrelix.utility.QnextPermission;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;

//////////////////////////////////////////////////////////////////////////////////////////////////////
/**
*  Used to load external files appearing in the JAR
*/
public final class ExternalClassLoader extends ClassLoader
{
    /**
     * Prefixes are matched with startsWith, so the trailing dot stops a sibling package such as
     * one sharing the leading letters from matching.
     */
    private static final String EXTERNAL_SERVICES_PREFIX="qnext.external.services.";
    private static final String PEERNODE_PREFIX="qnext.peernode.";
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_PARTIAL = 1;
    private static final int LEVEL_FULL = 2;

    // Absolute Path to the jar
    private String jarPath = null;
    private Hashtable classCache = new Hashtable();

    // Version of the jar
    private String jarVersion;

    // Signature state
    private int signatureState = 0; // unverified

    // Permission of the client
    private int permissionLevel = LEVEL_FULL;

    // Version state
    private int serverVersionState = 0; // unknown

    // Access Control
    private boolean fullPermissionRequested = false;

    // Reference back to the server
    private QNextServer server;

    // List of packages which trigger external class loading vs classpoath
    private ArrayList packageList = new ArrayList();
    private Object[] packageArray;

/*****************************************************************************************/
/**
* Constructor
**/
public ExternalClassLoader(QNextServer server, String inJarPath)
    throws Exception
{
    // Save the server object
    this.server = server;

    // Preserve the complete path to the jar
    jarPath = (inJarPath.replace('\\','/'));

    // Preinclude the external services and peernodes
    addPackagePrefix(EXTERNAL_SERVICES_PREFIX);
    addPackagePrefix(PEERNODE_PREFIX);

    // Need to load the jarVersion
    JarFile jar = null;
    try
    {
        // Opened with verification off; a jar that fails to open only leaves jarVersion null and
        // the constructor still completes.
        jar = new JarFile(new File(inJarPath),false);
        if(jar.getManifest()==null)
        {
        }
        else
        {
            Attributes att = jar.getManifest().getMainAttributes();
            jarVersion = att.getValue(PeerConstants.JAR_VERSION);
            String packageList = att.getValue(PeerConstants.JAR_PACKAGE_INCLUDE);
            if(packageList!=null)
            {
                // Each comma-separated entry in the manifest becomes a prefix exactly as written,
                // with no trimming of spaces.
                StringTokenizer st = new StringTokenizer(packageList,",");
                while(st.hasMoreTokens())
                    addPackagePrefix(st.nextToken());
            }
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        try { if(jar!=null) jar.close(); } catch (java.io.IOException e) {}
    }
}

public void addPackagePrefix(String prefix)
{
    packageList.add(prefix);
    // The array snapshot is rebuilt on every add so the lookup loop can read it without touching
    // the list.
    packageArray = packageList.toArray();
}

private boolean matchesPackagePrefix(String name)
{
    for(int i=0;i<packageArray.length;i++)
        if(name.startsWith((String)packageArray[i]))
            return true;
    return false;
}

/**
* Returns the absolute path of the jar
**/
public String getJarPath()
{
    return jarPath;
}

/**
* Returns the jar version
**/
public String getJarVersion()
{
    return jarVersion==null ? "" : jarVersion;
}

public String getManifestAttribute(String name,boolean isClass,String attribute)
{
    // Unsigned credentials
    if(hasFullPermission()==false)
        return "Unsigned";

    JarFile jar = null;
    String value = null;
    try
    {
        jar = new JarFile(new File(jarPath),false);
        if(isClass)
            name=name.replace('.','/')+".class";
        // A missing manifest or missing section throws inside the try, so the method returns null
        // in those cases.
        Attributes att = jar.getManifest().getAttributes(name);
        value = att.getValue(attribute);
    }
    catch (Exception e) {}
    finally
    {
        try { if(jar!=null) jar.close(); } catch (java.io.IOException e) {}
    }
    return value;
}

/**
* Returns the time of the entry in the jar
**/
public long getEntryTime(String name,boolean isClass)
{
    JarFile jar = null;
    ZipEntry ze = null;
    // Stays -1 when the jar cannot be read or the entry is absent.
    long time = -1;

    try
    {
        jar = new JarFile(new File(jarPath),false);
        if(isClass)
            name=name.replace('.','/')+".class";
        ze = jar.getEntry(name);
        if(ze!=null)
            time = ze.getTime();
    }
    catch (Exception e) {}
    finally
    {
        try { if(jar!=null) jar.close(); } catch (java.io.IOException e) {}
    }
    return time;
}

/**
* Returns the bytes of the class resource
 * @exception ClassNotFoundException Raised when class or resource is not in the jar
*/
public byte[] readClassBytes(String name, boolean isClass)
throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
{
    // Fast response path based on package signature
    if(isClass && (matchesPackagePrefix(name)==false))
        throw new ClassNotFoundException("External Loader: "+name);

    // Read the bytes manually from the within the jar
    JarFile jar = null;
    InputStream is = null;
    try
    {
        jar = new JarFile(new File(jarPath),false); // disable verification
        JarEntry entry = jar.getJarEntry(isClass ? name.replace('.','/')+".class" : name); // allow . or / seperator
        if(entry==null)
            throw new ClassNotFoundException("External Loader: "+name);
        // The entry size sizes the buffer; the read loop stops only when the buffer is full.
        byte[] bytes = new byte[(int)entry.getSize()];
        is = jar.getInputStream(entry);
        // Reads may return fewer bytes than asked, so reading repeats from the current offset
        // until the array is filled.
        for(int read = 0;read!=bytes.length; read += is.read(bytes,read,bytes.length-read));
        is.close();
        return bytes;
    }
    catch (Exception e) { }
    finally
    {
        try { if(is!=null) is.close(); if(jar!=null) jar.close(); }
        catch (java.io.IOException e) {}
    }
    throw new ClassNotFoundException("External Loader: "+name);
}

/**
* Classes outside the external packages come from the parent, the rest from the jar
 * @exception ClassNotFoundException Raised when loadExternalClass() fails
*/
public Class loadClass(String name)
throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
{
    // Names outside the registered prefixes go to the parent-first default lookup, others are
    // resolved from the jar.
    if(!matchesPackagePrefix(name))
        return super.loadClass(name);
    return findClass(name);
}

/**
* Must have this permission for settings
**/
private void checkLoaderPermission()
{
    QnextPermission qp = new QnextPermission("loaderSettings");
    SecurityManager sm = System.getSecurityManager();
    // Throws SecurityException when the caller lacks the loader settings permission; configure and
    // the state setters rely on this.
    sm.checkPermission(qp);
}

/**
* Provides configuration information
**/
public void configure(int permissionLevel, boolean fullRequested)
{
    // Requires full permission
    checkLoaderPermission();

    // configuration changes
    this.permissionLevel = permissionLevel;
    this.fullPermissionRequested = fullRequested;
}

/**
* Provides configuration information
**/
public void setServerVersion(boolean sameVersion)
{
    // Requires full permission
    checkLoaderPermission();

    // Check property override
    if(PropertiesFile.getProperty("server_version","true").equals("false"))
        sameVersion = true;

    // Ignore if already set
    if(serverVersionState!=0) return;
    serverVersionState = sameVersion ? LEVEL_PARTIAL : LEVEL_FULL;
    if(server.isDebugEnabled(PeerConstants.SECURITY_DEBUG_TOKEN))
        System.out.println("Service Jar ["+jarPath+"] "
            +"\n\tServer version: "+(serverVersionState==LEVEL_PARTIAL)
            +"\n\tFull Permission: "+hasFullPermission());
}

/**
* Handles signature state change lockdown
**/
protected void setSignatureState(boolean signed)
{
    // Requires full permission
    checkLoaderPermission();

    // Ignore if already set
    if(signatureState!=0) return;
    signatureState = signed ? LEVEL_PARTIAL : LEVEL_FULL;
}

/**
* Returns whether this loader has full permissions
**/
public boolean hasFullPermission()
{
    // Loads requesting full permission must match the server version
    if(serverVersionState!=LEVEL_PARTIAL && fullPermissionRequested)
        return false;

    // There is a signature
    if(signatureState==LEVEL_PARTIAL)
        return true;

    // Otherwise depends on the configured permission level
    return (permissionLevel==LEVEL_PARTIAL);
}

/**
* Locally overriden URI loader
**/
public URL findResource(String name)
{
    // Search regular classpath
    URL resource = super.findResource(name);
    if(resource==null)
    {
        // Fall back to a URL inside the jar
        String resourceURL = QNURL.getJarURL(jarPath,name);
        try { resource = new URL(resourceURL); } catch (Exception e) {}
    }
    return resource;
}

/**
* According to the API doc this just makes it generally available for all loaders,
* but in reality it is used to explicitly load external classes. We are violating the protocol
* by passing default classes (not in the jar) to the requestor.
 * @exception ClassNotFoundException thrown if name cannot be resolved
*/
public Class findClass(String name)
throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
{
    // Load it manually from the JAR
    return loadExternalClass(name,true);
}

/**
* Resolves a class through the shared service class lookup of the server
**/
private Class loadGlobalClass(String name,boolean global)
throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
{
    // Only local lookup allowed
    if(!global)
        throw new ClassNotFoundException("External Loader (Local): "+name);

    // Some services need to share classes (should be limited)
    try
    {
        // Check permission
        SecurityManager sm = System.getSecurityManager();
        // Shared lookup across services needs its own permission; a refusal is reported as class
        // not found.
        sm.checkPermission(new QnextPermission("shared class loading"));
    }
    catch (SecurityException se)
    {
        throw new ClassNotFoundException("External Loader (Security): "+name);
    }

    // Try to load the class from another loader
    Class c = server.findServiceClass(name);
    if(c!=null)
        return c;

    // Could not be resolved
    throw new ClassNotFoundException("External Loader (Global): "+name);
}

/**
* Loads a class from the jar, falling back to the default and shared lookups
 * @exception ClassNotFoundException thrown if name cannot be resolved
*/
public Class loadExternalClass(String name, boolean global)
throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
{
    // This is not just a package filter
    if(matchesPackagePrefix(name)==false)
    {
        try
        {
            // Try the default lookup
            return super.findClass(name);
        }
        catch (Throwable t) {}
        return loadGlobalClass(name,global);
    }

    // Search cache first
    Class clazz = (Class)classCache.get(name);
    if(clazz!=null)
    {
        return clazz;
    }

    // Parse out the class bytes
    byte[] eBytes = null;
    try { eBytes = readClassBytes(name,true); }
    catch (Exception e)
    {
        // Any read failure, not only a missing entry, falls back to the shared lookup.
        return loadGlobalClass(name,global);
    }

    // If we got here, we have class bytes and can load the class
    clazz = defineClass(name,eBytes,0,eBytes.length);
    classCache.put(name,clazz);
    return clazz;
}

//////////////////////////////////////////////////////
}
