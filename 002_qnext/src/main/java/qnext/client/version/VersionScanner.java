package qnext.client.version;

import java.io.File;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import qnext.client.server.QNextServer;

/** Scans the application directory structure for .jar files and
    checks for Jar-Version    
*/
public class VersionScanner
{
    // subdirectories under the application root
    private String[] subDirs = { "", "services", "skins", "skins/resources", "native", "resources"};
    /**
     * Holds ResourceEntry objects in scan order; every access goes through the synchronized
     * methods so lookups and additions stay consistent across threads.
     */
    private ArrayList entries = new ArrayList();
    /**
     * Prefix stripped from each jar's absolute path to form its relative path; stays empty when
     * built without a root directory.
     */
    private String basePath = "";
    private QNextServer context = null;
    
    /** Creates a version scanner with an empty array of version entries
        
        @param cntx the client context used for diagnostic output
    */
    public VersionScanner(QNextServer cntx)
    {
        this.context = cntx;
    }
    
    /** Creates a version scanner that will fill in its own array of
        version entries by processing the jar files in standard
        subdirectories under a root application directory
        
        @param cntx the client context used for diagnostic output
        @param rootDir the root directory for the application's hierarchy of files
    */
    public VersionScanner(QNextServer cntx, String rootDir)
    {
        context = cntx;
        basePath = rootDir;
        for (int i=0;i<subDirs.length;i++)
        {
            // rootDir is joined to each subdirectory with no separator added, so it must already
            // end in a separator for the subdirectories to resolve.
            scanVersionPath(rootDir + subDirs[i]);
        }        
    }
    
    /** Returns the number of entries in the scanned directory
    */
    public synchronized int size()
    {
        return entries.size();
    }
    
    /** Returns a scanned module entry
    
        @param index the index 0..size()-1
        
        @return a scanned module entry (may throw an out of bounds exception)
    */
    public synchronized ResourceEntry get(int index)
    {
        return (ResourceEntry) entries.get(index);
    }
    
    /** Returns a scanned module entry
    
        @param targetName the name of the target entry
        
        @return a scanned module entry or null if not found
    */
    public synchronized ResourceEntry findByName(String targetName)
    {
        // Calls the synchronized size() and get() while holding this lock, which Java allows
        // because monitors are reentrant.
        for (int i=0; i<size(); i++)
        {
            ResourceEntry re = get(i);
            // Matching ignores case, so "A.jar" and "a.jar" find the same entry; the first match
            // in scan order wins.
            if (re.getName().compareToIgnoreCase(targetName) == 0)
                return re;
        }
            
        return null;
    }
    
    /** Adds a scanned module entry
    
        @param resourceEntry the entry to add
        
        @return always returns true
    */
    public synchronized boolean add( ResourceEntry resourceEntry )
    {
        return entries.add( resourceEntry );
    }
    
    /** Called to process the contents of a root scan directory. Each jar file
        in the directory is processed by processJar().
        
        @param filePath the path on disk to process
    */
    private void scanVersionPath( String filePath )
    {
        try
        {
            if (context != null && context.isDebugEnabled("version"))
                System.out.println("Processing version path: " + filePath);
                
            // this is an absolute file path        
            File f = new File( filePath );
            // A constructor never returns null, so this check cannot fire; a missing directory is
            // handled by the listFiles() check below.
            if (f == null)
                return;
            
            // grab contents of target directory
            File flist[] = f.listFiles();
            // listFiles() returns null when the path is not a directory or cannot be read, so a
            // missing subdirectory is skipped quietly.
            if (flist == null)
                return;
        
            for (int i = 0; i < flist.length; i++)
            {
                // skip non-jars
                if (!(flist[i].getName().endsWith("jar")))
                    continue;

                processJar( flist[i] );
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /** Processes one jar file from the application directory hierarchy.
        Validity requires a Jar-Version attribute in the manifest.
        Valid jars are added to the scan collection.
        
        @param f the file to consider
    */
    private void processJar( File f )
    {
        if (context != null && context.isDebugEnabled("version"))
            System.out.println("  Processing jar: " + f.getName());
        JarFile jf = null;
            
        try
        {           
            // open the jar
            jf = new JarFile( f, false );
            if (jf.getManifest() != null)
            {            
                // extract the attributes
                Attributes attrs = jf.getManifest().getMainAttributes();
                    
                // extract specific attributes
                String unpack = attrs.getValue("Unpack-Directory");
                String version = attrs.getValue("Jar-Version");
                String type = attrs.getValue("Update-Only");
                    
                // add an entry if the jar carries a version
                if (version != null)
                {
                    // construct the relative cache path
                    String pathName = f.getAbsolutePath().substring(basePath.length()).replace('\\','/');
                    // Adds to the list directly, not through add(), and relies on the scan running
                    // in the constructor before the object is shared.
                    entries.add(new ResourceEntry(pathName, f.length(), version, unpack, type));
                    
                    if (context != null && context.isDebugEnabled("version"))
                        System.out.println("  Version: " + version);
                }
            }
        }
        catch (Exception ex)
        {
            // The failing jar's name is printed first so the stack trace that follows can be
            // traced back to it; the scan then continues with the next file.
            System.out.println(f.getName());
            ex.printStackTrace();
        }
        finally
        {
            if (jf != null)
            {
                try
                {
                    jf.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
