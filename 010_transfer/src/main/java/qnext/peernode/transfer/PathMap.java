/*
 * Keeps a table from logical path keys to local paths and rewrites strings by replacing each
 * occurrence of a key with its path. Stored values use forward slashes, so "C:\My
 * Documents\Shared" is held as "C:/My Documents/Shared".
 */
package qnext.peernode.transfer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to handle keyed logical mappings between logical file path
 * strings and local path strings, e.g. "%shared_folder%" ->
 * "C:\My Documents\Shared".
 */

public final class PathMap
{
    /**
     * Key-to-local-path table; a Hashtable accepts no null keys or values.
     */
    private Hashtable mappings = new Hashtable();

    protected void addMapping(String key, String value) 
    {
        try
        {
            // A null key or value makes the put throw; the exception is caught and printed, and no
            // mapping is added.
            mappings.put(key, value.replace('\\', '/'));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void removeMapping(String key)
    {
        try
        {
            mappings.remove(key);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected String lookup(String key)
    {
        try
        {
            // Returns null when the key has no mapping, and also when the lookup throws.
            return (String) mappings.get(key);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected String replaceMappings(String path)
    {
        // replace known mappings with true path value

        if (path != null)
        {
            // Pairs the nth key with the nth value by advancing both enumerations together.
            Enumeration keys = mappings.keys();
            Enumeration values = mappings.elements();

            while (values.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                String value = (String) values.nextElement();

                int searchIndex = -1;

                for (;;)
                {
                    // Each search starts again at index 0, so a match counts only if it lies right
                    // of the last replaced one; with key "a" and value "ab", "a" becomes "ab" and
                    // the next match at 0 ends the loop instead of repeating forever.
                    int index = path.indexOf(key);

                    if (index < 0 || index <= searchIndex)
                        break;

                    path = 
                        path.substring(0, index) + 
                        value +
                        path.substring(index + key.length());

                    searchIndex = index;
                }
            }
        }

        return path;
    }
}
