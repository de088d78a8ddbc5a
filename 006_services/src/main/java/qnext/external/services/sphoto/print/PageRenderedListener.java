/*
 * Callback a PhotoPrintable fires, with itself as sender, once a photo has been fully rendered.
 */
package qnext.external.services.sphoto.print;

import java.util.EventListener;

import qnext.external.services.lib.image.ImageHolder;

public interface PageRenderedListener extends EventListener {
    void onRendered(Object sender, ImageHolder imageHolder);
}
