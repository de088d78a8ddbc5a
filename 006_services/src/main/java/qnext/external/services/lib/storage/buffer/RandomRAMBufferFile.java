/*
 * Keeps a file of keyed byte areas wholly in memory between opening and close. Opening parses the
 * whole file into an insertion-ordered map. Add, replace and remove change only the map and mark
 * it dirty. close rewrites the whole file once, in map order, and ignores later calls. The area
 * methods are synchronized on the instance.
 */
package qnext.external.services.lib.storage.buffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file of named areas held in memory while it is open: opening reads all its areas, changes are
 * made in memory and close writes the file back when anything changed.
 * On disk: the area count, then per area its key (UTF), its length and its bytes.
 */
public class RandomRAMBufferFile {

    private final File file;
    private final Map areas;
    /**
     * Set by the creating constructor and by add, replace and remove; cleared after a successful
     * write.
     */
    private boolean dirty;
    private boolean closed;

    /**
     * Opens an existing file; the mode is "r" or "rw".
     */
    public RandomRAMBufferFile(File file, String mode) throws IOException, BufferException {
        this.file = file;
        this.areas = new LinkedHashMap();
        // A missing or empty file opens with no areas.
        if (file.exists() && 0 < file.length()) {
            read();
        }
    }

    /**
     * Creates a new, empty file with room for numHandles areas to begin with.
     */
    public RandomRAMBufferFile(File file, int numHandles) throws IOException, BufferException {
        this.file = file;
        this.areas = new LinkedHashMap(Math.max(numHandles, 1));
        // Starts dirty, so close writes the file even with no areas: a 4-byte file holding count
        // 0.
        this.dirty = true;
    }

    private void read() throws IOException, BufferException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            int count = in.readInt();
            // A negative count or length is rejected before any array is allocated.
            if (count < 0) {
                throw new BufferException("bad area count in " + file);
            }
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                int length = in.readInt();
                if (length < 0) {
                    throw new BufferException("bad area length in " + file);
                }
                byte[] bytes = new byte[length];
                // Throws EOFException if the file ends early; that is turned into a
                // BufferException below.
                in.readFully(bytes);
                areas.put(key, new RandomRAMBufferArea(key, bytes));
            }
        } catch (EOFException e) {
            // Any early end, in the count, a key, a length or the bytes, is reported the same way.
            throw new BufferException("truncated buffer file " + file);
        } finally {
            in.close();
        }
    }

    /**
     * The size of the file on disk, in bytes.
     */
    public int getSize() {
        // The length on disk, which does not include changes held in memory until close writes
        // them.
        return (int) file.length();
    }

    public synchronized boolean hasArea(String key) {
        return areas.containsKey(key);
    }

    public synchronized RandomRAMBufferArea getArea(String key) throws BufferException {
        RandomRAMBufferArea area = (RandomRAMBufferArea) areas.get(key);
        if (null == area) {
            throw new BufferException("no area " + key);
        }
        return area;
    }

    public synchronized void addArea(RandomRAMBufferArea area) throws BufferException {
        // addArea refuses a key that is already present, and replaceArea requires one, so each key
        // maps to exactly one area.
        if (areas.containsKey(area.getKey())) {
            throw new BufferException("area exists: " + area.getKey());
        }
        areas.put(area.getKey(), area);
        dirty = true;
    }

    public synchronized void replaceArea(RandomRAMBufferArea area) throws BufferException {
        if (false == areas.containsKey(area.getKey())) {
            throw new BufferException("no area " + area.getKey());
        }
        // Putting an existing key keeps its place in the LinkedHashMap, so the write order is
        // unchanged.
        areas.put(area.getKey(), area);
        dirty = true;
    }

    public synchronized void removeArea(String key) throws BufferException {
        if (null == areas.remove(key)) {
            throw new BufferException("no area " + key);
        }
        dirty = true;
    }

    /**
     * Writes the areas back when they changed; a closed file is not written again.
     */
    public synchronized void close() throws IOException, BufferException {
        if (closed) {
            return;
        }
        // Marked closed before writing, so even a write that fails makes any later close return at
        // once.
        closed = true;
        if (false == dirty) {
            return;
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            // Mirrors read: one area "a" with 3 bytes gives 4 (count) + 3 (UTF length and key) + 4
            // (length) + 3 = 14 bytes.
            out.writeInt(areas.size());
            for (Iterator it = areas.values().iterator(); it.hasNext();) {
                RandomRAMBufferArea area = (RandomRAMBufferArea) it.next();
                // Takes a copy of whatever has been written through the area's stream up to now.
                byte[] bytes = area.getBytes();
                out.writeUTF(area.getKey());
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } finally {
            out.close();
        }
        dirty = false;
    }
}
