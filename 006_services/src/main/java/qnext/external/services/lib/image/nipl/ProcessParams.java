/*
 * Bundles the settings for one native processing call: output size, color space and interpolation
 * indices, input and output rectangles, quality and a fill color.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

public class ProcessParams extends NativeParam {
    private volatile int inputID = 0;
    private volatile Dimension sizeOut;
    private volatile int colorSpace;
    private volatile Rectangle rectIn;
    private volatile Rectangle rectOut;
    private volatile double quality;
    private volatile int interpType;
    private byte[] fillColor = new byte[]{0, 0, 0, 0};

    public ProcessParams(int inputID, Dimension sizeOut, int colorSpace, Rectangle rectIn, Rectangle rectOut, double quality, int interpType, Color fillColor)
    {
        this.inputID = inputID;

        this.sizeOut = sizeOut;
        this.colorSpace = colorSpace;
        this.rectIn = rectIn;
        this.rectOut = rectOut;
        this.quality = quality;
        this.interpType = interpType;

        // Channels go in blue, green, red, alpha order, cast to signed bytes, so opaque red gives
        // 0, 0, -1, -1.
        this.fillColor[0] = (byte) fillColor.getBlue();
        this.fillColor[1] = (byte) fillColor.getGreen();
        this.fillColor[2] = (byte) fillColor.getRed();
        this.fillColor[3] = (byte) fillColor.getAlpha();
    }

    /**
     * Only object references are cleared; the numbers and fill bytes remain.
     */
    public void destroy()
    {
        this.sizeOut = null;
        this.rectIn = null;
        this.rectOut = null;
    }
}
