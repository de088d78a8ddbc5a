/*
 * Converts images to and from JPEG bytes. toStream picks an encoder by the exact runtime class
 * name of its argument: the com.sun JPEG codec for BufferedImage, and ImageIO for the
 * RenderedImage name. toByteArray2 unwraps that stream. decodeImage reads JPEG bytes back into an
 * ImageBuffer, trying ImageIO when the native library is not loaded and otherwise, or on ImageIO
 * failure, using a NativeImageProcessor that is destroyed after use.
 */
package qnext.external.services.lib.image.codec;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;

public class ImageCodec {

    /**
     * A null or unmatched argument makes toStream return null, and the toByteArray call on that
     * result then throws NullPointerException.
     */
    public static byte[] toByteArray2(Object buffer) {
        return toStream(buffer).toByteArray();
    }

    public static ByteArrayOutputStream toStream(Object buffer) {
        if (buffer == null) {
            return null;
        }
        // Comparing names matches only the exact class, so a subclass of BufferedImage falls
        // through and yields null.
        if (buffer.getClass().getName().equals("java.awt.image.BufferedImage")) {
            return encodeJpeg((BufferedImage) buffer);
        }
        if (buffer.getClass().getName().equals("java.awt.image.RenderedImage")) {
            return encodeRendered((RenderedImage) buffer);
        }
        return null;
    }


    public static ByteArrayOutputStream encodeJpeg(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
        // Quality 1 is the top of the codec's 0 to 1 scale, and false leaves baseline output
        // unforced.
        param.setQuality(1, false);
        encoder.setJPEGEncodeParam(param);
        try {
            encoder.encode(img);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ImageFormatException e) {
            e.printStackTrace();
        }
        // Encoding failures are printed and reported to the caller as null, never thrown.
        return null;
    }

    public static ByteArrayOutputStream encodeRendered(RenderedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // ImageIO.write returns false when no JPEG writer accepts the image, which also ends
            // in null.
            if (ImageIO.write(image, "jpeg", out)) {
                return out;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ImageBuffer decodeImage(byte[] imageBuffer, int width, int height) {
        ImageBuffer rawImageBuffer = null;

        // An empty array is rejected with a printed trace, while a null array throws
        // NullPointerException here.
        if (0 >= imageBuffer.length) {
            new Exception("there is not input data.").printStackTrace();
            return null;
        }

        // Without the native library, ImageIO is tried first.
        if (!JniClass.isLibLoaded()) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(imageBuffer);
                BufferedImage bufferedImage = ImageIO.read(in);
                // ImageIO.read returns null for data it cannot decode, which leaves rawImageBuffer
                // null so the native path below runs. This path ignores width and height.
                if (bufferedImage != null) {
                    rawImageBuffer = new ImageBuffer();
                    rawImageBuffer.setBuffer(bufferedImage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (rawImageBuffer == null) {
            NativeImageProcessor nipl = new NativeImageProcessor();

            try {
                nipl.setInputData(imageBuffer, ImageFormat.JPEG);
                Dimension outputSize = null;
                // Both sides must be positive to resize; for example, 640 by 0 keeps the input's
                // own size.
                if (( 0 < width) && (0 < height)) {
                    outputSize = new Dimension(width, height);
                } else {
                    outputSize = nipl.getInput().getImageSize();
                }
                nipl.processToSize(outputSize, ImageFormat.NONE, 1.0, 0);
                nipl.processRows(outputSize.width, outputSize.height);

                rawImageBuffer = nipl.getOutputImage(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Reached on every path, so the processor is destroyed on success and on failure;
                // without the native library there is no native processor to destroy.
                if (JniClass.isLibLoaded()) {
                    nipl.destroy();
                }
            }
        }
        return rawImageBuffer;
    }

}
