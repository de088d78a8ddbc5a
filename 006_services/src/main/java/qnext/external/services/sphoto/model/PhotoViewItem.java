/*
 * Image holder that also records where a photo sits relative to the viewport (a Span), its target
 * thumbnail bounds, and a selection order counter. destroy clears the span and bounds before the
 * base teardown.
 */
package qnext.external.services.sphoto.model;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.buffer.ThumbnailBounds;

public class PhotoViewItem extends ImageHolder implements Destroyable {
    /**
     * Photo position relative to the viewport.
     */
    private Span source;

    /**
     * Photo target settings.
     */
    private ThumbnailBounds target;

    public Span getSource() {
        return source;
    }

    public void setSource(Span source) {
        this.source = source;
    }

    public ThumbnailBounds getTarget() {
        return target;
    }

    public void setTarget(ThumbnailBounds target) {
        this.target = target;
    }

    /**
     * Item relative selection order counter.
     */

    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The references are cleared before super.destroy, so getters return null from then on.
     */
    @Override
    public void destroy() {
        source = null;
        target = null;
        super.destroy();
    }

}
