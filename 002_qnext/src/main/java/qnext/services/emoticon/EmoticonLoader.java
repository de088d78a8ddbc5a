/*
 * Loads the emoticon list from a directory. It reads emoticon.txt through FileTools, decodes it as
 * UTF-8 and parses it line by line as "tag<TAB>filename". Each image file is read once per load
 * and cached by filename, so later lines that name the same file reuse its bytes and icon and are
 * marked as duplicates. Read and parse errors are printed and skipped, so a bad line or file only
 * drops those entries. The cache lives only for one loadEmoticons call.
 */
package qnext.services.emoticon;

import com.zalrelix.utility.FileTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;

public final class EmoticonLoader
{
    private static final String EMOTICON_FILE = "emoticon.txt";

    /**
     * Synchronized list handed to EmoticonManager, which also locks on it while iterating.
     */
    private List emoticons = null;
    /**
     * Maps a filename to its EmoticonResource; only successful reads are stored.
     */
    private Hashtable cache = null;
    private String directory;

    public EmoticonLoader()
    {
        emoticons = Collections.synchronizedList(new ArrayList());
        cache = new Hashtable();
    }

    protected List loadEmoticons(String directory)
    {
        // Must be set before any readFileData call, because both FileTools calls resolve names
        // against it.
        this.directory = directory;
        // Null when emoticon.txt cannot be read; then nothing is parsed and the list is returned
        // as it is.
        FileData fileData = readFileData(EMOTICON_FILE);
        // Read emoticons from file and load them
        if(fileData != null)
        {
            try
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(fileData.data), "utf-8"));

                while(true)
                {
                    String line = in.readLine();
                    // An exception here stops reading the remaining lines but keeps the emoticons
                    // already added.
                    if(line != null) parseLine(line);
                    else break;
                }

                in.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Cleared so the loader holds no image references after loading; each Emoticon keeps its
        // own.
        cache.clear();
        return emoticons;
    }

    /**
     * Splits at the first tab only: "T\tx.gif" gives tag "T" and filename "x.gif". Lines with no
     * tab are ignored.
     */
    private void parseLine(String sEmoticon)
    {
        int tabIndex = sEmoticon.indexOf("\t");
        if (tabIndex < 0) return;

        try
        {
            String tag = sEmoticon.substring(0, tabIndex);
            String filename = sEmoticon.substring(tabIndex + 1);
            boolean isDuplicate = true; //stays true only if the image
                                        //comes from the cache
            EmoticonResource resource =
                (EmoticonResource)cache.get(filename);

            // On the first sighting of a filename, loadImage reads it and caches it. A second line
            // naming the same file then finds it here and stays a duplicate.
            if(resource == null)
            {
                resource = loadImage(filename);
                isDuplicate = false;
            }

            // Null when the image file could not be read, so the line adds nothing.
            if(resource != null)
            {
                emoticons.add(new Emoticon(filename, resource.getData(),
                    resource.getTime(), tag, resource.getIcon(), isDuplicate));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private EmoticonResource loadImage(String filename)
    {
        EmoticonResource resource = null;
        FileData fileData = readFileData(filename);
        if(fileData != null)
        {
            resource = new EmoticonResource(new ImageIcon(fileData.data),
                fileData.data, fileData.time);
            cache.put(filename, resource);
        }
        return resource;
    }

    private FileData readFileData(String filename)
    {
        try
        {
            // Both calls must succeed; if either throws, the method returns null.
            byte[] bytes = FileTools.extractFile(directory, filename);
            long time = FileTools.getFileTime(directory, filename);
            return new FileData(bytes, time);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private class FileData
    {
        private byte[] data;
        private long time;

        private FileData(byte[] data, long time)
        {
            this.data = data;
            this.time = time;
        }
    }
}
