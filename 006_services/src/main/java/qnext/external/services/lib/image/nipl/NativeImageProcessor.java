/*
 * Drives a native image-processing object (a JniGraphImage, created only when the JNI library is
 * loaded) through a fixed order of calls: set one input (BufferedImage, encoded bytes or file),
 * optionally size the output slots, describe each output region with processRegion or
 * processToSize, then process rows. Setting an input creates the InputInfo and OutputImages
 * helpers, so the other steps require it first. InputInfo fetches the input's metadata from the
 * native side on first use, and OutputImages holds the output objects by index plus the row count
 * to process. Native calls are followed by errorCheck so that a recorded native error surfaces
 * before the next step, and destroy releases the Java-side helpers and then the native object.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.image.BufferPool;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ColorFormatMapper;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.format.ScaleMode;

public class NativeImageProcessor implements Destroyable {

    /**
     * Image types whose rasters are passed to native code as they are; needsConversion redraws any
     * other non-indexed image.
     */
    private final static List SUPPORTED_IMAGE_TYPES;

    static {
        SUPPORTED_IMAGE_TYPES = Arrays.asList
            (new Integer[] {
                new Integer(BufferedImage.TYPE_3BYTE_BGR),
                new Integer(BufferedImage.TYPE_4BYTE_ABGR),
                new Integer(BufferedImage.TYPE_4BYTE_ABGR_PRE),
                                            });
    }

    private static final int DEFAULT_MODE = 0;
    /**
     * Null data array given to JPEG output slots in processRegion, which get no Java pixel buffer.
     */
    private static final byte [] EMPTY_DATA = null;


    /**
     * Replaced by a fresh container on each new input; null before the first input and after
     * destroy.
     */
    private OutputImages outputs;
    protected InputInfo input = null;


    /**
     * Stays null when the JNI library is not loaded or construction throws; the exception is only
     * printed.
     */
    private GraphImageApi nativeProcessor = null;
    /**
     * 0 while usable, 1 once destroy has started.
     */
    private int state = 0;

    public NativeImageProcessor() {
        if (true == JniClass.isLibLoaded()) {
            try {
                nativeProcessor = new JniGraphImage();
            } catch (NativeException e) {
                e.printStackTrace();
                nativeProcessor = null;
            }
        }
    }

    public InputInfo getInput() throws IllegalStateException {
        if( null == input ) {
            throw new IllegalStateException("Nipl input was not initialized yet!");
        }
        return input;
    }

    public int getPixelFormat() throws NativeException {
        return ColorFormatMapper.typeOf( getColorSpace() );
    }

    public ColorFormat getColorSpace() throws NativeException {
        return getInput().getColorSpace();
    }

    /**
     * Maps the native compression code to a name through ImageFormat.codesToNames; an unmapped
     * code yields null.
     */
    public String getCompressionType() {
        Integer type = new Integer( nativeProcessor.getImageCommpressType() );
        return (String) ImageFormat.codesToNames.get( type );
    }

    /**
     * The first call moves state from 0 to 1 and releases outputs, then input info, then the
     * native object; a call that finds state already 1 returns at once.
     */
    public void destroy() {
        if (0 == state) {
            synchronized(this) {
                if (0 == state) state = 1;
            }
        } else if (1 == state) {
            return;
        }

        if (null != outputs) {
            outputs.clear();
            outputs = null;
        }

        if (null != input) {
            input.destroy();
            input = null;
        }

        nativeProcessor.destroy();
        nativeProcessor = null;
    }


    /**
     * Width, height and the indexed flag are read from the original image; redrawImage keeps the
     * same dimensions, so they stay valid after conversion.
     */
    public void setInputImage(BufferedImage inImage) throws NativeException {
        final int width = inImage.getWidth();
        final int height = inImage.getHeight();

        ColorModel colormodel = inImage.getColorModel();
        boolean indexed = colormodel instanceof IndexColorModel;

        // For example, a 4-bit indexed image is redrawn as 8-bit indexed and a TYPE_INT_RGB image
        // as TYPE_3BYTE_BGR; colormodel is refreshed so the palette below comes from the redrawn
        // image.
        if (true == needsConversion( inImage )) {
            inImage = redrawImage(inImage);
            colormodel = inImage.getColorModel();
        }

        // DataBufferByte and DataBufferInt getData return the raster's backing array, so with
        // INPLACE the native side works on the image's own pixel storage.
        final DataBuffer dataBuffer = inImage.getRaster().getDataBuffer();

        ImageInput input;
        Dimension size = new Dimension(width, height);

        ColorFormat format = ColorFormatMapper.formatOf(inImage);
        int [] palette = null;
        if( true == indexed ) {
            IndexColorModel indexColormodel = (IndexColorModel) colormodel;
            palette = new int[ indexColormodel.getMapSize() ];
            indexColormodel.getRGBs( palette );
        }

        switch (dataBuffer.getDataType()) {

            case DataBuffer.TYPE_BYTE:
                byte data[] = ((DataBufferByte) dataBuffer).getData();
                input = new ImageInput(0, data, size, format, ImageInput.InOutPlace.INPLACE);
                break;

            case DataBuffer.TYPE_INT:
                int rgbData[] = ((DataBufferInt) dataBuffer).getData();
                input = new ImageInput(0, rgbData, size, format, ImageInput.InOutPlace.INPLACE);
                break;

            default:
                nativeProcessor.setResult(ErrorCode.UNSUPPORTED_COLOR);
                nativeProcessor.errorCheck();
                input = null;
        }
        input.setPalette( palette );
        // True replaces any previous InputInfo and OutputImages, so outputs prepared for an
        // earlier input are dropped.
        setInOutAndInit(input, true);
    }


    /**
     * Indexed images become 8-bit TYPE_BYTE_INDEXED, all others 3-byte BGR, which drops any alpha;
     * drawing with a null transform copies pixels one-to-one while Graphics2D converts their
     * format.
     */
    protected BufferedImage redrawImage(BufferedImage image) {
        int imageType;
        if( image.getColorModel() instanceof IndexColorModel ) {
            imageType = BufferedImage.TYPE_BYTE_INDEXED;
        } else {
            imageType = BufferedImage.TYPE_3BYTE_BGR;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D g = null;
        try {
            g = result.createGraphics();
            g.drawRenderedImage(image, null);
        }
        finally {
            g.dispose();
        }
        return result;
    }

    /**
     * Indexed images pass only at 8 bits per pixel; other images pass only if their type is in
     * SUPPORTED_IMAGE_TYPES.
     */
    protected boolean needsConversion(BufferedImage image) {
        ColorModel colormodel = image.getColorModel();
        if( colormodel instanceof IndexColorModel ) {
            int pixelSize = colormodel.getPixelSize();
            if( 8 != pixelSize ) {
                return true;
            }
            return false;
        }
        Integer type = new Integer( image.getType() );
        return !SUPPORTED_IMAGE_TYPES.contains( type );
    }

    public void setInputData(byte[] src, ImageFormat format) throws NativeException {
        ImageInput inBuffer = new ImageInput(0, src, format, ImageInput.InOutPlace.INPLACE);
        setInOutAndInit(inBuffer, true);
    }

    public void setInputFile(String name, ImageFormat format) throws NativeException {
        ImageInput inFile = new ImageInput(0, name, format, ImageInput.InOutPlace.INPLACE);
        setInOutAndInit(inFile, true);
    }

    /**
     * The native input is set and checked before the Java-side state changes, so an errorCheck
     * failure leaves this.input and this.outputs as they were.
     */
    private void setInOutAndInit(ImageInput input, boolean doNewInput) throws NativeException {
        nativeProcessor.setInOut(input);
        nativeProcessor.errorCheck();

        if( true == doNewInput ) {
           this.input = new InputInfo();
           this.outputs = new OutputImages();
        }
    }

    /**
     * Requires an input (getInput throws otherwise) and replaces the output container with one
     * holding imagesNum empty slots; zero or less leaves no slots.
     */
    public void resetOutputs(int imagesNum) {
        getInput();

        if (null != outputs) {
            outputs = new OutputImages();
            outputs.reset( imagesNum );
        }
    }

    /**
     * Prepares the output image at the given index for a region of the input image.
     *
     * @param scaledRect region relative to the larger input side, with the output scale
     * @param format output format, {@link ImageFormat#NONE} or {@link ImageFormat#JPEG}
     * @param scaleMethod passed to the native parameters
     * @param idx image's index
     * @return 0 on success, 1 if the region lies outside the image, 2 if the region is empty
     * @throws NativeException
     */
    public int processRegion( ScaledRect scaledRect, ImageFormat format, double scaleMethod, int idx )
            throws NativeException
    {
        if( idx < 0 || idx >= outputs.getImageCount() ) {
            throw new IllegalArgumentException( "Invalid output image id: " + idx );
        }

        int result = 0;

        // The first size query fetches ImageInfo from the native side through InputInfo.
        final Dimension inputSize = getInput().getImageSize();

        Rectangle2D.Double rect = scaledRect.getRect();

        int width = inputSize.width;
        int height = inputSize.height;

        int zero = 0;
        Rectangle inputRect = new Rectangle( zero, zero, width, height );

        // The normalized rectangle is scaled by the larger input side; for an 800x600 input and
        // rect (0.25, 0.5, 0.5, 0.25), x=200, y=400, width=400, height=200. Origins truncate,
        // sizes round up.
        int image = Math.max( width, height );
        int x = (int) ( rect.getX() * image );
        int y = (int) ( rect.getY() * image );
        int regionWidth =  (int) Math.ceil( rect.getWidth() * image );
        int regionHeight = (int) Math.ceil( rect.getHeight() * image );

        Rectangle regionRect = new Rectangle( x, y, regionWidth, regionHeight );

        // The intersection serves only the outside test; regionRect itself, possibly reaching past
        // the image, is what goes to the native parameters.
        Rectangle intersection = regionRect.intersection( inputRect ); // cropping outside

        if( 0 >= intersection.getHeight() || 0 >= intersection.getWidth() ) {
            result = 1;
        }
        // Checked after the outside test, so an empty region reports 2 even though its
        // intersection is also empty.
        if( 1 > regionWidth || 1 > regionHeight )
        {
            result = 2;
        }

        if( result == 0 ) {

            // for resolution scale
            double scale = scaledRect.getScale();
            // Output size is the normalized size times the scale, rounded; width 0.5 with scale
            // 400 gives 200 pixels.
            final int outputWidth = (int) Math.round( scaledRect.getRect().getWidth() * scale );
            final int outputHeight = (int) Math.round( scaledRect.getRect().getHeight() * scale );

            // The output height becomes the row count that processAll later processes.
            outputs.setCount( outputHeight );
            Dimension outputSize = new Dimension(outputWidth, outputHeight);
            Rectangle dstRegion = new Rectangle(0, 0, outputWidth, outputHeight);
            ColorFormat resultColorSpace = ColorFormat.RGB24;

            if( format == ImageFormat.NONE ) {
                    // Uncompressed output: a pooled image is stored in slot idx and its byte array
                    // is given to the native side as a SEPARATE output buffer for that index.
                    BufferPool pool = BufferPool.getInstance();

                    BufferedImage outImage = pool.createImage( outputWidth, outputHeight );
                    outputs.setImage( outImage, idx );
                    final DataBuffer dataBuffer = outImage.getRaster().getDataBuffer();
                    switch (dataBuffer.getDataType()) {

                        case DataBuffer.TYPE_BYTE:
                            byte data[] = ((DataBufferByte) dataBuffer).getData();
                            ImageInput input = new ImageInput(idx, data, outputSize,
                                                              resultColorSpace, ImageInput.InOutPlace.SEPARATE);
                            setInOutAndInit( input, false );
                        break;

                        // Int-backed pool images are recorded as not implemented, and errorCheck
                        // reports it.
                        case DataBuffer.TYPE_INT:
                            nativeProcessor.setResult(ErrorCode.NOT_IMPLEMENTED);
                            nativeProcessor.errorCheck();
                        break;

                        default:
                            nativeProcessor.setResult(ErrorCode.UNSUPPORTED_COLOR);
                            nativeProcessor.errorCheck();
                    }

                // The source region is in input pixels and the destination region covers the whole
                // output image.
                nativeProcessor.setParams(idx, outputSize, resultColorSpace,
                                          regionRect, dstRegion,
                                          scaleMethod, ScaleMode.SECOND, GraphImageApi.DEFAULT_COLOR );

                nativeProcessor.errorCheck();
            }  else if( format == ImageFormat.JPEG ) {
                // JPEG output gets no Java buffer; its slot in outputs is left unchanged.
                ImageInput input = new ImageInput( idx, EMPTY_DATA, format, ImageInput.InOutPlace.SEPARATE );
                setInOutAndInit(input, false);
                nativeProcessor.setParams(idx, outputSize, resultColorSpace,
                                          regionRect, dstRegion,
                                          scaleMethod, ScaleMode.SECOND, GraphImageApi.DEFAULT_COLOR);
            } else {
                throw new IllegalArgumentException("Unsupported output compression: " + format);
            }
        }

        return result;
    }

    /**
     * Processes the whole input image at its own size.
     * The region is generated automatically; <code>size</code> is not used.
     */
    public int processToSize(Dimension size, ImageFormat format, double scaleMethod, int idx)
        throws NativeException
    {
        // Builds a region covering the whole input; for 800x600, max=800, rect (0, 0, 1.0, 0.75)
        // and scale 800, so processRegion maps it to 800x600 input pixels and an 800x600 output.
        final Dimension inputSize = getInput().getImageSize();

        int max = Math.max( inputSize.width, inputSize.height );

        double scaleResolution = inputSize.getWidth() / max;
        double scaleRegion = inputSize.getHeight() / max;


        ScaledRect scaledRect = new ScaledRect();

        Rectangle2D.Double rect2d = new Rectangle2D.Double( 0.0, 0.0, scaleResolution, scaleRegion );

        scaledRect.setRect( rect2d );
        scaledRect.setScale( max );

        return processRegion(scaledRect, format, scaleMethod, idx);
    }

    /**
     * The row range is built as (0, rowsNumber) and wrapped with the output slots in an
     * ImageBufferList at scale 1.0 for the native process call.
     */
    public void processRows( int firstRow, int rowsNumber ) throws NativeException {
        Dimension range = new Dimension( 0, rowsNumber );
        ImageBufferList out = outputs.createProcess( range );
        nativeProcessor.process( out );
        nativeProcessor.errorCheck();
    }

    /**
     * The row count is the output height set by the last successful processRegion, and 0 after a
     * reset.
     */
    public void processAll() throws NativeException {
        processRows( 0, outputs.getCount() );
    }

    /**
     * Indexes are checked against the slot count; OutputImages.getImage wraps a stored object in
     * an ImageBuffer on first access and keeps the wrapper in the slot.
     */
    public ImageBuffer getOutputImage( int idx ) {
        if( idx < 0 || idx >= outputs.getImageCount() ) {
            throw new IllegalArgumentException( "Invalid output image id: " + idx );
        }

        Object outImage = outputs.getImage(idx);
        if( null != outImage && outImage instanceof ImageBuffer ) {
            return (ImageBuffer) outImage;
        }
        else if( outImage == null ) {
            new java.lang.NullPointerException( "outImage = " + outImage ).printStackTrace();
        }
        return null;
    }

    /**
     * Caches the native ImageInfo after the first query; errorCheck still runs on every query,
     * cached or not.
     */
    public class InputInfo implements qnext.external.services.lib.f.a.util.Destroyable {
        private ImageInfo info;

        private void ensureInfo() throws NativeException {
            if (null == info) {
                info = new ImageInfo();
                nativeProcessor.getImageInfoIn( info );
            }
            nativeProcessor.errorCheck();
        }

        public ColorFormat getColorSpace() throws NativeException {
            ensureInfo();
            return info.getColorSpace();
        }

        public Dimension getImageSize() throws NativeException {
            ensureInfo();
            return info.getSize();
        }

        public Dimension getDisplaySize() throws NativeException {
            ensureInfo();
            return info.getResolution();
        }
        public void destroy() {
            if( null != info ) {
                info.destroy();
                info = null;
            }
        }
    }

    /**
     * Output objects by slot index plus the row count for processAll; reset(1) at construction
     * gives one empty slot.
     */
    protected class OutputImages {
        private Vector images;
        private ColorFormat colorSpace = ColorFormat.NONE;
        private int count = 0;

        public int getCount() {
            return count;
        }

        public void setCount( int count ) {
            this.count = count;
        }

        public OutputImages() {
            reset(1);
        }

        public ColorFormat getColorSpace() {
            return colorSpace;
        }

        public ImageBufferList createProcess(Dimension range) {
            return new ImageBufferList(images, range, 1.0f /*scale*/ );
        }

        /**
         * A raw stored object is wrapped in a new ImageBuffer and written back, so later calls
         * return the same wrapper.
         */
        public ImageBuffer getImage(int index) {
            Object image = images.get(index);
            if( image instanceof ImageBuffer ) return (ImageBuffer) image;
            ImageBuffer bfImage = new ImageBuffer();
            bfImage.setBuffer(image);
            images.setElementAt(bfImage, index);

            return bfImage;
        }

        /**
         * A positive count resizes the slots and nulls every kept one; with three slots, reset(2)
         * drops the third and nulls two, reset(5) adds two nulls and nulls the first three. Zero
         * or less drops the vector, so getImageCount returns 0. The row count always returns to 0.
         */
        public void reset(int imagesNum) {
            if (0 < imagesNum) {
                if (null == images) {
                    images = new Vector(imagesNum);
                    images.setSize(imagesNum);
                } else {
                    int prev = images.size();
                    images.setSize( imagesNum );
                    int mx = Math.min(prev, imagesNum);
                    for (int i = 0; i < mx; i++) images.setElementAt(null, i);
                }
            }
            else { // imagesNum <= 0
                clear();
            }
            count = 0;
        }

        public void clear() {
            if (null != images) images.clear();
            images = null;
        }

        /**
         * The index must be below the slot count, or Vector.setElementAt throws
         * ArrayIndexOutOfBoundsException.
         */
        public void setImage(Object any, int index)  {
            images.setElementAt(any, index);
        }

        public int getImageCount () {
         return (images == null)? 0 : images.size();
        }
    }
}
