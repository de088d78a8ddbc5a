package qnext.services.emoticon;

import javax.swing.ImageIcon;

/**
 * Immutable record of one tag and its image, built by the loader.
 */
public final class Emoticon
{
    private String filename;
    private String tag;
    private ImageIcon icon;
    private byte[] data;
    private long time;
    /**
     * True when the image was reused from an earlier line with the same filename, so one picture
     * can carry several tags.
     */
    private boolean duplicate;

    /**
     * Constructor
     * @param filename <code>String</code>
     * @param data <code>byte[]</code>
     * @param time <code>long</code>
     * @param tag <code>String</code>
     * @param icon <code>ImageIcon</code>
     * @param isDuplicate <code>boolean</code>
     */
    protected Emoticon(String filename, byte[] data, long time, String tag,
                       ImageIcon icon, boolean isDuplicate)
    {
        this.filename = filename;
        this.data = data;
        this.time = time;
        this.tag = tag;
        this.icon = icon;
        this.duplicate = isDuplicate;
    }

    /**
     * Get our tag
     * @return <code>String</code>
     */
    public String getTag()
    {
        return tag;
    }

    /**
     * Get our filename
     * @return <code>String</code>
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Get our image data
     * @return <code>byte[]</code>
     */
    public byte[] getData()
    {
        // Returns the stored array itself, so changes made by callers are seen by every holder of
        // this emoticon.
        return data;
    }

    /**
     * Get our time
     * @return <code>long</code>
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Get our icon
     * @return <code>ImageIcon</code>
     */
    public ImageIcon getIcon()
    {
        return icon;
    }

    /**
     * Check to see if the emoticon is a duplicate
     * @return <code>boolean</code>
     */
    public boolean isDuplicate()
    {
        return duplicate;
    }
}
