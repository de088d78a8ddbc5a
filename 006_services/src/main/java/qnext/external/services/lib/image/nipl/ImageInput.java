/*
 * Describes one image handed to the native processor as a file name, a byte array or an int array.
 * The data is either compressed in a named format, or raw pixels with a known size and color
 * space. Each constructor fills one source, records its kind in dataBufferType and leaves the
 * other sources null. JniGraphImage reads that kind, and whether size is null, to choose the
 * native operation, and the package-private getters expose the rest.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.util.base.IntEnum;

public class ImageInput extends NativeParam {
    /**
     * Values stored in dataBufferType to tell which of the three sources holds the data.
     */
    static final int SOURCE_BYTES = 0;
    static final int SOURCE_INTS = 1;
    static final int SOURCE_FILE = 2;

    static final int PLACE_IN = 0;
    static final int PLACE_OUT = 1;

    protected static final int SPACE_ZERO = 0;
    protected static final int SPACE_ONE = 1;
    protected static final int SPACE_TWO = 2;

    private volatile int inputID = 0;
    private volatile String fileName;
    private volatile byte[] imageBufferB;
    private volatile int[] imageBufferI;
    private volatile int dataBufferType;
    private volatile Dimension size;
    private volatile int eColorSpace;
    /**
     * Every constructor overwrites both defaults with the index of the argument it is given.
     */
    private volatile int eTypeCompress = ImageFormat.JPEG.getIndex();
    private volatile int inOutPlace = InOutPlace.INPLACE.getIndex();
    private volatile int[] paletteI;

    /**
     * Input placement, stored as its int index: 0 for INPLACE, 1 for SEPARATE.
     */
    public static class InOutPlace extends IntEnum {
        public static final InOutPlace INPLACE = new InOutPlace(0);
        public static final InOutPlace SEPARATE = new InOutPlace(1);

        private InOutPlace(int index) {
            super(index);
        }
    }

    public static class CompressType extends IntEnum {
        public static final CompressType FAST = new CompressType(0);
        public static final CompressType NORMAL = new CompressType(1);
        public static final CompressType BEST = new CompressType(2);

        private CompressType(int index) {
            super(index);
        }
    }

    /**
     * File source: size stays null and the color space is NONE. A null compressType or inOutPlace
     * throws NullPointerException.
     */
    public ImageInput(int inputID, String fileName, ImageFormat compressType, InOutPlace inOutPlace) {
        this.inputID = inputID;
        this.fileName = fileName;
        imageBufferB = null;
        size = null;
        eColorSpace = ColorFormat.NONE.getIndex();
        eTypeCompress = compressType.getIndex();
        this.inOutPlace = inOutPlace.getIndex();
        dataBufferType = SOURCE_FILE;
    }

    /**
     * Compressed bytes: with no size given, JniGraphImage.setInOut sends operation 2 for this
     * input.
     */
    public ImageInput(int inputID, byte[] imageBuffer, ImageFormat compressType, InOutPlace inOutPlace) {
        this.inputID = inputID;
        fileName = null;
        imageBufferB = imageBuffer;
        size = null;
        eColorSpace = ColorFormat.NONE.getIndex();
        eTypeCompress = compressType.getIndex();
        this.inOutPlace = inOutPlace.getIndex();
        dataBufferType = SOURCE_BYTES;
    }

    /**
     * Raw bytes: size and color space describe the pixels and the format is NONE. A non-null size
     * makes setInOut send operation 3.
     */
    public ImageInput(int inputID, byte[] imageBuffer, Dimension size, ColorFormat colorSpace, InOutPlace inOutPlace) {
        this.inputID = inputID;
        fileName = null;
        imageBufferB = imageBuffer;
        this.size = size;
        eColorSpace = colorSpace.getIndex();
        eTypeCompress = ImageFormat.NONE.getIndex();
        this.inOutPlace = inOutPlace.getIndex();
        dataBufferType = SOURCE_BYTES;
    }

    /**
     * Same as the byte form but holding an int array, stored by reference like every buffer here.
     */
    public ImageInput(int inputID, int[] imageBuffer, ImageFormat compressType, InOutPlace inOutPlace) {
        this.inputID = inputID;
        fileName = null;
        imageBufferI = imageBuffer;
        size = null;
        eColorSpace = ColorFormat.NONE.getIndex();
        eTypeCompress = compressType.getIndex();
        this.inOutPlace = inOutPlace.getIndex();
        dataBufferType = SOURCE_INTS;
    }

    public ImageInput(int inputID, int[] imageBuffer, Dimension size, ColorFormat colorSpace, InOutPlace inOutPlace) {
        this.inputID = inputID;
        fileName = null;
        imageBufferI = imageBuffer;
        this.size = size;
        eColorSpace = colorSpace.getIndex();
        eTypeCompress = ImageFormat.NONE.getIndex();
        this.inOutPlace = inOutPlace.getIndex();
        dataBufferType = SOURCE_INTS;
    }


    /**
     * The palette is set only here, is null until then, and is kept by reference.
     */
    public void setPalette(int[] I) {
        paletteI = I;
    }

    public int getDataBufferType() {
        return dataBufferType;
    }

    public Dimension getSize() {
        return size;
    }


    int getInputId() {
        return inputID;
    }

    String getFileName() {
        return fileName;
    }

    byte[] getByteBuffer() {
        return imageBufferB;
    }

    int[] getIntBuffer() {
        return imageBufferI;
    }

    int getColorSpace() {
        return eColorSpace;
    }

    int getCompressType() {
        return eTypeCompress;
    }

    int getInOutPlace() {
        return inOutPlace;
    }

    int[] getPalette() {
        return paletteI;
    }

    /**
     * Only references are cleared; the id, color space, format and placement ints keep their
     * values. A buffer input whose size is cleared would then be treated as unsized.
     */
    public void destroy() {
        size = null;
        fileName = null;
        imageBufferB = null;
        imageBufferI = null;
        paletteI = null;
    }
}
