package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.codec.ImageCodec;

/**
 * Provides access to image buffers using types which are most appropriate for the current task.
 *
 * A buffer can be one of several types: an <code>Image</code>, encoded bytes, another
 * <code>ImageBuffer</code>, an <code>ImageSource</code> or a <code>RenderTarget</code>.
 */
public class ImageBuffer implements Destroyable {
    protected Object buffer;

    /**
     * 0 while live, 1 once destroy has run.
     */
    private int state = 0;

    public void setBuffer(Object buffer) {
        this.buffer = buffer;
    }

    public Object getBuffer() {
        return buffer;
    }

    /**
     * The exception exists only to print a stack trace that shows the caller; nothing reaches the
     * caller.
     */
    protected void reportUnsupported() {
        try {
            throw new Exception("Unsupported image buffer.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the <code>Image</code> representation for this buffer.  If the buffer does not have a decoded
     * <code>Image</code>, it will go through auto conversion of the several possible stored data
     * formats.  Stored bytes are decoded.
     *
     * @return <code>Image</code> of the buffer
     */
    public Image toImage() {
        Image img = null;

        // Nothing to convert without a buffer
        if (null == buffer) {
            return null;
        }

        if (buffer instanceof Image) {
            img = (Image) buffer;

        } else if (buffer instanceof byte[]) {
            // The decoded image replaces the bytes, so later calls skip decoding and toBytes no
            // longer returns the encoded data.
            buffer = ImageCodec.decodeImage((byte[]) buffer, 0, 0);
            img = toImage();

        } else if (buffer instanceof ImageBuffer) {
            // A nested buffer is not replaced; it does its own conversion.
            img = ((ImageBuffer) buffer).toImage();

        } else if (buffer instanceof ImageSource) {
            // The source is replaced by its target, so it is asked only once.
            buffer = ((ImageSource) buffer).getTarget();
            img = toImage();

        } else if (buffer instanceof RenderTarget) {
            img = ((RenderTarget) buffer).getBufferedImage();

        } else {
            reportUnsupported();
        }

        return img;
    }

    /**
     * Gets the byte array representation of the buffer.  If the buffer does not have an encoded buffer,
     * it will report to developer.
     *
     * @return <code>byte[]</code> of the buffer
     */
    public byte[] toBytes() {
        // Only stored bytes are returned; images are never encoded here, and any other type is
        // reported and gives null.
        byte[] img = null;

        if (null != buffer) {
            if (buffer instanceof byte[]) {
                img = (byte[]) buffer;
            } else {
                reportUnsupported();
            }
        }

        return img;
    }

    /**
     * Gets a RenderTarget from the source.
     *
     * @return RenderTarget
     */
    public RenderTarget toRenderTarget() {
        RenderTarget img = null;

        if (null != buffer) {
            if (buffer instanceof RenderTarget) {
                img = (RenderTarget) buffer;
            } else if (buffer instanceof ImageSource) {
                // Unlike toImage, the source is not replaced here, so each call asks it again.
                img = ((ImageSource) buffer).getTarget();
            } else {
                reportUnsupported();
            }
        }

        return img;
    }

    /**
     * Gets the <code>BufferedImage</code> representation for this buffer.  If the buffer does not have a
     * <code>BufferedImage</code>, it will go through auto conversion of the several possible stored data
     * formats.  Stored bytes are decoded.
     *
     * @return <code>BufferedImage</code> of the buffer
     */
    public BufferedImage toBufferedImage() {
        BufferedImage img = null;

        if (null != buffer) {
            if (buffer instanceof BufferedImage) {
                img = (BufferedImage) buffer;

            } else {
                // Goes through toImage, which may replace the stored buffer; an Image that is not
                // a BufferedImage gives null rather than a copy.
                Image src = toImage();
                if (src instanceof BufferedImage) {
                    img = (BufferedImage) src;
                }
            }
        }

        return img;
    }

    public static BufferedImage copyToBufferedImage(Image image) {
        BufferedImage bufImg;

        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Always TYPE_INT_RGB, so alpha is dropped; an image not yet loaded reports -1 sizes,
        // which this constructor rejects.
        bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = null;
        try{
            g = bufImg.getGraphics();
            g.drawImage(image, 0, 0, width, height,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(null != g) g.dispose();
        }
        return bufImg;
    }

    /**
     * Allows for clean up of memory held down by the buffer.  This will
     * release the current holding of the assets.  This method is thread safe.
     *
     */

    public synchronized void destroy() {

        // A second call returns early; the method is already synchronized, so the inner block
        // reenters the same monitor.
        if(state == 0){
            synchronized(this){
                if(state == 0){
                    state = 1;
                }
            }
        }else if(state == 1){
            return;
        }

         //Flush out all content
        MemoryUtil.releaseAll(new Object[]{ buffer });

        if(buffer instanceof BufferedImage){
            // The image is handed to the pool before the reference is cleared.
            BufferPool.getInstance().discard((BufferedImage)buffer);
        }

        buffer = null;
    }
}
