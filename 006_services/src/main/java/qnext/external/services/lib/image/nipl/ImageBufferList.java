/*
 * Holds the results of a native processing run: a Vector of image buffers, read back as byte
 * arrays, plus a part size and a speed set by the constructor. The vector is kept by reference, so
 * destroy also empties the caller's Vector.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ImageBufferList extends NativeParam {
    private volatile Dimension sizePartProcess;
    private volatile float speedProcess;
    private volatile Vector imageBuffers;

    public Vector getImageBuffers() {
        return imageBuffers;
    }

    public ImageBufferList(Vector imageBuffers, Dimension sizePartProcess, float speedProcess) {
        this.imageBuffers = imageBuffers;
        this.sizePartProcess = sizePartProcess;
        this.speedProcess = speedProcess;
    }

    public void printBuffers() {
        byte[] buffer = null;
        // Prints one line per entry; a null entry prints an empty line, and an entry that is not a
        // byte array throws ClassCastException.
        for (int i = 0; i < imageBuffers.size(); i++) {
            buffer = (byte[]) imageBuffers.elementAt(i);
            if (null != buffer) {
                for (int j = 0; j < buffer.length; j++) {
                    System.out.print(buffer[j] + " ");
                }
            }
            System.out.println();
        }
    }

    public void saveBuffers(String fileName) {
        try {
            if (null != imageBuffers) {

                for (int i = 0; i < imageBuffers.size(); i++) {
                    String name = fileName;
                    // Indexes under 10 get a leading zero: base out gives out00.jpg through
                    // out09.jpg, then out10.jpg.
                    if (i < 10) {
                        name = name + "0";
                    }
                    name += i + ".jpg";
                    // Mode rw does not shorten an existing file, so older bytes beyond the written
                    // length remain.
                    RandomAccessFile out = new RandomAccessFile(name, "rw");
                    // An entry that is not a byte array, or a write error, ends the loop; the
                    // catch passes the exception on to the caller unchecked.
                    out.write((byte[]) (imageBuffers.get(i)));
                    out.close();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not save image buffers to " + fileName, e);
        }
    }

    public void destroy() {
        if (null != imageBuffers) {
            imageBuffers.clear();
            imageBuffers = null;
        }
        sizePartProcess = null;
    }
}
