/*
 * Describes an image's color space, size and resolution, starting as ColorFormat.NONE with 0 by 0
 * dimensions. Only nipl code can call setInfo. destroy nulls both dimensions, after which getSize
 * and getResolution return null.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;

import qnext.external.services.lib.image.format.ColorFormat;

public class ImageInfo extends NativeParam {
    private volatile int eColorSpace;
    private volatile Dimension Size;
    private volatile Dimension Resolution;

    public ImageInfo() {
        eColorSpace = ColorFormat.NONE.getIndex();
        Size = new Dimension(0, 0);
        Resolution = new Dimension(0, 0);
    }

    public void reset() {

    }

    void setInfo(int colorSpace, Dimension size, Dimension resolution) {
        this.eColorSpace = colorSpace;
        this.Size = size;
        this.Resolution = resolution;
    }

    public ColorFormat getColorSpace() {
        return ColorFormat.fromIndex(eColorSpace);
    }

    public Dimension getSize() {
        return Size;
    }

    public Dimension getResolution() {
        return Resolution;
    }

    public void destroy() {
        Size = null;
        Resolution = null;
    }
}
