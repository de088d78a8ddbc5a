/*
 * Contract for a native image pipeline: bind an input, read its info and compression type, set
 * processing parameters, then process into a buffer list. Each step returns an int code, and
 * errorCheck raises NativeException for a failed result.
 */
package qnext.external.services.lib.image.nipl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ScaleMode;
import qnext.external.services.lib.f.a.util.Destroyable;

public interface GraphImageApi extends Destroyable {
    Color DEFAULT_COLOR = new Color(0, 0, 0);

    void setResult(int onResult);

    void errorCheck() throws NativeException;

    int setInOut(ImageInput image);

    int getImageInfoIn(ImageInfo info);

    int getImageCommpressType();

    int setParams(int spaceId, Dimension size, ColorFormat color, Rectangle rectIn, Rectangle rectOut, double quality, ScaleMode mode, Color fillColor);

    int process(ImageBufferList dest);
}
