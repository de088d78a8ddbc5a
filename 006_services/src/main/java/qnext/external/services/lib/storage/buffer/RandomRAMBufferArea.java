/*
 * Holds one keyed area's bytes in a growable in-memory stream. Writes through getOutputStream
 * append to it, and getBytes returns a fresh array of everything written so far.
 */
package qnext.external.services.lib.storage.buffer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * One named area of a buffer file: its bytes, held in memory.
 */
public class RandomRAMBufferArea {

    private final String key;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public RandomRAMBufferArea(String key) {
        this.key = key;
    }

    /**
     * Package-private; RandomRAMBufferFile uses it to preload an area with the bytes read from
     * disk.
     */
    RandomRAMBufferArea(String key, byte[] bytes) {
        this(key);
        data.write(bytes, 0, bytes.length);
    }

    public String getKey() {
        return key;
    }

    /**
     * The stream that fills the area.
     */
    public OutputStream getOutputStream() {
        return data;
    }

    public byte[] getBytes() {
        return data.toByteArray();
    }
}
