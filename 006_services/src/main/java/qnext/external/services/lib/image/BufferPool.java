/*
 * Keeps one shared pool of pixel buffers, sorted into a free list and an in-use list. The private
 * obtainBuffer takes the closest-fitting free buffer, or allocates a new one, marks it in use and
 * wraps it as a 3-byte-per-pixel image. releaseBuffer moves an image's buffer back to the free
 * list. The public createImage allocates a new image on every call, and discard does nothing, so
 * neither touches the two lists.
 */
package qnext.external.services.lib.image;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <code>BufferPool</code> keeps pixel data buffers so that buffers at least as large as required
 * can be reused.  Images are currently allocated directly by <code>createImage</code>.
 *
 */
public class BufferPool {
    private final static boolean DEBUG = false;

    /**
     * DataBuffers that obtainBuffer may hand out again, held in a raw Vector.
     */
    private Vector freeBuffers;
    /**
     * DataBuffers currently wrapped by an image from obtainBuffer.
     */
    private Vector inUseBuffers;

    /**
     * Created once when the class loads, and shared by every caller of getInstance.
     */
    private static BufferPool INSTANCE = new BufferPool();

    private BufferPool() {
        freeBuffers = new Vector();
        inUseBuffers = new Vector();
    }

    public static BufferPool getInstance() {
        return INSTANCE;
    }

    /**
     * Needs width*height*3 bytes. For example, with 100x50 the need is 15000; from free sizes
     * 12000, 20000 and 16000, 12000 is too small, 20000 exceeds the need by 5000 and 16000 by
     * 1000, so 16000 is chosen.
     */
    private BufferedImage obtainBuffer(int width, int height) {
        BufferedImage bufferedImage = null;

        int minSize = width * height * 3;
        // A free buffer is picked only if it exceeds the need by less than this amount.
        int delta = 32000000;

        DataBuffer buffer, useBuffer = null;
        for (Iterator i = freeBuffers.iterator(); i.hasNext(); ) {
            buffer = (DataBuffer) i.next();
            int diff = minSize - buffer.getSize();
            // Only buffers at least as large as required qualify; keep the closest fit
            if (diff <= 0) {
                if (Math.abs(diff) < Math.abs(delta)) {
                    delta = diff;
                    useBuffer = buffer;
                }
            }
        }

        if (null == useBuffer) {
            useBuffer = new DataBufferByte(minSize);
        } else {
            freeBuffers.remove(useBuffer);
        }
        inUseBuffers.add(useBuffer);

        ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        int[] pixelSize = new int[] {8, 8, 8};
        // Red, green and blue are read from bytes 2, 1 and 0 of each pixel, so the bytes are
        // stored in blue, green, red order.
        int[] offsets = new int[] {2, 1, 0};
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, pixelSize, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
        // Each row spans width*3 bytes and each pixel 3, so bytes past width*height*3 in a larger
        // reused buffer stay outside the raster.
        WritableRaster raster = Raster.createInterleavedRaster(useBuffer, width, height, width * 3, 3, offsets, null);

        bufferedImage = new BufferedImage(colorModel, raster, false, null);

        return bufferedImage;
    }

    /**
     * Vector.remove finds the buffer by equals, which matches the same DataBuffer instance that
     * obtainBuffer added.
     */
    private void releaseBuffer(BufferedImage bufferedImage) {
        DataBuffer buffer = bufferedImage.getRaster().getDataBuffer();
        inUseBuffers.remove(buffer);
        freeBuffers.add(buffer);
    }

    /**
     * Allocates a fresh 3-byte BGR image each time and leaves both pool lists unchanged.
     */
    public synchronized BufferedImage createImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * The image is not recorded anywhere, so nothing can be reused from it.
     */
    public synchronized void discard(Image image) {
        // Nothing to do with current implementation
    }
}
