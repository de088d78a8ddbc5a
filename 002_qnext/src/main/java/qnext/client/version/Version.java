package qnext.client.version;

import java.util.StringTokenizer;

/** Version numbers are of the form "0.0.0.0" where
    
    0.0.0.0
    | | | |
    | | | Build
    | | Patch
    | Minor
    Major
*/
public class Version
{
    int[] parts = null;
    
    public final static int MAJOR = 0;
    public final static int MINOR = 1;
    public final static int PATCH = 2;
    public final static int BUILD = 3;
    /**
     * REVISION is one past the last index of parts and must not be used to index it.
     */
    public final static int REVISION = 4;
    
    /** Creates an instance of the class
        @param version a dot separated number composed of up to 4 parts
    */
    public Version(String version)
    {
        parts = parse(version);
    }
    
    /** Returns the version as a string
    
        @return the version as a string with an obvious format
    */
    public String toString()
    {
        return Integer.toString(parts[MAJOR]) + "." +
            Integer.toString(parts[MINOR]) + "." +
            Integer.toString(parts[PATCH]) + "." +
            Integer.toString(parts[BUILD]);
    }

    /** Returns whether this version number is the same as the passed
        in version.
        
        @param ver the version to compare
        
        @return true if the versions are the same, otherwise false
    */
    public boolean sameAs(Version ver)
    {
        // Compares all four parts; parse() always returns four entries, so both arrays have the
        // same length.
        for (int i=0;i<parts.length;i++)
            if (parts[i]!=ver.parts[i])
                return false;
        
        return true;    
    }
    
    /** Returns a clone of the version number parts.
    
        @return the version parts in an array with 4 entries
    */
    public int[] getParts()
    {
        return parts.clone();
    }
    
    /** Compares this version number with the supplied number.
    
        @param ver the passed in version number
        @return -1 if greater, 0 if equal, +1 if less than supplied version number
    */
    public int compareTo(Version ver)
    {
        for (int i=0;i<parts.length;i++)
            if (parts[i]>ver.parts[i])
                return -1;
            else if (parts[i]<ver.parts[i])
                return 1;
                
        return 0;                
    }
    
    /** Converts a string into an array of int.
    
        @param version a dot separated string
        @return the string as an array of int. If the string has fewer than 1
            or more than 4 parts, a default vector of 1.0.0.0 is returned; if a
            part fails to convert, the parts from it on keep those defaults
    */
    public static int[] parse(String version)
    {
        // Defaults to 1.0.0.0. A short string fills only the leading parts, so "3.2" becomes
        // 3.2.0.0.
        int ver[] = { 1, 0, 0, 0 };
        
        try
        {
            StringTokenizer st = new StringTokenizer(version, ".");
            
            // enforce constraint on number of number fields
            int numParts = st.countTokens();
            // Strings with no tokens or more than four return the untouched default, 1.0.0.0.
            if (numParts < 1 || numParts > ver.length)
                return ver;
            
            // get the version parts
            int i = 0;
            for (i=0; i<numParts; i++)
                ver[i] = Integer.parseInt(st.nextToken());
        }
        catch (Exception ex)
        {
            // eat this exception
        }
        
        return ver;
    }
}
