/*
 * Holds one image file's icon, raw bytes and file time; EmoticonLoader caches it by filename so
 * that repeated lines share it.
 */
package qnext.services.emoticon;

import javax.swing.ImageIcon;

public final class EmoticonResource
{
    private ImageIcon icon;
    private byte[] data;
    private long time;

    protected EmoticonResource(ImageIcon icon, byte[] data, long time)
    {
        this.icon = icon;
        this.data = data;
        this.time = time;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    public byte[] getData()
    {
        return data;
    }

    public long getTime()
    {
        return time;
    }
}
