/*
 * Drives the native image pipeline through callNative, with one operation id per step. Each step
 * stores its error code in result, which setResult can overwrite; errorCheck turns a failed code
 * into NativeException after destroying the object. The active flag records that a native session
 * was opened, so destroy closes it before the handle is released. getImageCommpressType needs
 * setInOut to have run first, since it reads the stored input.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ScaleMode;

public class JniGraphImage extends JniClass implements GraphImageApi{

    /**
     * Set true after setInOut, setParams and process whatever code they return; only a successful
     * close, or destroy, clears it.
     */
    private boolean active = false;
    private int result = ErrorCode.NO_ERROR;

    private final static int OP_SET_OUT = 2;
    private final static int OP_SET_IN = 1;
    private final static int OP_SET_SIZE = 2;
    private final static int OP_SET_SOURCE = 3;
    private final static int OP_GET_INFO = 4;
    private final static int OP_SET_PARAMS = 5;
    private final static int OP_PROCESS = 6;
    private final static int OP_CLOSE = 7;

    private ImageInput inputImage;

    public JniGraphImage() throws NativeException {
    }

    protected int getClassId() {
        return 2;
    }


    public int setInOut(ImageInput image) {
        inputImage = image;
        // inputKind gives 1, 2 or 3, the same values as OP_SET_IN, OP_SET_SIZE and OP_SET_SOURCE.
        result = callNative(inputKind(image), image);
        active = true;
        return result;
    }

    public int getImageInfoIn(ImageInfo info) {
        result = callNative(OP_GET_INFO, info);
        // After the native call, the color space is forced to RGB24, while size and resolution
        // keep what that call left.
        info.setInfo(ColorFormat.RGB24.getIndex(), info.getSize(), info.getResolution());
        info.reset();
        return result;
    }

    public int getImageCommpressType(){
        return inputImage.getCompressType();
    }

    public int setParams(int compress, Dimension size, ColorFormat color, Rectangle rectIn, Rectangle rectOut, double quality, ScaleMode mode, Color fillColor) {
        if (null == fillColor) {
            fillColor = DEFAULT_COLOR;
        }

        // A fresh ProcessParams is built for every call, and a null color or mode throws
        // NullPointerException.
        result = callNative(OP_SET_PARAMS, new ProcessParams(compress, size, color.getIndex(), rectIn, rectOut, quality, mode.getIndex(), fillColor));
        active = true;
        return result;
    }

    public int process(ImageBufferList dest) {
        // 6 is the value of OP_PROCESS.
        result = this.callNative(6, dest);
        active = true;
        return result;
    }

    public int close() {
        result = callNative(OP_CLOSE, null);

        if (ErrorCode.NO_ERROR == result) {
            active = false;
        }

        return result;
    }

    // Native operation id for an input: file, unsized buffer or sized buffer.
    private static int inputKind(NativeParam param) {
        // Any parameter that is not an ImageInput, the three listed types included, stays at -1.
        int kind = -1;
        if (param instanceof ImageInput) {
            ImageInput image = (ImageInput) param;
            if (image.getDataBufferType() == ImageInput.SOURCE_FILE) {
                kind = 1;
            } else if (image.getSize() == null) {
                kind = 2;
            } else {
                kind = 3;
            }
        } else if (param instanceof ProcessParams) {
        } else if (param instanceof ImageBufferList) {
        } else if (param instanceof ImageInfo) {
        }
        return kind;
    }

    public void errorCheck() throws NativeException {
        int errorCode = result;
        if (!(ErrorCode.NO_ERROR == errorCode)){
            this.destroy();
            throw new NativeException(errorCode);
        }
    }

    public void setResult(int onResult) {
        result = onResult;
    }

    /**
     * close runs before the handle is released, and active is cleared even when close returns an
     * error.
     */
    public void destroy() {
        if (true == active) {
            close();
            active = false;
        }

        super.destroy();
    }
}
